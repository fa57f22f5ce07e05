package com.example.denis.contactsearch.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.example.denis.contactsearch.activity.ActivityEvents;
import com.example.denis.contactsearch.core.ContactRepository;
import com.example.denis.contactsearch.tts.SpeechOutput;
import com.raltevo.voicebutton.ContactDetails;
import com.raltevo.voicebutton2.R;

import java.util.List;

import javax.inject.Inject;

/**
 * One voice dial: the recognised phrases are searched in the contacts, the best match is spoken
 * and dialled a moment later, or the session says that none was found. stop() silences it and
 * drops the pending call.
 */
public class AudioSession {

    /** Time to hear the name (and stop the session) before the call is placed. */
    static final long CALL_DELAY_MS = 3000;

    private final Context context;
    private final ContactRepository<ContactDetails> contactRepository;
    private final SpeechOutput speechOutput;
    private final ActivityEvents activityEvents;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    private ContactDetails contact;
    private final Runnable pendingCall = new Runnable() {
        @Override
        public void run() {
            stopped = true;
            Intent call = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", contact.getTelNumber(), null));
            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(call);
            activityEvents.events.onNext("FINISH_FLAG");
        }
    };

    @Inject
    public AudioSession(Context context, ContactRepository<ContactDetails> contactRepository,
                        SpeechOutput speechOutput, ActivityEvents activityEvents) {
        this.context = context;
        this.contactRepository = contactRepository;
        this.speechOutput = speechOutput;
        this.activityEvents = activityEvents;
    }

    public void start(List<String> phrases) {
        for (String phrase : phrases) {
            List<ContactDetails> contacts = contactRepository.findByName(phrase, null);
            if (!contacts.isEmpty()) {
                contact = contacts.get(0);
                speechOutput.speak(context.getString(R.string.calling_contact, contact.getName()));
                handler.postDelayed(pendingCall, CALL_DELAY_MS);
                return;
            }
        }
        stopped = true;
        speechOutput.speak(context.getString(R.string.contact_not_found));
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(pendingCall);
        speechOutput.stop();
    }
}

/*
 * Tests VolumeChangeReceiver by calling onReceive directly with media-button and volume-change
 * intents. press wraps a key-down event in ACTION_MEDIA_BUTTON and then runs due main-looper
 * tasks. listening returns the recognizer intent last given to the newest shadow SpeechRecognizer,
 * so a different intent object marks a new listening run. The receiver's audioSource exposes the
 * voice session and accepts injected results, and both tests read or drive it.
 */
package com.example.denis.contactsearch.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.example.denis.contactsearch.session.AudioSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stub.contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class VolumeChangeReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final VolumeChangeReceiver receiver = new VolumeChangeReceiver();

    @Test
    public void headsetButtonStartsAVoiceSessionOrRestartsARunningOne() {
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // The first headset-hook press must start speech recognition.
        Intent first = listening();
        assertTrue(first != null);

        // A stub contacts provider with one contact lets the recognised word "john" find a match,
        // so the session keeps running.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContactsProvider.add(app.getContentResolver(), "John Smith", "+15550100", 2);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("john")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        AudioSession session = receiver.audioSource.getSession();
        assertFalse(session.isStopped());
        // The phone state is set to off-hook before the second press.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // The second press stops the running session and starts a new listening run, so the intent
        // object changes.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(session.isStopped());
        Intent second = listening();
        assertNotSame(first, second);
        // Advances 3 s so that any delayed step of the stopped session would fire. No started
        // activity shows that none did.
        idle(3000);
        assertNull(shadowOf(app).getNextStartedActivity());

        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // A third press starts no further run: the latest recognizer intent is still the same
        // object.
        assertSame(second, listening());
    }

    @Test
    public void volumeKeysAndChangesSilenceTheSpeech() {
        // Feeding a result that matches no contact makes the source speak, which creates the
        // TextToSpeech instance read on the next line.
        receiver.audioSource.setResult(Collections.singletonList("nobody"));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(tts.isStopped());
        // A second result starts speech again. The check that follows proves the stop came from
        // the volume key and was not permanent.
        receiver.audioSource.setResult(Collections.singletonList("nobody"));
        assertFalse(tts.isStopped());
        // A volume-change broadcast silences speech just as the volume key does.
        receiver.onReceive(app, new Intent("android.media.VOLUME_CHANGED_ACTION"));
        assertTrue(tts.isStopped());
    }

    private void press(int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        receiver.onReceive(app, intent);
        // idle(0) runs only the tasks already due and does not advance the clock.
        idle(0);
    }

    private static Intent listening() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

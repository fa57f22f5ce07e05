/*
 * Tests the voice-call hub MainActivity together with a real VoiceButtonService that the test
 * binds in place of the system and feeds by hand. deliver passes each intent started for the
 * service to its onStartCommand. say answers the pending recognition request with chosen words,
 * and started and dialled pick activity intents by action. setUp resets the hub's static fields,
 * adds two numbers for one contact and one for another, and creates the service. The tests cover
 * dialling by voice, the ranking and matching rules of findContacts, and pseudonyms reloaded by a
 * new hub.
 */
package com.raltevo.voicebutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.RecognizerIntent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private VoiceButtonService service;

    @After
    public void tearDown() { // the hub's statics outlive the test; later tests start with no hub
        MainActivity.isRunning = false;
        MainActivity.needClose = false;
    }

    @Before
    public void setUp() {
        // These statics would otherwise carry one test's listening, waiting and pseudonym state
        // into the next.
        MainActivity.listenTo = false;
        MainActivity.waitRealeaseCall = false;
        MainActivity.arrayPsevdonimDetails = new ArrayList<>(); // statics outlive a test
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentResolver r = app.getContentResolver();
        ContactsProvider.add(r, "Петров", "+7 916 123-45-67", Phone.TYPE_MOBILE);
        ContactsProvider.add(r, "Петров", "8 495 765-43-21", Phone.TYPE_HOME);
        ContactsProvider.add(r, "Anna", "555-0101", Phone.TYPE_MOBILE);
        service = Robolectric.buildService(VoiceButtonService.class).create().get();
        // bindService for VoiceButtonService then returns this binder, so the hub talks to the
        // same service object the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceButtonService.class), service.onBind(null));
    }

    /** Hands the intents started for VoiceButtonService to it, as the system would. */
    private void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
        // Intents started for other services are taken off the queue and dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(VoiceButtonService.class.getName())) service.onStartCommand(i, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(String action) {
        // Consumes started activities until one has the action; earlier ones are lost, and null is
        // returned when none matches.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    /** Answers the recognition the hub started. */
    private void say(MainActivity activity, String... words) {
        ShadowActivity.IntentForResult asked;
        do { // skips the calls, which the activity starts with request code -1
            asked = shadowOf(activity).getNextStartedActivityForResult();
        } while (asked.requestCode < 0);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
        // Results come back as RESULT_OK with the words as EXTRA_RESULTS, the way a recognizer
        // returns its candidates.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialled() {
        // The scheme-specific part is the number as stored, without the URI scheme.
        return started(Intent.ACTION_CALL).getData().getSchemeSpecificPart();
    }

    /** Starts the hub as ActivityVoiceCall does, up to the recognition the service's 100 asks for. */
    private ActivityController<MainActivity> startHub() {
        Robolectric.buildActivity(ActivityVoiceCall.class).setup();
        // ActivityVoiceCall starts the hub with action "reqVoiceRecognize"; delivering the
        // service's intents afterwards lets the hub open recognition.
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, started("reqVoiceRecognize")).setup();
        deliver();
        return hub;
    }

    /** A1: voice call request -> service 206 -> 100 -> recognition -> search -> dial / offer by voice / tap. */
    @Test
    public void voiceDial() {
        ActivityController<MainActivity> hub = startHub();
        say(hub.get(), "Anna");
        // "Anna" has a single number, so it is dialled at once.
        assertEquals("555-0101", dialled());
        // the call starting closes the hub
        service.onStartCommand(new Intent().putExtra("Type", VoiceButtonService.REQ_SPEECH_OFF).putExtra("data", "startCall"), 0, 1);
        // The REQ_SPEECH_OFF command with data "startCall" makes the hub finish.
        assertTrue(hub.get().isFinishing());
        hub.pause().stop().destroy();

        MainActivity activity = startHub().get();
        say(activity, "петров");
        Intent prompt = shadowOf(app).getNextStartedService();
        assertEquals(VoiceButtonService.REQ_SpeakOut, prompt.getIntExtra("Type", 0));
        // "петров" matches two numbers, so instead of dialling the hub asks the service to speak
        // an offer naming the home number.
        assertEquals("Dial the number of  Петров, Home", prompt.getStringExtra("data"));
        service.onStartCommand(prompt, 0, 1);
        // Signals that speech has ended so the service sends the hub back to listening, which
        // deliver passes on.
        service.onStartCommand(new Intent().putExtra("Type", VoiceButtonService.REQ_SPEECH_OFF), 0, 1); // speech done
        deliver();
        say(activity, "1");
        // Answering "1" accepts the offered number, the home one.
        assertEquals("8 495 765-43-21", dialled());

        ListView list = activity.findViewById(com.raltevo.voicebutton2.R.id.word_list);
        list.performItemClick(null, 0, 0);
        // Tapping the first row of the result list dials the mobile number, so that entry is first
        // in the list.
        assertEquals("+7 916 123-45-67", dialled());
    }

    /** A16: pseudonyms, translitCyryl, DevideString's types and digits, BDAfunct, Findic, the comparators, PhoneDataBase. */
    @Test
    public void searchRules() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useForceEnglish", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Maps the pseudonym "boss" to the name "petrov".
        MainActivity.arrayPsevdonimDetails.add(new PsevdonimDetails("petrov", "boss"));

        List<ContactDetails> found = activity.findContacts("Boss mobile");
        assertEquals(1, found.size());
        assertEquals("+7 916 123-45-67", found.get(0).getTelNumber());
        // "Boss" resolves through the pseudonym to Петров and "mobile" keeps only the TYPE_MOBILE
        // number, matched with chance 2.
        assertEquals(2, found.get(0).getChance());

        ContentValues call = new ContentValues();
        call.put(PhoneDataBase.telNumber, "8 495 765-43-21");
        call.put(PhoneDataBase.lastDate, "1700000000000");
        // Adds a call-history row for the home number.
        new PhoneDataBase(app).getWritableDatabase().insert(PhoneDataBase.TABLE_NAME, null, call);
        found = activity.findContacts("6");
        assertEquals(2, found.size());
        assertEquals("8 495 765-43-21", found.get(0).getTelNumber());
        assertEquals("1700000000000", found.get(0).getTimeInvert());
        // "6" occurs in both of Петров's numbers but not in Anna's; the number with call history
        // sorts first and carries its lastDate as getTimeInvert, the other an empty string.
        assertEquals("", found.get(1).getTimeInvert());
        // Digits spoken with spaces match the number stored with a dash.
        assertTrue(activity.findContacts("555 01 01").get(0).getName().equals("Anna"));
        assertEquals("+7 916 123-45-67", activity.findContacts("+7 916 123 45 67").get(0).getTelNumber()); // as said
    }

    @Test
    public void pseudonymsSurviveRestart() {
        // With true, addPsevdonim opens the pseudonym editor for that name, taken here from the
        // started activities.
        MainActivity.addPsevdonim("петров", app, true);
        ActivityController<WordsPsevdonimActivity> editor =
                Robolectric.buildActivity(WordsPsevdonimActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ((android.widget.EditText) editor.get().findViewById(com.raltevo.voicebutton2.R.id.PseditOut)).setText("boss");
        // Pausing the editor is what stores the pseudonym.
        editor.pause();
        MainActivity.arrayPsevdonimDetails = new ArrayList<>(); // a new process starts empty
        // A new hub reloads the pseudonyms from storage.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("boss", MainActivity.arrayPsevdonimDetails.get(0).getSinonim());
        assertEquals("петров", MainActivity.arrayPsevdonimDetails.get(0).getNameOrig());
    }
}

/*
 * Exercises MainService under Robolectric with a TestScheduler hooked in as RxJava's computation
 * scheduler. Timed Rx work therefore runs only when a test calls clock.advanceTimeBy, while
 * main-looper work runs through idle. setUp installs a stub contacts provider with one contact,
 * creates the service and drains its start-up work; tearDown destroys it and resets the hooks. The
 * tests feed the service headset, Bluetooth and phone-state broadcasts, start commands, simulated
 * GPS fixes and speech recognition results. They then read back the mode, the foreground
 * notification, the last spoken text, started activities and the backup request.
 */
package com.example.denis.contactsearch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatDelegate;
import android.telephony.TelephonyManager;

import com.example.denis.contactsearch.activity.MainActivity;
import com.example.denis.contactsearch.activity.ServiceAction;
import com.example.denis.contactsearch.prefs.Preference;
import com.raltevo.voicebutton.PsevdonimDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stub.contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    /**
     * Every computation scheduler the hook hands out is this one object, so virtual time moves
     * only when a test advances it.
     */
    private final TestScheduler clock = new TestScheduler();
    private Application app;
    private ServiceController<MainService> controller;
    private MainService service;

    @Before
    public void setUp() {
        // The hook is installed before the service is built, so Rx chains the service sets up in
        // onCreate already run on the test clock.
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return clock;
            }
        });
        app = RuntimeEnvironment.getApplication();
        // Registers ContactsProvider for the contacts authority, so the service's contact lookups
        // see only the row added next.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContactsProvider.add(app.getContentResolver(), "John Smith", "+15550100", 2);
        controller = Robolectric.buildService(MainService.class).create();
        service = controller.get();
        // Runs whatever the service posted to the main looper while it was being created.
        idle(0);
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Without the reset the test clock would stay installed for later test classes.
        RxJavaHooks.reset();
    }

    @Test
    public void startRecognizeSpeaksAndDialsTheBestContact() {
        // With this preference set, START_RECOGNIZE also starts the search screen, whose intent is
        // checked next.
        Preference.ALWAYS_SHOW_SCREEN.set(true, Boolean.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Recognition starts as a result of the command, so the latest shadow recognizer is the
        // one recognise answers.
        start(ServiceAction.START_RECOGNIZE);
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals("ACTION_START_RECOGNIZE", show.getAction());
        // the search screen shown over the running recognition joins it: the session still gets it
        screen.newIntent(show);
        recognise("call john");
        // "call john" matches the single stored contact, which is announced before it is dialled.
        assertEquals("Calling John Smith", spoken());
        screen.pause().stop().destroy();
        // No call is started until the screen has gone and three seconds of main-looper time have
        // passed.
        idle(3000);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The scheme-specific part of the call URI is the stored number exactly as it was added.
        assertEquals("+15550100", call.getData().getSchemeSpecificPart());

        start(ServiceAction.START_RECOGNIZE);
        // Discards the search screen started again, so the final assertNull checks only for a
        // call.
        shadowOf(app).getNextStartedActivity();
        recognise("nobody");
        assertEquals("No contact found", spoken());
        idle(3000);
        // An unmatched phrase is spoken as "No contact found", and no call follows after the same
        // wait.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void connectionsAndActionsSetTheModeAndNotification() {
        Preference.AUTO_SWITCH_MODE.set(true, Boolean.class);
        // With AUTO_SWITCH_MODE on, a plug broadcast with state 1 selects hands-free and posts a
        // foreground notification, and state 0 returns to normal and leaves the foreground.
        headset(1);
        assertEquals(ModeController.Mode.HANDSFREE, service.modeController.getMode());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        headset(0);
        assertEquals(ModeController.Mode.NORMAL, service.modeController.getMode());
        assertTrue(shadowOf(service).isForegroundStopped());
        // A connected Bluetooth headset selects hands-free just as a wired one does.
        bluetooth(BluetoothProfile.STATE_CONNECTED);
        assertEquals(ModeController.Mode.HANDSFREE, service.modeController.getMode());

        // Here the command turns the hands-free mode set by Bluetooth back to normal.
        start(ServiceAction.CHANGE_MODE_ACTION);
        assertEquals(ModeController.Mode.NORMAL, service.modeController.getMode());
        Preference.ALWAYS_NOTIFICATION.set(true, Boolean.class);
        // The idle lets the preference change reach the service; with ALWAYS_NOTIFICATION on it
        // stays in the foreground even in normal mode.
        idle(0);
        assertFalse(shadowOf(service).isForegroundStopped());
        start(ServiceAction.SET_HANDS_FREE_MODE);
        assertEquals(ModeController.Mode.HANDSFREE, service.modeController.getMode());
    }

    @Test
    public void recognitionStartsAgainAfterACallWithHeadset() {
        headset(1);
        // With a headset plugged in, a call ending restarts recognition once 200 ms of Rx time and
        // a looper drain have passed.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        clock.advanceTimeBy(200, TimeUnit.MILLISECONDS);
        idle(0);
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        // unanswered, it is released by the next call; the one after that call gets the answer alone
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        clock.advanceTimeBy(200, TimeUnit.MILLISECONDS);
        idle(0);
        // Before the answer nothing has been spoken, so the single "call john" answer below
        // produces the one announcement.
        assertNull(spoken());
        recognise("call john");
        assertEquals("Calling John Smith", spoken());
    }

    @Test
    public void ringingCallIsAnnouncedUnlessOverBluetooth() {
        Preference.SPEECH_INCOMING_NORMAL.set(true, Boolean.class);
        // A ringing number found in contacts is announced by the contact's name after three
        // seconds of Rx time.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        assertTrue(spoken().contains("John Smith"));
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "2025550123");
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        // An unknown number is spoken in digit groups with ",," pauses between them, so
        // "2025550123" becomes "+1 ,, 202,, 555,, 0,, 123".
        assertTrue(spoken().contains("+1 ,, 202,, 555,, 0,, 123"));

        Preference.SPEECH_INCOMING_BLUETOOTH.set(false, Boolean.class);
        bluetooth(BluetoothProfile.STATE_CONNECTED);
        // The last spoken text is cleared first, so the null below means nothing new was said.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        // With SPEECH_INCOMING_BLUETOOTH off and a Bluetooth headset connected, the ring is not
        // announced.
        assertNull(spoken());
    }

    @Test
    public void speedSwitchesTheModeAndNightModeIsApplied() {
        // The location permission is granted before the speed preference is turned on, and the
        // idle lets the service act on that preference.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Preference.AUTO_SWITCH_MODE_FOR_SPEED.set(true, Boolean.class);
        idle(0);
        // A fix at 15 m/s selects hands-free.
        speed(15);
        assertEquals(ModeController.Mode.HANDSFREE, service.modeController.getMode());
        idle(5000);
        speed(0);
        // After five seconds of looper time, a fix at 0 m/s returns to normal.
        assertEquals(ModeController.Mode.NORMAL, service.modeController.getMode());

        // NIGHT_MODE is stored as the string "2", which the service applies as MODE_NIGHT_YES once
        // the looper runs.
        Preference.NIGHT_MODE.set("2", String.class);
        idle(0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void pseudonymChangeAsksForBackup() {
        storePseudonym();
        // A change to the pseudonym table marks backup data as changed once the quiet second has
        // passed.
        assertTrue(shadowOf(service.backupManager).isDataChanged());
    }

    @Test
    public void destroyedServiceLeavesSpeedNotificationAndTables() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Preference.AUTO_SWITCH_MODE_FOR_SPEED.set(true, Boolean.class);
        Preference.ALWAYS_NOTIFICATION.set(true, Boolean.class);
        idle(0);
        controller.destroy();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Destroying the service removes its location listener from LocationManager.
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
        Preference.ALWAYS_NOTIFICATION.set(false, Boolean.class);
        idle(0);
        // After destroy, turning ALWAYS_NOTIFICATION off no longer makes the service leave the
        // foreground.
        assertFalse(shadowOf(service).isForegroundStopped());
        storePseudonym();
        // After destroy, pseudonym changes no longer request a backup.
        assertFalse(shadowOf(service.backupManager).isDataChanged());
        controller = Robolectric.buildService(MainService.class).create(); // the one tearDown destroys
    }

    /** Stores a pseudonym, then lets the storage's one second of quiet pass. */
    private void storePseudonym() {
        PsevdonimDetails pseudonym = new PsevdonimDetails();
        pseudonym.setNameOrig("John Smith");
        pseudonym.setSinonim("boss");
        // The write blocks until it is stored; only the reaction to it waits on the test clock.
        service.storage.put().object(pseudonym).prepare().executeAsBlocking();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
    }

    private void start(ServiceAction action) {
        // The action's enum name becomes the intent action, delivered with start id 1.
        controller.withIntent(new Intent(app, MainService.class).setAction(action.name())).startCommand(0, 1);
        idle(0);
    }

    private void recognise(String phrase) {
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        // A single candidate holding the phrase, as the results list a recognizer returns.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrase)));
        shadowOf(recognizer).triggerOnResults(results);
        idle(0);
    }

    private void headset(int state) {
        // The plug broadcast carries the headset's state as an int extra under the key "state".
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        idle(0);
    }

    private void bluetooth(int state) {
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, state));
        idle(0);
    }

    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle(0);
    }

    private void speed(float metresPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(metresPerSecond);
        // Stamping the fix with the current elapsed realtime keeps it current against the clock
        // that idleFor advances.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle(0);
    }

    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Gives null when nothing has been spoken since the instance was made or last cleared.
        return shadowOf(tts).getLastSpokenText();
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks due within that span; 0 runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

/*
 * Drives VoiceButtonService, ServiceVBTTS and the receivers through the intents and messages that
 * start them, on Robolectric shadows for audio, bluetooth, speech and toasts. A Messenger client
 * registered by bind records each code the service sends back, and lastStarted, stopped and the
 * activity queue show which services and activities each step started or stopped. Contacts come
 * from ContactsProvider, registered anew before each test. Main-looper work runs only when idle is
 * called, and the delayed work on the service's timer thread is waited for with await or a sleep.
 */
package com.raltevo.voicebutton;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.*;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.*;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.raltevo.voicebutton2.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import stub.contacts.ContactsProvider;

/** The older version's calls, services and receivers, from the broadcast or request that starts each. */
@RunWith(RobolectricTestRunner.class)
public class VoiceButtonServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    /** The codes a bound client got. */
    private final List<Integer> ui = new ArrayList<>();
    /**
     * Runs on the main looper, so codes reach ui only when a test idles it; other message kinds
     * are ignored.
     */
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            if (m.what == VoiceButtonService.MSG_SET_INT_VALUE) ui.add(m.arg1);
        }
    });
    /**
     * Set by bind or by the test itself; each start needs it set first.
     */
    private ServiceController<VoiceButtonService> c;

    @Before
    public void reset() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // These flags are static and outlive a test, so each one starts from the same cleared
        // state.
        VoiceButtonService.BTHEADSET = VoiceButtonService.HEADSET = VoiceButtonService.SCO = 0;
        VoiceButtonService.requestConnectBlue = VoiceButtonService.incommingCall = false;
        MainActivity.isRunning = MainActivity.listenTo = MainActivity.needClose = false;
        CallReceiver.isCalling = BluetoothHeadsetUtils.serviceOnCreate = false;
    }

    private void pref(String key, boolean on) {
        // commit writes at once, so a service created right after reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, on).commit();
    }

    /**
     * Runs queued main-looper messages, including any due within the next 10 ms.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private Intent request(int type, String data) {
        return new Intent(app, VoiceButtonService.class).putExtra("Type", type).putExtra("data", data);
    }

    /** The last service started so far. */
    private Intent lastStarted() {
        Intent last = null;
        // Drains the whole queue of started services, so a later call sees only starts made after
        // this one, and null means none.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) last = i;
        return last;
    }

    /** Creates the service, and registers a client with its Messenger as MainActivity does. */
    private void bind() throws Exception {
        c = Robolectric.buildService(VoiceButtonService.class).create();
        Message m = Message.obtain(null, VoiceButtonService.MSG_REGISTER_CLIENT);
        m.replyTo = client;
        // The binder from onBind carries the register message; the service answers later through
        // client.
        new Messenger(c.get().onBind(null)).send(m);
        idle();
    }

    private void start(Intent request) {
        c.withIntent(request).startCommand(0, 1);
        idle();
    }

    private Intent call(String state, String number) {
        // Feeds CallReceiver a phone-state broadcast directly and returns the service request it
        // started, or null if it started none.
        new CallReceiver().onReceive(app, new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state)
                .putExtra(EXTRA_INCOMING_NUMBER, number));
        return lastStarted();
    }

    /** Waits up to 5 s for the service's timer thread. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 50 checks 100 ms apart; on time-out it returns quietly and the assertion that
        // follows reports the failure.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) Thread.sleep(100);
    }

    private String stopped() {
        // Fails with a NullPointerException when no service has been stopped.
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    @Test
    public void incomingCallIsAnnouncedWithTheCallersName() throws Exception {
        pref("useSayCall", true);
        // The stored number is formatted differently from the ringing one, so the announcement
        // relies on the provider's number comparison.
        ContactsProvider.add(app.getContentResolver(), "Ivan Petrov", "+7 916 123-45-67", 2);
        bind();
        Intent ringing = call(EXTRA_STATE_RINGING, "+79161234567");
        assertEquals(205, ringing.getIntExtra("Type", 0));
        start(ringing);
        await(() -> shadowOf(app).peekNextStartedService() != null); // 1.3 s later, if the phone still rings
        Intent say = lastStarted();
        assertEquals(ServiceVBTTS.class.getName(), say.getComponent().getClassName());
        // The spoken text is the incoming-call string with the contact's name appended.
        assertEquals(app.getString(R.string.TTS_IncomingCall) + "Ivan Petrov", say.getStringExtra("textSpeach"));
    }

    @Test
    public void answeredCallTurnsTheSpeakerOnAndEndedCallStopsSpeech() throws Exception {
        // With handsfree on, an answered call turns the speaker on from the timer thread, hence
        // the wait.
        pref("handsfree", true);
        bind();
        Intent answered = call(EXTRA_STATE_OFFHOOK, null);
        assertEquals("startCall", answered.getStringExtra("data"));
        start(answered);
        await(audio::isSpeakerphoneOn);
        assertTrue(audio.isSpeakerphoneOn());
        start(call(EXTRA_STATE_IDLE, null));
        // Going back to idle stops the speech service.
        assertEquals(ServiceVBTTS.class.getName(), stopped());
    }

    @Test
    public void bootStartsTheServiceWhichEnablesCallReceiver() {
        ComponentName receiver = new ComponentName(app, CallReceiver.class);
        // Disables the receiver first, so the enabled state seen below can come only from the
        // started service.
        VoiceButtonService.unRegistrCallReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Robolectric.buildService(VoiceButtonService.class, lastStarted()).create().startCommand(0, 1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void boundClientIsAnsweredAndRequestsAreServed() throws Exception {
        bind();
        // A value message from the client with code 0 is echoed back, giving the leading 0 in ui.
        new Messenger(c.get().onBind(null)).send(Message.obtain(null, VoiceButtonService.MSG_SET_INT_VALUE, 0, 0));
        idle();
        start(request(102, null));
        assertEquals(Arrays.asList(0, 102), ui);
        start(request(210, null));
        // Request 210 mutes the ring stream, 202 unmutes it and stops the speech service, and 209
        // starts speech with its data as the text.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        start(request(202, null));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
        assertEquals(ServiceVBTTS.class.getName(), stopped());
        start(request(209, "one or two"));
        assertEquals("one or two", lastStarted().getStringExtra("textSpeach"));
    }

    @Test
    public void headsetConnectSwitchesAutoModeOrTellsTheRunningScreen() {
        c = Robolectric.buildService(VoiceButtonService.class).create();
        // With no screen running, a connected device switches auto mode on and starts the speech
        // service with empty text.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        idle();
        assertTrue(MainActivity.MySettings.getAvtoMode());
        assertEquals("", lastStarted().getStringExtra("textSpeach"));
        // Lets MainActivity bind to this same service instance, so the running screen sees the
        // later disconnect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceButtonService.class), c.get().onBind(null));
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idle();
        assertFalse(MainActivity.MySettings.getAvtoMode());
        // Disconnecting switches auto mode off and sends the change-mode request.
        assertEquals(VoiceButtonService.REQ_ChangeMode, lastStarted().getIntExtra("Type", 0));
        hub.destroy();
    }

    @Test
    public void textIsSpokenAndTheServiceToldWhenDone() throws Exception {
        // The engine must know the default language and the ring volume must be above zero, or
        // nothing is spoken.
        ShadowTextToSpeech.addLanguageAvailability(VoiceButtonService.defLocale);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        bind();
        start(request(209, "hello"));
        Robolectric.buildService(ServiceVBTTS.class, lastStarted()).create().startCommand(0, 1);
        shadowOf(ServiceVBTTS.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        assertEquals("hello", shadowOf(ServiceVBTTS.tts).getLastSpokenText());
        // Once speech ends the service is started with type 200.
        assertEquals(200, lastStarted().getIntExtra("Type", 0));
    }

    /** Turns bluetooth on with a headset connected, and returns the headset's proxy. */
    private BluetoothHeadset headset() {
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        // One connected device, so the service finds a headset when it starts.
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        return headset;
    }

    @Test
    public void connectedBluetoothHeadsetOpensAudioThenAsksForRecognition() throws Exception {
        BluetoothHeadset headset = headset();
        bind(); // started with the headset connected: the proxy is closed again at once
        assertEquals(VoiceButtonService.BTHEADSET_CONNECT, VoiceButtonService.BTHEADSET);
        ui.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset); // the system's next proxy
        start(request(206, null)); // the headset's audio link comes up
        assertEquals(Arrays.asList(100), ui);
        assertEquals(VoiceButtonService.SCO_ON, VoiceButtonService.SCO);
        start(request(207, null));
        // Request 207 starts the recognition activity and 208 closes the audio link.
        assertEquals("reqVoiceRecognize", shadowOf(app).getNextStartedActivity().getAction());
        start(request(208, null));
        assertEquals(VoiceButtonService.SCO_OFF, VoiceButtonService.SCO);
    }

    @Test
    public void mediaButtonPressShowsToasts() {
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonIntentReceiver.class);
        app.sendBroadcast(press);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // A press with no key event shows one toast, and a headset-hook key-down shows two more.
        app.sendBroadcast(press.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        idle();
        assertEquals(3, ShadowToast.shownToastCount());
    }

    // rules

    @Test
    public void hiddenCallerAnsweredBeforeTheAnnouncementIsNotAnnounced() throws Exception {
        pref("useSayCall", true);
        bind();
        Intent ringing = call(EXTRA_STATE_RINGING, null);
        // A call with no number is passed on as number_unknown.
        assertEquals("number_unknown", ringing.getStringExtra("data"));
        start(ringing);
        call(EXTRA_STATE_OFFHOOK, null);
        // Longer than the announcement delay, so an announcement would have been started by now;
        // answering first prevents it.
        Thread.sleep(1500);
        assertNull(lastStarted());
    }

    @Test
    public void requestsFollowTheHeadsetListeningAndSayCall() throws Exception {
        pref("useSayCall", true);
        bind();
        start(request(206, null));
        assertEquals(Arrays.asList(100), ui); // no headset: recognition at once
        MainActivity.listenTo = true;
        start(request(206, null));
        // While listening is on, a second 206 sends no further code.
        assertEquals(Arrays.asList(100), ui);
        start(request(202, null));
        assertNull(shadowOf(app).getNextStoppedService()); // say-call keeps the speech service
    }

    @Test
    public void linkDroppedWhileARequestWaitsStillAsksForRecognition() throws Exception {
        BluetoothHeadset headset = headset();
        bind();
        ui.clear();
        // Recognition is left running on the device before the service handles 206.
        headset.startVoiceRecognition(headset.getConnectedDevices().get(0)); // left open: the next start drops it first
        idle();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        start(request(206, null));
        // The open recognition does not stop 206 from answering with 100.
        assertEquals(Arrays.asList(100), ui);
    }

    @Test
    public void speechNeedsTheLanguageAndAVolume() {
        MainActivity.ReadPref(app);
        ServiceController<ServiceVBTTS> speech = Robolectric.buildService(ServiceVBTTS.class, new Intent().putExtra("textSpeach", "hi")).create().startCommand(0, 1);
        TextToSpeech.OnInitListener engine = shadowOf(ServiceVBTTS.tts).getOnInitListener();
        engine.onInit(TextToSpeech.SUCCESS);
        assertEquals(102, lastStarted().getIntExtra("Type", 0)); // language missing: the service is told
        ShadowTextToSpeech.addLanguageAvailability(VoiceButtonService.defLocale);
        engine.onInit(TextToSpeech.SUCCESS);
        // The language is now available, but with the ring volume at 0 nothing is spoken.
        assertNull(shadowOf(ServiceVBTTS.tts).getLastSpokenText()); // ring volume 0
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("forceSettingsVolume", true)
                .putString("volumeBluetooth", "3").commit();
        MainActivity.ReadPref(app);
        VoiceButtonService.BTHEADSET = VoiceButtonService.BTHEADSET_CONNECT;
        // With forced settings and a connected headset, the volume comes from volumeBluetooth.
        assertEquals(3, ServiceVBTTS.getVolume(app));

        pref("useSayCall", true);
        MainActivity.ReadPref(app);
        TextToSpeech stopped = ServiceVBTTS.tts;
        speech.destroy(); // say-call only stops the engine
        Robolectric.buildService(ServiceVBTTS.class).create();
        // With say-call on, destroying the speech service leaves its engine, which is shut down by
        // the time a new speech service has been created.
        assertTrue(shadowOf(stopped).isShutdown());
    }
}

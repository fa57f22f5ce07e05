package com.raltevo.voicebutton;

import static android.telephony.TelephonyManager.EXTRA_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.raltevo.voicebutton2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.contacts.ContactsProvider;

/** The older version's calls, services and receivers, from the broadcast or request that starts each. */
@RunWith(RobolectricTestRunner.class)
public class VoiceButtonServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    /** The int codes a bound client got. */
    private final List<Integer> ui = new ArrayList<>();
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            if (m.what == VoiceButtonService.MSG_SET_INT_VALUE) ui.add(m.arg1);
        }
    });
    private int startId;

    @Before
    public void reset() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        VoiceButtonService.BTHEADSET = VoiceButtonService.HEADSET = VoiceButtonService.SCO = 0;
        VoiceButtonService.requestConnectBlue = VoiceButtonService.incommingCall = false;
        MainActivity.isRunning = MainActivity.listenTo = false;
        CallReceiver.isCalling = BluetoothHeadsetUtils.serviceOnCreate = false;
    }

    private void pref(String key, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, on).commit();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent request(int type, String data) {
        return new Intent(RuntimeEnvironment.getApplication(), VoiceButtonService.class).putExtra("Type", type).putExtra("data", data);
    }

    /** The last service started so far. */
    private Intent lastStarted() {
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) last = i;
        return last;
    }

    /** The service created and bound by a client, as MainActivity binds it. */
    private ServiceController<VoiceButtonService> bound() throws Exception {
        ServiceController<VoiceButtonService> c = Robolectric.buildService(VoiceButtonService.class).create();
        Message m = Message.obtain(null, VoiceButtonService.MSG_REGISTER_CLIENT);
        m.replyTo = client;
        new Messenger(c.get().onBind(null)).send(m);
        idle(10);
        return c;
    }

    private void start(ServiceController<VoiceButtonService> c, Intent request) {
        c.withIntent(request).startCommand(0, ++startId);
        idle(10);
    }

    private static Intent phoneState(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    @Test
    public void incomingCallIsAnnouncedWithTheCallersName() throws Exception {
        pref("useSayCall", true);
        ContactsProvider.add(app.getContentResolver(), "Ivan Petrov", "+7 916 123-45-67", 2);
        ServiceController<VoiceButtonService> c = bound();
        new CallReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+79161234567"));
        Intent request = lastStarted();
        assertEquals(205, request.getIntExtra("Type", 0));
        start(c, request);
        Thread.sleep(1800); // the service waits 300 ms, then 1 s more while the call rings
        Intent say = lastStarted();
        assertEquals(ServiceVBTTS.class.getName(), say.getComponent().getClassName());
        assertEquals(app.getString(R.string.TTS_IncomingCall) + "Ivan Petrov", say.getStringExtra("textSpeach"));
    }

    @Test
    public void answeredCallTurnsTheSpeakerOnAndEndedCallStopsSpeech() throws Exception {
        pref("handsfree", true);
        ServiceController<VoiceButtonService> c = bound();
        new CallReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null));
        Intent request = lastStarted();
        assertEquals("startCall", request.getStringExtra("data"));
        start(c, request);
        Thread.sleep(800);
        assertTrue(audio.isSpeakerphoneOn());
        new CallReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
        start(c, lastStarted());
        assertEquals(ServiceVBTTS.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootStartsTheServiceWhichEnablesCallReceiver() {
        ComponentName receiver = new ComponentName(app, CallReceiver.class);
        VoiceButtonService.unRegistrCallReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(10);
        Intent started = lastStarted();
        Robolectric.buildService(VoiceButtonService.class, started).create().startCommand(0, 1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void boundClientIsAnsweredAndRequestsAreServed() throws Exception {
        ServiceController<VoiceButtonService> c = bound();
        Message ask = Message.obtain(null, VoiceButtonService.MSG_SET_INT_VALUE, 0, 0);
        new Messenger(c.get().onBind(null)).send(ask);
        idle(10);
        start(c, request(102, null));
        assertEquals(Arrays.asList(0, 102), ui);
        start(c, request(210, null));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        start(c, request(202, null));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
        assertEquals(ServiceVBTTS.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        start(c, request(209, "one or two"));
        assertEquals("one or two", lastStarted().getStringExtra("textSpeach"));
    }

    @Test
    public void headsetConnectSwitchesAutoModeOrTellsTheRunningScreen() {
        ServiceController<VoiceButtonService> c = Robolectric.buildService(VoiceButtonService.class).create();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        idle(10);
        assertTrue(MainActivity.MySettings.getAvtoMode());
        assertEquals("", lastStarted().getStringExtra("textSpeach"));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceButtonService.class), c.get().onBind(null));
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(10);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idle(10);
        assertFalse(MainActivity.MySettings.getAvtoMode());
        assertEquals(VoiceButtonService.REQ_ChangeMode, lastStarted().getIntExtra("Type", 0));
    }

    @Test
    public void textIsSpokenAndTheServiceToldWhenDone() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(VoiceButtonService.defLocale);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        start(bound(), request(209, "hello"));
        Robolectric.buildService(ServiceVBTTS.class, lastStarted()).create().startCommand(0, 1);
        shadowOf(ServiceVBTTS.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(10);
        assertEquals("hello", shadowOf(ServiceVBTTS.tts).getLastSpokenText());
        assertEquals(200, lastStarted().getIntExtra("Type", 0));
    }

    @Test
    public void connectedBluetoothHeadsetOpensAudioThenAsksForRecognition() throws Exception {
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        ServiceController<VoiceButtonService> c = bound();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        idle(10);
        start(c, request(206, null));
        assertEquals(Arrays.asList(), ui);
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_CONNECTED));
        idle(10);
        assertEquals(Arrays.asList(100), ui);
        assertEquals(VoiceButtonService.SCO_ON, VoiceButtonService.SCO);
        start(c, request(207, null));
        assertEquals("reqVoiceRecognize", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void mediaButtonPressShowsToasts() {
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonIntentReceiver.class);
        app.sendBroadcast(press);
        idle(10);
        assertEquals(1, ShadowToast.shownToastCount());
        app.sendBroadcast(press.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        idle(10);
        assertEquals(3, ShadowToast.shownToastCount());
    }
}

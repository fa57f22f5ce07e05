package com.example.denis.contactsearch.caller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallReceiverTest {

    @Test
    public void broadcastsArePublishedAsCallStates() {
        final List<String> states = new ArrayList<>();
        // the same singleton stream as the receiver the manifest registers
        new PhoneCallReceiver().callStates.states().subscribe(info -> states.add(info.callState + " " + info.info));
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550101"));
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550102"));
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[NOT_INIT , OUTGOING_CALL 5550101, INCOMING_CALL 5550102, INCOMING_CALL null,"
                + " PROCESS_CALL , ENDED_CALL ]", states.toString());
    }

    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }
}

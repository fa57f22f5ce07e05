package com.example.denis.contactsearch.caller;

import android.content.Context;
import android.telephony.TelephonyManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells whether the phone is free for a recognition. A call that rings or goes on is left alone.
 */
@Singleton
public class CallMonitor {

    private final TelephonyManager telephonyManager;

    @Inject
    public CallMonitor(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * True when no call is ringing or going on, so recognition may start; false during a call.
     */
    public boolean handleActiveCall() {
        return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }
}

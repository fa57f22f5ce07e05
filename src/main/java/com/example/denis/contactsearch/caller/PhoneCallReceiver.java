/*
 * Turns outgoing-call and phone-state broadcasts into CallStateInfo values and pushes each one
 * into the injected call-state stream's subject. Ringing becomes INCOMING_CALL with the caller's
 * number, off-hook becomes PROCESS_CALL, and idle becomes ENDED_CALL. An outgoing call becomes
 * OUTGOING_CALL with the dialed number. Any other action or state emits nothing.
 */
package com.example.denis.contactsearch.caller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.example.denis.contactsearch.app.MyApp;
import com.example.denis.contactsearch.util.DebugLog;

import javax.inject.Inject;

public class PhoneCallReceiver extends BroadcastReceiver {

    /**
     * Created by the system without arguments, so callStates is injected here rather than passed
     * in.
     */
    public PhoneCallReceiver() {
        MyApp.getComponent().inject(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log(intent);
        CallStateInfo callStateInfo = null;
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            callStateInfo = new CallStateInfo(CallState.OUTGOING_CALL, phoneNumber);
        } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (stateStr == null) {
                return;
            }
            if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                // The number extra can be missing, which leaves info null for INCOMING_CALL;
                // MainService checks for null before looking the number up.
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                callStateInfo = new CallStateInfo(CallState.INCOMING_CALL, number);
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // States that have no number carry an empty string, not null.
                callStateInfo = new CallStateInfo(CallState.PROCESS_CALL, "");
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                callStateInfo = new CallStateInfo(CallState.ENDED_CALL, "");
            }
        }

        DebugLog.log(callStateInfo);

        // Still null when no branch matched, in which case nothing is emitted.
        if (callStateInfo != null) {
            callStates.subject.onNext(callStateInfo);
        }
    }

    public static class CallStateInfo {
        public final CallState callState;
        public final String info;

        public CallStateInfo(CallState callState, String info) {
            this.callState = callState;
            this.info = info;
        }

        public static CallStateInfo notInit() {
            return new CallStateInfo(CallState.NOT_INIT, "");
        }

        @Override
        public String toString() {
            return "CallStateInfo{" +
                    "callState=" + callState +
                    ", info='" + info + '\'' +
                    '}';
        }
    }

    /**
     * onReceive never produces NOT_INIT. It serves as a neutral value that the ENDED_CALL and
     * INCOMING_CALL filters in MainService both reject.
     */
    public enum CallState {
        OUTGOING_CALL, INCOMING_CALL, PROCESS_CALL, ENDED_CALL, NOT_INIT
    }

    @Inject
    CallStateStream callStates;

}

package com.example.denis.contactsearch.caller;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;

/**
 * Call states as strings for screens: "FINISH_FLAG" while a call rings or goes out, so that the
 * screen gives way to the call, else the state's name.
 */
public class CallStateSource {

    private final CallStateStream callStateStream;

    @Inject
    public CallStateSource(CallStateStream callStateStream) {
        this.callStateStream = callStateStream;
    }

    public Observable<String> observeEvents() {
        return callStateStream.states().map(new Func1<PhoneCallReceiver.CallStateInfo, String>() {
            @Override
            public String call(PhoneCallReceiver.CallStateInfo info) {
                if (info.callState == PhoneCallReceiver.CallState.INCOMING_CALL
                        || info.callState == PhoneCallReceiver.CallState.OUTGOING_CALL)
                    return "FINISH_FLAG";
                return info.callState.name();
            }
        });
    }
}

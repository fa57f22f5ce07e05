package com.example.denis.contactsearch.caller;

import com.example.denis.contactsearch.caller.PhoneCallReceiver.CallStateInfo;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The phone's call state as PhoneCallReceiver publishes it: NOT_INIT until the first broadcast,
 * then the latest state, replayed to each new subscriber.
 */
@Singleton
public class CallStateStream {

    public final BehaviorSubject<CallStateInfo> subject = BehaviorSubject.create(CallStateInfo.notInit());

    @Inject
    public CallStateStream() {
    }

    public Observable<CallStateInfo> states() {
        return subject.asObservable();
    }
}

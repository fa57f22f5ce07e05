package com.example.denis.contactsearch.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Receives ACTION_HEADSET_PLUG (registered by MainService) and gives whether a wired headset is
 * plugged in: false at first, then each plug state.
 */
@Singleton
public class HeadsetReceiver extends BroadcastReceiver {

    private final BehaviorSubject<Boolean> pluggedStates = BehaviorSubject.create(false);

    @Inject
    public HeadsetReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        pluggedStates.onNext(intent.getIntExtra("state", 0) == 1);
    }

    public Observable<Boolean> pluggedStates() {
        return pluggedStates.distinctUntilChanged();
    }
}

package com.example.denis.contactsearch.bluetooth;

import android.content.Context;
import android.media.AudioManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The bluetooth SCO audio link to the headset, open while recognition listens through it.
 * audioStates() gives whether it is open, now and on each change.
 */
@Singleton
public class BluetoothSession {

    private final AudioManager audioManager;
    private final BehaviorSubject<Boolean> audioStates = BehaviorSubject.create(false);

    @Inject
    public BluetoothSession(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void open() {
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        audioStates.onNext(true);
    }

    public void close() {
        if (isOpen()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            audioStates.onNext(false);
        }
    }

    public boolean isOpen() {
        return audioStates.getValue();
    }

    public Observable<Boolean> audioStates() {
        return audioStates.distinctUntilChanged();
    }
}

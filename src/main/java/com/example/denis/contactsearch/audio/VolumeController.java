package com.example.denis.contactsearch.audio;

import android.content.Context;
import android.media.AudioManager;

import com.example.denis.contactsearch.bluetooth.BluetoothSession;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.functions.Func1;

/**
 * The stream that the app's speech plays on: the voice call stream while bluetooth audio is on,
 * else music. The volume keys step that stream.
 */
@Singleton
public class VolumeController {

    private final AudioManager audioManager;
    private final BluetoothSession bluetoothSession;

    @Inject
    public VolumeController(Context context, BluetoothSession bluetoothSession) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.bluetoothSession = bluetoothSession;
    }

    public Observable<Integer> observeStreamType() {
        return bluetoothSession.audioStates().map(new Func1<Boolean, Integer>() {
            @Override
            public Integer call(Boolean bluetoothAudio) {
                return streamType(bluetoothAudio);
            }
        });
    }

    public int getStreamType() {
        return streamType(bluetoothSession.isOpen());
    }

    /**
     * One step up for AudioManager.ADJUST_RAISE, down for ADJUST_LOWER.
     */
    public void adjustVolume(int direction) {
        audioManager.adjustStreamVolume(getStreamType(), direction, AudioManager.FLAG_SHOW_UI);
    }

    private static int streamType(boolean bluetoothAudio) {
        return bluetoothAudio ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }
}

package com.example.denis.contactsearch.audio;

import com.example.denis.contactsearch.bluetooth.BluetoothSession;
import com.example.denis.contactsearch.recognition.engine.RecognitionController;
import com.example.denis.contactsearch.recognition.engine.RecognitionState;
import com.example.denis.contactsearch.session.source.AudioSource;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Routes the app's audio: the bluetooth SCO link on and off, and the start of a recognition whose
 * result goes to a voice session, as the headset button and the end of a call want.
 */
@Singleton
public class AudioRouter {

    private final BluetoothSession bluetoothSession;
    private final RecognitionController recognitionController;
    private final AudioSource audioSource;

    @Inject
    public AudioRouter(BluetoothSession bluetoothSession, RecognitionController recognitionController,
                       AudioSource audioSource) {
        this.bluetoothSession = bluetoothSession;
        this.recognitionController = recognitionController;
        this.audioSource = audioSource;
    }

    public void startBluetoothAudio() {
        bluetoothSession.open();
    }

    public void stopBluetoothAudio() {
        bluetoothSession.close();
    }

    public void startRecognition() {
        recognitionController.start();
        // the completion only: a recognition released unanswered must not take the next one's start
        recognitionController.states().filter(new Func1<RecognitionState, Boolean>() {
            @Override
            public Boolean call(RecognitionState state) {
                return state != RecognitionState.BEGINNING;
            }
        }).first().subscribe(new Action1<RecognitionState>() {
            @Override
            public void call(RecognitionState state) {
                audioSource.setResult(recognitionController.getResult());
            }
        });
    }
}

package com.example.denis.contactsearch.audio;

import com.example.denis.contactsearch.bluetooth.BluetoothSession;
import com.example.denis.contactsearch.recognition.engine.RecognitionController;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Routes the app's audio: the bluetooth SCO link on and off, and the start of a recognition.
 */
@Singleton
public class AudioRouter {

    private final BluetoothSession bluetoothSession;
    private final RecognitionController recognitionController;

    @Inject
    public AudioRouter(BluetoothSession bluetoothSession, RecognitionController recognitionController) {
        this.bluetoothSession = bluetoothSession;
        this.recognitionController = recognitionController;
    }

    public void startBluetoothAudio() {
        bluetoothSession.open();
    }

    public void stopBluetoothAudio() {
        bluetoothSession.close();
    }

    public void startRecognition() {
        recognitionController.start();
    }
}

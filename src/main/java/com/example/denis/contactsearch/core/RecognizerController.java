package com.example.denis.contactsearch.core;

import com.example.denis.contactsearch.audio.AudioRouter;
import com.example.denis.contactsearch.recognition.engine.RecognitionController;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decides who runs a recognition. Inactive (no screen owns it), the service starts one itself
 * through AudioRouter. After a call the recognizer is reset, so the next start gets a fresh one.
 */
@Singleton
public class RecognizerController {

    private final AudioRouter audioRouter;
    private final RecognitionController recognitionController;

    @Inject
    public RecognizerController(AudioRouter audioRouter, RecognitionController recognitionController) {
        this.audioRouter = audioRouter;
        this.recognitionController = recognitionController;
    }

    public void setActive(boolean active) {
        if (!active) {
            audioRouter.startRecognition();
        }
    }

    public void onCallEnded() {
        recognitionController.release();
    }
}

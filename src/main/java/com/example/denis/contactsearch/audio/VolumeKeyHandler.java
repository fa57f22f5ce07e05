package com.example.denis.contactsearch.audio;

import com.example.denis.contactsearch.tts.SpeechOutput;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A volume key or volume change silences the app: the speech being spoken stops.
 */
@Singleton
public class VolumeKeyHandler {

    private final SpeechOutput speechOutput;

    @Inject
    public VolumeKeyHandler(SpeechOutput speechOutput) {
        this.speechOutput = speechOutput;
    }

    public void onVolumeChanged() {
        speechOutput.stop();
    }
}

/*
 * Creates the TextToSpeech engine lazily in init(). speak() calls init() itself, so no separate
 * setup call is needed. It passes the stream type from VolumeController with every utterance.
 * stop() ends the current utterance but keeps the engine. shutdown() releases the engine and
 * clears the field, so a later init() or speak() builds a new one.
 */
package com.example.denis.contactsearch.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.example.denis.contactsearch.audio.VolumeController;
import com.example.denis.contactsearch.util.DebugLog;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Speaks texts through TextToSpeech on the stream VolumeController names. Each text replaces the
 * one being spoken.
 */
@Singleton
public class SpeechOutput {

    private final Context context;
    private final VolumeController volumeController;
    private TextToSpeech textToSpeech;

    @Inject
    public SpeechOutput(Context context, VolumeController volumeController) {
        this.context = context;
        this.volumeController = volumeController;
    }

    public void init() {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                // Only the status is logged, and speak() does not wait for this callback.
                @Override
                public void onInit(int status) {
                    DebugLog.log("TextToSpeech init", status);
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    public void speak(String text) {
        init();
        HashMap<String, String> params = new HashMap<>();
        // The deprecated overload takes String-to-String params, so the stream type number is
        // passed as text.
        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(volumeController.getStreamType()));
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    public void stop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    public void shutdown() {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            // Cleared so that init() creates a fresh engine the next time.
            textToSpeech = null;
        }
    }
}

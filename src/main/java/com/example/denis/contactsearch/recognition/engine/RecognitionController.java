/*
 * Wraps the platform SpeechRecognizer in a singleton with a hot stream of RecognitionState.
 * start() marks a session as listening, clears the result and emits BEGINNING on the caller's
 * thread, then posts the recognizer work to the main looper. There, the listener's onResults or
 * onError stores the matches, clears listening and emits the completion. release() destroys the
 * recognizer on the main thread, and the next start creates a fresh one. Subscribers see only
 * states emitted after they subscribe.
 */
package com.example.denis.contactsearch.recognition.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.example.denis.contactsearch.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Runs the system speech recognizer. states() is hot: BEGINNING as soon as start is called, then
 * the completion, after which getResult holds the matches (empty after an error). The recognizer
 * itself is only touched on the main thread, as it requires.
 */
@Singleton
public class RecognitionController {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PublishSubject<RecognitionState> states = PublishSubject.create();
    /**
     * volatile because the listener writes it on the main thread while getResult may read it from
     * any thread; each write replaces the list rather than changing it, and no write stores null.
     */
    private volatile List<String> result = new ArrayList<>();
    /**
     * Set by start and cleared by either completion or by release; it guards against a second
     * start during a session.
     */
    private volatile boolean listening;
    /**
     * Created lazily and destroyed, both only inside runnables posted to the main looper, so it
     * needs no volatile.
     */
    private SpeechRecognizer speechRecognizer;

    private final RecognitionListener listener = new RecognitionListener() {
        @Override
        public void onResults(Bundle results) {
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // A bundle without the matches key still completes, with an empty list.
            result = matches != null ? matches : new ArrayList<String>();
            listening = false;
            // result and listening are set before emitting, so a subscriber reacting to this state
            // reads the new matches and may start again at once.
            states.onNext(RecognitionState.COMPLETED_SUCCESS);
        }

        @Override
        public void onError(int error) {
            DebugLog.log("recognition error", error);
            result = new ArrayList<>();
            listening = false;
            states.onNext(RecognitionState.COMPLETED_ERROR);
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };

    @Inject
    public RecognitionController(Context context) {
        this.context = context;
    }

    public Observable<RecognitionState> states() {
        return states;
    }

    public List<String> getResult() {
        return result;
    }

    /** One recognition at a time: a start while one listens leaves it running, for both starters. */
    public synchronized void start() {
        if (listening) {
            return;
        }
        listening = true;
        result = new ArrayList<>();
        // Emitted on the caller's thread before the recognizer exists; subscribers that touch
        // views must observe on the main thread, as SearchScreen does.
        states.onNext(RecognitionState.BEGINNING);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (speechRecognizer == null) {
                    speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
                    speechRecognizer.setRecognitionListener(listener);
                }
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Asks for at most five alternative phrases.
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                speechRecognizer.startListening(intent);
            }
        });
    }

    public void release() {
        // Cleared at once so that a start right after release is not ignored; the destroy runs
        // later on the main thread, after any start runnable already posted.
        listening = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (speechRecognizer != null) {
                    speechRecognizer.destroy();
                    speechRecognizer = null;
                }
            }
        });
    }
}

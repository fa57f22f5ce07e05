/*
 * Routes volume and media-key broadcasts to app actions. Volume changes and volume-key presses go
 * to the injected volume handler. A headset-button press may start recognition through the router
 * and stops any running audio session. Key events are acted on only on key-down, and the volume
 * broadcast is matched before the key event is looked at.
 */
package com.example.denis.contactsearch.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.example.denis.contactsearch.app.MyApp;
import com.example.denis.contactsearch.caller.CallMonitor;
import com.example.denis.contactsearch.session.AudioSession;
import com.example.denis.contactsearch.session.source.AudioSource;
import com.example.denis.contactsearch.util.DebugLog;

import javax.inject.Inject;

public class VolumeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log(intent.getAction());
        DebugLog.logExtras(intent.getExtras());
        // Null when the intent carries no key event; the key branch below checks for that before
        // using it.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        DebugLog.log(event);
        if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
            volumeHandler.onVolumeChanged();
        } else if (event != null) {
            // Each press also produces an ACTION_UP, so filtering on ACTION_DOWN handles a press
            // once instead of twice.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                // Headset button: start recognition or stop the running audio session
                if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                    // When handleActiveCall returns true, recognition starts here. The start below,
                    // if an audio session is also still running, joins that one recognition.
                    if (callMonitor.handleActiveCall()) {
                        recognizer.startRecognition();
                    }
                    AudioSession audioSession = audioSource.getSession();
                    if (audioSession != null && !audioSession.isStopped()) {
                        audioSession.stop();
                        recognizer.startRecognition();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                        || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                        || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                    volumeHandler.onVolumeChanged();
                }
            }
        }
    }


    @Inject AudioRouter recognizer;
    @Inject AudioSource audioSource;
    @Inject CallMonitor callMonitor;
    @Inject VolumeKeyHandler volumeHandler;

    /**
     * The system builds receivers through this no-argument constructor, so dependencies are
     * injected here from the application component, which must already exist when the broadcast
     * arrives.
     */
    public VolumeChangeReceiver() {
        MyApp.getComponent().inject(this);
    }


}

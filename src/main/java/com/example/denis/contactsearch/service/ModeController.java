/*
 * Holds the app-wide mode in a BehaviorSubject that starts at NORMAL. getMode reads its current
 * value, while setMode and toggleMode push a new one, and modes() replays the current mode to each
 * new subscriber before later changes.
 */
package com.example.denis.contactsearch.service;

import com.example.denis.contactsearch.prefs.Preference;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The app's mode, NORMAL or HANDSFREE. modes() gives the current one, then each change.
 */
@Singleton
public class ModeController {

    public enum Mode {
        NORMAL(Preference.SPEECH_INCOMING_NORMAL),
        HANDSFREE(Preference.SPEECH_INCOMING_HANDSFREE);

        private final Preference speechPreference;

        Mode(Preference speechPreference) {
            this.speechPreference = speechPreference;
        }

        /** Whether incoming calls are announced in this mode. */
        public Preference speechPreference() {
            return speechPreference;
        }
    }

    private final BehaviorSubject<Mode> modes = BehaviorSubject.create(Mode.NORMAL);

    @Inject
    public ModeController() {
    }

    public Mode getMode() {
        return modes.getValue();
    }

    public void setMode(Mode mode) {
        // Equal values are dropped, so subscribers see only real changes.
        if (mode != getMode()) {
            modes.onNext(mode);
        }
    }

    public void toggleMode() {
        setMode(getMode() == Mode.NORMAL ? Mode.HANDSFREE : Mode.NORMAL);
    }

    public Observable<Mode> modes() {
        // asObservable hides the subject, so callers can change the mode only through setMode.
        return modes.asObservable();
    }
}

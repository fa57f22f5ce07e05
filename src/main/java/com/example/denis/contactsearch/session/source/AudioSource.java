package com.example.denis.contactsearch.session.source;

import com.example.denis.contactsearch.session.AudioSession;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Takes the result of a recognition that the service started: each result stops the previous
 * audio session and starts a new one with it.
 */
@Singleton
public class AudioSource {

    private final Provider<AudioSession> sessions;
    private AudioSession session;
    private List<String> result;

    @Inject
    public AudioSource(Provider<AudioSession> sessions) {
        this.sessions = sessions;
    }

    public AudioSession getSession() {
        return session;
    }

    public void setResult(List<String> result) {
        // AudioRouter and MainService both hand on the recognition the service starts: one session
        if (result == this.result) {
            return;
        }
        this.result = result;
        if (session != null) {
            session.stop();
        }
        session = sessions.get();
        session.start(result);
    }
}

package com.example.denis.contactsearch.audio;

import javax.inject.Inject;

/**
 * Injected into MainActivity, which calls none of its members.
 */
public class AudioController {

    @Inject
    public AudioController() {
    }
}

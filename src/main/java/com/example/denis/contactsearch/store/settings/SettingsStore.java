package com.example.denis.contactsearch.store.settings;

import javax.inject.Inject;

/**
 * Injected into MainActivity, which calls none of its members.
 */
public class SettingsStore {

    @Inject
    public SettingsStore() {
    }
}

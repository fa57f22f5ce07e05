package com.example.denis.contactsearch.permission.helper;

import javax.inject.Inject;

/**
 * Injected into MainActivity, which calls none of its members.
 */
public class PermissionHelper {

    @Inject
    public PermissionHelper() {
    }
}

package com.example.denis.contactsearch.screen;

/**
 * A screen that acts on a click of MainActivity's mic button while it is current.
 */
public interface MicAwareScreen {

    void onMicClick();
}

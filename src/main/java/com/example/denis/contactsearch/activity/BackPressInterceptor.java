package com.example.denis.contactsearch.activity;

/**
 * A screen that decides whether MainActivity may handle the back key. Returning false consumes
 * the press.
 */
public interface BackPressInterceptor {

    boolean allowBackPressed();
}

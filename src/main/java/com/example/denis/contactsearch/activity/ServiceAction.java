package com.example.denis.contactsearch.activity;

/**
 * Actions sent to MainService; an intent carries the constant's name() as its action.
 */
public enum ServiceAction {
    START_RECOGNIZE, CHANGE_MODE_ACTION, SET_HANDS_FREE_MODE
}

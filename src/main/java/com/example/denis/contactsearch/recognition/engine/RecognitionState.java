package com.example.denis.contactsearch.recognition.engine;

/**
 * A recognition begins, then completes with matches or with an error.
 */
public enum RecognitionState {
    BEGINNING, COMPLETED_SUCCESS, COMPLETED_ERROR
}

package com.example.denis.contactsearch.activity;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.subjects.PublishSubject;

/**
 * Events for the screen from the rest of the app: "FINISH_FLAG" when an audio session dials, so
 * the screen gives way to the call.
 */
@Singleton
public class ActivityEvents {

    public final PublishSubject<String> events = PublishSubject.create();

    @Inject
    public ActivityEvents() {
    }
}

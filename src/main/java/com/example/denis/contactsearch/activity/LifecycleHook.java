package com.example.denis.contactsearch.activity;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Records whether MainActivity is in front. MainActivity reports each pause and resume.
 */
@Singleton
public class LifecycleHook {

    private volatile boolean activityResumed;

    @Inject
    public LifecycleHook() {
    }

    public void onActivityPaused() {
        activityResumed = false;
    }

    public void onActivityResumed() {
        activityResumed = true;
    }

    public boolean isActivityResumed() {
        return activityResumed;
    }
}

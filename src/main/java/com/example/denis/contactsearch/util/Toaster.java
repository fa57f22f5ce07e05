/*
 * Shows short toasts through the injected context, so callers need only a string resource id.
 */
package com.example.denis.contactsearch.util;

import android.content.Context;
import android.widget.Toast;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shows short toasts from string resources.
 */
@Singleton
public class Toaster {

    private final Context context;

    @Inject
    public Toaster(Context context) {
        this.context = context;
    }

    public void show(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}

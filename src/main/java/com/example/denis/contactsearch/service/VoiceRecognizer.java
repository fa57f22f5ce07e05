package com.example.denis.contactsearch.service;

import android.content.Context;
import android.content.Intent;

import com.example.denis.contactsearch.activity.ServiceAction;

import javax.inject.Inject;

/**
 * Starts MainService's voice session (START_RECOGNIZE) on a long click of the mic button.
 */
public class VoiceRecognizer {

    private final Context context;

    @Inject
    public VoiceRecognizer(Context context) {
        this.context = context;
    }

    public void onMicLongClick() {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(ServiceAction.START_RECOGNIZE.name());
        context.startService(intent);
    }
}

/*
 * Starts voice recognition without staying on screen: it first forwards a hands-free voice-command
 * intent to MainService. On the first run only, on API level N or later, it may call
 * NotificationAccess.requestAccess and finish instead. Otherwise it makes sure RECORD_AUDIO is
 * held, asking through PermissionsActivity if needed, then sends START_RECOGNIZE to MainService
 * and finishes.
 */
package com.example.denis.contactsearch.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.raltevo.voicebutton2.R;
import com.example.denis.contactsearch.app.MyApp;
import com.example.denis.contactsearch.notification.NotificationAccess;
import com.example.denis.contactsearch.prefs.Preference;
import com.example.denis.contactsearch.service.MainService;
import com.example.denis.contactsearch.util.Toaster;

import javax.inject.Inject;

public class SearchStartActivity extends AppCompatActivity {

    /**
     * Identifies the PermissionsActivity result in onActivityResult.
     */
    private static final Integer RECORD_AUDIO_REQUEST_CODE = 100;
    @Inject Toaster toaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApp.getComponent().inject(this);

        // Runs before the checks below, so the hands-free action is sent even when the activity
        // then finishes early.
        handleVoiceCommandIntent();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The flag is set before access is checked, so this branch runs only while the stored flag
        // is false, whatever the outcome.
        if (!Preference.IS_WAS_RUN_NOTIFICATION_ACCESS.getValue(Boolean.class)) {
            Preference.IS_WAS_RUN_NOTIFICATION_ACCESS.set(Boolean.TRUE, Boolean.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    notificationManager != null &&
                    !notificationManager.isNotificationPolicyAccessGranted()) {
                NotificationAccess.requestAccess(this);
                toaster.show(R.string.please_allow_access);
                finish();
                return;
            }
        }

        // When the permission is missing, recognition starts only after PermissionsActivity
        // returns RESULT_OK with code 100.
        if (!PermissionsActivity.Companion.hasPermissions(this, PermissionsActivity.PermissionType.RECORD_AUDIO))
            PermissionsActivity.Companion.start(this, PermissionsActivity.PermissionType.RECORD_AUDIO, RECORD_AUDIO_REQUEST_CODE);
        else
            startRecognition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECORD_AUDIO_REQUEST_CODE) {
            // A cancelled request finishes the activity without starting recognition.
            if (resultCode == Activity.RESULT_OK)
                startRecognition();
            else if (resultCode == Activity.RESULT_CANCELED)
                finish();
        }
    }

    private void handleVoiceCommandIntent() {
        Intent intent = getIntent();

        if (intent != null && "com.example.voicebutton2.VOICE_COMMAND_HANDSFREE".equals(intent.getAction())) {
            Intent handsFreeIntent = new Intent(getApplicationContext(), MainService.class);
            handsFreeIntent.setAction(ServiceAction.SET_HANDS_FREE_MODE.name());
            startService(handsFreeIntent);
        }
    }

    private void startRecognition() {
        Intent startSearch = new Intent(this, MainService.class);
        startSearch.setAction(ServiceAction.START_RECOGNIZE.name());
        startService(startSearch);

        // The activity finishes right after handing the request to MainService.
        finish();
    }
}

/*
 * Tests how SearchStartActivity routes a launch. The first launch ever sends the user to
 * notification-policy access settings, and IS_WAS_RUN_NOTIFICATION_ACCESS keeps that from
 * repeating. Later launches ask PermissionsActivity for a result and start START_RECOGNIZE only on
 * RESULT_OK. A hands-free voice-command intent, with recording already allowed, sends two service
 * actions in a fixed order.
 */
package com.example.denis.contactsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.example.denis.contactsearch.prefs.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchStartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunAsksForNotificationAccessOnce() {
        SearchStartActivity first = Robolectric.buildActivity(SearchStartActivity.class).setup().get();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(first).getNextStartedActivity().getAction());
        assertTrue(first.isFinishing());

        // The second launch skips the settings step, which shows that the first launch recorded
        // that it had run.
        SearchStartActivity second = Robolectric.buildActivity(SearchStartActivity.class).setup().get();
        assertEquals(PermissionsActivity.class.getName(),
                shadowOf(second).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void recognitionStartsAfterRecordAudioIsGranted() {
        // Marks the notification-access step as done, so launches go straight to the permission
        // request.
        Preference.IS_WAS_RUN_NOTIFICATION_ACCESS.set(true, Boolean.class);
        SearchStartActivity activity = Robolectric.buildActivity(SearchStartActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Feeding RESULT_OK back into the activity makes it start the recognition service action
        // and finish.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(ServiceAction.START_RECOGNIZE.name(), shadowOf(app).getNextStartedService().getAction());
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(SearchStartActivity.class).setup().get();
        request = shadowOf(activity).getNextStartedActivityForResult();
        // With RESULT_CANCELED the activity still finishes. The assertNull holds because the
        // earlier service intent was already consumed.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void handsFreeCommandSwitchesTheServiceAndStartsRecognition() {
        Preference.IS_WAS_RUN_NOTIFICATION_ACCESS.set(true, Boolean.class);
        // With RECORD_AUDIO already granted, the command path needs no PermissionsActivity round
        // trip.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent command = new Intent("com.example.voicebutton2.VOICE_COMMAND_HANDSFREE");
        Robolectric.buildActivity(SearchStartActivity.class, command).setup();
        // The hands-free switch must reach the service before the recognition start.
        assertEquals(ServiceAction.SET_HANDS_FREE_MODE.name(), shadowOf(app).getNextStartedService().getAction());
        assertEquals(ServiceAction.START_RECOGNIZE.name(), shadowOf(app).getNextStartedService().getAction());
    }
}

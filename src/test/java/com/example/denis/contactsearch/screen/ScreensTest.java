/*
 * Tests MainActivity's screens through the UI. The search screen's mic, recognition, contact list
 * and call all pass through PermissionsActivity checks. Settings switches write the Preference
 * values, and a nested settings screen opens from them. The About screen shows the name and
 * version. The controller is built per test but only set up in start(), which also idles. idle
 * advances the main looper by 500 ms. tap and current read the same activity field, so they work
 * only after start().
 */
package com.example.denis.contactsearch.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.SpeechRecognizer;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.denis.contactsearch.activity.MainActivity;
import com.example.denis.contactsearch.activity.PermissionsActivity;
import com.example.denis.contactsearch.prefs.Preference;
import com.raltevo.voicebutton2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stub.contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built here but set up only in start(), so a test can add contacts or permissions before the
     * activity is created.
     */
    private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private MainActivity activity;

    // a MainActivity left open keeps observing NIGHT_MODE and is recreated in a later test
    @After
    public void close() {
        controller.close();
    }

    @Test
    public void searchRecognisesListsAndDialsThroughPermissions() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContactsProvider.add(app.getContentResolver(), "Ivan Petrov", "555-0101", 2);
        ContactsProvider.add(app.getContentResolver(), "Anna Smith", "555-0202", 2);
        start();
        View mic = activity.findViewById(R.id.mic_button);
        // Without READ_CONTACTS, the mic click opens PermissionsActivity with the READ_CONTACTS
        // type instead of listening.
        mic.performClick();
        assertEquals("READ_CONTACTS", startedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Once the permission is granted, the same click starts listening: the progress view shows
        // and the mic hides.
        mic.performClick();
        idle();
        assertTrue(activity.findViewById(R.id.progress).isShown());
        assertFalse(mic.isShown());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Ivan")));
        // The result "Ivan" brings the mic back and lists only Ivan Petrov.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle();
        assertTrue(mic.isShown());
        float[] icon = new float[9];
        ((ImageView) mic).getImageMatrix().getValues(icon);
        assertTrue(icon[Matrix.MSCALE_X] > 0); // the icon is drawn, not scaled away
        ListView list = activity.findViewById(R.id.contacts);
        assertEquals(1, list.getAdapter().getCount());

        // Without CALL_PHONE, tapping the contact asks for that permission. Once both permissions
        // are granted, the same tap dials.
        list.performItemClick(null, 0, 0);
        assertEquals("CALL_PHONE", startedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        list.performItemClick(null, 0, 0);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call URI uses the stored number as written, dashes included.
        assertEquals("tel:555-0101", call.getDataString());

        // The recognize action delivered as a new intent starts listening again on the search
        // screen.
        controller.newIntent(new Intent("ACTION_START_RECOGNIZE"));
        idle();
        assertTrue(activity.findViewById(R.id.progress).isShown());
        // Sent while About is showing, the same action brings back SearchScreen and empties the
        // back stack.
        tap(R.id.nav_about);
        controller.newIntent(new Intent("ACTION_START_RECOGNIZE"));
        assertTrue(current() instanceof SearchScreen);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void settingsWriteWhatTheServiceReadsAndOpenNestedScreens() {
        start();
        tap(R.id.nav_settings);
        SettingsScreen settings = (SettingsScreen) current();
        // Reads the value first so that the assertion holds whatever the stored starting value is.
        boolean before = Preference.AUTO_SWITCH_MODE.getValue(Boolean.class);
        settings.findPreference("AUTO_SWITCH_MODE").performClick();
        assertEquals(!before, Preference.AUTO_SWITCH_MODE.getValue(Boolean.class));

        ((PreferenceScreen) settings.findPreference("incoming_calls")).performClick();
        idle();
        SettingsScreen nested = (SettingsScreen) current();
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        boolean speech = Preference.SPEECH_INCOMING_BLUETOOTH.getValue(Boolean.class);
        nested.findPreference("SPEECH_INCOMING_BLUETOOTH").performClick();
        assertEquals(!speech, Preference.SPEECH_INCOMING_BLUETOOTH.getValue(Boolean.class));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        start();
        tap(R.id.nav_about);
        ViewGroup about = (ViewGroup) current().getView();
        // The About view's first two children hold the app name and the version text.
        assertEquals("Voice Button", ((TextView) about.getChildAt(0)).getText().toString());
        assertEquals("Version 2.0.1", ((TextView) about.getChildAt(1)).getText().toString());
    }

    private void start() {
        activity = controller.setup().get();
        idle();
    }

    /**
     * Consumes the next started activity, requires it to be PermissionsActivity, and returns the
     * permission type it was asked for.
     */
    private String startedPermission() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("KEY_TYPE_PERMISSION");
    }

    private void tap(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private Fragment current() {
        return activity.getFragmentNavigator().getCurrentFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}

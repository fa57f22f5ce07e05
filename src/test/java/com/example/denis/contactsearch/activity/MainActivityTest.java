/*
 * Robolectric tests drive MainActivity through its navigation drawer, mic button, settings
 * switches, volume keys and finish signals, then check the fragments, intents, services and
 * preferences that result. Each test gets a freshly set-up activity from start(), and close()
 * destroys it afterwards. The helpers share the activity field and the paused main looper. tap
 * fires a drawer menu item and then idles. idle advances the looper clock by 20 ms. waitFor mixes
 * real sleeps with idling, because some of the activity's work runs on other threads.
 */
package com.example.denis.contactsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;

import com.example.denis.contactsearch.prefs.Preference;
import com.example.denis.contactsearch.screen.AboutScreen;
import com.example.denis.contactsearch.screen.SettingsScreen;
import com.example.denis.contactsearch.service.MainService;
import com.raltevo.voicebutton2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application context, used for resource strings and for the shadow that records started
     * and stopped services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume. The controller is kept so
        // that close() can destroy the activity, and so that a recreated instance can be detected
        // through controller.get().
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Destroying the activity keeps it from lingering into later tests.
        controller.close();
    }

    @Test
    public void drawerOpensEachScreenOnceSendsStoreIntentsBacksAndExits() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        String drawerIcon = app.getString(R.string.navigation_drawer_open);
        // At the root screen the toolbar's navigation content description is the drawer-open
        // string. The test later uses this to tell the root apart from a pushed screen.
        assertEquals(drawerIcon, String.valueOf(toolbar.getNavigationContentDescription()));
        int depth = 0;
        // Each item is tapped twice, yet the back stack grows by one per item, so tapping the
        // screen already on top pushes nothing. Settings gives depth 1, pseudonyms gives 2 and
        // about gives 3.
        for (int id : new int[]{R.id.nav_settings, R.id.nav_pseudonyms, R.id.nav_about}) {
            tap(id);
            tap(id);
            assertEquals(++depth, activity.getSupportFragmentManager().getBackStackEntryCount());
        }
        assertEquals(AboutScreen.class, current().getClass());
        // Once screens sit on the back stack, the navigation button is no longer the drawer
        // toggle.
        assertNotEquals(drawerIcon, String.valueOf(toolbar.getNavigationContentDescription()));

        tap(R.id.nav_rate_app);
        // getNextStartedActivity consumes the recorded activities in order. The rate item's view
        // intent is checked first, then the full-version item's intent.
        assertEquals("market://details?id=com.raltevo.voicebutton2", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(R.id.nav_full_version);
        assertEquals("market://details?id=com.raltevo.voicebutton2plus", shadowOf(activity).getNextStartedActivity().getDataString());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened so that the next back press can be shown to close it without
        // popping a screen. settle is needed both here and after the back press to let the drawer
        // actually move.
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(AboutScreen.class, current().getClass());
        // Two back presses pop About and then pseudonyms, leaving settings on top. One more press
        // returns to the root, where the drawer icon is back.
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(SettingsScreen.class, current().getClass());
        activity.onBackPressed();
        assertEquals(drawerIcon, String.valueOf(toolbar.getNavigationContentDescription()));

        // The exit item both stops MainService and finishes the activity.
        tap(R.id.nav_exit_app);
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void micLongClickStartsTheServiceVoiceSession() {
        // Clears the record so that getNextStartedService returns the service started by the long
        // click, not one queued earlier.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.mic_button).performLongClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceAction.START_RECOGNIZE.name(), intent.getAction());
        // Runs the captured intent through a real MainService, as the system would, with flags 0
        // and start id 1. The following idle lets the work it posts to the main looper run.
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        idle();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent().getAction());
    }

    @Test
    public void speedModeAsksForLocationAndNightModeRecreates() {
        tap(R.id.nav_settings);
        // The preference key is the same string as the Preference enum constant's name.
        SwitchPreferenceCompat speed = (SwitchPreferenceCompat) ((SettingsScreen) current()).findPreference("AUTO_SWITCH_MODE_FOR_SPEED");
        // Turning the speed switch on requests the fine-location permission instead of simply
        // flipping the value.
        speed.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // A denial shows the not-allowed toast and leaves the stored preference false.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.action_not_allowed), ShadowToast.getTextOfLatestToast());
        assertFalse(Preference.AUTO_SWITCH_MODE_FOR_SPEED.getValue(Boolean.class));
        // Replaying the same request as granted sets both the stored value and the switch to true.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Preference.AUTO_SWITCH_MODE_FOR_SPEED.getValue(Boolean.class));
        assertTrue(speed.isChecked());

        // Setting night mode to the second entry of the values array makes the activity recreate
        // itself. The test waits until the controller holds a different instance.
        Preference.NIGHT_MODE.set(app.getResources().getStringArray(R.array.night_mode_values)[1], String.class);
        waitFor(() -> controller.get() != activity);
    }

    @Test
    public void volumeKeysStepTheStreamAndCallsOrDialsFinish() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The music stream starts at 5. A handled volume-up key must return true and step the
        // stream to 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Pushing the finish flag into finishEvents finishes the activity asynchronously, so the
        // test polls instead of asserting at once.
        activity.finishEvents.events.onNext("FINISH_FLAG");
        waitFor(activity::isFinishing);
        // Clears the finishing state so the next check proves that the ringing broadcast finishes
        // the activity on its own.
        shadowOf(activity).resetIsFinishing();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        waitFor(activity::isFinishing);
    }

    /**
     * performIdentifierAction runs the same handler as a user selecting the menu item. The idle
     * afterwards lets the resulting fragment transactions commit.
     */
    private void tap(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private Fragment current() {
        return activity.getFragmentNavigator().getCurrentFragment();
    }

    /**
     * Polls up to 100 times. Each round sleeps 10 ms of real time and then advances the looper by
     * 20 ms, for at most about 1 s of wall time and 2 s of looper time. The final assert fails the
     * test if the condition never became true.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);   // debounce and subscribeOn run on real threads
            } catch (InterruptedException e) {
                // An interrupted sleep becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Runs every main-looper task that falls due within the next 20 ms of the paused clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** DrawerLayout moves only through computeScroll(), which Robolectric's legacy graphics never calls. */
    private static void settle(DrawerLayout drawer) {
        // Gives the drawer 50 computeScroll steps and 1 s of looper time to finish its animation.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            idle();
        }
    }
}

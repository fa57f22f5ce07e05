package com.example.denis.contactsearch.app;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.PreferenceManager;

import com.example.denis.contactsearch.prefs.Preference;
import com.raltevo.voicebutton.MainActivity;
import com.raltevo.voicebutton2.R;

/**
 * The application: builds the Dagger component that every screen, service and receiver injects
 * itself from, and applies the stored night mode at start.
 */
public class MyApp extends Application {

    private static MyApp instance;
    private static AppComponent component;

    // one application per process; a host that makes a new one (Robolectric, each test) gets a new component
    public MyApp() {
        instance = this;
        component = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // the settings screen's defaults, written before anything observes Preference changes
        PreferenceManager.setDefaultValues(this, Preference.FILE_NAME, MODE_PRIVATE, R.xml.preferences, false);
        applyNightMode(Preference.NIGHT_MODE.getValue(String.class), this);
        // the older version's screens read what its hub loads, and may open before it
        MainActivity.load(this);
    }

    /** Built on first use: a host may create the manifest's receivers before onCreate. */
    public static synchronized AppComponent getComponent() {
        if (component == null) {
            component = DaggerAppComponent.builder().appModule(new AppModule(instance)).build();
        }
        return component;
    }

    /**
     * The value is one of res/values/arrays.xml night_mode_values: an AppCompatDelegate night mode
     * number.
     */
    public static void applyNightMode(String value, Context context) {
        AppCompatDelegate.setDefaultNightMode(Integer.parseInt(value));
    }
}

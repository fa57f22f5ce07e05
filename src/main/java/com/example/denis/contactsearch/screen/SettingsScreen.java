/*
 * Binds the preference XML to Preference.FILE_NAME, so its switches write the same keys the
 * Preference enum reads. Turning speed mode on is vetoed here and delegated to MainActivity. While
 * resumed, that switch mirrors the stored value through Preference.changes().
 */
package com.example.denis.contactsearch.screen;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.raltevo.voicebutton2.R;
import com.example.denis.contactsearch.activity.MainActivity;
import com.example.denis.contactsearch.prefs.Preference;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The app's settings, written to the file that Preference reads. A nested screen opens through
 * MainActivity's onPreferenceStartScreen; speed mode is turned on only through MainActivity's
 * location permission check.
 */
public class SettingsScreen extends PreferenceFragmentCompat {

    private SwitchPreferenceCompat speedMode;
    private Subscription speedModeSubscription;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come before setPreferencesFromResource; otherwise the inflated preferences use the
        // manager's default file.
        getPreferenceManager().setSharedPreferencesName(Preference.FILE_NAME);
        setPreferencesFromResource(R.xml.preferences, rootKey);

        speedMode = (SwitchPreferenceCompat) findPreference(Preference.AUTO_SWITCH_MODE_FOR_SPEED.name());
        // Absent when rootKey names a nested screen without this switch; no listener or
        // subscription is then set.
        if (speedMode == null)
            return;

        speedMode.setOnPreferenceChangeListener(new android.support.v7.preference.Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(android.support.v7.preference.Preference preference, Object newValue) {
                // Turning the switch off is stored as usual.
                if (!Boolean.TRUE.equals(newValue))
                    return true;

                // MainActivity sets the value once location is allowed; the switch follows below.
                ((MainActivity) getActivity()).checkPermissions();
                // false vetoes the change, so the switch stays off until MainActivity stores true.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (speedMode == null)
            return;

        // changes() emits at subscribe, so the switch is synced on every resume and again whenever
        // the stored value changes.
        speedModeSubscription = Preference.AUTO_SWITCH_MODE_FOR_SPEED.changes()
                .subscribe(new Action1<Preference>() {
                    @Override
                    public void call(Preference preference) {
                        speedMode.setChecked(preference.getValue(Boolean.class));
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null when onResume returned early for a screen without the switch.
        if (speedModeSubscription != null)
            speedModeSubscription.unsubscribe();
    }
}

package com.example.denis.contactsearch.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.denis.contactsearch.app.MyApp;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * The app's settings, stored in the SharedPreferences file that BackUpAgent backs up. A constant's
 * key is its name(), so a settings screen writing that key to the same file is seen by changes().
 */
public enum Preference {
    IS_WAS_RUN_NOTIFICATION_ACCESS(false),
    // one of res/values/arrays.xml night_mode_values
    NIGHT_MODE("-1"),
    AUTO_SWITCH_MODE_FOR_SPEED(false),
    ALWAYS_NOTIFICATION(false),
    AUTO_SWITCH_MODE(true),
    SPEECH_INCOMING_BLUETOOTH(true),
    ALWAYS_SHOW_SCREEN(false),
    // the incoming-call speech setting of each ModeController mode
    SPEECH_INCOMING_NORMAL(false),
    SPEECH_INCOMING_HANDSFREE(true);

    public static final String FILE_NAME = "com.example.voicebutton2_preferences";

    private static final PublishSubject<Preference> CHANGES = PublishSubject.create();
    private static SharedPreferences preferences;
    // held here: SharedPreferences keeps its listeners only weakly
    private static final SharedPreferences.OnSharedPreferenceChangeListener LISTENER =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    for (Preference preference : values()) {
                        if (preference.name().equals(key)) {
                            CHANGES.onNext(preference);
                        }
                    }
                }
            };

    private final Object defaultValue;

    Preference(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    private static synchronized SharedPreferences preferences() {
        SharedPreferences current = MyApp.getComponent().context().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (current != preferences) {
            preferences = current;
            preferences.registerOnSharedPreferenceChangeListener(LISTENER);
        }
        return preferences;
    }

    public <T> T getValue(Class<T> type) {
        Object value = preferences().getAll().get(name());
        return type.cast(value == null ? defaultValue : value);
    }

    public void set(Object value, Class<?> type) {
        set(value, type, false);
    }

    /**
     * Stores the value; a changed value reaches changes() through the file's listener. With
     * notify, changes() emits this constant even when the value stays the same.
     */
    public void set(Object value, Class<?> type, boolean notify) {
        boolean same = value.equals(getValue(type));
        SharedPreferences.Editor editor = preferences().edit();
        if (type == Boolean.class) {
            editor.putBoolean(name(), (Boolean) value);
        } else {
            editor.putString(name(), (String) value);
        }
        editor.commit();
        if (notify && same) {
            CHANGES.onNext(this);
        }
    }

    /** This constant at subscribe, then again on every change of its value. */
    public Observable<Preference> changes() {
        preferences();
        return CHANGES.filter(new Func1<Preference, Boolean>() {
            @Override
            public Boolean call(Preference preference) {
                return preference == Preference.this;
            }
        }).startWith(this);
    }
}

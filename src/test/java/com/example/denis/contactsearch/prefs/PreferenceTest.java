/*
 * Checks when Preference.changes() emits. The expected list traces each step. Subscribing emits
 * the current false. The first set to true emits true, and setting the same value again emits
 * nothing. A set with the third argument true emits true again. An outside commit to the same key
 * in FILE_NAME emits false. A write to a different key emits nothing.
 */
package com.example.denis.contactsearch.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    @Test
    public void changesAtSubscribeOnChangeAndOnNotify() {
        List<Boolean> seen = new ArrayList<>();
        Preference.AUTO_SWITCH_MODE_FOR_SPEED.changes().subscribe(p -> seen.add(p.getValue(Boolean.class)));
        Preference.AUTO_SWITCH_MODE_FOR_SPEED.set(Boolean.TRUE, Boolean.class);
        Preference.AUTO_SWITCH_MODE_FOR_SPEED.set(Boolean.TRUE, Boolean.class);
        Preference.AUTO_SWITCH_MODE_FOR_SPEED.set(Boolean.TRUE, Boolean.class, true);
        // a settings screen writing the key to the same file
        RuntimeEnvironment.getApplication().getSharedPreferences(Preference.FILE_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("AUTO_SWITCH_MODE_FOR_SPEED", false).commit();
        Preference.ALWAYS_NOTIFICATION.set(Boolean.TRUE, Boolean.class);
        assertEquals("[false, true, true, false]", seen.toString());
    }
}

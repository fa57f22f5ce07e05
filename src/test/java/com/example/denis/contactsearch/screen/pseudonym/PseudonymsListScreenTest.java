/*
 * Drives the pseudonym screen of MainActivity through its real views under Robolectric. The
 * navigation drawer opens the screen, and the add helper types name and pseudonym pairs and
 * presses add. The test then checks the list adapter's count and deletes a row with that row's own
 * button. Finally it fills the list past the free limit, where the screen opens a store page
 * instead of adding.
 */
package com.example.denis.contactsearch.screen.pseudonym;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.denis.contactsearch.activity.MainActivity;
import com.raltevo.voicebutton.PsevdonimDetails;
import com.raltevo.voicebutton2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PseudonymsListScreenTest {

    @Test
    public void rowsAreAddedListedAndDeleted() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pseudonyms, 0);
        // The view comes from the fragment navigator's current fragment, so this only works after
        // the menu action above has switched to the pseudonyms fragment.
        View screen = activity.getFragmentNavigator().getCurrentFragment().getView();
        ListView list = screen.findViewById(R.id.pseudonyms);
        add(screen, "Ivan Petrov", "boss", "Anna Smith", "sister");
        // The half second of main-looper time lets the ListView lay out its rows; before that
        // getChildAt(0) has no child to return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, list.getAdapter().getCount());

        View first = list.getChildAt(0);
        assertEquals("boss", ((TextView) first.findViewById(R.id.pseudonym)).getText().toString());
        first.findViewById(R.id.button_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Deleting "boss" leaves "sister" as the only item, now at position 0.
        assertEquals("sister", ((PsevdonimDetails) list.getItemAtPosition(0)).getSinonim());

        // the free edition stops at 5 rows and opens the full version's page instead
        add(screen, "A", "a", "B", "b", "C", "c", "D", "d", "E", "e");
        // One row is left and five pairs are offered, so four fit and the fifth reaches the limit:
        // the count stays at 5 and the store page for the package name plus "plus" is started.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("market://details?id=" + activity.getPackageName() + "plus",
                shadowOf(activity).getNextStartedActivity().getDataString());
        controller.close();
    }

    /**
     * Takes alternating name and pseudonym values and presses add once per pair, so four arguments
     * give two rows; an odd count would read past the end of the array on its last pass.
     */
    private static void add(View screen, String... nameAndPseudonym) {
        for (int i = 0; i < nameAndPseudonym.length; i += 2) {
            ((EditText) screen.findViewById(R.id.name)).setText(nameAndPseudonym[i]);
            ((EditText) screen.findViewById(R.id.pseudonym)).setText(nameAndPseudonym[i + 1]);
            screen.findViewById(R.id.button_add).performClick();
        }
    }
}

/*
 * Tests the settings screen's links, the backup write and read through DirectoryPicker, the
 * picker's own folder walk, and the pseudonym list and editor screens. click calls a preference's
 * listener directly and returns the activity it started. pick runs the picker for the pending
 * result and hands its result code and intent back. add goes through the list's new-item menu and
 * the editor, which stores on pause. The @Before resets the static pseudonym array and list
 * filter, so one test's pseudonyms do not reach the next.
 */
package com.raltevo.voicebutton;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Environment;
import android.os.Looper;
import android.preference.*;
import android.provider.Settings;
import android.view.ActionMode;
import android.widget.*;

import com.raltevo.voicebutton2.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The older version's settings, backup, folder picker and pseudonym screens. */
@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        MainActivity.arrayPsevdonimDetails = new ArrayList<>();
        PsevdonimListActivity.psevName = "";
    }

    private static void idle() {
        // Ten milliseconds of main-looper time run the work the dialog posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static PreferenceFragment settings(Activity a) {
        // The settings fragment is looked up as the one placed in android.R.id.content.
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks a preference and returns the screen it opened. */
    private static Intent click(Activity a, String key) {
        Preference p = settings(a).findPreference(key);
        // Calls the listener rather than a view click, so the key must exist and have a click
        // listener, or this throws.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        // Null when the click started no activity.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Runs the folder picker that the screen started for a result and hands its answer back. */
    private static Activity pick(Activity a, boolean choose) {
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(DirectoryPicker.class, request.intent).setup().get();
        // Without choose the picker is left as set up, and its result code and intent are passed
        // back as they stand, which the cancelled-pick test relies on.
        if (choose) picker.findViewById(R.id.btnChoose).performClick();
        shadowOf(a).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    private static ActivityController<WordsPsevdonimActivity> editor(Intent intent) {
        return Robolectric.buildActivity(WordsPsevdonimActivity.class, intent).setup();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Adds a pseudonym as a user does: the list's "new" item, then the editor. */
    private static void add(PsevdonimListActivity list, String name, String synonym) {
        shadowOf(list).clickMenuItem(R.id.menu_item_new_crime);
        ActivityController<WordsPsevdonimActivity> c = editor(shadowOf(list).getNextStartedActivity());
        type(c.get(), R.id.PseditIn, name);
        type(c.get(), R.id.PseditOut, synonym);
        c.pause();
    }

    @Test
    public void settingsLinksOpenTheirScreens() {
        Activity a = Robolectric.buildActivity(PrefActivity.class).setup().get();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, click(a, "callSettings").getAction());
        assertEquals("market://details?id=com.google.android.tts", click(a, "updateTTS").getDataString());
        assertEquals("com.android.settings.TTS_SETTINGS", click(a, "ttsSettings").getAction());
        // Opening the TTS settings also sets MainActivity.ChangeTTS.
        assertTrue(MainActivity.ChangeTTS);
        assertEquals("market://details?id=" + app.getPackageName(), click(a, "callPlayMarket").getDataString());
    }

    @Test
    public void defaultActionTestReachesTheVoiceCallScreenWhichOpensNothing() {
        Intent test = click(Robolectric.buildActivity(PrefActivity.class).setup().get(), "defaultSetAct1");
        // resolveActivity shows that the test intent is routed to ActivityVoiceCall through the
        // package's intent filters.
        ComponentName handler = test.resolveActivity(app.getPackageManager());
        assertEquals(ActivityVoiceCall.class.getName(), handler.getClassName());
        Activity call = Robolectric.buildActivity(ActivityVoiceCall.class, test.setComponent(handler)).setup().get();
        assertTrue(call.isFinishing());
        // The voice-call screen finishes at once and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void finishServiceClosesSettingsAndTheService() {
        Activity a = Robolectric.buildActivity(PrefActivity.class).setup().get();
        Intent finish = click(a, "finishService");
        assertTrue(a.isFinishing());
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, finish).create();
        // The intent returned by finishService makes a new hub finish in onCreate and stop
        // VoiceButtonService.
        assertTrue(hub.get().isFinishing());
        assertEquals(VoiceButtonService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        hub.destroy();
    }

    @Test
    public void backupIsWrittenThenReadBack() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useSayCall", true).commit();
        MainActivity.arrayPsevdonimDetails.add(new PsevdonimDetails("Ivan", "Vanya"));
        Activity a = Robolectric.buildActivity(PrefActivity.class).setup().get();
        click(a, "writeBackUp");
        pick(a, true);
        // Clearing the preferences and the array means the later assertions can only pass if the
        // read restored them from the backup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        MainActivity.arrayPsevdonimDetails = new ArrayList<>();
        click(a, "readBackUp");
        pick(a, true);
        assertTrue(MainActivity.MySettings.getUseSayCall());
        assertEquals("Vanya", MainActivity.arrayPsevdonimDetails.get(0).getSinonim());
    }

    @Test
    public void pickerOpensTheBackupFolderAndHandsTheChoiceUp() {
        File root = Environment.getExternalStorageDirectory();
        File backup = new File(root, "music/back_up_voicebutton");
        // Both folders must be newly made; "a" beside "music" gives the top listing two entries,
        // and the row at position 1 is the one whose picker is named music here.
        assertTrue(backup.mkdirs() && new File(root, "a").mkdir());
        ActivityController<DirectoryPicker> top = Robolectric.buildActivity(DirectoryPicker.class).setup();
        ListView rows = top.get().getListView();
        rows.performItemClick(null, 1, 1);
        IntentForResult music = shadowOf(top.get()).getNextStartedActivityForResult();
        DirectoryPicker middle = Robolectric.buildActivity(DirectoryPicker.class, music.intent).setup().get();
        // Right after setup, the music picker starts another picker already in the backup folder.
        IntentForResult opened = shadowOf(middle).getNextStartedActivityForResult();
        assertEquals(backup.getPath(), opened.intent.getStringExtra(DirectoryPicker.START_DIR));
        DirectoryPicker last = Robolectric.buildActivity(DirectoryPicker.class, opened.intent).setup().get();
        last.findViewById(R.id.btnChoose).performClick();
        // Results go back one level at a time, so the chosen path reaches the top picker only
        // after both hand-offs.
        shadowOf(middle).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(last).getResultIntent());
        shadowOf(top.get()).receiveResult(music.intent, Activity.RESULT_OK, shadowOf(middle).getResultIntent());
        assertEquals(backup.getPath(), shadowOf(top.get()).getResultIntent().getStringExtra(DirectoryPicker.CHOSEN_DIRECTORY));
    }

    @Test
    public void pseudonymsAreAddedUntilTheFreeLimitOpensThePaidAppsPage() {
        ArrayList<PsevdonimDetails> saved = new ArrayList<>();
        for (int i = 1; i <= 4; i++) saved.add(new PsevdonimDetails("Name" + i, "Synonym" + i));
        // Four pseudonyms are written to the file the list reads from.
        MainActivity.writeToFilePsevdonimArray(saved, app.getFileStreamPath(MainActivity.PSEVDONIM_FILE).getPath(), app);
        MainActivity.packageName = null; // a new process, where the hub has not run
        // With packageName cleared and the application re-created, the list loads the file as a
        // new process would.
        app.onCreate();
        PsevdonimListActivity list = Robolectric.buildActivity(PsevdonimListActivity.class).setup().get();
        add(list, "Name5", "Synonym5");
        assertEquals(5, MainActivity.arrayPsevdonimDetails.size());
        // The fifth pseudonym is still added, and enabled.
        assertTrue(MainActivity.arrayPsevdonimDetails.get(4).isEnabled);
        shadowOf(list).clickMenuItem(R.id.menu_item_new_crime);
        String store = "market://details?id=" + app.getPackageName() + "plus";
        // At five, the new-item menu opens the store page for the package name plus "plus" instead
        // of the editor.
        assertEquals(store, shadowOf(list).getNextStartedActivity().getDataString());
        // the editor opened at the limit (a new name from the hub) is locked and adds nothing
        MainActivity.addPsevdonim("Boss", app, true);
        ActivityController<WordsPsevdonimActivity> c = editor(shadowOf(app).getNextStartedActivity());
        assertFalse(c.get().findViewById(R.id.PseditOut).isEnabled());
        assertEquals(store, shadowOf(c.get()).getNextStartedActivity().getDataString());
        c.pause();
        // The locked editor adds nothing on pause, so the count stays at 5.
        assertEquals(5, MainActivity.arrayPsevdonimDetails.size());
    }

    @Test
    public void pseudonymListFiltersDeletesAndResetsCommands() {
        MainActivity.arrayPsevdonimDetails.add(new PsevdonimDetails("Ivan", "Vanya"));
        MainActivity.arrayPsevdonimDetails.add(new PsevdonimDetails("Anna", "Anya"));
        MainActivity.arrayPsevdonimDetails.add(new PsevdonimDetails("ivan", "Vanechka"));
        Intent only = new Intent(app, PsevdonimListActivity.class).putExtra(WordsPsevdonimActivity.PSEVDONIM_NAME, "IVAN");
        PsevdonimListActivity list = Robolectric.buildActivity(PsevdonimListActivity.class, only).setup().get();
        ListView rows = list.findViewById(R.id.word_list);
        // The filter "IVAN" matches "Ivan" and "ivan" regardless of case, so two rows show.
        assertEquals(2, rows.getAdapter().getCount());
        rows.setItemChecked(1, true);
        // The contextual action mode is read by reflection from the ListView's private field to
        // reach its delete item.
        ActionMode mode = ReflectionHelpers.getField(rows, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.menu_item_delete_crime, 0);
        assertEquals(2, MainActivity.arrayPsevdonimDetails.size());
        // Row 1 of the filtered list is "Vanechka"; deleting it leaves "Vanya" first and "Anna" in
        // the array.
        assertEquals("Vanya", MainActivity.arrayPsevdonimDetails.get(0).getSinonim());
        shadowOf(list).clickMenuItem(R.id.menu_item_new_crime);
        Activity added = editor(shadowOf(app).getNextStartedActivity()).get();
        // A new item made from a filtered list opens the editor with the filter text as the name.
        assertEquals("IVAN", ((EditText) added.findViewById(R.id.PseditIn)).getText().toString());
        MainActivity.arrayCommandDetails = null;
        shadowOf(list).clickMenuItem(R.id.defaultcommand);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog resets the command list, which then holds five commands.
        assertEquals(5, MainActivity.arrayCommandDetails.size());
    }

    @Test
    public void pseudonymEditorKeepsALongEnoughSynonymAndDropsAnEmptyOne() {
        MainActivity.arrayPsevdonimDetails.add(new PsevdonimDetails("Ivan", "Vanya"));
        // Index 0 makes the editor open the first pseudonym; -1 below opens a new one.
        PsevdonimListActivity.selectedItem = 0;
        ActivityController<WordsPsevdonimActivity> c = editor(null);
        CheckBox use = c.get().findViewById(R.id.PScheckBox);
        type(c.get(), R.id.PseditOut, "Va");
        // A two-letter synonym leaves the use box unchecked and disabled.
        assertFalse(use.isChecked() || use.isEnabled());
        type(c.get(), R.id.PseditOut, "Vanechka");
        c.pause();
        // "Vanechka" is long enough, so on pause the box is checked and the synonym stored.
        assertTrue(use.isChecked());
        assertEquals("Vanechka", MainActivity.arrayPsevdonimDetails.get(0).getSinonim());
        c = editor(null);
        type(c.get(), R.id.PseditOut, "");
        c.pause();
        // Pausing with an empty synonym removes the entry.
        assertTrue(MainActivity.arrayPsevdonimDetails.isEmpty());

        PsevdonimListActivity.selectedItem = -1; // a new one: left while empty, then filled, then turned
        c = editor(null);
        // A pause while both fields are empty adds nothing.
        c.pause().resume();
        type(c.get(), R.id.PseditIn, "Anna");
        type(c.get(), R.id.PseditOut, "Anya");
        c.pause();
        assertEquals(1, MainActivity.arrayPsevdonimDetails.size());
        c.resume().recreate().pause();
        // After the rotation-style recreate and another pause, the same entry is kept, not added
        // twice.
        assertEquals(1, MainActivity.arrayPsevdonimDetails.size());
        assertEquals("Anya", MainActivity.arrayPsevdonimDetails.get(0).getSinonim());
    }

    // rules

    @Test
    public void readingWaitsForABackupAndACancelledPickChangesNothing() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useSayCall", true).commit();
        Activity a = Robolectric.buildActivity(PrefActivity.class).setup().get();
        click(a, "readBackUp");
        // With no backup in the folder, Choose is disabled for reading; backing out returns a
        // result that leaves the preferences unchanged.
        assertFalse(pick(a, false).findViewById(R.id.btnChoose).isEnabled()); // no backup in the folder
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("useSayCall", false));
    }
}

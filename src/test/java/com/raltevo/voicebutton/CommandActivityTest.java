package com.raltevo.voicebutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltevo.voicebutton2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommandActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() { // the hub's statics outlive the test; later tests start with no hub
        MainActivity.isRunning = false;
        MainActivity.needClose = false;
    }

    /** A14, in a process where the hub has not run: the command list -> a command's words -> the first edited word saved as its name. */
    @Test
    public void savedWordBecomesCommandName() {
        MainActivity.arrayCommandDetails = null; // statics outlive a test: a new process starts with none
        MainActivity.contextMainActivity = null;
        app.onCreate();
        ActivityController<CommandActivity> commands = Robolectric.buildActivity(CommandActivity.class).setup();
        ListView list = commands.get().findViewById(R.id.word_list);
        assertEquals("{Time}", text(list, R.id.nameCommand));
        assertEquals("time", text(list, R.id.wordsForCommand));

        list.performItemClick(null, 0, 0);
        Intent words = shadowOf(app).getNextStartedActivity();
        WordsCommandActivity editor = Robolectric.buildActivity(WordsCommandActivity.class, words).setup().get();
        assertEquals("Time", editor.getActionBar().getTitle().toString());
        editor.findViewById(R.id.save_button).performClick(); // "Edit"
        shadowOf(Looper.getMainLooper()).idle();
        EditText word = editor.findViewById(R.id.ItemWord);
        assertTrue(word.isEnabled());
        word.requestFocus();
        word.setText("what time");
        editor.findViewById(R.id.save_button).performClick(); // "Save", the word still being typed
        assertTrue(editor.isFinishing());

        commands.pause().stop().restart().start().resume();
        list = commands.get().findViewById(R.id.word_list);
        assertEquals("what time", text(list, R.id.wordsForCommand));

        // a row view drawn last and then reused for the first word shows the first word
        WordsCommandActivity.running = false;
        WordCommandItemListBaseAdapter rows = new WordCommandItemListBaseAdapter(app, new ArrayList<>(Arrays.asList("time", "hour")));
        View reused = rows.getView(1, null, list);
        assertEquals("time", ((EditText) rows.getView(0, reused, list).findViewById(R.id.ItemWord)).getText().toString());
    }

    private static String text(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }
}

/*
 * Edits the words for the command picked in CommandActivity.selectedItem, showing them one per row
 * through WordCommandItemListBaseAdapter. The static running and editable flags are shared with
 * the adapter; onCreate resets both to false. The save button's label switches the screen between
 * a view state (Reset) and an edit state (Save). Saving stores the first word as the command's
 * name in MainActivity.arrayCommandDetails and leaves the activity. The add and default buttons
 * change the adapter's list and then go through the same toggle.
 */
package com.raltevo.voicebutton;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.raltevo.voicebutton2.R;

import java.util.ArrayList;

public class WordsCommandActivity extends Activity implements View.OnClickListener,
		ActionMode.Callback {
	private ActionBar actionBar;

	/**
	 * True stops the adapter from reloading row text, so redraws keep what was typed.
	 */
	public static boolean running;
	/**
	 * Read by the adapter to enable or disable each row's EditText.
	 */
	public static boolean editable;
	protected ListView lv1;
	private WordCommandItemListBaseAdapter mWordCommandItemListBaseAdapter;
	private Button saveButton;
	private Button addButton;
	private Button defaultButton;
	private static boolean save;
	/**
	 * Non-null while a contextual action mode is shown. A second long click does not start another
	 * one.
	 */
	private Object mActionMode;

	/**
	 * The list starts with a single word: the command's current name.
	 */
	protected void SetAdapterList(int nCommand) {

		ArrayList<String> strArr = new ArrayList<String>();

		strArr.add(MainActivity.arrayCommandDetails.get(nCommand).getName());

		mWordCommandItemListBaseAdapter = new WordCommandItemListBaseAdapter(
				this, strArr);
		lv1.setAdapter(mWordCommandItemListBaseAdapter);
		// Lets the EditTexts inside rows take focus.
		lv1.setItemsCanFocus(true);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("test", "комманд активити");
		super.onCreate(savedInstanceState);

		running = false;
		editable = false;

		setContentView(R.layout.activity_words_command_main);

		lv1 = (ListView) findViewById(R.id.word_list);
		lv1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		lv1.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				boolean result = true;
				Log.d("test", "125555ss");

				if (mActionMode != null) {
					result = false;
				} else {
					mActionMode = startActionMode(mActionModeCallback);
					v.setSelected(true);
				}
				return result;
			}
		});

		saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);

		addButton = (Button) findViewById(R.id.button_add);
		addButton.setOnClickListener(this);

		defaultButton = (Button) findViewById(R.id.button_default);
		defaultButton.setOnClickListener(this);

		SetAdapterList(CommandActivity.selectedItem);
	
		actionBar = getActionBar();
		actionBar.setTitle(MainActivity.arrayCommandDetails.get(CommandActivity.selectedItem).getIntID());
		
	}

	/* **** кнопки **********/
	public void onClick(View v) {
		if (v.getId() == R.id.save_button) {

			clickSaveButton();

		} else if (v.getId() == R.id.button_add) {

			// Appends a "???" placeholder, then toggles. In the edit state this saves the
			// placeholder and leaves; in the view state it opens editing with the new row.
			mWordCommandItemListBaseAdapter.getArrayWord().add("???");
			clickSaveButton();

			addButton.setEnabled(false);

		}

		else if (v.getId() == R.id.button_default) {
			// Replaces all words with the single default name for this command.
			mWordCommandItemListBaseAdapter.getArrayWord().clear();
			ArrayList<String> strArr = new ArrayList<String>();
			strArr.add(MainActivity
					.getDefaultCommands(getBaseContext())
					.get(CommandActivity.selectedItem)
					.getName());
			mWordCommandItemListBaseAdapter.getArrayWord().addAll(strArr);
			clickSaveButton();

			defaultButton.setEnabled(false);
		}

	}// onclick

	@Override
	public void onStop() {
		super.onStop();
	}

	private void clickSaveButton() {
		save = false;
		// The button's current label decides which branch runs.
		if (saveButton.getText().equals(getString(R.string.butt_Save))) {
			// The row being typed in loses focus, which writes its text into the list.
			lv1.clearFocus();
			editable = false;
			running = true;
			save = true;
			saveButton.setText(getString(R.string.butt_Reset));
			mWordCommandItemListBaseAdapter.notifyDataSetChanged();
			mWordCommandItemListBaseAdapter.notifyDataSetChanged();

			addButton.setEnabled(true);
			defaultButton.setEnabled(true);
			// The first word becomes the command's name.
			MainActivity.arrayCommandDetails.get(CommandActivity.selectedItem).setName(mWordCommandItemListBaseAdapter.getArrayWord().get(0));
			// Finishes the activity the same way the back key does.
			super.onBackPressed();

		} else {
			editable = true;
			// With running false, the next redraw loads each row's text from the list before
			// typing starts.
			running = false;
			mWordCommandItemListBaseAdapter.notifyDataSetChanged();
			saveButton.setText(getString(R.string.butt_Save));

			addButton.setEnabled(false);
			defaultButton.setEnabled(false);
		}

	}

	/*
	 * callback of context action mode
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Callbacks for the activity's own action mode, which uses the menu_psevdonim menu.
		mode.getMenuInflater().inflate(R.menu.menu_psevdonim, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

		// Returning false means the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_item_delete_crime:
			
			
				
			// The delete item only closes the mode.
			mode.finish();
			break;
		default:
			result = false;

			break;
		}

		return result;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mActionMode = null;

	}

	/**
	 * The action mode started by a long click on the list, which uses the menu_command menu.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_command, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			boolean res = true;
			Log.d("test", "125555" + item.getItemId());
			switch (item.getItemId()) {
			case R.id.button1:
				mode.finish(); // Action picked, so close the CAB
				break;
			default:
				res = false;
			}

			return res;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {

			// Clears the field so a later long click can start the mode again.
			mActionMode = null;
		}
	};

} // main

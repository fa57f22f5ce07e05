/*
 * Binds the shared command list, MainActivity.arrayCommandDetails, to the ListView. The tapped row
 * is handed on through the static selectedItem rather than through the intent. When the user comes
 * back, onRestart builds the adapter again so the list shows edited words.
 */
package com.raltevo.voicebutton;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltevo.voicebutton2.R;

/**
 * Lists MainActivity.arrayCommandDetails. A tap stores the row in selectedItem and opens
 * WordsCommandActivity for its words.
 */
public class CommandActivity extends Activity {
	/**
	 * Static, so WordsCommandActivity reads it; it is only valid after a tap.
	 */
	public static int selectedItem;
	protected ListView lv1;
	private CommandItemListBaseAdapter mCommandItemListBaseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commands_main);

		lv1 = (ListView) findViewById(R.id.word_list);
		mCommandItemListBaseAdapter = new CommandItemListBaseAdapter(this, MainActivity.arrayCommandDetails);
		lv1.setAdapter(mCommandItemListBaseAdapter);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is an index into arrayCommandDetails, because the adapter is built
				// over that list.
				selectedItem = position;
				startActivity(new Intent(CommandActivity.this, WordsCommandActivity.class));
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Shows the words saved in WordsCommandActivity.
		mCommandItemListBaseAdapter = new CommandItemListBaseAdapter(this, MainActivity.arrayCommandDetails);
		// A new adapter over the same list redraws every row.
		lv1.setAdapter(mCommandItemListBaseAdapter);
	}
}

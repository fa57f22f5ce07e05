/*
 * Lists PsevdonimDetails from MainActivity's static array, optionally filtered to entries whose
 * original name matches the launch intent's name, ignoring case. pDArr is the filtered copy
 * rebuilt by fillPdArr and shared by reference with the adapter. Refreshing means refilling pDArr
 * and notifying the adapter, which happens on start and after deletes. Tapping a row stores its
 * index in the full array in selectedItem and opens WordsPsevdonimActivity. Multi-select delete
 * removes entries from the full array and saves it to the private file.
 */
package com.raltevo.voicebutton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltevo.voicebutton2.R;

import java.util.ArrayList;

public class PsevdonimListActivity extends Activity {
	protected ListView lv1;
	PsevdonimItemListBaseAdapter mPsevdonimItemListBaseAdapter;
	/**
	 * Index into MainActivity's full array, not into pDArr; -1 signals a new entry.
	 */
	public static int selectedItem;
	ArrayList<PsevdonimDetails> pDArr = new ArrayList<PsevdonimDetails>();
	/**
	 * Static filter name; empty means show all entries.
	 */
	public static String psevName = "";

	/**
	 * Creates the adapter that onStart later notifies, so onCreate must call this first.
	 */
	protected void SetAdapterList(){
		fillPdArr();
		mPsevdonimItemListBaseAdapter = new PsevdonimItemListBaseAdapter(this, pDArr);
		lv1.setAdapter(mPsevdonimItemListBaseAdapter);
	}

	private void fillPdArr() {
		pDArr.clear();
		// E.g. psevName "home" keeps entries named Home or HOME; entries with a null name never
		// match.
		if ("".equals(psevName)){
			pDArr.addAll(MainActivity.arrayPsevdonimDetails);
		} else {
			for (PsevdonimDetails pD : MainActivity.arrayPsevdonimDetails){
				if (psevName.equalsIgnoreCase(pD.getNameOrig())){
					pDArr.add(pD);
				}
			}
		}
			
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commands_main);

		lv1 = (ListView) findViewById(R.id.word_list);
		// Modal multi-choice starts an action mode on long-press, which carries the delete menu.
		lv1.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives null, which is mapped to empty so every entry is shown.
			psevName = intent.getStringExtra(WordsPsevdonimActivity.PSEVDONIM_NAME);
			if (psevName == null)
				psevName = "";
		}

		lv1.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.psevdonim_item_context, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				boolean res = false;
				switch (item.getItemId()) {
				case R.id.menu_item_delete_crime:
					// Walks indices from high to low, removing checked pDArr entries from the full
					// array and refilling pDArr after each removal.
					for (int i = MainActivity.arrayPsevdonimDetails.size() - 1; i >= 0; i--) {
						if (lv1.isItemChecked(i)) {
							MainActivity.arrayPsevdonimDetails.remove(pDArr.get(i));
							fillPdArr();
							mPsevdonimItemListBaseAdapter.notifyDataSetChanged();
						}
					}
					mPsevdonimItemListBaseAdapter.notifyDataSetChanged();
					// Saves the updated array to the private file so deletions persist.
					MainActivity.writeToFilePsevdonimArray(MainActivity.arrayPsevdonimDetails, getFileStreamPath(MainActivity.PSEVDONIM_FILE).getPath(), PsevdonimListActivity.this);
					mode.finish();
					res = true;
					break;
				default:
					break;
				}
				return res;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// indexOf uses equals, which PsevdonimDetails does not override, so this finds the
				// same object by identity.
				selectedItem = MainActivity.arrayPsevdonimDetails.indexOf(pDArr.get(position));
				openWordList();
			}
		});
		SetAdapterList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		Log.d("test", "PLA onStart");
		super.onStart();
		fillPdArr();
		mPsevdonimItemListBaseAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_psevdonim, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.defaultcommand:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.pref_defaultSet_Summary).setMessage(R.string.reset_def_command)
					.setCancelable(true).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Resets MainActivity's command list to its defaults, then rebuilds
							// this list.
							MainActivity.arrayCommandDetails = MainActivity.getDefaultCommands(getBaseContext());
							SetAdapterList();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.menu_item_new_crime:
			// The free flavor caps entries at five: at five or more, the add action opens the
			// store page for the package name with "plus" appended instead.
			if ((ConstantFlavor.type == ConstantFlavor.Type.Free)
					&& (MainActivity.arrayPsevdonimDetails.size() >= 5)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + MainActivity.packageName + "plus")));
					break;
				} catch (Exception e) {
					break;
				}
			}
			// With no filter, a new entry is made in WordsPsevdonimActivity with selectedItem -1;
			// with a filter, MainActivity adds an entry for that name directly.
			if ("".equals(psevName)) {
				selectedItem = -1;
				openWordList();
			} else {
				MainActivity.addPsevdonim(psevName, getApplicationContext(), true);
			}
				
			break;
		}
		return true;
	}

	public void openWordList() {
		Intent intent = new Intent(this, WordsPsevdonimActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}

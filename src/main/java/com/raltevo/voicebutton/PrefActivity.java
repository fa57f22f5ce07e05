package com.raltevo.voicebutton;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;

import com.raltevo.voicebutton2.R;

import java.io.File;

public class PrefActivity extends Activity {
	/**
	 * Direction codes stored in WRITE_READ; its initial 0 matches neither, so a picker result
	 * arriving before any chooser launch touches no files.
	 */
	public final static int WRITE = 1;
	public final static int READ = 2;
	/**
	 * Passed to startActivityForResult and matched in onActivityResult to recognize the directory
	 * picker's reply.
	 */
	private final static int REQUEST_CODE_PICK_DIR = 43522432;
	/**
	 * Static so the value set in showFileChooser is still there when onActivityResult runs; it is
	 * the only record of the chosen backup direction.
	 */
	public static int WRITE_READ = 0;

	public static class PrefsFragment extends PreferenceFragment
			implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

		@Override
		public void onResume() {
			super.onResume();
			// Paired with the unregister in onPause, so the listener is attached only while the
			// fragment is resumed.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must run before the findPreference calls; every key looked up below has to exist in
			// this resource, or the matching setOnPreferenceClickListener call throws on null.
			addPreferencesFromResource(R.xml.settings);
			Preference callPref = this.findPreference("callSettings");
			Preference updateGoogleVoice = this.findPreference("updateGoogleVoice");
			Preference updateTTS = this.findPreference("updateTTS");
			Preference ttsSettings = this.findPreference("ttsSettings");
			Preference callPlayMarket = this.findPreference("callPlayMarket");

			Preference defaultSetAct1 = this.findPreference("defaultSetAct1");
			Preference defaultSetAct2 = this.findPreference("defaultSetAct2");
			Preference finishService = this.findPreference("finishService");
			Preference readBackUp = this.findPreference("readBackUp");
			Preference writeBackUp = this.findPreference("writeBackUp");
			// These three share this fragment's onPreferenceClick, which dispatches on the key;
			// the other keys get their own anonymous listeners.
			defaultSetAct1.setOnPreferenceClickListener(this);
			defaultSetAct2.setOnPreferenceClickListener(this);
			finishService.setOnPreferenceClickListener(this);

			callPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// True marks the click as handled; false is returned when starting the
					// settings screen throws, e.g. no activity handles the action.
					boolean result = false;
					try {
						startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
						result = true;
					} catch (Exception e) {
					}
					return result;
				}
			});

			updateGoogleVoice.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					boolean result = false;
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
						result = true;
					} catch (Exception e) {
					}
					return result;
				}
			});
			
			updateTTS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					boolean result = false;
					try {
						startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.tts")));
						result = true;
					} catch (Exception e) {
					}
					return result;
				}
			});

			ttsSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					boolean result = false;
					try {
						// Static flag on MainActivity is set before leaving for the text-to-speech
						// settings screen, which is started in a new task.
						MainActivity.ChangeTTS = true;
						Intent intent = new Intent();
						intent.setAction("com.android.settings.TTS_SETTINGS");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						result = true;
					} catch (Exception e) {
					}
					return result;
				}
			});

			callPlayMarket.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					boolean result = false;
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + MainActivity.packageName)));
						result = true;
					} catch (Exception e) {
					}
					return result;
				}
			});
			readBackUp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					boolean result = false;
					try {
						((PrefActivity) getActivity()).showFileChooser(PrefActivity.READ);
						result = true;
					} catch (Exception e) {
					}
					return result;
				}
			});

			writeBackUp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					boolean result = false;
					try {
						((PrefActivity) getActivity()).showFileChooser(PrefActivity.WRITE);
						result = true;
					} catch (Exception e) {
					}
					return result;
				}
			});

		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// The first two keys start a recognizer action, and the third sends MainActivity a
			// finish request and closes this screen. Unmatched keys fall through to return true.
			if (preference.getKey().equals("defaultSetAct1")){
				try {
					setDefaultAction(RecognizerIntent.ACTION_WEB_SEARCH);
					return true;
				} catch (Exception e) {
					return false;
				}
				
			} else {
				if (preference.getKey().equals("defaultSetAct2")){
					try {
						setDefaultAction(RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE);
						return true;
					} catch (Exception e) {
						return false;
					}
				} else {
					if (preference.getKey().equals("finishService")){
						// These flags clear any existing task and start MainActivity fresh in a
						// new one with the custom action; this activity then finishes.
						Intent dialogIntent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						dialogIntent.setAction("com.activity.finishService");
						startActivity(dialogIntent);
						this.getActivity().finish();	
					}
				}
			}
			return true;
		}
		/**
		 * Implicit intent with only the action and a fixed extra; when nothing handles it,
		 * startActivity throws, and callers turn that into false.
		 */
		private void setDefaultAction(String action){
			Intent intent = new Intent();
			intent.setAction(action);
			intent.putExtra("test", "test");
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
		FragmentManager mFragmentManager = getFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		PrefsFragment mPrefsFragment = new PrefsFragment();
		// Replacing android.R.id.content puts the fragment directly in the window content, with no
		// layout file inflated.
		mFragmentTransaction.replace(android.R.id.content, mPrefsFragment);
		mFragmentTransaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers and other request codes are ignored; on RESULT_OK the data must carry
		// a chosenDir extra.
		if (requestCode == REQUEST_CODE_PICK_DIR && resultCode == RESULT_OK) {
			final String dir = (String) data.getExtras().get("chosenDir");
			// Both files use fixed names in the chosen directory, e.g. dir /sdcard/x gives
			// /sdcard/x/VB_SETT_BCKUP.setbck and /sdcard/x/VB_SETT_BCKUP.psebck.
			final String pathSettings = dir + "/VB_SETT_BCKUP.setbck";
			final String pathPsevdonim = dir + "/VB_SETT_BCKUP.psebck";
			if (WRITE_READ == PrefActivity.WRITE) {
				MainActivity.saveSharedPreferencesToFile(new File(pathSettings),getApplicationContext());
				MainActivity.writeToFilePsevdonimArray(MainActivity.arrayPsevdonimDetails, pathPsevdonim,getApplicationContext());
			} else {
				if (WRITE_READ == PrefActivity.READ) {
					// Read direction: restores preferences, replaces the static array with the
					// file contents, then saves that array to the private file so the restore
					// persists.
					MainActivity.loadSharedPreferencesFromFile(new File(pathSettings),getApplicationContext());
					MainActivity.arrayPsevdonimDetails = MainActivity.readFilePsevdonimArray(pathPsevdonim,getApplicationContext());
					MainActivity.writeToFilePsevdonimArray(MainActivity.arrayPsevdonimDetails, getFileStreamPath(MainActivity.PSEVDONIM_FILE).getPath(), getApplicationContext());
				}
			}
			Log.d("test", dir);
		}
	}

	private void showFileChooser(int writeRead) {
		WRITE_READ = writeRead;
		final Intent intent = new Intent(this.getBaseContext(), DirectoryPicker.class);
		if (WRITE_READ == PrefActivity.READ) {
			final Bundle extras = new Bundle();
			// Only the read direction passes loadFile=true to DirectoryPicker; the write direction
			// sends no extras.
			extras.putBoolean("loadFile", true);
			intent.putExtras(extras);
		}
		startActivityForResult(intent, REQUEST_CODE_PICK_DIR);
	}
}

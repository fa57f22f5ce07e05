package com.raltevo.voicebutton;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.raltevo.voicebutton2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hub of the older version. Holds the settings and lists the other classes share, starts and binds
 * VoiceButtonService, and dials the contact named by voice: one match is called, several are
 * offered by voice and the next answer picks one, and a tap on a listed contact calls it.
 */
public class MainActivity extends Activity {
	public static boolean isRunning = false;
	public static MainActivity staticMainActivity;
	public static Context contextMainActivity;
	public static String packageName;
	public static int currentapiVersion = Build.VERSION.SDK_INT;
	public static SettingsDetail MySettings = new SettingsDetail();
	public static ArrayList<PsevdonimDetails> arrayPsevdonimDetails = new ArrayList<PsevdonimDetails>();
	public static ArrayList<CommandDetails> arrayCommandDetails;
	public static boolean ChangeTTS = false;
	/** Set when a call is dialled: the service's next REQ_SPEECH_OFF (the call starting) closes this screen. */
	public static boolean needClose = false;
	/** True while several contacts were offered by voice and the next answer picks one. */
	public static boolean waitRealeaseCall = false;
	/** True while speech recognition runs. */
	public static boolean listenTo = false;

	/** The pseudonym list in the app's own files. */
	static final String PSEVDONIM_FILE = "psevdonim.dat";
	static final int REQUEST_RECOGNIZE = 1;

	private ListView lv1;
	private ArrayList<ContactDetails> arrayContactDetails = new ArrayList<ContactDetails>();
	private SelectContact selectContact = new SelectContact();
	private Messenger mService = null;
	private boolean mIsBound;
	/** "reqVoiceRecognize" came before the service was bound. */
	private boolean requestRecognize;
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != VoiceButtonService.MSG_SET_INT_VALUE) return;
			switch (msg.arg1) {
			case 100: // the service is ready to listen
				startVoiceRecognition();
				break;
			case 101: // a headset came or went: auto mode follows it
				PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("avtoMode",
						VoiceButtonService.BTHEADSET == VoiceButtonService.BTHEADSET_CONNECT
								|| VoiceButtonService.HEADSET == VoiceButtonService.HEADSET_ON).commit();
				ReadPref(MainActivity.this);
				sendToService(VoiceButtonService.REQ_ChangeMode, null);
				break;
			case 102:
				Toast.makeText(MainActivity.this, R.string.TTS_error, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, VoiceButtonService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
			if (requestRecognize) {
				requestRecognize = false;
				sendToService(VoiceButtonService.REQ_FindBlueHeadSet, null);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		staticMainActivity = this;
		load(this);

		setContentView(R.layout.activity_commands_main);
		lv1 = (ListView) findViewById(R.id.word_list);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dial(arrayContactDetails.get(position));
			}
		});

		onIntent(getIntent());
		if (!isFinishing()) {
			sendToService(VoiceButtonService.REQ_StartService, null);
			mIsBound = bindService(new Intent(this, VoiceButtonService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		onIntent(intent);
	}

	/** "FromService" (the notification) only brings this screen to the front. */
	private void onIntent(Intent intent) {
		String action = intent.getAction();
		if ("reqVoiceRecognize".equals(action)) {
			if (mService != null) {
				sendToService(VoiceButtonService.REQ_FindBlueHeadSet, null);
			} else {
				requestRecognize = true;
			}
		} else if ("com.activity.finishService".equals(action)) {
			stopService(new Intent(this, VoiceButtonService.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mIsBound) {
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, VoiceButtonService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
				}
			}
			unbindService(mConnection);
			mIsBound = false;
		}
		// A newer instance may already run (ActivityVoiceCall finishes the old one and starts another).
		if (staticMainActivity == this) {
			isRunning = false;
			waitRealeaseCall = false;
		}
		super.onDestroy();
	}

	private void sendToService(int type, String data) {
		Intent intent = new Intent(this, VoiceButtonService.class);
		intent.putExtra("Type", type);
		intent.putExtra("data", data);
		startService(intent);
	}

	private void startVoiceRecognition() {
		listenTo = true;
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		startActivityForResult(intent, REQUEST_RECOGNIZE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_RECOGNIZE) return;
		listenTo = false;
		ArrayList<String> matches = (resultCode == RESULT_OK && data != null)
				? data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) : null;
		boolean answer = waitRealeaseCall;
		waitRealeaseCall = false;
		if (matches == null || matches.isEmpty()) return;
		if (answer) {
			// the answer to the spoken choice: a number from the prompt, or digits of a number
			for (String match : matches) {
				ContactDetails contact = selectContact.findContact(match.trim());
				if (contact != null) {
					dial(contact);
					return;
				}
			}
			return;
		}
		arrayContactDetails = findContacts(matches.get(0));
		lv1.setAdapter(new ItemListBaseAdapter(this, arrayContactDetails));
		if (arrayContactDetails.size() == 1) {
			dial(arrayContactDetails.get(0));
		} else if (arrayContactDetails.size() > 1) {
			selectContact.setmContext(this);
			selectContact.setArrayContactDetails(arrayContactDetails);
			waitRealeaseCall = true;
			sendToService(VoiceButtonService.REQ_SpeakOut, selectContact.getSaySelect());
		}
	}

	/**
	 * The contacts that match the most words of the phrase: names by sqlFormatReqwest, digits by
	 * number, a said phone type by the number's type. Ordered by the comparator that fits what was
	 * said.
	 */
	ArrayList<ContactDetails> findContacts(String phrase) {
		for (PsevdonimDetails pD : arrayPsevdonimDetails) {
			if (pD.isEnabled) {
				phrase = phrase.replaceAll("(?iu)" + Pattern.quote(pD.getSinonim()), Matcher.quoteReplacement(pD.getNameOrig()));
			}
		}
		String[] phoneTypes = new String[Phone.TYPE_MMS];
		for (int t = Phone.TYPE_HOME; t <= Phone.TYPE_MMS; t++) {
			phoneTypes[t - 1] = Phone.getTypeLabel(getResources(), t, "").toString();
		}
		DevideString devide = new DevideString(phrase, phoneTypes);
		translitCyryl translit = new translitCyryl();
		String[] projection = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.PHOTO_URI, Phone.IS_SUPER_PRIMARY};
		Map<String, Findic> findics = new LinkedHashMap<String, Findic>();
		Map<String, ContactDetails> contacts = new HashMap<String, ContactDetails>();
		SQLiteDatabase db = new PhoneDataBase(this).getReadableDatabase();

		for (int i = 0; i < devide.getStr().size(); i++) {
			if (devide.isPhoneType() && i == devide.getNumbType()) continue;
			String word = devide.getStr().get(i);
			String selection = devide.sqlFormatReqwest(word);
			if (MySettings.getUseForceEnglish()) {
				selection = selection + " OR " + devide.sqlFormatReqwest(translit.translitLat(word));
			}
			Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, projection, selection, null, null);
			while (cursor.moveToNext()) {
				countMatch(cursor, findics, contacts, db);
			}
			cursor.close();
		}
		if (devide.isHaveDigit()) {
			String dig = BDAfunct.formatTelNumberForFind(devide.getClearDig());
			Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null);
			while (cursor.moveToNext()) {
				if (BDAfunct.formatTelNumberForFind(cursor.getString(2)).contains(dig)) {
					countMatch(cursor, findics, contacts, db);
				}
			}
			cursor.close();
		}
		db.close();

		ArrayList<ContactDetails> found = new ArrayList<ContactDetails>();
		int best = 0;
		for (Findic findic : findics.values()) {
			ContactDetails contact = contacts.get(findic.id);
			if (devide.isPhoneType() && devide.getPhoneType().equals(contact.getTypeNumber())) {
				findic.chance++;
			}
			contact.setChance(findic.chance);
			best = Math.max(best, findic.chance);
		}
		for (Findic findic : findics.values()) {
			if (findic.chance == best) found.add(contacts.get(findic.id));
		}
		Comparator<Object> comparator;
		if (!devide.isHaveString()) {
			comparator = new CompForTime();
		} else if (devide.isPhoneType()) {
			comparator = new CompForChanceAndTime();
		} else {
			comparator = new CompForDefaultAndChanceAndTime();
		}
		Collections.sort(found, comparator);
		return found;
	}

	/** One more matched word for the cursor's phone row; its ContactDetails is made the first time. */
	private void countMatch(Cursor cursor, Map<String, Findic> findics, Map<String, ContactDetails> contacts, SQLiteDatabase db) {
		String id = cursor.getString(0);
		Findic findic = findics.get(id);
		if (findic == null) {
			findic = new Findic();
			findic.id = id;
			findics.put(id, findic);
			String number = cursor.getString(2);
			// the time of the last call from here, as a sortable string ("" for never)
			String timeInvert = "";
			Cursor last = db.query(PhoneDataBase.TABLE_NAME, new String[]{PhoneDataBase.lastDate},
					PhoneDataBase.telNumber + " = ?", new String[]{number}, null, null, null);
			if (last.moveToFirst()) timeInvert = last.getString(0);
			last.close();
			String lastDate = timeInvert.isEmpty() ? ""
					: DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(Long.parseLong(timeInvert)));
			String pict = cursor.getString(4) == null ? "" : cursor.getString(4);
			contacts.put(id, new ContactDetails(cursor.getString(1), number, lastDate, pict, timeInvert,
					Phone.getTypeLabel(getResources(), cursor.getInt(3), "").toString(), cursor.getInt(5) != 0));
		}
		findic.chance++;
	}

	/** Calls the contact and records the call in PhoneDataBase's table. */
	private void dial(ContactDetails contact) {
		SQLiteDatabase db = new PhoneDataBase(this).getWritableDatabase();
		db.delete(PhoneDataBase.TABLE_NAME, PhoneDataBase.telNumber + " = ?", new String[]{contact.getTelNumber()});
		ContentValues values = new ContentValues();
		values.put(PhoneDataBase.name, contact.getName());
		values.put(PhoneDataBase.telNumber, contact.getTelNumber());
		values.put(PhoneDataBase.lastDate, String.valueOf(System.currentTimeMillis()));
		values.put(PhoneDataBase.pict, contact.getPict());
		db.insert(PhoneDataBase.TABLE_NAME, null, values);
		db.close();
		needClose = true;
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(contact.getTelNumber()))));
	}

	/**
	 * Loads what the other classes read from the hub: the package name, the context, the settings,
	 * the saved pseudonyms and the commands. The app does it at its start, the hub again.
	 */
	public static void load(Context context) {
		contextMainActivity = context;
		packageName = context.getPackageName();
		ReadPref(context);
		arrayPsevdonimDetails = readFilePsevdonimArray(context.getFileStreamPath(PSEVDONIM_FILE).getPath(), context);
		if (arrayCommandDetails == null) {
			arrayCommandDetails = getDefaultCommands(context);
		}
	}

	/** Fills MySettings from the default preferences (the keys of R.xml.settings). */
	public static void ReadPref(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		MySettings.setAvtoMode(prefs.getBoolean("avtoMode", false));
		MySettings.setUseSayCall(prefs.getBoolean("useSayCall", false));
		MySettings.setHandsfree(prefs.getBoolean("handsfree", false));
		MySettings.setUseForceEnglish(prefs.getBoolean("useForceEnglish", false));
		MySettings.setUseIconTray(prefs.getBoolean("useIconTray", true));
		MySettings.setUseNoSCOBlue(prefs.getBoolean("useNoSCOBlue", false));
		MySettings.setForceSettingsVolume(prefs.getBoolean("forceSettingsVolume", false));
		MySettings.setVolumeBluetooth(Integer.parseInt(prefs.getString("volumeBluetooth", "7")));
		MySettings.setVolumeHeadset(Integer.parseInt(prefs.getString("volumeHeadset", "7")));
		MySettings.setVolumeSpeaker(Integer.parseInt(prefs.getString("volumeSpeaker", "7")));
	}

	/** Writes every default preference to the file. */
	public static void saveSharedPreferencesToFile(File dst, Context context) {
		try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(dst))) {
			output.writeObject(new HashMap<String, Object>(PreferenceManager.getDefaultSharedPreferences(context).getAll()));
		} catch (IOException e) {
			Log.d("test", "saveSharedPreferencesToFile " + e);
		}
	}

	/** Replaces the default preferences by those in the file, then reads them into MySettings. */
	@SuppressWarnings("unchecked")
	public static void loadSharedPreferencesFromFile(File src, Context context) {
		try (ObjectInputStream input = new ObjectInputStream(new FileInputStream(src))) {
			Map<String, ?> entries = (Map<String, ?>) input.readObject();
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit().clear();
			for (Map.Entry<String, ?> entry : entries.entrySet()) {
				Object v = entry.getValue();
				if (v instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) v);
				else if (v instanceof Float) editor.putFloat(entry.getKey(), (Float) v);
				else if (v instanceof Integer) editor.putInt(entry.getKey(), (Integer) v);
				else if (v instanceof Long) editor.putLong(entry.getKey(), (Long) v);
				else if (v instanceof String) editor.putString(entry.getKey(), (String) v);
			}
			editor.commit();
			ReadPref(context);
		} catch (IOException | ClassNotFoundException e) {
			Log.d("test", "loadSharedPreferencesFromFile " + e);
		}
	}

	public static void writeToFilePsevdonimArray(ArrayList<PsevdonimDetails> list, String path, Context context) {
		try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(path))) {
			output.writeObject(list);
		} catch (IOException e) {
			Log.d("test", "writeToFilePsevdonimArray " + e);
		}
	}

	/** The list in the file; the current list when the file cannot be read. */
	@SuppressWarnings("unchecked")
	public static ArrayList<PsevdonimDetails> readFilePsevdonimArray(String path, Context context) {
		try (ObjectInputStream input = new ObjectInputStream(new FileInputStream(path))) {
			return (ArrayList<PsevdonimDetails>) input.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Log.d("test", "readFilePsevdonimArray " + e);
			return arrayPsevdonimDetails;
		}
	}

	/**
	 * One command per DefaultCommands constant: its label is the string resource of the constant's
	 * name, and its spoken word that label in lower case.
	 */
	public static ArrayList<CommandDetails> getDefaultCommands(Context context) {
		ArrayList<CommandDetails> commands = new ArrayList<CommandDetails>();
		for (String name : new String[]{DefaultCommands.vc1_time, DefaultCommands.vc2_callBack, DefaultCommands.vc3_open_app,
				DefaultCommands.vc4_route_map, DefaultCommands.vc5_route_map_google}) {
			int label = context.getResources().getIdentifier(name, "string", context.getPackageName());
			commands.add(new CommandDetails(label, context.getString(label).toLowerCase()));
		}
		return commands;
	}

	/** Opens WordsPsevdonimActivity with a new pseudonym for the name. */
	public static void addPsevdonim(String name, Context context, boolean newTask) {
		PsevdonimListActivity.selectedItem = -1;
		Intent intent = new Intent(context, WordsPsevdonimActivity.class);
		intent.putExtra(WordsPsevdonimActivity.PSEVDONIM_NAME, name);
		if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

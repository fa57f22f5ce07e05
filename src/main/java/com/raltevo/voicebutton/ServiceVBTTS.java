/*
 * Speaks text passed in through a start intent, using one static TextToSpeech engine shared by
 * every instance, and reports back to VoiceButtonService through start intents that carry a "Type"
 * extra. onCreate builds the engine. onStartCommand stores the text in the static textSpeach and
 * speaks it at once only if isReadyTTS is set; otherwise onInit speaks it after setting the
 * language and a completion listener. speakOut picks an audio stream from the headset, SCO and
 * incoming-call flags, scales a 0–10 level to that stream's range, sets it and speaks. When speech
 * ends, the listener restores the stream's earlier volume and sends REQ_SPEECH_OFF.
 */
package com.raltevo.voicebutton;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Messenger;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class ServiceVBTTS extends Service implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener, AudioManager.OnAudioFocusChangeListener {

	int actionTimer = 0;
	int mNotiffVolume = 0;
	public static TextToSpeech tts;
	static String textSpeach;
	 static String defaultEngine;

	private static boolean isReadyTTS = false;
	static boolean errorTTS, langMissingData;
	public static boolean isRunning = false;
	public static boolean isForceClose = false;


	ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	int mValue = 0;
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;

	public static boolean isRunning() {
		return isRunning;
	}


	/**
	 * Returns a level on a 0–10 scale. With forced settings it is the stored level for the active
	 * output: Bluetooth first, then wired headset, else speaker. Otherwise it is the ring stream's
	 * current volume in tenths of its maximum, so 5 of 7 gives round(7.14) = 7.
	 */
	public static int getVolume(Context mcontext) {
		int volume=0;
		if (MainActivity.MySettings.getForceSettingsVolume()) {

			if (VoiceButtonService.BTHEADSET == VoiceButtonService.BTHEADSET_CONNECT) {
				volume = MainActivity.MySettings.getVolumeBluetooth();

			} else if (VoiceButtonService.HEADSET == VoiceButtonService.HEADSET_ON)
				volume = MainActivity.MySettings.getVolumeHeadset();
			else {
				volume = MainActivity.MySettings.getVolumeSpeaker();
			}

		} else {// если по умолчанью тогда вычисляем в процентах громкость						
			AudioManager am = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = am
					.getStreamVolume(AudioManager.STREAM_RING);
			float streamVolumeMax = am
					.getStreamMaxVolume(AudioManager.STREAM_RING);
			
			volume = Math.round(streamVolumeCurrent / streamVolumeMax * 10);

		}
		return volume;
	}
	/**
	 * Only onDone acts. It uses the streamAudio and mNotiffVolume fields from the latest speakOut
	 * call.
	 */
	class ttsUtteranceListener extends UtteranceProgressListener {
	    @Override
	    public void onStart(String utteranceId) {	 
	    	

	    }

	    @Override
	    public void onError(String utteranceId) {

	    }

	    @Override
	    public void onDone(String utteranceId) {	
	    	AudioManager aManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);					
			// Puts back the volume that speakOut read before raising or lowering the stream.
			aManager.setStreamVolume(streamAudio, mNotiffVolume, 0);
			sendToServiseOnDone();
	    }

	}

	@Override
	public void onCreate() {
		// onInit runs later, so text that arrives before the engine is ready is only kept in
		// textSpeach and spoken from onInit. An engine that the last instance only stopped is shut
		// down first.
		if (tts != null) tts.shutdown();
		// This instance is both the context and the OnInitListener, so onInit below runs on it.
		tts = new TextToSpeech(this, this);
		isRunning = true;
		isForceClose=false;
		

	}

	/********************* Класс для работы с TTS ************************************/

	@Override
	public int onStartCommand(Intent intent, int flags, int idStartComand) {
		// A null intent or one without the extra leaves the stored text as it was.
		if ((intent != null) && (intent.getStringExtra("textSpeach") != null)) {
			textSpeach = intent.getStringExtra("textSpeach");
			Log.d("test","Получено сообщение VBTTS "+textSpeach);

			if (isReadyTTS) {
				Log.d("TTS_VoiceButtonService",
						"Получено сообщение InCall+4");
				speakOut(textSpeach);
			}
		}
		// START_NOT_STICKY: after the system kills the service, it is not recreated until
		// something starts it again.
		return Service.START_NOT_STICKY;
	}// onStartCommand

	@Override
	public void onDestroy() {

		if (tts != null)
			tts.stop();
		// The engine is shut down and the static cleared when neither say-call nor auto mode is
		// on, or when isForceClose is set. Otherwise it stays stopped in the static field until
		// the next onCreate shuts it down.
		if ((tts != null) & (!((MainActivity.MySettings.getUseSayCall()) || (MainActivity.MySettings
				.getAvtoMode()))) || isForceClose) {
						
			
			// The force flag is reset so it applies to one close only.
			isForceClose = false;
			tts.shutdown();
			tts=null;
		}

		super.onDestroy();
		isRunning = false;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		sendToServiseOnDone();
	}

	/* TTS дополнительно */
	private int result =0;
	@Override
	public void onInit(int status) {
	
		try {
			if (status == TextToSpeech.SUCCESS) {
			result = tts.setLanguage(VoiceButtonService.defLocale);			
				// On missing or unsupported language data, isReadyTTS stays false, so later start
				// intents only store their text.
				if ((result == TextToSpeech.LANG_MISSING_DATA)
						|| (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
					sendErrorTTS();
					return;
				} else {
					errorTTS = false;
					// The newer progress listener and the older completion callback both end in
					// sendToServiseOnDone.
					if (MainActivity.currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){ 
					tts.setOnUtteranceProgressListener(new ttsUtteranceListener());
					}else{
					tts.setOnUtteranceCompletedListener(this);}
				}
				isReadyTTS = true;
			if (!textSpeach.equals("")) {
				
				speakOut(textSpeach);
			}

			} else {
				Toast.makeText(this, "Error TTS engine!", Toast.LENGTH_LONG)
						.show();
				sendErrorTTS();
			}

		} catch (Exception e) {
			Toast.makeText(this, "Error! Check the settings TTS",
					Toast.LENGTH_LONG).show();
		}

	}

	private void sendErrorTTS() {
		errorTTS = true;
		// result is the value from setLanguage. When the engine itself failed, it still holds an
		// earlier value, or 0.
		langMissingData = result == TextToSpeech.LANG_MISSING_DATA;
		defaultEngine = tts.getDefaultEngine();
		Intent intent = new Intent(this, VoiceButtonService.class);
		// TTS error message type
		intent.putExtra("Type", 102);
		startService(intent);
	}

	public void sendToServiseOnDone() {
		// Called from both completion paths.
		actionTimer = 0;

		Intent intent = new Intent(getBaseContext(), VoiceButtonService.class);
		// speech done message type
		intent.putExtra("Type", VoiceButtonService.REQ_SPEECH_OFF);
		startService(intent);
	}
	
	private int streamAudio=0;
	private void speakOut(String textSpeach){	
		  HashMap<String, String> hashPlay = new HashMap<String, String>();
		 
		  // The voice-call stream is used whenever any headset or SCO is active. Otherwise the
		  // alarm stream is used during an incoming call, and the ring stream in all other cases.
		  if ((VoiceButtonService.BTHEADSET == VoiceButtonService.BTHEADSET_CONNECT) || (VoiceButtonService.SCO == VoiceButtonService.SCO_ON) || (VoiceButtonService.HEADSET == VoiceButtonService.HEADSET_ON))
			  streamAudio =AudioManager.STREAM_VOICE_CALL;
		  else {
			  if (VoiceButtonService.incommingCall ) streamAudio =AudioManager.STREAM_ALARM;
			  else streamAudio =AudioManager.STREAM_RING;
		  }
		  
		  hashPlay.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(streamAudio));	
		  hashPlay.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");
		  
		  AudioManager aManager=null;
		  float streamVolumeCurrent=0;
		  // The incoming-call flag is used once: it is cleared after the stream choice above, and
		  // VoiceButtonService is started with REQ_StartTTS.
		  if (VoiceButtonService.incommingCall ){					  
			  VoiceButtonService.incommingCall = false;			 			
			  getStreamVolume();
			  VoiceButtonService.incommingCallforAudio=true;
		  } 
		 aManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);		 
		 streamVolumeCurrent = this.getVolume(this.getApplicationContext());
		 
		 Log.d("test","volume1="+streamVolumeCurrent);
		 
		float streamVolumeMax = aManager.getStreamMaxVolume(streamAudio);
			
			// Scales the 0–10 level to the stream's range: level 7 with a maximum of 15 gives
			// round(10.5) = 11.
			int volum = Math.round(streamVolumeCurrent / 10 * streamVolumeMax);										
			
			// Read before setStreamVolume changes it, so onDone can restore it.
			mNotiffVolume = aManager.getStreamVolume(streamAudio);

			Log.d("test","volum2e="+volum+" streamAudio="+streamAudio);
			  // A level that rounds to 0 skips speech, so no onDone follows and REQ_SPEECH_OFF is
			  // not sent.
			  if (volum!=0) {
				  aManager.setStreamVolume(streamAudio, volum, 0);	
		        tts.speak(textSpeach, TextToSpeech.QUEUE_FLUSH, hashPlay);
			  }
	}
	
	/**
	 * Reads no volume. It only starts VoiceButtonService with type REQ_StartTTS.
	 */
	private void getStreamVolume() {
		
		Intent intent = new Intent(this, VoiceButtonService.class);
		// volume message type
		intent.putExtra("Type", VoiceButtonService.REQ_StartTTS);
		startService(intent);		
}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		
	}



}// Service

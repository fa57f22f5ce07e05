/*
 * Runs as a started and bound Android service that tracks wired and Bluetooth headset state in
 * static fields and acts on requests delivered as start intents carrying an int "Type" extra and
 * an optional "data" string. Spoken output is handed to ServiceVBTTS through startService. Results
 * go back to clients that registered a Messenger through the binder. Headset and Bluetooth
 * connection events can flip the stored "avtoMode" preference, or ask the UI to do it with code
 * 101 while MainActivity runs. One Timer runs the delayed work, and the requestConnectBlue flag
 * tells the Bluetooth callbacks whether a new link should trigger voice recognition.
 */
package com.raltevo.voicebutton;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.raltevo.voicebutton2.R;
import com.example.denis.contactsearch.util.PhoneNumberFormatter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Of the listener methods, only onUtteranceCompleted does anything. onInit and onAudioFocusChange
 * are empty.
 */
public class VoiceButtonService extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, AudioManager.OnAudioFocusChangeListener {
        	
	    private NotificationManager nm;	
	    
        /**
         * Set true in onCreate and false as the last step of onDestroy. Other classes read it
         * through isRunning().
         */
        private static boolean isRunning = false;
        /**
         * Set true when an InCall request arrives and announcing calls is enabled. Nothing in this
         * file resets it.
         */
        public static boolean incommingCall = false;

        /**
         * True for the first 500 ms after onCreate. The headset-plug receiver skips mode switching
         * during that window, because ACTION_HEADSET_PLUG is a sticky broadcast and is delivered
         * as soon as the receiver is registered.
         */
        private boolean runningNow;
        public static BluetoothHelper mBluetoothHelper;
        
        private String tag = "VoiceButtonService";
                        
        /**
         * Read by getBackStreamVolume. When it is true and the saved ring volume is non-zero, the
         * restore uses 7 and the flag is cleared.
         */
        public static boolean incommingCallforAudio=false;

        
        /**
         * Registered in onCreate under three filters: adapter state, ACL connect and ACL
         * disconnect.
         */
        private final BroadcastReceiver mReceiver = new BroadcastReceiver() 
        {
          
          public void onReceive(Context context, Intent intent) 
          {
     
            String action = intent.getAction();
            
            // Only the settled OFF and ON states change BTADAPTER. The transitional states keep
            // the previous value.
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED) )
            {
              // A missing extra yields ERROR, which matches no case, so nothing changes.
              int BTstate = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
               switch (BTstate)
               {
                    case BluetoothAdapter.STATE_OFF: 
                       BTADAPTER = BTADAPTER_OFF; 
                       break;
                    case BluetoothAdapter.STATE_TURNING_OFF: 
                       //выключение
                       break;
                    case BluetoothAdapter.STATE_TURNING_ON: 
                       //включение
                       break;
                    case BluetoothAdapter.STATE_ON: 
                       BTADAPTER = BTADAPTER_ON; 
                       break;
               }
            }
            else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) )
            {
                // The ACL events carry no device check, so any Bluetooth device connecting sets
                // BTHEADSET to connected.
                BTHEADSET = BTHEADSET_CONNECT;
                
                // The preference defaults to true. A running activity gets code 101 and handles
                // the change itself. Otherwise the preference is written here and reloaded.
                if(prefs.getBoolean("useAvtoOnDriveMode", true))
                { 
                	if (MainActivity.isRunning)
            		{
                			sendMessageToUI(101,"");
            		}
            		else
            		{
                	 SharedPreferences.Editor editor = prefs.edit();
     				 editor.putBoolean("avtoMode", true);
     	             editor.commit();
     	             // ReadPref reloads MainActivity settings, re-enables CallReceiver and shows
     	             // or cancels the notification, so the new mode takes effect immediately.
     	             ReadPref();
            		}                                    
                }
                // Starts ServiceVBTTS with empty text whenever auto mode is on after the connect.
                if (MainActivity.MySettings.getAvtoMode()) {speakOut("");}
            }
            else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) )
            {
                // Unlike the connect branch, a disconnect never starts ServiceVBTTS.
                BTHEADSET = BTHEADSET_DISCONNECT;
                if(prefs.getBoolean("useAvtoOnDriveMode", true))
                { 
                	if (MainActivity.isRunning)
            		{
                			sendMessageToUI(101,"");
            		}
            		else
            		{
                	 SharedPreferences.Editor editor = prefs.edit();
     				 editor.putBoolean("avtoMode", false);
     	             editor.commit();
     	             ReadPref();
            		}             	
                }
            }
          }
        };
        
        /**
         * The *_UNKNOWN codes are never assigned in this file. The static state ints start at 0,
         * which matches none of the codes until an event or onCreate sets them.
         */
        static final int BTADAPTER_OFF = 10;
        static final int BTADAPTER_ON = 11;
        static final int BTADAPTER_UNKNOWN = 13;
        static int BTADAPTER;
        static final int BTHEADSET_DISCONNECT = 20; 
        static final int BTHEADSET_CONNECT = 21;
        static final int BTHEADSET_UNKNOWN = 23;
        static int BTHEADSET;          
        /**
         * Set only by HeadSetBroadCastReceiver. setSpeakerPhone reads it to leave the speaker
         * alone while a wired headset is plugged in.
         */
        static final int HEADSET_OFF = 70; 
        static final int HEADSET_ON = 71;
        static int HEADSET;          
        
        static final int LISTENSPEECH_CLOSE = 30;
        static final int LISTENSPEECH_OPEN = 31;
        static final int LISTENSPEECH_UNKNOWN = 33;
        static int LISTENSPEECH;          
        static final int TTS_CLOSE = 40;
        static final int TTS_OPEN = 41;
        static final int TTS_UNKNOWN = 43;
        static int TTS;
        static final int SCO_OFF = 50;
        static final int SCO_ON = 51;
        static final int SCO_UNKNOWN = 53;
        static int SCO;
        public static Locale defLocale=Locale.getDefault();
                        
        //------------------------------------------------------- Handler
            final Messenger mMessenger = new Messenger(new IncomingHandler());

            /**
             * These codes are compared with the "Type" extra in onStartCommand. Type 102 is also
             * handled there and is relayed to clients unchanged.
             */
            static final int REQ_SPEECH_OFF = 200;
            static final int REQ_SPEECH_ON = 201;
            static final int REQ_StopVBTTS = 202;
            static final int REQ_Handsfree = 203;
	        static final int REQ_StartService = 204;
	        
	        static final int REQ_InCall = 205;
	        static final int REQ_FindBlueHeadSet = 206;
	        static final int REQ_VoiceCommand = 207;
	        static final int REQ_StopSCO = 208;
	        static final int REQ_SpeakOut = 209;
	   	    static final int REQ_StartTTS = 210;
	   	    static final int REQ_ChangeMode = 211;
                
            @Override
            public IBinder onBind(Intent intent) 
            {
                return mMessenger.getBinder();
            }
        	
        	public void clickHeadSet()
        	{
        		
        	}
            
            
            /**
             * The same what-codes serve incoming requests and outgoing replies.
             */
            static final int MSG_REGISTER_CLIENT = 1;
            static final int MSG_UNREGISTER_CLIENT = 2;
            static final int MSG_SET_INT_VALUE = 3;
            static final int MSG_SET_STRING_VALUE = 4;
            
            ArrayList<Messenger> mClients = new ArrayList<Messenger>(); // Keeps track of all current registered clients.
            int mValue = 0;
        	
        	
        	 /**
        	  * Registration keeps msg.replyTo. Registering the same Messenger twice adds it twice,
        	  * so that client gets every message twice, and each unregister removes only one
        	  * entry. MSG_SET_INT_VALUE with arg1 0 broadcasts code 0 with the tag string to all
        	  * clients. Any other arg1 is ignored.
        	  */
        	 class IncomingHandler extends Handler
             {
                 @Override
                 public void handleMessage(Message msg) 
                 {
                     switch (msg.what) 
                     {
                     case MSG_REGISTER_CLIENT:
                         mClients.add(msg.replyTo);
                         break;
                     case MSG_UNREGISTER_CLIENT:
                         mClients.remove(msg.replyTo);
                         break;
                     case MSG_SET_INT_VALUE:
                    	 switch (msg.arg1) {
                         case 0: 
                        	 sendMessageToUI(0,"TTS_VoiceButtonService");
                        	 break;
                         default: break;
                    	 }
                         break;
                     default:
                         super.handleMessage(msg);
                     }
                 }
             }
            
            /**
             * Each client receives two messages in order: MSG_SET_INT_VALUE with the code in arg1,
             * then MSG_SET_STRING_VALUE carrying the text under "str1". If the first send fails,
             * the second is skipped and the client is dropped.
             */
            private void sendMessageToUI(int intvaluetosend, String str1) 
            {
            	Log.d(tag, "sendMessageToUI str1="+str1+", intvaluetosend="+intvaluetosend);
                for (int i=mClients.size()-1; i>=0; i--)
                {
                    try 
                    {
                        //Send data as an Integer  
                        mClients.get(i).send(Message.obtain(null, MSG_SET_INT_VALUE, intvaluetosend, 0));
                        
                        //Send data as a String
                        Bundle b = new Bundle();
                        b.putString("str1", str1);
                        Message msg = Message.obtain(null, MSG_SET_STRING_VALUE);
                        msg.setData(b);
                        mClients.get(i).send(msg);

                    } catch (RemoteException e) {
                        // The client is dead.  Remove it from the list; we are going
                        // through the list from back to front so this is safe to do
                        // inside the loop.
                        mClients.remove(i);
                    }
                }
            }
        
        //------------------------------------------------------------------------
            SharedPreferences prefs;

		/**
		 * Holds the "data" extra of the latest start command, whatever its type. An InCall request
		 * overwrites it with the caller's name.
		 */
		static String data;
        
        /**
         * Called after any change to the stored preferences, so settings, the CallReceiver
         * component and the tray icon stay in step.
         */
        private void ReadPref() //Чтение настроек
        {
        	MainActivity.ReadPref(getBaseContext());
            registrCallReceiver();
            	        	 
	         if (MainActivity.MySettings.getUseIconTray())
	         {
	        	 showNotification(); 
	         }
	         else {
	        	 cancelNotification(R.string.service_started);
	         }    		        	
         }
        
        public static boolean isRunning() {
            return isRunning;
    	}
        //----------------------------------------------------------------------
        
               
        
        public static void unRegistrCallReceiver(Context mCont)
	    {
	    	PackageManager pm = mCont.getPackageManager();
	        ComponentName compName = new ComponentName(mCont, CallReceiver.class);
	        pm.setComponentEnabledSetting(compName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	    }
        
        /**
         * Behaviour depends on actionTimer. With 0 it re-registers the media-button receiver and
         * swallows any error. With 1 it sends code 1000 with a greeting, but only while
         * isRunAcivity is false.
         */
        private void onTimerTick()
        {
        	if (actionTimer==0)
        	{
        		try {
					AudioManager   manager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					manager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
				          MediaButtonIntentReceiver.class.getName()));
        		} catch (Throwable ex) {}
        	}
        	if (actionTimer==1)
        	{
        		if (!isRunAcivity) 
        		{
        			sendMessageToUI(1000,"привет!");
        		}
        	}
        }
         
 
        
        
        
        private boolean isRunAcivity=false;
        @Override
        public void onCreate() 
        {
        	// Settings must be loaded before MySettings is read further down in onCreate.
        	MainActivity.ReadPref(this.getBaseContext());
        	isRunning = true;
        	
        	 runningNow=true;
             timer.schedule(new TimerTask() {
                 @Override
                 public void run() {
                	 runningNow=false;
                 }
             }, 500);
             
             IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
             IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
             IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
             
             // One receiver holds three registrations. A single unregisterReceiver call in
             // onDestroy removes all of them.
             registerReceiver(mReceiver, filter);
             registerReceiver(mReceiver, filter1);
             registerReceiver(mReceiver, filter2);
             
             final IntentFilter  headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
             registerReceiver(HeadSetBroadCastReceiver, headsetFilter);
             
                      actionTimer=0;
                      
                      // While the adapter is ON, the helper is started with serviceOnCreate set.
                      // onHeadsetConnected then stops it and clears the flag, so this start only
                      // detects whether a headset is already linked.
                      mBluetoothHelper = new BluetoothHelper(this);
                      if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON)
                      {
                          BTADAPTER = BTADAPTER_ON;
                          BluetoothHeadsetUtils.serviceOnCreate=true;
                          mBluetoothHelper.start();                 
                      }
                      else if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF)
                      {
                          BTADAPTER = BTADAPTER_OFF;
                          BTHEADSET = BTHEADSET_DISCONNECT;
                      }
                     //------------------
             
             prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
             // On start, ServiceVBTTS is launched with empty text when either auto mode or call
             // announcing is enabled.
             if (MainActivity.MySettings.getAvtoMode()||MainActivity.MySettings.getUseSayCall()) {speakOut("");}
             

             registrCallReceiver();
        }
        //----------------------------------------------------------------------------------------------      
        

        private final BroadcastReceiver HeadSetBroadCastReceiver = new BroadcastReceiver() 
	     {
	          
          public void onReceive(Context context, Intent intent) 
          {
     
	            // Only a plug event with a microphone counts as HEADSET_ON. A microphone-less
	            // plug-in changes nothing, while any unplug sets HEADSET_OFF.
	            if (intent.getAction().compareTo(Intent.ACTION_HEADSET_PLUG) == 0)
	            {
	                int headSetState = intent.getIntExtra("state", 0); // получаем состояние подключения гарнитуры. 1 - значит подключена, 0 - отключена
	                int hasMicrophone = intent.getIntExtra("microphone", 0); // проверяем есть ли у гарнитуры микрофон
	                if (headSetState == 1 && hasMicrophone == 1)
	                {
	                	HEADSET=HEADSET_ON;
	                	// !runningNow makes the sticky broadcast delivered at registration leave
	                	// the mode unchanged.
	                	if (prefs.getBoolean("useAvtoOnDriveMode", true) && !runningNow)
		                { 
		                	if (MainActivity.isRunning)
		            		{
		                			sendMessageToUI(101,"");
		            		}
		            		else
		            		{
		                	 SharedPreferences.Editor editor = prefs.edit();
		     				 editor.putBoolean("avtoMode", true);
		     	             editor.commit();
		     	             ReadPref();
		            		}                                    
		                }
		                if (MainActivity.MySettings.getAvtoMode()) {speakOut("");}
	                } 
	                else if (headSetState == 0)
	                {		 
	                	HEADSET=HEADSET_OFF;
	                	if(prefs.getBoolean("useAvtoOnDriveMode", true) && !runningNow)
		                { 
		                	if (MainActivity.isRunning)
		            		{
		                			sendMessageToUI(101,"");
		            		}
		            		else
		            		{
		                	 SharedPreferences.Editor editor = prefs.edit();
		     				 editor.putBoolean("avtoMode", false);
		     	             editor.commit();
		     	             ReadPref();
		            		}             	
		                } 
	                }
	            }
          }
          };
          
	     /**
	      * Guards getStateInternet against scheduling a check while the flag is set. The task
	      * clears it again when the check finishes or fails.
	      */
	     static boolean runGetStateInternet;
	     
	     /**
	      * The check runs on the Timer thread 500 ms later, because hasActiveInternetConnection
	      * does blocking network I/O, which Android forbids on the main thread.
	      */
	     private void getStateInternet()
	     {
	     if (!runGetStateInternet)
	     {
          timer.schedule(new TimerTask() {
              @Override
              public void run() {
            	  runGetStateInternet = true;
            	 hasActiveInternetConnection();
            	 runGetStateInternet = false;
              }
          }, 500);
	     }
	     }
	     

	     /**
	      * Connects with a 1500 ms connect timeout and returns true only for HTTP 200. Any
	      * IOException yields false and also clears runGetStateInternet.
	      */
	     public static boolean hasActiveInternetConnection() {
	         boolean result=false;
	         try {
	             HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
	             urlc.setRequestProperty("User-Agent", "Test");
	             urlc.setRequestProperty("Connection", "close");
	             urlc.setConnectTimeout(1500);              
	             urlc.connect();
		         result = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
		         urlc.disconnect();
	         } catch (IOException e){
	        	 runGetStateInternet=false;
	        	 result= false;
	         }
	         return result;
	     }	
	     
	     
	     
	     
        /**
         * The value "number_unknown" maps to the TTS_secret string. Otherwise the number is
         * URI-encoded and looked up in the contacts. The first matching display name wins, and
         * with no match the number passed through PhoneNumberFormatter is returned.
         */
        public static String nameByPhone(String Number, Context context) 
        {
	     String sRet="";
        	
	     if (!Number.equals("number_unknown"))
	    	{
		         Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(Number));
		 
				Cursor NameCursor = context.getContentResolver().query(phoneUri,
		                 new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		 
		          // On a fresh cursor, moveToNext moves to the first row, so only the first match
		          // is used.
		          if (NameCursor.moveToNext()) 
		          {
		                 sRet= NameCursor.getString(0);
		          }
		          else 
		          {
				    Number=PhoneNumberFormatter.format(Number);
			    
		        	  sRet =Number; }
		          if (NameCursor != null) 
		          {
		                 NameCursor.close();
		          }
		 } //Номер определен
	     else
	     { sRet=""+context.getText(R.string.TTS_secret);	}
	     
	return sRet;   
      }
        
        /**
         * Posts the ongoing notification under the id R.string.service_started, so repeated calls
         * replace it. The first Notification object only supplies its timestamp to the builder.
         * Tapping opens MainActivity with action "FromService", and SINGLE_TOP reuses the instance
         * already on top.
         */
        private void showNotification()
		 {
        	nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    		
    		// In this sample, we'll use the same text for the ticker and the expanded notification
    		CharSequence text = this.getText(R.string.app_title);

    		// Set the icon, scrolling text and timestamp
    		Notification notification = new Notification(R.drawable.ic_launcher_notif, text,
    				System.currentTimeMillis());
    		notification.flags |= Notification.FLAG_ONGOING_EVENT;
    		// The PendingIntent to launch our activity if the user selects this notification
   		 
   		 Intent notificationIntent = new Intent(this, MainActivity.class);	
   		 
            notificationIntent.setAction("FromService");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
   		    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
   		    notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher_notif).setTicker(text).setWhen(notification.when).setOngoing(true).setContentTitle(getText(R.string.service_label)).setContentText(text).setContentIntent(contentIntent).build();
   			

   			// Send the notification.
   		    nm.notify(R.string.service_started, notification);
   		 }
		 
		 
         private void cancelNotification(int idNotif) 
     	{
     		// nm is set only by showNotification, so before the first show there is nothing to
     		// cancel.
     		if (nm!=null) nm.cancel(idNotif);
     	}	
        
        
        
        /**
         * Set when voice recognition over Bluetooth is requested. It is cleared once recognition
         * is sent, when the connection fails or when the headset disconnects.
         */
        static boolean requestConnectBlue = false;
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) 
        {
        	// A restarted sticky service can receive a null intent, and a missing "Type" reads as
        	// 0. Both return without doing anything.
        	if (intent!=null)
        	{
        		int iType=intent.getIntExtra("Type", 0);
        		if(iType==0) return START_STICKY_COMPATIBILITY;
        	data=intent.getStringExtra("data");
        	Log.d(tag, "Тип  "+iType);
        	Log.d(tag, "Данные  "+data);    
        	
        	
        	if (iType == REQ_StartService) /* СТАРТ */ 
        	{
        		ReadPref();    		
        	} else
        	if (iType == REQ_ChangeMode)
        	{
        		if (MainActivity.MySettings.getAvtoMode()||MainActivity.MySettings.getUseSayCall()) {speakOut("");}
        	} else
        	if (iType == REQ_StartTTS) /* СТАРТ TTS */
        	{
         		// Mutes the ring stream and saves its volume and ringer mode. REQ_StopVBTTS and
         		// REQ_SPEECH_OFF restore them through getBackStreamVolume.
         		getStreamVolume();
        	} else        		
        	if (iType == REQ_FindBlueHeadSet) 
        	{
        		// With a Bluetooth headset already linked, SCO is started and recognition follows
        		// in onScoAudioConnected. Otherwise recognition is requested straight away.
        		requestConnectBlue=true;
        		if (BTHEADSET ==BTHEADSET_CONNECT)
        		{
        			connectSCO();
        		}
        		else 
        		{
        			mBluetoothHelper.sendMainVoiceRecogn();
        			Log.d(tag, "sendMainVoiceRecogn()2");
        		}
        	} else
        	if (iType == REQ_SpeakOut)
        	{
        		speakOut(data);  			
        	} else
        	if (iType == REQ_SPEECH_ON)
        	{
        	      		
        	} else
        	if (iType == REQ_StopVBTTS) //Stop VBTTS
        	{
        		// ServiceVBTTS keeps running, and the ring stream stays muted, while either call
        		// announcing or auto mode needs it.
        		if (!MainActivity.MySettings.getUseSayCall()&&!MainActivity.MySettings.getAvtoMode())
        		{
        			stopService(new Intent(this, ServiceVBTTS.class));
        			getBackStreamVolume();
        		}
      	} else
        	if (iType == REQ_Handsfree)
        	{
        		// The speaker switch is delayed 500 ms on the shared Timer.
        		timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                   	 setSpeakerPhone();
                    }
                }, 500);
   	} else	
     	if (iType == REQ_SPEECH_OFF)
    	{
    		// A pending close request takes precedence. The activity is finished and the data is
    		// ignored.
    		if (MainActivity.needClose) 
    		{
    			MainActivity.needClose=false;
    			if (MainActivity.isRunning) {MainActivity.staticMainActivity.finish();}
    		}
    		else
    		{
    			try
    			{
		    		// A null data with waitRealeaseCall set tells clients with code 100 to stop
		    		// waiting for recognition.
		    		if (data==null){
		    			if (MainActivity.waitRealeaseCall)
		    			{
		    				sendMessageToUI(100,"");
		    				Log.d(tag, "sendMessageToUI requestRecognise=false1");
		    			}
		    		} else
		    		if (data.equals("endCall")  || data.equals("startCall"))
		    		{		    			
		    			// At call start in hands-free mode, the speaker is switched on after 500
		    			// ms, mirroring REQ_Handsfree.
		    			if (data.equals("startCall") && MainActivity.MySettings.getHandsfree())
		    			{
			    			 timer.schedule(new TimerTask() {
					                @Override
					                public void run() {
					               	 setSpeakerPhone();
					                }
					            }, 500);
		    			}
		    			
		    			// When the TTS service must stay alive, only the current speech is
		    			// stopped. Any exception here, for example from ServiceVBTTS.tts, is
		    			// swallowed by the catch below.
		    			if (!MainActivity.MySettings.getUseSayCall()&&!MainActivity.MySettings.getAvtoMode())
		        		{
		    				stopService(new Intent(this, ServiceVBTTS.class));
		        		} 
		    			else {ServiceVBTTS.tts.stop();}  //Остановка TTS
		    		}
		    		else if (data.equals("reqStopTTS"))
		    		{
		    			ServiceVBTTS.tts.stop();
		    		}
     		
    			} catch (Throwable ex) {}
    		}
    		// This runs on every REQ_SPEECH_OFF, including the close path. It does nothing unless
    		// the ring stream was muted.
    		getBackStreamVolume();
    	}	else
    	if (iType == REQ_VoiceCommand) 
    	{
    		 // If the activity is not running, it is launched with action "reqVoiceRecognize".
    		 // NEW_TASK is needed to start an activity from a service context. SCO is started in
    		 // either case.
    		 if (!MainActivity.isRunning)  
    		 {
    			Intent dialogIntent = new Intent(getBaseContext(),MainActivity.class);
    			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	    	dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			dialogIntent.setAction("reqVoiceRecognize");
    			getApplication().startActivity(dialogIntent);   			
    		 } 
    		    		 connectSCO();
    	}	else
    			if (iType == REQ_StopSCO) 
    		    {
    				mBluetoothHelper.stop();
    		    } 
    			else  if (iType ==102)
    			{
    				sendMessageToUI(102,"");
    			
    			}
           	
    	
   		// This test sits outside the else-if chain, but no branch above matches 205, so it runs
   		// only for incoming calls.
   		if (iType == REQ_InCall) //Происходит звонок
     	{
   			ReadPref();
   			Log.d("TTS_VoiceButtonService", "Получено сообщение InCall");
   			// The raw number in data is replaced by the contact name, formatted number or
   			// secret-number text before it is announced.
   			data=nameByPhone(data, getApplicationContext());
    		if (MainActivity.MySettings.getUseSayCall())
    		{
    			incommingCall=true;
   			// The task runs on the shared Timer thread. speakIncommingCall then sleeps another
   			// 1000 ms on that thread, which delays every other task queued on this Timer. The
   			// caller is kept here, as the next request replaces data.
   			final String caller = data;
   			timer.schedule(new TimerTask() {
                @Override
                public void run() {
               	 speakIncommingCall(getString(R.string.TTS_IncomingCall)+caller );
                }
            }, 300);
    		}
       	} 
    		
        	}
        	return START_STICKY_COMPATIBILITY;   
        }
      
        /**
         * The flag must be set before start() so that onScoAudioConnected sees a pending request
         * and triggers recognition rather than stopping the link.
         */
        private void connectSCO()
        {
        	requestConnectBlue = true;
        	mBluetoothHelper.start();
        }
        
        /**
         * All delayed tasks share this single background thread and run one after another.
         * onDestroy cancels it, after which any further schedule call throws
         * IllegalStateException.
         */
        Timer timer= new Timer();
        long msecLast=0;
        /**
         * Selects what onTimerTick does. It is reset to 0 in onCreate and after each completed
         * utterance.
         */
        int actionTimer=0;
        
        
private void registrMediaButton()
{
}
        
private void unRegistrMediaButton()
{
}

	    
	    @Override
	    public void onDestroy() {
	        // Receivers are removed first so that no Bluetooth or headset event runs while the
	        // service tears down ServiceVBTTS, the helper and the Timer.
	        mBluetoothHelper.unRegistrReceiver();

            unregisterReceiver(HeadSetBroadCastReceiver);
            unregisterReceiver(mReceiver);
            // Setting isForceClose before stopService lets ServiceVBTTS see that this stop is a
            // shutdown.
            ServiceVBTTS.isForceClose=true;
            stopService(new Intent(this, ServiceVBTTS.class));
	  	    mBluetoothHelper.stop();
	  	    timer.cancel();
	  	  Log.d("test", "qqq1");
	        super.onDestroy();
	  	  Log.d("test", "qqq2");
	        
	  		if (nm!=null) nm.cancel(R.string.service_started);
	  		
	  		Log.d("test", "qqq3");
	        unRegistrMediaButton();
	  			  		
	  		Log.d("test", "qqq4");
	        isRunning= false;
	    }
	    

	    
	    
	    /**
	     * Enables the manifest CallReceiver component, which unRegistrCallReceiver disables.
	     * Calling it again while it is already enabled changes nothing.
	     */
	    private void registrCallReceiver()
	    {
		    	PackageManager pm = getPackageManager();
		        ComponentName compName = new ComponentName(getApplicationContext(), CallReceiver.class);
		        pm.setComponentEnabledSetting(compName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	    }
	    
	    
	    /**
	     * Runs on the Timer thread. The call is announced only if CallReceiver still reports
	     * ringing when the task starts.
	     */
	    private void speakIncommingCall(String text)    {

		    Log.d("TTS_VoiceButtonService", "Получено сообщение InCall+1");
		    if (CallReceiver.isCalling)
		    {
		    	 Log.d("TTS_VoiceButtonService", "Получено сообщение InCall+2");
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		
        speakOut(text);
        
		    }
	    	
	    }
	    

	    
	    /**
	     * Each call starts ServiceVBTTS with the text under "textSpeach". Empty text is used
	     * elsewhere in this class to launch that service.
	     */
	    private void speakOut(String text)   
	    
	    {
	    	Intent intent=new Intent(this, ServiceVBTTS.class);
			intent.putExtra("textSpeach", text); 
			startService(intent);
	    }
	    
	
	     /**
	      * Hold the saved ring volume and ringer mode. The defaults apply only until
	      * getStreamVolume first saves real values.
	      */
	     static int mRingVolume = 5;
	    private boolean stopAudio = false;
	    
	    private int mMode=5;
	    
	    private void getStreamVolume()
	    {
	    	// stopAudio makes the save happen once per mute, so a second REQ_StartTTS cannot
	    	// overwrite the saved volume with values read while the stream is muted.
	    	if (!stopAudio)
	    	{
	    	AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    	
	    	mRingVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
	    	mMode=mAudioManager.getRingerMode();
	    	mAudioManager.setStreamMute(AudioManager.STREAM_RING, true);
	    	stopAudio=true;
	    	}
	    }
	    
//AudioManager.RINGER_MODE_NORMAL    2
//AudioManager.RINGER_MODE_SILENT    0
//AudioManager.RINGER_MODE_VIBRATE   1
	    
	    private void getBackStreamVolume()
	    {
	    	// Restores only after a mute, then clears stopAudio so the next REQ_StartTTS saves
	    	// fresh values.
	    	if (stopAudio)
	    	{
	    	AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    	mAudioManager.setStreamMute(AudioManager.STREAM_RING, false);
	    	// For example, with a saved volume of 3 and the flag set, the ring volume becomes 7
	    	// and the flag is cleared. With a saved 0, the flag stays set and 0 is restored.
	    	if (incommingCallforAudio && mRingVolume !=0) {incommingCallforAudio=false; mRingVolume=7;}
	    	mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mRingVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
	    	mAudioManager.setRingerMode( mMode);
	    	stopAudio=false;
	    	}
	    }
	    
	    
	    
		@Override
		public void onUtteranceCompleted(String utteranceId) {
			// Resetting to 0 makes the next onTimerTick re-register the media-button receiver.
			actionTimer=0;
		}

	


		@Override
		public void onInit(int status) {
			
		}
		
	

		@Override
		public void onAudioFocusChange(int focusChange) {
			
		}
		
		
		private void setSpeakerPhone()
		{
			// With either headset attached, the speaker is left untouched.
			if(BTHEADSET == BTHEADSET_CONNECT || HEADSET == HEADSET_ON){return;}
			
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        	audio.getMode(); 
			// Switches the speaker on and nothing in this file switches it off again.
			audio.setSpeakerphoneOn(true); 
		}
		
	    
	    /**
	     * Receives link-state callbacks from BluetoothHeadsetUtils and turns them into BTHEADSET
	     * and SCO state, recognition requests and stops.
	     */
	    private class BluetoothHelper extends BluetoothHeadsetUtils {

	    	public BluetoothHelper(Context context) {
	    		super(context);
	    	}


	    	/**
	    	 * A failed headset connection still triggers recognition, so a voice request falls
	    	 * back to the phone's own audio.
	    	 */
	    	@Override
	    	public void headsetConnectFault() {
	    		requestConnectBlue = false;
	    		BTHEADSET =BTHEADSET_DISCONNECT;
	    		sendMainVoiceRecogn();
	    		Log.d(tag, "sendMainVoiceRecogn()1");
	    	}

	    	@Override
	    	public void onScoAudioDisconnected() {
	    		// While a request is pending, a dropped SCO link is restarted. The request stays
	    		// pending unless the restart fails, so the link that comes back still asks for recognition.
	    		if (requestConnectBlue)
	    		{
	    			requestConnectBlue = mBluetoothHelper.start();
	    		} 
	    		// SCO is marked off whether or not a restart was attempted.
	    		SCO = SCO_OFF;
	    	}

	    	@Override
	    	public void onScoAudioConnected() {
	    		// A link that comes up without a pending request is stopped again, so SCO stays
	    		// open only for a recognition request.
	    		if (requestConnectBlue)
	    		{
	    			requestConnectBlue = false;
					sendMainVoiceRecogn();
					Log.d(tag, "sendMainVoiceRecogn()3");
					SCO=SCO_ON;
	    		} 
	    		else 
	    		{
	    			mBluetoothHelper.stopBluetooth11();//остановить если нет запроса
	    		}
	    	}
	    	
	    	/**
	    	 * Clears the pending request and sends code 100, but only while the activity is not
	    	 * already listening. Otherwise the flag stays set.
	    	 */
	    	public void sendMainVoiceRecogn()
	    	{
	    		if (!MainActivity.listenTo) {
					requestConnectBlue=false;
					sendMessageToUI(100,"");
					
					Log.d(tag, "sendMessageToUI requestRecognise=false2");
				}	
	    	}
	    	
	    	@Override
	    	public void onHeadsetDisconnected() {
	    		// Clears any pending request and stops the helper, so a later reconnect does not
	    		// trigger recognition.
	    		BTHEADSET = BTHEADSET_DISCONNECT;

	    		requestConnectBlue=false;
	    		mBluetoothHelper.stop();
	    	}
	    	@Override
	    	public void onHeadsetConnected() {
	    		BTHEADSET = BTHEADSET_CONNECT;
	    		// With this setting, the headset link itself counts as ready and no SCO audio is
	    		// awaited.
	    		if (MainActivity.MySettings.getUseNoSCOBlue())
	    		{
	    			if (requestConnectBlue)
	    			{
	    				requestConnectBlue = false;
	    				sendMainVoiceRecogn();
	    				Log.d(tag, "sendMainVoiceRecogn()3");
	    				SCO=SCO_ON;
	    			} 
	    			else 
	    			{
	    				mBluetoothHelper.stopBluetooth11();//остановить если нет запроса
	    			}
	    		}
                   
	    		// Consumes the start made in onCreate: the helper started only to detect an
	    		// existing headset is stopped once.
	    		if (mBluetoothHelper.serviceOnCreate)
	    		{
	    			mBluetoothHelper.stop();
	    			mBluetoothHelper.serviceOnCreate=false;
	    		}
	    	}
	}
}

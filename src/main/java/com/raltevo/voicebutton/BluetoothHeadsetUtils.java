/*
 * Drives Bluetooth headset voice recognition so the headset opens its SCO audio link, and reports
 * progress through five abstract callbacks that a subclass supplies. start() asks for the headset
 * profile proxy; when it arrives, onServiceConnected picks the first connected headset, starts
 * voice recognition and a five-second retry timer, and registers two receivers. The connection
 * receiver repeats that sequence when a headset connects later and resets it on disconnect, while
 * the audio receiver cancels the timer once SCO audio connects. The timer's end, stop() and a lost
 * proxy all lead to stopBluetooth11, and unRegistrReceiver must be called to drop the receivers.
 */
package com.raltevo.voicebutton;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.util.Log;

import java.util.List;

public abstract class BluetoothHeadsetUtils {
    private static final String TAG = "BluetoothHeadsetUtilstrue";
	/**
	 * Result of the last startVoiceRecognition call; the retry timer calls it again only while
	 * this is false, and losing SCO audio resets it.
	 */
	private boolean isRunListSpeech = false;
    /**
     * Static and set elsewhere; while true, a headset connection broadcast reports
     * onHeadsetConnected but does not start voice recognition.
     */
    public static boolean serviceOnCreate = false;

    private Context mContext;

    private boolean mIsStarted;

    /**
     * True while the retry timer runs; stop() does nothing during that time, and an SCO
     * connection, a headset disconnect or stopBluetooth11 clears it.
     */
    private boolean mIsCountDownOn;
    private boolean mIsOnHeadsetSco;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothDevice mConnectedHeadset;
    private AudioManager mAudioManager;

    public abstract void onHeadsetConnected();
    public abstract void onHeadsetDisconnected();
    public abstract void headsetConnectFault();
    public abstract void onScoAudioConnected();
    public abstract void onScoAudioDisconnected();

    /**
     * getDefaultAdapter returns null on a device without Bluetooth, and startBluetooth11 then
     * returns false.
     */
    public BluetoothHeadsetUtils(Context context) {
        mContext = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * mIsStarted is set before startBluetooth11 and then replaced by its result, so a failed start
     * leaves it false, and so does a stop while the proxy is handed over at once.
     */
    public boolean start() {
        if (!mIsStarted) {
            mIsStarted = true;
            mIsStarted = startBluetooth11() && mIsStarted;
        }
        return mIsStarted;
    }

    /**
     * Ignored while the retry timer runs, so the timer's end or an SCO connection settles the
     * attempt first.
     */
    public void stop() {
        if (mIsStarted && !mIsCountDownOn) {
            mIsStarted = false;
            stopBluetooth11();
        }
    }

    public boolean isOnHeadsetSco() {
        return mIsOnHeadsetSco;
    }

    /**
     * getProfileProxy only requests the proxy; true means the request was accepted, and the proxy
     * arrives later in onServiceConnected.
     */
    private boolean startBluetooth11() {
        return mBluetoothAdapter != null
                && (mAudioManager.isBluetoothScoAvailableOffCall())
                && mBluetoothAdapter.getProfileProxy(mContext, mHeadsetProfileListener,
                        BluetoothProfile.HEADSET);
    }

    /**
     * Reports onScoAudioDisconnected first, even when no audio was up, then cancels the timer; the
     * headset proxy is closed here but the field keeps its value.
     */
    protected void stopBluetooth11() {
        onScoAudioDisconnected();
        if(mIsCountDownOn){
            mIsCountDownOn = false;
            mCountDown11.cancel();
        }

        if (mBluetoothHeadset != null) {
            mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);
        	mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        	
        	isRunListSpeech = false;
        }
    }

    private BluetoothProfile.ServiceListener mHeadsetProfileListener = new BluetoothProfile.ServiceListener() {
        
        public void onServiceDisconnected(int profile) {
        	stopBluetooth11();
        	mBluetoothHeadset = null;
 
    	}

        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            mBluetoothHeadset = (BluetoothHeadset) proxy;

            List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
            // Only the first connected device is used; any further headset is ignored.
            if (devices.size()>0) {
                //there are devices connected or connecting, skip, only headset here 
                mConnectedHeadset = devices.get(0);

                onHeadsetConnected();
                // A stop in onHeadsetConnected closes the proxy, and Android 15 then clears it at once.
                if (mBluetoothHeadset != null) {
            	mIsCountDownOn = true;
            	mCountDown11.start();
            	// Ends any session already running before starting a new one; the result decides
            	// whether the timer keeps retrying.
            	mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);
            	isRunListSpeech = mBluetoothHeadset.startVoiceRecognition(mConnectedHeadset);
            	Log.d(TAG, "2isRunListSpeech="+isRunListSpeech);
                }

            } else { // No devices connected
                // With no headset connected the proxy is closed and mIsStarted cleared, so a later
                // start() asks for a new proxy.
                headsetConnectFault();
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
                if (mIsStarted) {
                    mIsStarted = false;
                }

            }

            // Receivers are registered in both branches, each time the proxy connects, and stay
            // until unRegistrReceiver.
            mContext.registerReceiver(mHeadsetBroadcastReceiver,
                    new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
            mContext.registerReceiver(mAudioBroadcastReceiver,
                    new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
        }
    };

    /**
     * Runs five seconds with one-second ticks: each tick retries voice recognition while it has
     * not started, an SCO audio connection cancels the timer, and reaching the end gives up.
     */
    private CountDownTimer mCountDown11 = new CountDownTimer(5*1000, 1*1000) {//КОЛИЧЕСТВО ПРОВЕРОК ИЩЕМ ЗДЕСЬ
        public void onTick(long millisUntilFinished) {
        	if(!isRunListSpeech){
        		mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);
        		isRunListSpeech = mBluetoothHeadset.startVoiceRecognition(mConnectedHeadset);
            	Log.d(TAG, "1isRunListSpeech="+isRunListSpeech);
            }
        	Log.d(TAG, "onTick startVoiceRecognition isRunListSpeech="+isRunListSpeech);
        }

        public void onFinish() {
        	mIsCountDownOn = false;
        	//closeProfileProxy
            stopBluetooth11();
        	// The proxy is closed, so the next start() opens a new one.
        	mIsStarted = false;
        	Log.d(TAG, "\n"+"onFinish fail to connect to headset audio");
         }
    };


    private BroadcastReceiver mHeadsetBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {       	
        	if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)){
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                if (state == BluetoothHeadset.STATE_CONNECTED) {
                    // The device comes from the broadcast and replaces the one chosen in
                    // onServiceConnected; recognition starts only after start() and only when the
                    // no-SCO setting is off.
                    if (!serviceOnCreate && mIsStarted){
                    	mConnectedHeadset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    	if (!MainActivity.MySettings.getUseNoSCOBlue()){
                        	mIsCountDownOn = true;
                        	mCountDown11.start();
                        	mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);
                        	isRunListSpeech = mBluetoothHeadset.startVoiceRecognition(mConnectedHeadset);
                        	Log.d(TAG, "isRunListSpeech="+isRunListSpeech);
                    	}
                    }
                    // Called for every connection broadcast, whether or not recognition was
                    // started above.
                    onHeadsetConnected();
                } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                	if(mIsCountDownOn){
                        mIsCountDownOn = false;
                        mCountDown11.cancel();
                    }
                	mConnectedHeadset = null;

                    onHeadsetDisconnected();           
                }
            }
        }
    };

    private BroadcastReceiver mAudioBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A missing state extra counts as audio disconnected.
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
            if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED){
                mIsOnHeadsetSco = true;
                if(mIsCountDownOn){
                    mIsCountDownOn = false;
                    mCountDown11.cancel();
                }
                onScoAudioConnected();
                Log.d(TAG, "onScoAudioConnected()"+"  mBluetoothHeadset.isAudioConnected(mConnectedHeadset)="+(mBluetoothHeadset != null && mBluetoothHeadset.isAudioConnected(mConnectedHeadset)));
           }else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                mIsOnHeadsetSco = false;
                // onServiceDisconnected sets the proxy to null, hence the check.
                if (mBluetoothHeadset != null) mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);
                isRunListSpeech = false;
                onScoAudioDisconnected();
                Log.d(TAG, "onScoAudioDisconnected()");
            }
        }
    };

    public void unRegistrReceiver() {
    	
    	try{ 
    		mContext.unregisterReceiver(mHeadsetBroadcastReceiver);
    	} catch(Exception e){
                //если эксепшен, ничего страшного, значит не было регистрации
       	}
    	
    	try{
    		mContext.unregisterReceiver(mAudioBroadcastReceiver);    		
    	}catch(Exception e){
    	}   
    	
          // With the field cleared, a later stopBluetooth11 skips stopping recognition and closing
          // the proxy.
          if(mBluetoothHeadset!=null)
    	     mBluetoothHeadset = null;
    	
    }
}

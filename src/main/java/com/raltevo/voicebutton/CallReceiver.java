/*
 * Turns phone-state broadcasts into start requests for VoiceButtonService and keeps the static
 * isCalling flag: ringing sends REQ_InCall with the caller's number and sets the flag, while
 * off-hook and idle send REQ_SPEECH_OFF and clear it.
 */
package com.raltevo.voicebutton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallReceiver extends BroadcastReceiver {
	
	/**
	 * Static, so any class can read it; true only between a ringing broadcast and the next
	 * off-hook or idle one.
	 */
	public static boolean isCalling = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
		}
		else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			
			String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			// equals is called on the extra, so a broadcast without a state extra throws
			// NullPointerException.
			if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				Log.d("headset", "Номер"+phoneNumber);
				// A missing number is sent as "number_unknown", so the service always gets a
				// non-null data extra.
				if(phoneNumber==null){
					phoneNumber = "number_unknown";
				}
    		    Intent dialogIntent = new Intent(context, VoiceButtonService.class);
    		    // REQ_InCall carries the caller's number. REQ_SPEECH_OFF below carries "startCall"
    		    // or "endCall".
    		    dialogIntent.putExtra("Type", VoiceButtonService.REQ_InCall);
    		    dialogIntent.putExtra("data", phoneNumber);
    		    context.startService(dialogIntent);	
				
				
				CallReceiver.isCalling = true;
			} else if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
				Intent dialogIntent = new Intent(context, VoiceButtonService.class);
	    		dialogIntent.putExtra("Type", VoiceButtonService.REQ_SPEECH_OFF);
	    		dialogIntent.putExtra("data", "startCall");
					CallReceiver.isCalling = false;
				
				context.startService(dialogIntent);
				
			} else if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
				Intent dialogIntent = new Intent(context, VoiceButtonService.class);
	    		dialogIntent.putExtra("Type", VoiceButtonService.REQ_SPEECH_OFF);
	    		dialogIntent.putExtra("data", "endCall");
				CallReceiver.isCalling = false;
				
				context.startService(dialogIntent);
			}
		}
	}
}

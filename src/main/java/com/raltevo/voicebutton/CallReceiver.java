package com.raltevo.voicebutton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallReceiver extends BroadcastReceiver {
	
	/**
	 * True only from ringing until the next off-hook or idle state.
	 */
	public static boolean isCalling = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
		}
		else if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
			
			String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				// A null number is sent as "number_unknown", so the service always gets a non-null
				// "data".
				String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				Log.d("headset", "Номер"+phoneNumber);
				if(phoneNumber==null){
					phoneNumber = "number_unknown";
				}
    		    Intent dialogIntent = new Intent(context, VoiceButtonService.class);
    		    // Type 205 carries the caller's number. Type 200 below carries "startCall" or
    		    // "endCall".
    		    dialogIntent.putExtra("Type", 205);
    		    dialogIntent.putExtra("data", phoneNumber);
    		    context.startService(dialogIntent);	
				
				
				CallReceiver.isCalling = true;
			} else if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
				Intent dialogIntent = new Intent(context, VoiceButtonService.class);
	    		dialogIntent.putExtra("Type", 200);
	    		dialogIntent.putExtra("data", "startCall");
					CallReceiver.isCalling = false;
				
				context.startService(dialogIntent);
				
			} else if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
				Intent dialogIntent = new Intent(context, VoiceButtonService.class);
	    		dialogIntent.putExtra("Type", 200);
	    		dialogIntent.putExtra("data", "endCall");
				CallReceiver.isCalling = false;
				
				context.startService(dialogIntent);
			}
		}
	}
}

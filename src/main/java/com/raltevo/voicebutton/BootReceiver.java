/*
 * Starts VoiceButtonService on every broadcast it receives without checking the action, so
 * whichever broadcasts reach it all start the service.
 */
package com.raltevo.voicebutton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	Context context;
 
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
	    Intent myIntent = new Intent(context, VoiceButtonService.class);
	    context.startService(myIntent);
	}
}

/*
 * Broadcast receiver that shows a short toast for every broadcast it receives, and a second toast
 * when the broadcast is a media button press in its key-down phase. Key-up events and intents
 * without a key event show only the first toast.
 */
package com.raltevo.voicebutton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction(); 
		Toast.makeText(context, "Кнопку нажал!!", Toast.LENGTH_SHORT).show();
		if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null) { return; }
			if (event.getAction() == KeyEvent.ACTION_DOWN) 
			{ 
			Toast.makeText(context, "Кнопку нажал!!", Toast.LENGTH_SHORT).show();
			}
		}
	}

}

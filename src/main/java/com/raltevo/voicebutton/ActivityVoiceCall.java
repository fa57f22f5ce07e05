/*
 * Shows no screen of its own: unless the "test" extra is "test" or blockScrreen, it finishes
 * MainActivity when isRunning is set and starts MainActivity in a new task with action
 * reqVoiceRecognize, and in every case it finishes itself at once.
 */
package com.raltevo.voicebutton;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityVoiceCall extends Activity{

	static final String blockScrreen= "blockScrreen";
	
	String testStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		Intent intent = getIntent();
		if(intent!=null){
			testStr = intent.getStringExtra("test");
			// A missing extra becomes empty, so the equals checks below never see null.
			if(testStr==null){
				testStr = "";
			}
		}
		
		//заглушка попадания в активити, если это не тест
		if(!testStr.equals("test")){
			if(!testStr.equals(blockScrreen)){
		
				if(MainActivity.isRunning){//если уже запущен
					MainActivity.staticMainActivity.finish();//закрываем 
				}
				

				Intent dialogIntent = new Intent(getBaseContext(), MainActivity.class);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialogIntent.setAction("reqVoiceRecognize");
				
				getApplication().startActivity(dialogIntent);
 
			}
		}
		finish();
	}
	@Override
	protected void onDestroy() { 
		super.onDestroy();
	}
	

	
}

/*
 * Binds a list of CommandDetails to rows showing the command's string resource in braces, its name
 * followed by matching aliases, and a checkbox for its enabled flag. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.raltevo.voicebutton;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltevo.voicebutton2.R;

import java.util.ArrayList;

public class CommandItemListBaseAdapter extends BaseAdapter {
	/**
	 * Static, so each new adapter replaces the list seen by every other instance.
	 */
	private static ArrayList<CommandDetails> itemDetailsrrayList;
	 
	private LayoutInflater l_Inflater; 
	private String commandLabel; 
	
	public CommandItemListBaseAdapter(Context context, ArrayList<CommandDetails> results) {
		itemDetailsrrayList = results;
		l_Inflater = LayoutInflater.from(context);
	}   
 
	public int getCount() {
		return itemDetailsrrayList.size();
	}
 
	public Object getItem(int position) {
		return itemDetailsrrayList.get(position);
	}
 
	/**
	 * The position doubles as the ID, so an item's ID shifts when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}
 
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {				
				convertView = l_Inflater.inflate(R.layout.item_command_view, null); 			 
				holder = new ViewHolder();
				holder.nameCommand = (TextView) convertView.findViewById(R.id.nameCommand);
				holder.wordsForCommand = (TextView) convertView.findViewById(R.id.wordsForCommand);
		       	holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.PScheckBox);
							
				convertView.setTag(holder);   				
			} else {			
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			// Labels are resolved through MainActivity's static context; getString throws
			// Resources.NotFoundException if intID is not a string resource.
			Context context = MainActivity.contextMainActivity;
		
			Log.d("test", "жопа"+position);
			commandLabel = "{"+context.getResources().getString(itemDetailsrrayList.get(position).getIntID())+"}";
			Log.d("test", "жопа1");
			if(commandLabel!=null){
				holder.nameCommand.setText(commandLabel);
				String tempName = itemDetailsrrayList.get(position).getName();
				String temp = tempName.toString();
				// Each alias whose original name equals this command's name is appended; for name
				// "time" with aliases "clock" and "hour" the text is "time, clock, hour".
				for (PsevdonimDetails pD : MainActivity.arrayPsevdonimDetails)
			    {
			        if (tempName.equals(pD.getNameOrig()))
			        	temp = temp +", "+pD.getSinonim();
			    }
				holder.wordsForCommand.setText(temp);			
				holder.mCheckBox.setChecked(itemDetailsrrayList.get(position).isEnable);
			}else{
				holder.nameCommand.setText("???");
				holder.wordsForCommand.setText("???");
			}
			
		return convertView;
	}
    
	 static class ViewHolder {
		 TextView nameCommand;
		 TextView wordsForCommand;
		 CheckBox mCheckBox; 
	 }
}

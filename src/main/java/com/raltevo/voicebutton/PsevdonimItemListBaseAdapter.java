/*
 * Feeds a ListView with PsevdonimDetails rows, each showing the original name in braces, its
 * sinonim and a checkbox set from isEnabled. Inflated rows are reused through a ViewHolder kept in
 * the view's tag. The list is held by reference, so callers change it and call
 * notifyDataSetChanged to refresh.
 */
package com.raltevo.voicebutton;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltevo.voicebutton2.R;

import java.util.ArrayList;

public class PsevdonimItemListBaseAdapter extends BaseAdapter {
	private String nameLabel;
	private boolean finded;
	private String sinonim;

	static class ViewHolder {
		TextView name;
		TextView sinonim;
		CheckBox isEnabledChB;
	}

	private LayoutInflater l_Inflater;
	/**
	 * Static: every adapter instance reads the list given to the most recently constructed
	 * adapter.
	 */
	private static ArrayList<PsevdonimDetails> itemPsevdonimList;

	public PsevdonimItemListBaseAdapter(Context context, ArrayList<PsevdonimDetails> results){
		itemPsevdonimList = results;
		l_Inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return itemPsevdonimList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemPsevdonimList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids change whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views are inflated and looked up only for a new row; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.item_command_view, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.nameCommand);
			holder.sinonim = (TextView) convertView.findViewById(R.id.wordsForCommand);
			holder.isEnabledChB = (CheckBox) convertView.findViewById(R.id.PScheckBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Context contextMainActivity = MainActivity.contextMainActivity;
		// E.g. name Home gives {Home}; a null name gives {null}.
		nameLabel = "{"+itemPsevdonimList.get(position).getNameOrig()+"}";
		sinonim = itemPsevdonimList.get(position).getSinonim();
		if (nameLabel != null){
			holder.name.setText(nameLabel);
			holder.sinonim.setText(sinonim);
			holder.isEnabledChB.setChecked(itemPsevdonimList.get(position).isEnabled);
		} else {
			holder.name.setText("???");
			holder.sinonim.setText("???");
		}
		return convertView;
	}
}

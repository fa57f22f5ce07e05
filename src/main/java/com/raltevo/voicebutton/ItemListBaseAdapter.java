/*
 * List adapter that shows ContactDetails rows: name, number, last date, number type, a picture
 * loaded from a URI, and a marker for the default number. getView inflates each row once, caches
 * its views in a ViewHolder tag and refills them for every position. Because rows are recycled,
 * every field must be set or cleared on each bind.
 */
package com.raltevo.voicebutton;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevo.voicebutton2.R;

import java.util.ArrayList;

public class ItemListBaseAdapter extends BaseAdapter {
	
    /**
     * Static, so each new adapter replaces the list that every existing instance reads.
     */
    private static ArrayList<ContactDetails> itemDetailsrrayList;

    private LayoutInflater l_Inflater;
    private String name;

    public ItemListBaseAdapter(Context context, ArrayList<ContactDetails> results) {
        itemDetailsrrayList = results;
        l_Inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return itemDetailsrrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemDetailsrrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.item_details_view, null);
            holder = new ViewHolder();
            holder.txt_itemName = (TextView) convertView.findViewById(R.id.name);
            holder.txt_telNumber = (TextView) convertView.findViewById(R.id.telNumber);
            holder.txt_lastDate = (TextView) convertView.findViewById(R.id.lastDate);
            holder.typeNumber = (TextView) convertView.findViewById(R.id.typeNumber);
            holder.pict = (ImageView) convertView.findViewById(R.id.pict);
            holder.defaulNumber = (ImageView) convertView.findViewById(R.id.defaulNumber);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        name = itemDetailsrrayList.get(position).getName();

        // Without a name the number takes the name's place
        if(name!=null){
        	 holder.txt_itemName.setText(name);
        	 holder.txt_telNumber.setText(itemDetailsrrayList.get(position).getTelNumber());
        } else {
        	 holder.txt_itemName.setText(itemDetailsrrayList.get(position).getTelNumber());
     	     // Clears the second line so that a recycled row does not keep an old number.
     	     holder.txt_telNumber.setText("");
        }

        holder.txt_lastDate.setText(itemDetailsrrayList.get(position).getLastDate());
        holder.typeNumber.setText(itemDetailsrrayList.get(position).getTypeNumber());
        // The picture field is parsed as a URI each time the row is bound.
        holder.pict.setImageURI(Uri.parse(itemDetailsrrayList.get(position).getPict()));

        // This image is set only for default numbers; other rows clear what a recycled row showed.
        if (itemDetailsrrayList.get(position).isDefaulNumber()) {
            // The marker loads through an android.resource URI built from MainActivity.packageName
            // and the drawable id.
            holder.defaulNumber.setImageURI(Uri.parse("android.resource://" + MainActivity.packageName + "/" + R.drawable.default_number));
        } else holder.defaulNumber.setImageURI(null);

        return convertView;
    }

    static class ViewHolder {
        TextView txt_itemName;
        TextView txt_telNumber;
        TextView txt_lastDate;
        TextView typeNumber;
        ImageView pict;
        public ImageView defaulNumber;

    }
}

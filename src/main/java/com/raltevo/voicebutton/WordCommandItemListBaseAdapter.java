/*
 * Shows a list of strings as editable rows, each with an EditText and a button, reusing row views
 * through ViewHolder. The adapter keeps its own copy of the list it is given. getArrayWord hands
 * out that internal list, so WordsCommandActivity edits it directly. Text typed in a row is
 * written back into the list whenever the row's focus changes. The static flags in
 * WordsCommandActivity decide whether rows can be edited and whether a redraw reloads their text.
 */
package com.raltevo.voicebutton;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import com.raltevo.voicebutton2.R;

import java.util.ArrayList;

public class WordCommandItemListBaseAdapter extends BaseAdapter{
	/**
	 * -1 means no row is waiting to take focus.
	 */
	private static final int DEFAULT_ID_VALUE = -1;
	private LayoutInflater mInflater;
	private ArrayList<String> wordList = new ArrayList<String>();

	/**
	 * Index of the row last touched. The next getView for that index gives it focus with the
	 * cursor at the end, then resets this to -1.
	 */
	private int mNoteId = DEFAULT_ID_VALUE;
/**
 * Index of the row drawn most recently by getView, not a row the user chose.
 */
private int mSelectedItem;
	public int getSelectedItem() {
	return mSelectedItem;
}
	static  class  ViewHolder {
		EditText note;
		ImageButton btn;

	}
	
	public WordCommandItemListBaseAdapter(Context context, ArrayList<String> results) {
	        mInflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		 // Copies the elements, so later changes to results do not reach this adapter.
		 wordList.addAll(results);        
		    }
	 
	 @Override
	 public int getCount() { 
	  return wordList.size();
	 }
	 
	 @Override
	 public Object getItem(int position) {
	  return wordList.get(position);
	 }


	public ArrayList<String> getArrayWord() {
		
		return wordList;
	}


	public void setArrayWord(ArrayList<String> arrWord) {
		
		wordList.clear();
		wordList.addAll(arrWord);
		 
				
	}
	 
	public void addWord(String word){
		
		wordList.add(word);
	
	}


	@Override
	 public long getItemId(int position) {
	  // The ID is simply the position.
	  return position;
	 }
	 

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
			mSelectedItem = index;
			
			ViewHolder holder;

	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.item_word_command_view, parent, false);
	            holder = new ViewHolder();
	            holder.note = (EditText) convertView.findViewById(R.id.ItemWord);
			holder.btn = (ImageButton) convertView.findViewById(R.id.button1);
			// The tag and the click listener are set only when the view is first inflated; the
			// click only logs.
			holder.btn.setTag(index);
			holder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Log.d("test","индекс="+index+"индекс="+v.getTag().toString());
				}
			});
			     	
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	       
	                  
        // Text is loaded from the list only until the last row has been drawn, or when the row
        // view comes back for another index. After that running is true, so redraws keep what the
        // user typed.
        if (!WordsCommandActivity.running || !Integer.valueOf(index).equals(holder.note.getTag())) holder.note.setText(wordList.get((index)));
        // Records which index this row's text was loaded for, which the check above compares
        // against.
        holder.note.setTag(index);
         
       
		holder.note.setEnabled(WordsCommandActivity.editable);
		
		
	
		// Once the last row has been drawn, later redraws stop reloading text.
		if (index>=wordList.size()-1)	WordsCommandActivity.running = true;
     	
     	 
	        
        if (mNoteId == index) {      	
        	holder.note.requestFocusFromTouch();
        	holder.note.setSelection(holder.note.getText().length());
        	mNoteId = DEFAULT_ID_VALUE;
        }
		

		// Listeners are replaced on every getView so they capture the current index. Returning
		// false lets the EditText still handle the touch.
		holder.note.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	            	mNoteId = index;
	            }
	            return false;
	        }
	    });

		/*** Слушатель - когда фокус меняется */
		holder.note.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				EditText eT = (EditText) v;
				
				// Runs on both gaining and losing focus. This is how clearFocus in
				// WordsCommandActivity.clickSaveButton stores the typed text.
				wordList.set(index, (eT.getText().toString()));
			}
		});

	
		return convertView;
	}

	 
	}

/*
 * Activity that lists a folder's entries on external storage and returns a chosen folder path to
 * its caller. Intent extras set the start folder, the hidden-file and folders-only filters, and a
 * backup-loading mode. Tapping a folder starts a new instance of the same activity for result.
 * When any level picks a path, each parent passes it on through onActivityResult and returnDir and
 * finishes, so the stack closes together. On opening, a child whose name contains
 * "back_up_voicebutton" is opened automatically.
 */
package com.raltevo.voicebutton;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltevo.voicebutton2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DirectoryPicker extends ListActivity
{
	
	
	private File dir;
	String name = "";
	private boolean showHidden = false;
	private boolean onlyDirs = true;
	/**
	 * When true, the button stays disabled until filter finds a backup file in the listed folder.
	 */
	private boolean loadFile = false;
	/**
	 * Position of the folder to open automatically, or -1 when there is none.
	 */
	private int nDef = -1;
	
	public static final String START_DIR = "startDir";
	public static final String SHOW_HIDDEN = "showHidden";
	public static final String ONLY_DIRS = "onlyDirs";
	public static final String LOAD_FILE = "loadFile";
	public static final String CHOSEN_DIRECTORY = "chosenDir";
	/**
	 * Request code that routes each child picker's result back to onActivityResult.
	 */
	public static final int PICK_DIRECTORY = 43522432;

	Button btnChoose;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		nDef = -1;
		Bundle extras = getIntent().getExtras();
		// Used unless a START_DIR extra names an existing directory.
		dir = Environment.getExternalStorageDirectory();
		if(extras != null)
		{
			String preferredStartDir = extras.getString(START_DIR);
			showHidden = extras.getBoolean(SHOW_HIDDEN, false);
			onlyDirs = extras.getBoolean(ONLY_DIRS, true);
			loadFile = extras.getBoolean(LOAD_FILE, false);
			if(preferredStartDir != null)
			{
				File startDir = new File(preferredStartDir);
				if(startDir.isDirectory())
				{
					dir = startDir;
				}
			}
		}
		setContentView(R.layout.chooser_list);
		setTitle(dir.getAbsolutePath());
			
		btnChoose = (Button) findViewById(R.id.btnChoose);
		
		name = dir.getName();
		
		// In load mode the button shows the folder name and waits for filter to enable it.
		if (loadFile){
			btnChoose.setEnabled(false);
			btnChoose.setText(name);
		}else{
			btnChoose.setText(getString(R.string.writeBackUp));
		}
		
		if(name.length()==0){name = "/";}
		
		
		
		btnChoose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button returns the folder being shown, in load mode as well.
				returnDir(dir.getAbsolutePath());
			}
		});
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);

		if (dir.canRead())
		 {
			// filter may change btnChoose, so it has to run after the findViewById call above.
			final ArrayList<File> files = filter(dir.listFiles(), onlyDirs, showHidden);
			
			// Find the default backup folder to open automatically
			int n = 0;
			// nDef indexes the sorted, filtered list, which is the same list the adapter shows and
			// openDir reads.
			for (String fileName: names(files))		
			{
				if (fileName.contains("back_up_voicebutton")){
					nDef = n;
					break;
				}
				n++;
			}

			
			ItemListBaseAdapter itemListBaseAdapter;
			
			itemListBaseAdapter = new ItemListBaseAdapter(DirectoryPicker.this, 
					names(files));
			lv.setAdapter(itemListBaseAdapter);
			
		    
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					openDir(position,files);
				}
			});
		    
			if(nDef != -1){
				Log.d("test", "ecnm"+nDef+names(files)[nDef]);
				lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				lv.setSelection(nDef);
				lv.setItemChecked(nDef, true);
				// Opens the backup folder at once as a child picker; nDef is reset so this happens
				// only once per onCreate.
				openDir(nDef,files);
				nDef = -1;
				}

		}
		else
		{
			Context context = getApplicationContext();
			String msg = "Could not read folder contents.";
			int duration = Toast.LENGTH_LONG;

			Toast.makeText(context, msg, duration).show();
		}
	}
    /**
     * Only directories start a child picker, and taps on files do nothing. The child receives the
     * same filter and mode extras.
     */
    private void openDir(int position,ArrayList<File> files) {
        if(files.get(position).isDirectory())
        {
        	String path = files.get(position).getAbsolutePath();
        	Intent intent = new Intent(DirectoryPicker.this,DirectoryPicker.class);
        	intent.putExtra(START_DIR, path);
        	intent.putExtra(SHOW_HIDDEN, showHidden);
        	intent.putExtra(ONLY_DIRS, onlyDirs);
        	intent.putExtra(LOAD_FILE, loadFile);
        	startActivityForResult(intent, PICK_DIRECTORY);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other results, such as a child closed with back, leave this picker open.
		if(requestCode == PICK_DIRECTORY && resultCode == RESULT_OK)
		{
			String path = (String) data.getExtras().get(CHOSEN_DIRECTORY);
			returnDir(path);
		}
	}
	
	private void returnDir(String path)
	{
		Intent result = new Intent();
		result.putExtra(CHOSEN_DIRECTORY, path);
		setResult(RESULT_OK, result);
		finish();
	}
	
	/**
	 * Keeps an entry if it is a backup file in load mode, or if it passes both the folders-only
	 * and hidden checks. The result is sorted in File order, which is path order. Finding a backup
	 * file also relabels and enables the button.
	 */
	public ArrayList<File> filter(File[] file_list, boolean onlyDirs, boolean showHidden) {
		
		 final ArrayList<File> files = new ArrayList<File>();
		
		boolean defExt = false;

		
		for(File file : file_list)
		{
			defExt = false;
			if (loadFile){
				// A backup file enables the read button and is always listed
				if (file.getName().contains("VB_SETT_BCKUP")){
					btnChoose.setEnabled(true);
					btnChoose.setText(getString(R.string.readBackUp));
					defExt = true;
				}
			}
			
			if((defExt || !onlyDirs || file.isDirectory())
					&& (defExt || showHidden || !file.isHidden()))
				files.add(file);
		}
		
		Collections.sort(files);
		
		return files;
	}
	
	/**
	 * Returns the names in the same order as files, so a list position maps back to its File.
	 */
	public String[] names (ArrayList<File> files){
		String[] names = new String[files.size()];
	    int i = 0;
	    for(File file : files)
		{
			names[i] = file.getName();
			i++;
		}
		 return names;
	}
	    
   /**
    * Shows one name per row and reuses row views through ViewHolder tags.
    */
   private class ItemListBaseAdapter extends BaseAdapter {
    	
        private  LayoutInflater l_Inflater;
        private String S;
        String[] names;

        
       
        private ItemListBaseAdapter(Context context, String[] names) {
        
            l_Inflater = LayoutInflater.from(context);
            this.names = names;
        }
        @Override
        public int getCount() {
            return names.length;
        }
 
        @Override
        public Object getItem(int position) {
            return names[position];
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
             
            ViewHolder holder;
            // A new row is inflated once and its TextView cached; a recycled row reuses the cached
            // holder.
            if (convertView == null) {
                convertView = l_Inflater.inflate(R.layout.item_directory_view, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.nameCommand);
                convertView.setTag(holder);
            } else {            	
                holder = (ViewHolder) convertView.getTag();
            }
            Context contextMainActivity = MainActivity.contextMainActivity;
        	
                holder.name.setText(names[position]);
           
            return convertView;
        }

        
    }
    
     static class ViewHolder {
        TextView name;
        
    }
}

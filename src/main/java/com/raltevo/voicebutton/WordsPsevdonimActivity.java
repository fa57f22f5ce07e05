/*
 * Edits one pseudonym entry, an original word and its replacement, held in the shared
 * MainActivity.arrayPsevdonimDetails list. onCreate picks the entry by
 * PsevdonimListActivity.selectedItem and fills the two fields and the use checkbox from it. When
 * selectedItem is -1, onCreate first makes a blank, disabled entry and adds it to the list. A text
 * watcher ties the checkbox to the replacement's length. onPause copies the fields back into that
 * same entry object and writes the whole list to the file.
 */
package com.raltevo.voicebutton;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.raltevo.voicebutton2.R;

import java.util.ArrayList;

public class WordsPsevdonimActivity extends Activity implements View.OnClickListener {

    public static boolean editable;
    /**
     * Key of an optional intent extra; a non-empty value fills the original field in place of the
     * entry's stored name.
     */
    public static String PSEVDONIM_NAME = "PSEVDONIM_NAME";
    private static boolean save;
    public static boolean running;
    protected EditText etIn, etOut;
    protected CheckBox mChBox;
    private boolean isChange=true;
    /**
     * The same object that sits in the shared list, so setting its fields in onPause changes the
     * list entry directly.
     */
    private PsevdonimDetails mPsevDet;
    private WordCommandItemListBaseAdapter mWordCommandItemListBaseAdapter;


    /**
     * Must run before onClick handles the add or default buttons, since those read the adapter
     * made here.
     */
    protected void SetAdapterList(String word){
        ArrayList<String> mArr = new ArrayList<>();
        mArr.add(word);
        mWordCommandItemListBaseAdapter = new WordCommandItemListBaseAdapter(this,mArr) ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String psevName="";
        Intent intent = getIntent();
        if(intent !=null ) {
            // getStringExtra gives null when the extra is absent; it becomes "" so the equals
            // check below works.
            psevName = intent.getStringExtra(PSEVDONIM_NAME);
            if (psevName==null) psevName="";
        }
        running = false;
        editable = false;
        setContentView(R.layout.activity_words_psevdonim_main);
        etIn = (EditText) findViewById(R.id.PseditIn);
        etOut = (EditText) findViewById(R.id.PseditOut);
        mChBox = (CheckBox) findViewById(R.id.PScheckBox);


        // the free version allows only a limited number of items; offer the paid version
        if (ConstantFlavor.type == ConstantFlavor.Type.Free && MainActivity.arrayPsevdonimDetails.size() >= 5) {
            // startActivity throws ActivityNotFoundException when no app handles market: links;
            // the catch keeps this screen open with its inputs disabled.
            try {
                etIn.setEnabled(false);
                etOut.setEnabled(false);
                mChBox.setEnabled(false);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.packageName + "plus")));
            } catch (Exception e) {
            }
        }


        // A new entry is added to the list at once, so onPause can find it, fill it, or remove it
        // again if left empty.
        if(PsevdonimListActivity.selectedItem==-1) {
            //запись создана программно
            mPsevDet = new PsevdonimDetails("","");
            mPsevDet.isEnabled= false;
            MainActivity.arrayPsevdonimDetails.add(mPsevDet);
        }
        else{
            mPsevDet = MainActivity.arrayPsevdonimDetails.get(PsevdonimListActivity.selectedItem);
        }



        if (!psevName.equals("")) etIn.setText(psevName);
        else
            etIn.setText(mPsevDet.getNameOrig());
        etOut.setText(mPsevDet.getSinonim());

        etOut.requestFocus();
        // The watcher is attached after the setText calls above, so loading the stored replacement
        // does not change the checkbox.
        etOut.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // For example, "ok" (2 characters) unchecks and disables the box, while "yes"
                    // (3) enables and checks it, even if the user had unchecked it.
                    if (etOut.getText().length()>2) {
                        mChBox.setEnabled(true);
                        mChBox.setChecked(true);
                    }
                    else {
                        mChBox.setChecked(false);
                        mChBox.setEnabled(false);
                    }
                }
        });

         // Restores the stored flag; the box stays enabled here even for a short replacement until
         // the text is next edited.
         mChBox.setChecked(mPsevDet.isEnabled);
         mChBox.setText(getText(R.string.use));


    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.save_button) {
            if (v.getId() == R.id.button_add) {
                mWordCommandItemListBaseAdapter.getArrayWord().add("???");
            } else if (v.getId() == R.id.button_default) {
                mWordCommandItemListBaseAdapter.getArrayWord().clear();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This also runs when the store page is opened on top. An empty original or replacement
        // removes the entry from the shared list. Otherwise the entry object is updated in place,
        // and listed again if an earlier pause removed it; a new screen made for it (as on
        // rotation) then opens it as listed.
        if (isChange){
            if (etIn.getText().toString().equals("") || etOut.getText().toString().equals(""))
                MainActivity.arrayPsevdonimDetails.remove(mPsevDet);
            else {
                if (!MainActivity.arrayPsevdonimDetails.contains(mPsevDet)) MainActivity.arrayPsevdonimDetails.add(mPsevDet);
                PsevdonimListActivity.selectedItem = MainActivity.arrayPsevdonimDetails.indexOf(mPsevDet);
                mPsevDet.setNameOrig(etIn.getText().toString());
                mPsevDet.setSinonim(etOut.getText().toString());
                mPsevDet.isEnabled = mChBox.isChecked();
            }
        }
        // Runs on every pause, also after a removal, so the file always matches the list.
        MainActivity.writeToFilePsevdonimArray(MainActivity.arrayPsevdonimDetails, getFileStreamPath(MainActivity.PSEVDONIM_FILE).getPath(), this);
    }
}

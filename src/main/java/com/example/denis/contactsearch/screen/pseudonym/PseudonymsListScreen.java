/*
 * Edits the pseudonyms table through the injected StorIOSQLite. Each add and delete runs a
 * blocking write on the main thread and then calls load(), which rereads the whole table into the
 * adapter. After each write the list shows the stored rows rather than being patched in place. The
 * adapter's row count also serves as the free-edition limit check.
 */
package com.example.denis.contactsearch.screen.pseudonym;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.raltevo.voicebutton.ConstantFlavor;
import com.raltevo.voicebutton.PsevdonimDetails;
import com.raltevo.voicebutton2.R;
import com.example.denis.contactsearch.app.MyApp;
import com.example.denis.contactsearch.db.PseudonymsTable;
import com.example.denis.contactsearch.util.DebugLog;

import javax.inject.Inject;

/**
 * Lists the rows of the pseudonyms table, adds a row from the two fields (five at most in the free
 * edition) and deletes a row with its button. Each change goes through StorIO, so MainService sees
 * it as a table change.
 */
public class PseudonymsListScreen extends Fragment {

    /**
     * Injected in onCreate, before onCreateView uses it.
     */
    @Inject
    StorIOSQLite storage;

    private ArrayAdapter<PsevdonimDetails> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_pseudonyms_list, container, false);
        // final so that the add button's listener can read and clear both fields.
        final EditText name = (EditText) view.findViewById(R.id.name);
        final EditText pseudonym = (EditText) view.findViewById(R.id.pseudonym);

        adapter = new ArrayAdapter<PsevdonimDetails>(inflater.getContext(), R.layout.item_pseudonym) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_pseudonym, parent, false);
                // final so the delete listener can capture it. The listener is set again on each
                // getView, so a recycled row deletes the item it now shows.
                final PsevdonimDetails item = getItem(position);
                ((TextView) row.findViewById(R.id.pseudonym)).setText(item.getSinonim());
                ((TextView) row.findViewById(R.id.name)).setText(item.getNameOrig());
                row.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes through the object's table mapping, then rebuilds the whole list
                        // rather than removing just this row.
                        storage.delete().object(item).prepare().executeAsBlocking();
                        load();
                    }
                });
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.pseudonyms)).setAdapter(adapter);

        view.findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the free edition stops at 5 rows and offers the full version, as the older list does
                if (ConstantFlavor.type == ConstantFlavor.Type.Free && adapter.getCount() >= 5) {
                    try {
                        // Failure to open the store page, such as no app handling the URI, is only
                        // logged; no row is added either way.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + v.getContext().getPackageName() + "plus")));
                    } catch (Exception ex) {
                        DebugLog.log(ex);
                    }
                    return;
                }
                // Trimmed, so fields holding only spaces count as empty and the click is ignored
                // without a message.
                String nameText = name.getText().toString().trim();
                String pseudonymText = pseudonym.getText().toString().trim();
                if (nameText.isEmpty() || pseudonymText.isEmpty())
                    return;

                PsevdonimDetails item = new PsevdonimDetails();
                item.setNameOrig(nameText);
                item.setSinonim(pseudonymText);
                item.isEnabled = true;
                // The fields are cleared only after the blocking insert returns, and load() then
                // shows the new row.
                storage.put().object(item).prepare().executeAsBlocking();
                name.setText("");
                pseudonym.setText("");
                load();
            }
        });

        // The first fill happens here, so the list is reloaded each time the view is created.
        load();
        return view;
    }

    private void load() {
        adapter.clear();
        // The query has no selection or order, so every row is listed in whatever order the
        // database returns.
        adapter.addAll(storage.get()
                .listOfObjects(PsevdonimDetails.class)
                .withQuery(Query.builder().table(PseudonymsTable.TABLE).build())
                .prepare()
                .executeAsBlocking());
    }
}

/*
 * Turns a mic click into a contact search and a dial. startRecognize checks READ_CONTACTS and
 * starts the shared RecognitionController. The subscription from onViewCreated delivers its states
 * on the main thread, where onRecognitionState switches the progress views and the activity's mic
 * icon, and on success fills the list from the first phrase. A tapped row is dialled with
 * ACTION_CALL after a CALL_PHONE check. The stream is hot, so states emitted while there is no
 * view are not seen.
 */
package com.example.denis.contactsearch.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltevo.voicebutton.ContactDetails;
import com.raltevo.voicebutton2.R;
import com.example.denis.contactsearch.activity.MainActivity;
import com.example.denis.contactsearch.activity.PermissionsActivity;
import com.example.denis.contactsearch.app.MyApp;
import com.example.denis.contactsearch.core.ContactRepository;
import com.example.denis.contactsearch.recognition.engine.RecognitionController;
import com.example.denis.contactsearch.recognition.engine.RecognitionState;
import com.example.denis.contactsearch.util.DebugLog;

import java.util.List;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The root screen: the mic starts a recognition, the recognised phrase lists the matching
 * contacts, and a tapped contact is dialled. Missing permissions go through PermissionsActivity.
 */
public class SearchScreen extends Fragment implements MicAwareScreen {

    /**
     * Filled by the component in onCreate; null before that.
     */
    @Inject
    RecognitionController recognitionController;
    @Inject
    ContactRepository<ContactDetails> contactRepository;

    /**
     * Created in onCreateView and reused across recognitions; showContacts replaces its contents.
     */
    private ArrayAdapter<ContactDetails> adapter;
    private View progress;
    private Subscription recognitionSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_contacts_list, container, false);
        progress = view.findViewById(R.id.progress);

        // getView is overridden so the adapter's single-TextView binding is not used; it fills the
        // three fields of item_contact and reuses convertView when the list recycles a row.
        adapter = new ArrayAdapter<ContactDetails>(inflater.getContext(), R.layout.item_contact) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_contact, parent, false);
                ContactDetails contact = getItem(position);
                ((TextView) row.findViewById(R.id.name)).setText(contact.getName());
                ((TextView) row.findViewById(R.id.telNumber)).setText(contact.getTelNumber());
                ((TextView) row.findViewById(R.id.typeNumber)).setText(contact.getTypeNumber());
                return row;
            }
        };

        ListView list = (ListView) view.findViewById(R.id.contacts);
        // Shown while the adapter is empty: before the first success, and after a success with no
        // phrases or no matching contact.
        list.setEmptyView(view.findViewById(R.id.empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                dial(adapter.getItem(position));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The controller is shared with MainService, so a recognition that the service starts is
        // shown here too.
        recognitionSubscription = recognitionController.states()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecognitionState>() {
                    @Override
                    public void call(RecognitionState state) {
                        onRecognitionState(state);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        DebugLog.logError(e);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the subscription taken in onViewCreated, so the singleton's subject stops calling
        // into this fragment's destroyed views.
        recognitionSubscription.unsubscribe();
    }

    @Override
    public void onMicClick() {
        startRecognize();
    }

    public void startRecognize() {
        // The search reads the contacts, so recognising without that permission would be useless.
        if (!PermissionsActivity.Companion.hasPermissions(getActivity(), PermissionsActivity.PermissionType.READ_CONTACTS)) {
            // Nothing is started here; this click ends with the hand-over to PermissionsActivity.
            PermissionsActivity.Companion.start(getActivity(), PermissionsActivity.PermissionType.READ_CONTACTS, null);
            return;
        }
        // If a recognition is already listening, for example one MainService started, this call is
        // ignored and the screen shows that session's result.
        recognitionController.start();
    }

    private void onRecognitionState(RecognitionState state) {
        // Precondition: the host is MainActivity, whose mic icon and progress this drives.
        MainActivity activity = (MainActivity) getActivity();
        // Only BEGINNING counts as running, so either completion hides both progress indicators.
        boolean running = state == RecognitionState.BEGINNING;
        progress.setVisibility(running ? View.VISIBLE : View.GONE);

        // the icon first: one set while the button's show animation runs stays scaled to 0
        if (state == RecognitionState.COMPLETED_SUCCESS) {
            activity.setMicIcon(R.drawable.ic_mic);
            // The list is refreshed only on success; after an error the previous contacts stay
            // shown.
            showContacts(recognitionController.getResult());
        } else if (state == RecognitionState.COMPLETED_ERROR) {
            activity.setMicIcon(R.drawable.ic_mic_error);
        }
        activity.setProgressVisible(running);
    }

    private void showContacts(List<String> phrases) {
        adapter.clear();
        // A success with no phrases leaves the list cleared, so the empty view appears.
        if (phrases == null || phrases.isEmpty())
            return;

        // Only the first phrase is searched, and it runs on the main thread because this is
        // reached from the main-thread subscription. The fresh signal is never cancelled.
        adapter.addAll(contactRepository.findByName(phrases.get(0), new CancellationSignal()));
    }

    private void dial(ContactDetails contact) {
        if (!PermissionsActivity.Companion.hasPermissions(getActivity(), PermissionsActivity.PermissionType.CALL_PHONE)) {
            PermissionsActivity.Companion.start(getActivity(), PermissionsActivity.PermissionType.CALL_PHONE, null);
            return;
        }
        // Uri.encode escapes characters such as # that would otherwise end the tel: part. For
        // example, "*31#123" becomes "tel:*31%23123". ACTION_CALL dials directly, which is why
        // CALL_PHONE is checked first.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(contact.getTelNumber()))));
    }
}

/*
 * Inflates the about layout and fills its version text with the versionName that the
 * PackageManager reports for this app's own package.
 */
package com.example.denis.contactsearch.screen;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltevo.voicebutton2.R;
import com.example.denis.contactsearch.util.DebugLog;

/**
 * Shows the app's name and its version from the manifest.
 */
public class AboutScreen extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_about, container, false);
        // The checked exception must be caught. If it is thrown, the version view keeps the text
        // from the layout and the error is only logged.
        try {
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.version)).setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logError(e);
        }
        return view;
    }
}

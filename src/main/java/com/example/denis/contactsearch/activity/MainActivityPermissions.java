package com.example.denis.contactsearch.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The location permission that speed mode needs. A granted permission turns speed mode on; a
 * refused one shows action_not_allowed.
 */
final class MainActivityPermissions {

    private static final int LOCATION_REQUEST_CODE = 301;

    private MainActivityPermissions() {
    }

    static void checkAndRequest(MainActivity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
            activity.applySpeedMode();
        else
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
    }

    static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != LOCATION_REQUEST_CODE)
            return;

        // An empty result means the request was interrupted, which counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            activity.applySpeedMode();
        else
            activity.showNotAllowed();
    }
}

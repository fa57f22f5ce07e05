package com.example.denis.contactsearch.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system screen where the user grants the app notification-policy (do not disturb)
 * access. That screen exists from Android M on; earlier versions need no access.
 */
public final class NotificationAccess {

    private NotificationAccess() {
    }

    public static void requestAccess(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        }
    }
}

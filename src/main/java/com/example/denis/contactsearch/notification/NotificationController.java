/*
 * Builds and holds the foreground notification for a Service. update(mode) rebuilds the stored
 * notification for that mode but does not post it; show() passes the stored one to
 * startForeground, and hide() leaves the foreground. update must therefore run before the first
 * show, since the field is null until then.
 */
package com.example.denis.contactsearch.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.example.denis.contactsearch.activity.SearchStartActivity;
import com.example.denis.contactsearch.activity.ServiceAction;
import com.example.denis.contactsearch.service.MainService;
import com.example.denis.contactsearch.service.ModeController;
import com.raltevo.voicebutton2.R;

/**
 * The service's ongoing notification naming the mode: a tap starts a voice dial
 * (SearchStartActivity), its action switches the mode. Shown keeps the service in the foreground.
 */
public class NotificationController {

    /**
     * A single fixed id, so each show replaces the same notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    private final Service service;
    private Notification notification;

    public NotificationController(Service service) {
        this.service = service;
    }

    public void update(ModeController.Mode mode) {
        Intent search = new Intent(service, SearchStartActivity.class);
        Intent changeMode = new Intent(service, MainService.class);
        changeMode.setAction(ServiceAction.CHANGE_MODE_ACTION.name());
        // Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT, so each rebuild reuses
        // them with the latest intent. Any mode other than HANDSFREE gets the normal text.
        notification = new NotificationCompat.Builder(service)
                .setSmallIcon(R.drawable.ic_launcher_notif)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(mode == ModeController.Mode.HANDSFREE
                        ? R.string.mode_handsfree : R.string.mode_normal))
                .setContentIntent(PendingIntent.getActivity(service, 0, search, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(0, service.getString(R.string.change_mode),
                        PendingIntent.getService(service, 0, changeMode, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .build();
    }

    public void show() {
        service.startForeground(NOTIFICATION_ID, notification);
    }

    public void hide() {
        // true also removes the notification, not only the foreground state.
        service.stopForeground(true);
    }
}

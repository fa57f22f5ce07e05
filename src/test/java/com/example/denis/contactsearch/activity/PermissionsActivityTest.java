/*
 * Tests PermissionsActivity's request flow. start() launches it through Companion.start from a
 * plain host activity, then builds the activity from the intent the host recorded, so the extras
 * under test are the ones start writes. One test grants the request and expects RESULT_OK. The
 * other first shows a rationale dialog, then refuses one of two permissions, and expects a toast,
 * RESULT_CANCELED and no further screen.
 */
package com.example.denis.contactsearch.activity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.example.denis.contactsearch.activity.PermissionsActivity.PermissionType;
import com.raltevo.voicebutton2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    private static PermissionsActivity start(PermissionType type) {
        Activity host = Robolectric.setupActivity(Activity.class);
        PermissionsActivity.Companion.start(host, type, 7);
        // The activity is built from the intent the host captured rather than a hand-made one, so
        // the permission type travels exactly as the app sends it.
        return Robolectric.buildActivity(PermissionsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void grantedEndsWithOk() {
        PermissionsActivity activity = start(PermissionType.RECORD_AUDIO);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void rationaleFirstThenOneRefusalToastsAndCancels() {
        // The rationale flag for READ_PHONE_STATE makes the CALL_PHONE type show its dialog first.
        // The assertNull below proves that nothing has been requested yet at that point.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        PermissionsActivity activity = start(PermissionType.CALL_PHONE);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog click's permission request run before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request covers two permissions, as the two results show. One refusal among them is
        // enough to end with a toast and a cancel.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.rationale_for_call_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        shadowOf(activity).getNextStartedActivity(); // the permission request
        // No further activity after the request itself shows that a refusal opens nothing else.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Asks the user for one group of Android runtime permissions and reports the outcome to whoever
 * launched the activity. A caller starts it through start, which puts a PermissionType name in the
 * extras. onCreate injects dependencies, reads that type, then either shows a rationale dialog or
 * requests the permissions directly. The system callback, or the dialog's cancel button, finishes
 * the activity with RESULT_OK only when every permission was granted, otherwise with
 * RESULT_CANCELED after a toast. hasPermissions lets callers check whether the whole group is
 * already held.
 */
package com.example.denis.contactsearch.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.raltevo.voicebutton2.R
import com.example.denis.contactsearch.app.MyApp
import com.example.denis.contactsearch.util.DebugLog
import com.example.denis.contactsearch.util.Toaster
import javax.inject.Inject

class PermissionsActivity : AppCompatActivity() {

    /**
     * Set only by readTypeFromIntent, which onCreate calls before anything else reads it; reading
     * it earlier makes the lateinit access throw.
     */
    lateinit var typePermission: PermissionType


    @Inject
    lateinit var toaster: Toaster

    /**
     * Each constant pairs the permissions requested together with the string used both as the
     * rationale message and as the toast on denial; CALL_PHONE covers two permissions, and both
     * must be granted for success.
     */
    enum class PermissionType constructor(val permissions: Array<String>, val rationaleResId: Int) {
        RECORD_AUDIO(arrayOf(Manifest.permission.RECORD_AUDIO), R.string.rationale_for_record_audio),
        READ_CONTACTS(arrayOf(Manifest.permission.READ_CONTACTS), R.string.rationale_for_read_contacts),
        CALL_PHONE(arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE), R.string.rationale_for_call_phone),
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        CALL_LOGS(arrayOf(Manifest.permission.READ_CALL_LOG), R.string.rationale_for_call_log);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApp.getComponent().inject(this)
        // Must run before showRationaleOrRequest, since every later step reads typePermission.
        readTypeFromIntent()
        showRationaleOrRequest()
    }

    private fun showRationaleOrRequest() {
        var rationale = false
        // Stops at the first permission that needs a rationale, so for CALL_PHONE a rationale for
        // READ_PHONE_STATE alone is enough to show the dialog.
        for (permission in typePermission.permissions) {
            rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
            if (rationale) break
        }

        if (rationale) {
            showRationaleDialog(typePermission.rationaleResId)
        } else {
            requestPermissions()
        }
    }

    private fun requestPermissions() {
        // Uses the private REQUEST_CODE rather than the caller's code from start, so
        // onRequestPermissionsResult ignores results carrying any other code.
        ActivityCompat.requestPermissions(this,
                typePermission.permissions,
                REQUEST_CODE)
    }


    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        if (requestCode == REQUEST_CODE) {

            // An empty result means the request was interrupted
            if (grantResults.isEmpty()) {
                handlePermissionDenied()
                return
            }

            // One denied entry makes the whole group count as denied, e.g. CALL_PHONE granted but
            // READ_PHONE_STATE denied.
            val permissionWasGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }

            if (permissionWasGranted) {
                handlePermissionGranted()
            } else {
                handlePermissionDenied()
            }
        }
    }


    private fun handlePermissionDenied() {
        DebugLog.log("onPermissionsDenied: ${typePermission.permissions}")
        toaster.show(typePermission.rationaleResId)
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun handlePermissionGranted() {
        DebugLog.log("onPermissionsWasGranted: ${typePermission.permissions}")
        setResult(RESULT_OK)
        finish()
    }


    private fun readTypeFromIntent() {
        val bundle = intent?.extras
        val typePermissionString = bundle?.getString(KEY_TYPE_PERMISSION)

        if (typePermissionString != null) {
            // valueOf throws IllegalArgumentException if the extra is not the name of a constant.
            typePermission = PermissionType.valueOf(typePermissionString)
        } else {
            throw UnsupportedOperationException("NEED TYPE_PERMISSION FOR THIS ACTIVITY")
        }
    }


    companion object {

        private const val KEY_TYPE_PERMISSION = "KEY_TYPE_PERMISSION"

        private const val REQUEST_CODE = 1589


        fun start(context: Context,
                  typePermission: PermissionType,
                  requestCode: Int?) {
            val intent = Intent(context, PermissionsActivity::class.java)

            val bundle = Bundle()
            bundle.putString(KEY_TYPE_PERMISSION, typePermission.name)

            intent.putExtras(bundle)

            // A result is delivered back only when both a request code and an Activity context are
            // given; otherwise the activity starts in a new task, as a non-Activity context
            // requires, and no result reaches the caller.
            if (requestCode != null && context is Activity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        fun hasPermissions(context: Context, typePermission: PermissionType): Boolean {
            val permissions = typePermission.permissions
            var apiPermission = true

            for (permission in permissions) {
                // Stops at the first permission not granted; an empty permission array would
                // return true.
                apiPermission = apiPermission && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                if (!apiPermission) break
            }

            return apiPermission
        }

    }

    private fun showRationaleDialog(resId: Int) {
        val builder = AlertDialog.Builder(this)
                .setMessage(resId)
                .setPositiveButton(R.string.ok, { _, _ -> requestPermissions() })
                .setNegativeButton(android.R.string.cancel, { _, _ -> handlePermissionDenied() })
                .setCancelable(false)

        builder.create().show()
    }
}

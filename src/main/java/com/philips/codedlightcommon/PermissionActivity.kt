/*
 * Turns a runtime permission request into a broadcast. newIntent packs the names into the intent,
 * onCreate asks the system once, and the result callback broadcasts within the app and closes the
 * activity.
 */
package com.philips.codedlightcommon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Asks for the permissions named in the start intent, then broadcasts
 * "com.philips.android.PERMISSION_RESULT" with the same array, which PermissionRequest waits for,
 * and finishes.
 */
class PermissionActivity : Activity() {

    private lateinit var permissions: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: emptyArray()
        // Only a first creation asks. After a recreation, such as a rotation while the system
        // dialog is up, the earlier request's result still arrives, and asking again would show
        // the dialog twice.
        if (savedInstanceState == null) {
            requestPermissions(permissions, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The broadcast carries the array from the start intent, not the callback's parameters,
        // and is limited to this app's package. A result with any other request code neither
        // broadcasts nor finishes.
        if (requestCode == REQUEST_CODE) {
            // The receiver compares the arrays and checks the grants itself.
            sendBroadcast(Intent(ACTION_PERMISSION_RESULT)
                    .setPackage(packageName)
                    .putExtra(EXTRA_PERMISSIONS, this.permissions))
            finish()
        }
    }

    companion object {
        private const val ACTION_PERMISSION_RESULT = "com.philips.android.PERMISSION_RESULT"
        private const val EXTRA_PERMISSIONS = "EXTRA_PERMISSIONS"
        private const val REQUEST_CODE = 1

        fun newIntent(context: Context, permissions: Array<String>): Intent =
                Intent(context, PermissionActivity::class.java)
                        .putExtra(EXTRA_PERMISSIONS, permissions)
                        // PermissionRequest starts it from any context, the application's too.
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}

/*
 * Checks whether a set of runtime permissions is held and, if not, asks for them through
 * PermissionActivity, reporting a single yes or no to a Callback. request() checks the permissions
 * first and reports true when all are held. Otherwise it registers an inner receiver for the
 * result broadcast and starts the activity. The receiver checks the permissions again once the
 * matching broadcast arrives and reports that outcome. Results are posted through a Handler that
 * only request() creates, so request() must run before any result can be delivered.
 */
package com.philips.codedlightcommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

public final class PermissionRequest {
    private final PermissionResultReceiver receiver;
    private String[] permissions;
    private Callback callback;
    private Context context;
    /**
     * Set from each broadcast result; after a denial it stays false, and request() then reports
     * false at once instead of starting the permission activity again.
     */
    private boolean askAgain = true;
    /**
     * Created by request() on the calling thread, which must have a Looper; callbacks run on that
     * thread.
     */
    private Handler handler;

    public interface Callback {
        void onPermissionResult(boolean granted);
    }

    public PermissionRequest(Context context, String permission, Callback callback) {
        this(context, new String[] { permission }, callback);
    }

    public PermissionRequest(Context context, String[] permissions, Callback callback) {
        receiver = new PermissionResultReceiver();
        this.context = context;
        this.permissions = permissions;
        this.callback = callback;
    }

    private void notifyPermissionResult(final boolean granted) {
        // Before the first request() there is no handler, so a result is dropped rather than
        // delivered.
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    callback.onPermissionResult(granted);
                }
            });
        }
    }

    // Receives the result broadcast sent once the permission dialog has been answered.
    private final class PermissionResultReceiver extends BroadcastReceiver {
        public PermissionResultReceiver() {}
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast carrying the same permissions in the same order counts as this
            // request's answer; other broadcasts are ignored and leave the receiver registered.
            if (Arrays.equals(intent.getStringArrayExtra("EXTRA_PERMISSIONS"), permissions)) {
                // Unregistered on the first matching delivery, so each registration in request()
                // yields at most one result.
                context.unregisterReceiver(receiver);
                // The broadcast only signals that the dialog closed; the outcome is read again
                // from the system, not from the intent.
                boolean granted = permissionsGranted();
                askAgain = granted;
                notifyPermissionResult(granted);
            }
        }
    }

    public final boolean permissionsGranted() {
        boolean result = true;
        for (String permission : permissions) {
            // Every permission must be granted: one denied permission makes the result false, and
            // an empty array yields true.
            result &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }


    public final void request() {
        handler = new Handler();
        boolean granted = permissionsGranted();
        if (granted) {
            notifyPermissionResult(true);
            return;
        }
        if (askAgain) {
            // Registered before the activity starts, so its result broadcast cannot arrive while
            // nothing is listening.
            context.registerReceiver(receiver, new IntentFilter("com.philips.android.PERMISSION_RESULT"));
            context.startActivity(PermissionActivity.Companion.newIntent(context, permissions));
        } else {
            notifyPermissionResult(false);
        }
    }

}

package app.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talmeto.reflect.PermissionRequest;
import com.tencent.qax.xlog.Log;

/**
 * Hands the main app's answer to a runtime-permission request (redirected there by LaunchHandler)
 * to the activity that asked, as Activity.requestPermissions would.
 */
public class PermissionReceiver extends BroadcastReceiver {
    private static final String TAG = "PermissionReceiver";

    /** The request waiting for the answer. LaunchHandler parks it; a later request replaces it. */
    public static volatile PermissionRequest request;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ShareActions.permissionResultAction.equals(intent.getAction())) {
            return;
        }
        PermissionRequest pending = request;
        request = null;
        if (pending == null || pending.activity == null) {
            Log.w(TAG, "no activity waits for a permission result: " + pending);
            return;
        }
        int[] grantResults = intent.getIntArrayExtra(ShareActions.extraGrantResults);
        Log.i(TAG, "permission result for " + pending);
        if (grantResults == null) {
            // No results: the request was interrupted, which Android reports with empty arrays.
            pending.activity.onRequestPermissionsResult(pending.requestCode, new String[0], new int[0]);
        } else {
            pending.activity.onRequestPermissionsResult(pending.requestCode, pending.permissions, grantResults);
        }
    }
}

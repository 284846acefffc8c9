/*
 * Policy utilities. resetPolicy turns off each restriction switch it touches, clears the
 * file-store policy and storage policy, and passes null to S.setEncryptPathWhitelist. It then
 * passes mode 0 to Entry.native_inet_policy and resets the policy store. showToast shows a long
 * toast on the main thread, with a fixed suffix appended to the message.
 */
package com.mobile.sandbox.policy;

import android.content.Context;
import android.widget.Toast;

import cn.talmeto.mam.shellframe.S;

import app.log.report.MainThread;
import com.talmeto.encap.policy.EncapPolicyManager;
import com.talmeto.reflect.Entry;

public class PolicyHelper {

    public static void resetPolicy(Context context) {
        EncapPolicyManager policy = EncapPolicyManager.getInstance();

        // The three static stores are each null-checked before use. The shared instance from
        // getInstance is used without a check.
        if (EncapPolicyManager.getFileStore() != null) {
            EncapPolicyManager.getFileStore().setPolicy(null);
            EncapPolicyManager.getFileStore().apply();
        }
        policy.setRecorderBanned(false);
        policy.setCameraDisabled(false);
        if (EncapPolicyManager.getStoragePolicy() != null) {
            EncapPolicyManager.getStoragePolicy().setEnabled(false);
        }
        policy.setWorkspaceCopyDisabled(false);
        policy.setPrintDisabled(false);
        policy.setBluetoothDisabled(false);
        policy.setNotificationHidden(false);
        policy.setMediaStoreDisabled(false);

        S.setEncryptPathWhitelist(null);
        policy.setLocationDisabled(false);
        policy.setWifiDisabled(false);
        policy.setCellularDisabled(false);
        Entry.native_inet_policy(0, null);

        // The policy store reset runs last, after the individual switches have been cleared.
        if (EncapPolicyManager.getPolicyStore() != null) {
            EncapPolicyManager.getPolicyStore().reset(context);
        }
    }

    public static void showToast(final Context context, final String msg) {
        // Posting to the main thread lets callers on any thread show the toast, because a Toast
        // needs a thread with a Looper.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg + Entry.decryptString("90c8ea939ef38fdcbd8efbd8e90af3abaae49bfbf9a7a100a6e40caa1509aa0fc9"),
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}

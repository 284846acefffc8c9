/*
 * Handles the server reply to an app-usage upload. It decodes and logs the response and reads an
 * error number through AuditUtils. On zero it stores an uploaded flag of 1 and the current time in
 * milliseconds in the default SandboxStore. Any other value only logs a warning and writes nothing
 * to the store.
 */
package com.talmeto.ues.audit;

import com.talmeto.reflect.LauncherIntents;
import com.tencent.qax.xlog.Log;

import t.j.s.s.d.k.media.SandboxStore;
import app.policy.net.DataCallback.DataCallbackStub;

final class UsageUploadCallback extends DataCallbackStub {

    @Override
    public void onReceive(String action, byte[] result) {
        // new String(byte[]) decodes with the platform default charset and throws on a null
        // result.
        String responseData = new String(result);
        Log.i("UesAuditUtils", "uploadAppUsageData responseData = " + responseData);
        int errno = AuditUtils.getErrorNoFromResponse(responseData);
        // A nonzero error number leaves both stored values untouched, so any earlier success flag
        // and time remain.
        if (errno == 0) {
            // Remember that usage data was uploaded and when
            SandboxStore.getDefaultStore().putInt(LauncherIntents.usageUploadedKey, 1);
            // System.currentTimeMillis gives milliseconds since the epoch, so the stored time
            // marks when the reply was handled, not when the upload was sent.
            SandboxStore.getDefaultStore().putLong(LauncherIntents.usageUploadTimeKey, System.currentTimeMillis());
            return;
        }
        Log.w("UesAuditUtils", "uploadAppUsageData failed, errorNo = " + errno);
    }
}

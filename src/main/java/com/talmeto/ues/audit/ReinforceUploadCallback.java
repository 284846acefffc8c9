/*
 * Handles the server reply to a reinforce-data upload. It decodes the bytes into a string, logs
 * it, and reads an error number through AuditUtils. On zero it deletes the local reinforce file
 * and calls AuditUtils.patchTriggerRiskInterceptionFields. Any other value only logs a warning.
 */
package com.talmeto.ues.audit;

import android.content.Context;

import com.tencent.qax.xlog.Log;

import java.io.File;

import app.policy.net.DataCallback.DataCallbackStub;

final class ReinforceUploadCallback extends DataCallbackStub {
    
    /**
     * The context is needed to locate the reinforce file and is passed to the patch step after a
     * successful upload.
     */
    final Context context;

    ReinforceUploadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(String action, byte[] result) {
        // The bytes are decoded with the platform default charset. A null result makes this
        // constructor throw before anything is logged.
        String responseData = new String(result);
        Log.i("UesAuditUtils", "uploadReinforceData responseData = " + responseData);
        int errno = AuditUtils.getErrorNoFromResponse(responseData);
        // Only an error number of exactly 0 counts as success. On any other value the file is
        // kept, so the data is still on disk after a failed upload.
        if (errno == 0) {
            File reinforceFile = AuditUtils.getReinforceFile(context);
            reinforceFile.delete();
            AuditUtils.patchTriggerRiskInterceptionFields(context);
            return;
        }
        Log.w("UesAuditUtils", "uploadReinforceData failed, errorNo = " + errno);
    }
}

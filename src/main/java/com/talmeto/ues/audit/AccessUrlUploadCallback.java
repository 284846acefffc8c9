package com.talmeto.ues.audit;

import android.content.Context;

import com.tencent.qax.xlog.Log;

import java.io.File;

import app.policy.net.DataCallback.DataCallbackStub;

/**
 * Handles the server reply to the accessed-URL upload. The context is kept so the traffic record
 * file can be found again on success.
 */
final class AccessUrlUploadCallback extends DataCallbackStub {

    final Context context;

    AccessUrlUploadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(String action, byte[] result) {
        String responseData = new String(result);
        Log.i("UesAuditUtils", "uploadAccessUrlData responseData = " + responseData);
        int errno = AuditUtils.getErrorNoFromResponse(responseData);
        // On error number 0 the uploaded records are deleted, so they are not sent again. Any other
        // value is only logged and the file stays in place.
        if (errno == 0) {
            File accessUrlFile = AuditUtils.getAccessUrlFile(context);
            accessUrlFile.delete();
            return;
        }
        Log.w("UesAuditUtils", "uploadAccessUrlData failed, errorNo = " + errno);
    }
}

package com.talmeto.ues.audit;

import android.content.Context;

import com.tencent.qax.xlog.Log;

import java.io.File;

import app.policy.net.DataCallback.DataCallbackStub;

/**
 * Handles the server reply to the sensitive-behaviour upload. The context is kept so the
 * sensitive record file can be found again on success.
 */
final class SensitiveDataUploadCallback extends DataCallbackStub {

    final Context context;

    SensitiveDataUploadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(String action, byte[] result) {
        String responseData = new String(result);
        Log.i("UesAuditUtils", "uploadSensitiveData responseData = " + responseData);
        int errno = AuditUtils.getErrorNoFromResponse(responseData);
        // On error number 0 the counted records are deleted, so they are not counted again. Any
        // other value is only logged and the file stays in place.
        if (errno == 0) {
            File sensitiveFile = AuditUtils.getSensitiveFile(context);
            sensitiveFile.delete();
            return;
        }
        Log.w("UesAuditUtils", "uploadSensitiveData failed, errorNo = " + errno);
    }
}

/*
 * Handles the server reply to an environment-data upload. It decodes the bytes into a string, logs
 * it, and reads an error number through AuditUtils. A zero means success: the local debugger file
 * is deleted and AuditUtils.patchTriggerRiskInterceptionFields runs. Any other value only logs a
 * warning.
 */
package com.talmeto.ues.audit;

import android.content.Context;

import com.tencent.qax.xlog.Log;

import java.io.File;

import app.policy.net.DataCallback.DataCallbackStub;

final class EnvUploadCallback extends DataCallbackStub {

    /**
     * The context is kept so that onReceive can find the debugger file and pass the context on
     * after a successful upload.
     */
    final Context context;

    EnvUploadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(String action, byte[] result) {
        // new String(byte[]) uses the platform default charset and throws if result is null.
        String responseData = new String(result);
        Log.i("UesAuditUtils", "uploadEnvData responseData = " + responseData);
        int errno = AuditUtils.getErrorNoFromResponse(responseData);
        // The file is deleted before the fields are patched. If the error number is nonzero, both
        // are skipped and the file stays for a later upload.
        if (errno == 0) {
            File envFile = AuditUtils.getDebuggerFile(context);
            envFile.delete();
            AuditUtils.patchTriggerRiskInterceptionFields(context);
            return;
        }
        Log.w("UesAuditUtils", "uploadEnvData failed, errorNo = " + errno);
    }
}

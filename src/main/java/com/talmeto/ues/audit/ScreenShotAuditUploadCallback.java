package com.talmeto.ues.audit;

import com.tencent.qax.xlog.Log;

import app.policy.net.DataCallback.DataCallbackStub;

/**
 * Handles the server reply to the screenshot audit upload. There is no record file behind this
 * report, so the reply is only logged.
 */
final class ScreenShotAuditUploadCallback extends DataCallbackStub {

    @Override
    public void onReceive(String action, byte[] result) {
        String responseData = new String(result);
        Log.i("UesAuditUtils", "uploadScreenshotData responseData = " + responseData);
        int errno = AuditUtils.getErrorNoFromResponse(responseData);
        if (errno != 0) {
            Log.w("UesAuditUtils", "uploadScreenshotData failed, errorNo = " + errno);
        }
    }
}

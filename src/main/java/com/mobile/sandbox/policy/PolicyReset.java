package com.mobile.sandbox.policy;

import android.content.Context;
import android.widget.Toast;

import cn.talmeto.mam.shellframe.ShellFrame;

import com.talmeto.encap.policy.RestrictionManager;
import com.talmeto.reflect.Entry;

import app.shell.sandbox.support.core.kit.runtime.MainThreadRunner;

public class PolicyReset {

    public static void reset(Context context) {
        RestrictionManager msb = RestrictionManager.getInstance();
        if (RestrictionManager.getWatermarkController() != null) {
            RestrictionManager.getWatermarkController().setConfig(null);
            RestrictionManager.getWatermarkController().refresh();
        }
        msb.setCaptureDisabled(false);
        msb.setRecordDisabled(false);
        if (RestrictionManager.getDebugController() != null) {
            RestrictionManager.getDebugController().setEnabled(false);
        }
        msb.setLocationDisabled(false);
        msb.setNotificationDisabled(false);
        msb.setClipboardDisabled(false);
        msb.setBluetoothDisabled(false);
        msb.setCameraDisabled(false);
        ShellFrame.setEncryptPathWhitelist(null);
        msb.setWifiDisabled(false);
        msb.setCellularDisabled(false);
        msb.setPrinterDisabled(false);
        Entry.native_inet_policy(0, null);
        if (RestrictionManager.getMediaStoreController() != null) {
            RestrictionManager.getMediaStoreController().reload(context);
        }
    }

    public static void showToast(final Context context, final String msg) {
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg + Entry.f("90c8ea939ef38fdcbd8efbd8e90af3abaae49bfbf9a7a100a6e40caa1509aa0fc9"), Toast.LENGTH_LONG).show();
            }
        });
    }
}

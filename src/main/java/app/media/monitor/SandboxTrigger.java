package app.media.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talmeto.reflect.LauncherIntents;
import com.tencent.qax.xlog.Log;

import app.log.report.DialogUtil;

/**
 * Starts the screenshot dialog of the UES client app, one at a time. The dialog gets the
 * ScreenShootManager binder and calls it back (ScreenShootDialog: 1 report, 2 register callback).
 */
public class SandboxTrigger {

    public static final SandboxTrigger INSTANCE = new SandboxTrigger();

    static String logTag = "SandboxTrigger";

    /** The dialog activity in the UES client app. */
    public static final String DIALOG_ACTIVITY = "com.mobile.emm.app3.ScreenShootDialogActivity";
    /** Intent extra: a Bundle that carries the manager binder under EXTRA_BINDER. */
    public static final String EXTRA_ARGS = "screenshot_dialog_args";
    public static final String EXTRA_BINDER = "screenshot_dialog_binder";

    private Application application;
    private boolean showing;

    /** Set when a dialog is shown; the first callback registration then gets the device info. */
    volatile boolean pendingDeviceInfo;

    private SandboxTrigger() {
    }

    public void init(Application application) {
        this.application = application;
    }

    /**
     * True when no dialog is in progress; it then counts as shown until reset.
     */
    public synchronized boolean postShow() {
        if (showing) {
            Log.i(logTag, "postShow: a dialog is in progress");
            return false;
        }
        showing = true;
        pendingDeviceInfo = true;
        return true;
    }

    public void launchWithBinder(Activity activity, ScreenShootManager manager) {
        try {
            Bundle args = new Bundle();
            args.putBinder(EXTRA_BINDER, manager);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(dialogPackage(activity), DIALOG_ACTIVITY));
            intent.putExtra(EXTRA_ARGS, args);
            activity.startActivity(intent);
            Log.i(logTag, "launchWithBinder: " + intent);
        } catch (Exception e) {
            Log.e(logTag, "launchWithBinder failed", e);
            reset(this);
        }
    }

    public static void reset(SandboxTrigger trigger) {
        synchronized (trigger) {
            trigger.showing = false;
        }
    }

    // The UES client app, which also serves the portal (same choice as PortalProxy's binding)
    private static String dialogPackage(Context context) {
        if (DialogUtil.isShellTs(context)) {
            return LauncherIntents.hostPackage;
        }
        if (DialogUtil.isEncapModeNotExt(context)) {
            return context.getPackageName();
        }
        return DialogUtil.getMainPackageName(context);
    }
}

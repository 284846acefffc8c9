/*
 * Boots the sandbox SDK from an Application and puts this Instrumentation subclass into the
 * process's ActivityThread so it sees application and activity creation. attach initialises the
 * SDK, creates the shared static SApp and attaches the base context. In a process whose name
 * contains shellencap_multi, SApp.onCreate is deferred to callApplicationOnCreate, which this
 * class intercepts once hookInstrumentation has installed it. attach must run before
 * callApplicationOnCreate, because both use the static sapp.
 */
package com.mobile.sandbox.hook.Instrumentation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.Toast;

import cn.talmeto.mam.shellframe.SApp;

import com.mobile.sandbox.SandboxSDKImpl;
import com.mobile.sandbox.hook.pm.PackageUtil;
import com.talmeto.reflect.Reflection;

public class SandboxInstrumentation extends Instrumentation {
    private static final String TAG = "SInstrumentation";

    /**
     * Shared by attach and callApplicationOnCreate, and null until attach runs.
     */
    private static SApp sapp;
    public static int attach(Application application) {
        SandboxSDKImpl.getInstance().init(application);

        sapp = new SApp();
        sapp.attachBaseContext(application.getBaseContext());
        if (!PackageUtil.isShellEncapMultiProcess()) {
            // 单进程模式，在这里初始化
            // 多进程模式，在#callApplicationOnCreate中初始化
            sapp.onCreate();
        } else {
            hookInstrumentation();
        }

        // Each known code raises a short toast: -130 for a missing license file, -131 for a wrong
        // license file, -132 for a license about to expire, -133 for an expired license and -140
        // for a wrong app signature. Every code, including unlisted ones, is returned unchanged.
        int ret = sapp.getAppOnCreateError();
        if (ret == -130) {
            Toast.makeText(application, "未添加授权文件，使用安全沙箱SDK前请添加正确的授权文件", 0).show();
        }
        if (ret == -131) {
            Toast.makeText(application, "错误的授权文件，使用安全沙箱SDK前请添加正确的授权文件", 0).show();
        }
        if (ret == -132) {
            Toast.makeText(application, "授权文件将要过期，请更新安全沙箱SDK的授权文件", 0).show();
        }
        if (ret == -133) {
            Toast.makeText(application, "授权文件已经过期，请更新安全沙箱SDK的授权文件", 0).show();
        }
        if (ret == -140) {
            Toast.makeText(application, "错误的应用签名，使用安全沙箱SDK前请使用正确的应用签名", 0).show();
        }
        return ret;
    }

    // Replaces ActivityThread.mInstrumentation with a SandboxInstrumentation and carries over mThread
    private static void hookInstrumentation() {
        try {
            // Reads the static current ActivityThread. The new instance is stored before the old
            // one is checked, so the swap happens even when no previous instrumentation exists.
            Object activityThread = Reflection.forClass(Class.forName("android.app.ActivityThread")).getFieldValue("sCurrentActivityThread");
            Instrumentation baseInstrumentation = Reflection.wrap(activityThread).fieldOf("mInstrumentation").unwrap();
            SandboxInstrumentation sandboxInstrumentation = new SandboxInstrumentation();
            Reflection.wrap(activityThread).setField("mInstrumentation", sandboxInstrumentation);
            if (baseInstrumentation == null) {
                return;
            }
            // Copies mThread from the replaced instrumentation onto the new one. Any reflection
            // failure is printed and not rethrown.
            Object thread = Reflection.wrap(baseInstrumentation).fieldOf("mThread").unwrap();
            if (thread == null) {
                return;
            }
            Reflection.wrap(sandboxInstrumentation).setField("mThread", thread);
        } catch (Exception e) {
            String msg = "hk instrumentation e: " + e;
            e.printStackTrace();
        }
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        // Runs SApp.onCreate, then installs another fresh SandboxInstrumentation, which takes
        // mThread from whatever instrumentation is installed at that point.
        if (PackageUtil.isShellEncapMultiProcess()) {
            // 多进程模式，在这里初始化
            // 单进程模式，在#attach中初始化
            sapp.onCreate();
            hookInstrumentation();
        }

        // Runs before super, so the native library handling for the file-manager process comes
        // before Application.onCreate.
        PackageUtil.fixExtractNativeLibs(app.getBaseContext());
        super.callApplicationOnCreate(app);
    }


    @Override
    public void callActivityOnCreate(Activity activity, Bundle save) {
        // sdkUpdateActivity runs before super, ahead of the activity's own onCreate.
        sdkUpdateActivity(activity);
        super.callActivityOnCreate(activity, save);

    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle bundle, PersistableBundle persistentState) {
        sdkUpdateActivity(activity);
        super.callActivityOnCreate(activity, bundle, persistentState);
    }

    @SuppressLint("ResourceType")
    private void sdkUpdateActivity(Activity activity) {
    }

}

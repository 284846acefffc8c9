package com.talmeto.common;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.mobile.sandbox.hook.pm.PackageUtil;

/**
 * Process-wide holder of the shell application and the wrapped original application.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile Application shellApp;
    private volatile Application originApp;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public Application getShellApp() {
        return shellApp;
    }

    public void setShellApp(Application app) {
        shellApp = app;
    }

    /**
     * Caches the process's initial application, falling back to the shell app when it cannot be
     * read.
     */
    public void initOriginApp() {
        Application app = PackageUtil.getEncapApplication();
        originApp = app != null ? app : shellApp;
    }

    /**
     * Initialises on first use. Null only when neither the initial application nor the shell app
     * is known.
     */
    public Application getOriginApp() {
        if (originApp == null) {
            initOriginApp();
        }
        return originApp;
    }

    public static String getProcessName() {
        return PackageUtil.getProcessName();
    }

    public static boolean isMultiShell() {
        return PackageUtil.isShellEncapMultiProcess();
    }
}

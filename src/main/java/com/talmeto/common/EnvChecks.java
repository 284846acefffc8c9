package com.talmeto.common;

import android.content.Context;

import com.talmeto.encap.policy.SandboxSdkPolicy;

import app.security.root.RootDetector;

public class EnvChecks {

    /**
     * Root or hook framework found on the device (RootDetector.isRootedByChecks on the shell app).
     * False while no shell app is set.
     */
    public static boolean isTampered() {
        Context context = AppContext.getInstance().getShellApp();
        if (context == null) {
            return false;
        }
        return RootDetector.isRootedByChecks(context);
    }

    /**
     * Network traffic goes through the hook proxy.
     */
    public static boolean isProxied() {
        return SandboxSdkPolicy.isHookProxyMode();
    }
}

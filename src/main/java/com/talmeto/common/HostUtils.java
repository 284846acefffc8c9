package com.talmeto.common;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qax.xlog.Log;

import java.io.File;

public class HostUtils {
    private static final String TAG = "HostUtils";

    /**
     * Visits every descendant of the group, depth first, parents before their children. The group
     * itself is not passed to the callback.
     */
    public static void forEachChildView(ViewGroup group, ResultCallback callback) {
        if (group == null || callback == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child == null) {
                continue;
            }
            callback.accept(child);
            if (child instanceof ViewGroup) {
                forEachChildView((ViewGroup) child, callback);
            }
        }
    }

    // Stand-in: the plugin APK is not shipped here, so there is nothing to extract.
    public static File extractPlugin(Context context) {
        return null;
    }

    // Stand-in: the plugin APK is not shipped here, so no dex is injected.
    public static void injectDex(Application app, File pluginApk) {
        if (pluginApk == null) {
            return;
        }
        Log.w(TAG, "injectDex: plugin loading is not available, ignored " + pluginApk);
    }
}

package com.talmeto.common;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the native so-hide loader, which is outside code and not part of this build:
 * preloading is reported as disabled and preLoadSo does nothing.
 */
public class SoLoaderHelper {

    public static boolean isEnabled() {
        return false;
    }

    public static void preLoadSo(Context context, List<String> libNames) {
    }
}

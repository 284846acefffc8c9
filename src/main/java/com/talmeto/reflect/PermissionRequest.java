package com.talmeto.reflect;

import android.app.Activity;

import java.util.Arrays;

/**
 * A runtime-permission request waiting for the host's permission screen to answer: the activity
 * that asked, the permissions and the request code.
 */
public class PermissionRequest {
    public final Activity activity;
    public final String[] permissions;
    public final int requestCode;

    public PermissionRequest(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public String toString() {
        return "PermissionRequest{activity=" + activity
                + ", permissions=" + Arrays.toString(permissions)
                + ", requestCode=" + requestCode + '}';
    }
}

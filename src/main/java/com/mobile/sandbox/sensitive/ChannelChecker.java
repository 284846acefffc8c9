package com.mobile.sandbox.sensitive;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Build markers shipped as asset files. Only the presence of a marker file counts; its content is
 * ignored. With no marker present every check returns false.
 */
public class ChannelChecker {
    /**
     * Marks a demo/channel build: the device policies are not applied and the portal is not bound.
     */
    static final String PRIMARY_MARKER = "shellencap_demo_marker";
    /**
     * Any other channel build.
     */
    static final String SECONDARY_MARKER = "shellencap_channel_marker";

    public static boolean containsPrimaryMarker(Context context) {
        return hasAsset(context, PRIMARY_MARKER);
    }

    public static boolean containsAnyMarker(Context context) {
        return hasAsset(context, PRIMARY_MARKER) || hasAsset(context, SECONDARY_MARKER);
    }

    private static boolean hasAsset(Context context, String name) {
        if (context == null) {
            return false;
        }
        try (InputStream ignored = context.getAssets().open(name)) {
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}

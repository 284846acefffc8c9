/*
 * Names the network interception mode that is passed to SandboxSdkPolicy, and parses it from text.
 */
package com.mobile.sandbox;

import android.text.TextUtils;

public enum HookVpnMode {
    /** 未知模式 **/
    UNKNOWN,
    /** HOOK模式 **/
    HOOK_PROXY,
    /** VPN NC模式 **/
    VPN_NC
    ;

    /**
     * Maps text to a mode. Null or empty gives UNKNOWN, "HOOK" gives HOOK_PROXY and "NC" gives
     * VPN_NC. Any other text must match a constant name exactly, such as "VPN_NC". A failed match
     * is caught and leaves UNKNOWN.
     */
    public static HookVpnMode parseName(String name) {
        HookVpnMode hookVpnMode = HookVpnMode.UNKNOWN;
        try {
            if (TextUtils.isEmpty(name)) {
                hookVpnMode = UNKNOWN;
            } else if ("HOOK".equals(name)) {
                hookVpnMode = HOOK_PROXY;
            } else if ("NC".equals(name)) {
                hookVpnMode = VPN_NC;
            } else {
                hookVpnMode = HookVpnMode.valueOf(name);
            }
        } catch (Throwable e) {
            String message = "parseName failed: " + e;
        }
        return hookVpnMode;
    }
}

/*
 * When the wifi toggle changes, sends the new wifi flag first and the current cellular flag second
 * to native_socket_banned, so native code always receives both flags together.
 */
package com.talmeto.encap.policy;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

class WifiSocketBanListener implements PolicyToggleListener {
    WifiSocketBanListener(EncapPolicyManager manager) {
    }

    @Override
    public void onStateChanged(boolean enabled) {
        // Read from the shared manager at call time; the constructor argument is never stored.
        int other = EncapPolicyManager.instance.isCellularDisabled() ? 1 : 0;
        Log.i(EncapPolicyManager.TAG, Entry.decryptString("19011f22452e2b134d0c111463230e216c6f53") + (enabled ? 1 : 0) + Entry.decryptString("57100a05623f0a28671a0e126a31382069192618241c1889") + other);
        Entry.native_socket_banned(enabled ? 1 : 0, other);
    }
}

/*
 * When the cellular toggle changes, passes both socket-ban flags to native code together: the
 * current wifi state first and the new cellular state second.
 */
package com.talmeto.encap.policy;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

class CellularSocketBanListener implements PolicyToggleListener {
    /**
     * The manager argument is not kept; the wifi state is read through EncapPolicyManager.instance
     * at call time instead.
     */
    CellularSocketBanListener(EncapPolicyManager manager) {
    }

    @Override
    public void onStateChanged(boolean enabled) {
        int other = EncapPolicyManager.instance.isWifiDisabled() ? 1 : 0;
        Log.i(EncapPolicyManager.TAG, Entry.decryptString("19011f22452e2b134d0c111463230e216c6f53") + other + Entry.decryptString("57100a05623f0a28671a0e126a31382069192618241c1889") + (enabled ? 1 : 0));
        // The argument order, wifi then cellular, matches the call in WifiSocketBanListener.
        Entry.native_socket_banned(other, enabled ? 1 : 0);
    }
}

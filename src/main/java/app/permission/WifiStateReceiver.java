package app.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.talmeto.encap.policy.EncapPolicyManager;
import com.tencent.qax.xlog.Log;

/**
 * Wi-Fi network state receiver registered with the portal connection (PortalProxy.register).
 * When a Wi-Fi network connects, the policy's Wi-Fi switch is handed to its listeners again, so
 * the native socket ban also covers the new connection.
 */
public class WifiStateReceiver extends BroadcastReceiver {
    static final String TAG = "WifiStateReceiver";
    final Context context;

    public WifiStateReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        boolean connected = info != null && info.isConnected();
        Log.i(TAG, "wifi state changed, connected: " + connected);
        EncapPolicyManager manager = EncapPolicyManager.getInstance();
        // Before EncapPolicyManager.init there is no policy to apply.
        if (!connected || manager == null) {
            return;
        }
        // isWifiDisabled reads the Wi-Fi switch (EncapPolicyManager.wifiDisabled).
        manager.setWifiDisabled(manager.isWifiDisabled());
    }
}

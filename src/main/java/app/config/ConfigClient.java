package app.config;

import android.content.Context;
import android.os.Bundle;

import com.talmeto.encap.policy.SandboxPolicy;
import com.tencent.qax.xlog.Log;

import t.j.s.s.d.k.media.ProviderCaller;

/**
 * Reads the share-control snapshot from the host's policy provider (the same provider the ShellTs
 * backend asks for the notification and copy rules). The answer Bundle carries KEY_ACTIVE
 * (boolean), KEY_COUNT (int) and KEY_ITEMS (string list).
 */
public class ConfigClient {
    private static final String TAG = "ConfigClient";
    public static final String METHOD_SHARE_CONFIG = "get_share_config";
    public static final String KEY_ACTIVE = "active";
    public static final String KEY_COUNT = "count";
    public static final String KEY_ITEMS = "items";

    /**
     * Returns null when the provider is missing, fails or answers nothing.
     */
    public static StatusInfo load(Context context) {
        Bundle result = ProviderCaller.callProvider(context, METHOD_SHARE_CONFIG, SandboxPolicy.providerAuthority, null);
        if (result == null) {
            Log.w(TAG, "no share config from host provider");
            return null;
        }
        return new StatusInfo(result.getBoolean(KEY_ACTIVE, false), result.getInt(KEY_COUNT, 0),
                result.getStringArrayList(KEY_ITEMS));
    }
}

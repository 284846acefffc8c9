/*
 * Holds process-wide network-hook state in static fields. getHookProxyPort asks the provider for a
 * port only on a cache miss and caches positive answers in sCacheMap. A main-looper Handler
 * removes cached ports 30 s later, and setHookProxyPort writes the same cache directly.
 * remoteProcessCall sends a DNS request as bytes to the same provider and returns its byte answer,
 * while the remaining setters store mode flags read by matching getters.
 */
package com.talmeto.encap.policy;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.mobile.sandbox.HookVpnMode;
import com.mobile.sandbox.SandboxSDKImpl;
import com.tencent.qax.xlog.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import t.j.s.s.d.k.media.ProviderCaller;

/**
 * Process-wide static helpers that get the proxy port and DNS results from the Renvotec provider,
 * plus mode switches.
 */
public class SandboxSdkPolicy {

    private static final String TAG = "SandboxSdkPolicy";
    private static final boolean DEBUG_MODE = true;
    /**
     * Starts true, so the guarded debug logs print until setDebugMode(false).
     */
    private static boolean sDebugMode = DEBUG_MODE;

    // 缓存的Map<String, Integer>
    private static final Map sCacheMap = new ConcurrentHashMap();
    // 是否开启缓存Port
    private static final boolean PROXY_DATA_CACHE_ENABLED = true;
    /**
     * When false, reads skip the cache, but positive ports from the provider are still written
     * into it.
     */
    private static boolean sHookProxyDataCacheEnabled = PROXY_DATA_CACHE_ENABLED;
    // 是否开启共享控制
    private static final boolean SHARE_CONTROL_ENABLED = true;
    /**
     * Only stored here and read back through isShareControlEnabled.
     */
    private static boolean sShareControlEnabled = SHARE_CONTROL_ENABLED;
    // Provider call
    public static final String ZT_PROVIDER_NAME = ".trustprovider";
    /**
     * Method names sent with ZT_PROVIDER_NAME through ProviderCaller.
     */
    public static final String METHOD_GET_PROXY_PORT = "get_proxy_port";
    public static final String METHOD_DNS_RESOLUTION = "dns_resolution";

    // 默認的Hook模式
    public static final HookVpnMode DEFAULT_HOOK_MODE = HookVpnMode.HOOK_PROXY;
    public static HookVpnMode sHookVpnMode = DEFAULT_HOOK_MODE;

    /**
     * Bound to the main looper, so scheduled cache removals run on the main thread whatever thread
     * scheduled them.
     */
    static Handler sHandler = new Handler(Looper.getMainLooper());

    private static final String CACHE_KEY_PORT = "key_port";
    // Cache 30 seconds
    private static final int CACHE_MAX_TIME = 30000;
    /**
     * A cached -1 counts as a miss; only setHookProxyPort can store it, since getHookProxyPort
     * caches only ports above 0.
     */
    private static final int INVALID_VALUE = -1;

    public static int getHookProxyPort() {
        // 是否开启cache，返回cache的Port
        if (sHookProxyDataCacheEnabled) {
            Integer cachedPort = (Integer) sCacheMap.get(CACHE_KEY_PORT);
            Log.d(TAG, "getHookProxyPort: cache port= " + cachedPort);
            // A 0 stored through setHookProxyPort is not -1, so it is returned as a hit.
            if (cachedPort != null && cachedPort != INVALID_VALUE) {
                return cachedPort;
            }
        }
        // 真实的获取Port
        int proxyPort = callHookProxyPort();
        if (isDebugMode()) Log.d(TAG, "getHookProxyPort: proxy_port=" + proxyPort);
        // 存在cache Map中
        if (proxyPort > 0) {
            sCacheMap.put(CACHE_KEY_PORT, proxyPort);
            // Every put schedules its removal 30000 ms later and cancels the one an earlier put
            // scheduled: a port put at 0 s and replaced at 20 s is removed at 50 s.
            clearCache(CACHE_KEY_PORT);
        }
        return proxyPort;
    }

    private static int callHookProxyPort() {
        Application application = SandboxSDKImpl.getInstance().getApplication();
        Bundle result = ProviderCaller.callProvider(application, METHOD_GET_PROXY_PORT, ZT_PROVIDER_NAME, null);
        int proxyPort = 0;
        if (result != null) {
            // Bundle.getInt returns 0 when the key is missing, the same as a null result.
            proxyPort = result.getInt("proxy_port");
            Log.d(TAG, "callHookProxyPort: call provider proxy_port=" + proxyPort);
        } else {
            Log.d(TAG, "callHookProxyPort: resultBun is null.");
        }
        return proxyPort;
    }

    /**
     * Stores any value and restarts the 30 s expiry; storing -1 makes the next getHookProxyPort
     * ask the provider.
     */
    public static void setHookProxyPort(int port) {
        Log.w(TAG, "setHookNetMode: " + port);
        sCacheMap.put(CACHE_KEY_PORT, port);
        clearCache(CACHE_KEY_PORT);
    }

    public static void setHookProxyDataCacheEnabled(boolean enabled) {
        Log.w(TAG, "setHookProxyDataCacheEnabled: " + enabled);
        sHookProxyDataCacheEnabled = enabled;
    }

    public static void setShareControlEnabled(boolean enabled) {
        sShareControlEnabled = enabled;
    }

    public static boolean isShareControlEnabled() {
        return sShareControlEnabled;
    }

    public static void setHookVpnMode(HookVpnMode mode) {
        Log.w(TAG, "setHookVpnMode: " + mode);
        sHookVpnMode = mode;
    }

    public static HookVpnMode getHookVpnMode() {
        if (isDebugMode()) Log.d(TAG, "getHookVpnMode: sHookNetMode=" + sHookVpnMode);
        return sHookVpnMode;
    }

    public static boolean isHookProxyMode() {
        return getHookVpnMode() == HookVpnMode.HOOK_PROXY;
    }

    public static boolean isVpnNCMode() {
        return getHookVpnMode() == HookVpnMode.VPN_NC;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void setDebugMode(boolean mode) {
        sDebugMode = mode;
    }

    private static void clearCache(final String key) {
        if (sHandler == null) return;
        sHandler.removeCallbacksAndMessages(key);
        // The key doubles as the Handler token, so removeCallbacksAndMessages above cancels an
        // earlier pending removal. uptimeMillis stops during deep sleep, so expiry can come later
        // in wall-clock time.
        sHandler.postAtTime(() -> sCacheMap.remove(key), key, SystemClock.uptimeMillis() + CACHE_MAX_TIME);
    }

    /**
     * DNS hook
     */
    public static byte[] remoteProcessCall(byte[] bytesOriNetInfo) {
        try {
            if (isDebugMode()) Log.d(TAG, "o: Call DNS request="
                    + Arrays.toString(bytesOriNetInfo));
            Application application = SandboxSDKImpl.getInstance().getApplication();
            Bundle para = new Bundle();
            para.putByteArray("ori_net_info", bytesOriNetInfo);
            Bundle result = ProviderCaller.callProvider(application, METHOD_DNS_RESOLUTION, ZT_PROVIDER_NAME, para);
            if (result != null) {
                // ip_result may be absent, giving null; a null bundle or any exception also ends
                // in null.
                byte[] data = result.getByteArray("ip_result");
                if (isDebugMode()) Log.d(TAG, "o: Call DNS ip_result=" + Arrays.toString(data));
                return data;
            }
        } catch (Exception e) {
            Log.e(TAG, "o: get DNS failed: " + e, e);
        }
        return null;
    }
}

/*
 * Wraps one PolicyController backend and forwards calls to it; the singleton picks that backend
 * from the shell app's encap type when first built. Eleven capability checks first ask the backend
 * whether it is offline; if so, they answer from SandboxManager's offline policy manager instead,
 * and the other methods go straight to the backend. Most static Globally methods call getInstance
 * and then one instance method, so callers never hold the object. Static helpers also take a proxy
 * port from SandboxSdkPolicy or the backend and send provider calls through ProviderCaller.
 */
package com.talmeto.encap.policy;

import android.app.Application;
import android.os.Bundle;

import com.mobile.sandbox.SandboxManager;
import com.mobile.sandbox.SandboxSDKImpl;
import com.mobile.sandbox.policy.OfflinePolicyImpl;
import com.talmeto.common.AppContext;
import com.talmeto.common.EnvChecks;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.log.report.AppUtils;
import app.log.report.DialogUtil;
import t.j.s.s.d.k.media.ProviderCaller;

public class SandboxPolicy implements PolicyController {

    private static final String logTag = Entry.f("2401091559281f3c6117161157");
    /**
     * Volatile so the unsynchronized first check in getInstance never sees a partly constructed
     * object.
     */
    private static volatile SandboxPolicy instance;
    /**
     * Authority that callProvider hands to ProviderCaller for every provider request.
     */
    public static final String providerAuthority = Entry.f("59161d06483d171e611d160c6340");
    /**
     * Assigned exactly once in the constructor; static helpers test its runtime type to decide
     * whether SandboxPolicyManager-only features apply.
     */
    final PolicyController delegate;

    /**
     * 私有构造，按 Encap 类型选择后端：UES/Renvotec/ShellTs/MIAPPro，其他产品类型抛错。
     */
    private SandboxPolicy() {
        final Application shellApp = AppContext.getInstance().getShellApp();

        // The first matching type wins. A shell that matches both UES and Renvotec therefore gets
        // the EncapPolicyManager backend.
        if (DialogUtil.isUes(shellApp)) {
            Log.i(logTag, Entry.f("22130e59660e384c4e1613175d45"));
            // init runs before getInstance so the manager fetched next has been set up with this
            // shell app.
            EncapPolicyManager.init(shellApp);
            delegate = EncapPolicyManager.getInstance();
        }else if (DialogUtil.isRenvotec(shellApp) || DialogUtil.isContainsRenvotec(shellApp)) {
            Log.i(logTag, Entry.f("22130e59712e19116a191a21526e272a691e1423"));
            delegate = new SandboxPolicyManager(shellApp);
        } else if (DialogUtil.isShellTs(shellApp)) {
            Log.i(logTag, Entry.f("22130e5967431a1d4a3a1f0f5d3157136a191a1d1c"));
            delegate = new DevicePolicyImpl(shellApp);
        } else if (DialogUtil.isMiapProShell(shellApp)) {
            Log.i(logTag, Entry.f("22130e597e0a263c1e1b1414672f1e"));
            delegate = new PolicyControllerImpl(shellApp);
        } else{
            // Throwing here leaves instance null, so every later getInstance call repeats the type
            // checks and throws again.
            throw new RuntimeException(Entry.f("0210041b5c40154c4d0c150c7c3b1f406b18122c4c261889") + DialogUtil.getEncapId(shellApp));
        }
    }

    /**
     * 线程安全双重检查单例。
     */
    public static SandboxPolicy getInstance() {
        if (instance == null) {
            synchronized (SandboxPolicy.class) {
                if (instance == null) {
                    instance = new SandboxPolicy();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isCameraDisabled() {
        // isOfflineMode is asked on every call, so a backend that switches to offline takes effect
        // on the next check without rebuilding anything.
        if (isOfflineMode()) {
            return SandboxManager.getOfflinePolicyManager().getCameraDisabledState();
        }
        return delegate.isCameraDisabled();
    }

    /**
     * Static shortcut; the first such call builds the singleton and throws if the encap type
     * matches no backend.
     */
    public static boolean isCameraDisabledGlobally() {
        return getInstance().isCameraDisabled();
    }

    @Override
    public boolean isLocationDisabled() {
        if (isOfflineMode()) {
            return SandboxManager.getOfflinePolicyManager().getLocationDisabledState();
        }
        return delegate.isLocationDisabled();
    }

    public static boolean isLocationDisabledGlobally() {
        return getInstance().isLocationDisabled();
    }

    @Override
    public boolean isMediaStoreDisabled() {
        if (isOfflineMode()) {
            // When offline, the answer comes from the external-data state.
            return SandboxManager.getOfflinePolicyManager().getExternalDataDisabledState();
        }
        return delegate.isMediaStoreDisabled();
    }

    /**
     * Returns isMediaStoreDisabled under an external-data name.
     */
    public static boolean isExternalDataDisabledGlobally() {
        return getInstance().isMediaStoreDisabled();
    }

    @Override
    public boolean isBluetoothDisabled() {
        if (isOfflineMode()) {
            return SandboxManager.getOfflinePolicyManager().getBluetoothDisabledState();
        }
        return delegate.isBluetoothDisabled();
    }

    public static boolean isBluetoothDisabledGlobally() {
        return getInstance().isBluetoothDisabled();
    }

    @Override
    public boolean isRecordDisabled() {
        if (isOfflineMode()) {
            return SandboxManager.getOfflinePolicyManager().getRecordDisabledState();
        }
        return delegate.isRecordDisabled();
    }

    public static boolean isRecordDisabledGlobally() {
        return getInstance().isRecordDisabled();
    }

    @Override
    public boolean isCellularDisabled() {
        if (isOfflineMode()) {
            return SandboxManager.getOfflinePolicyManager().getCellularDisabledState();
        }
        return delegate.isCellularDisabled();
    }

    public static boolean isCellularDisabledGlobally() {
        return getInstance().isCellularDisabled();
    }

    @Override
    public boolean isWifiDisabled() {
        if (isOfflineMode()) {
            return SandboxManager.getOfflinePolicyManager().getWifiDisabledState();
        }
        return delegate.isWifiDisabled();
    }

    public static boolean isWifiDisabledGlobally() {
        return getInstance().isWifiDisabled();
    }

    @Override
    public boolean isPrintDisabled() {
        if (isOfflineMode()) {
            return SandboxManager.getOfflinePolicyManager().getPrinterDisabledState();
        }
        return delegate.isPrintDisabled();
    }

    public static boolean isPrinterDisabledGlobally() {
        return getInstance().isPrintDisabled();
    }

    @Override
    public boolean isScreenshotDisabled() {
        if (isOfflineMode()) {
            // When offline, the answer comes from the capture state.
            return SandboxManager.getOfflinePolicyManager().getCaptureDisabledState();
        }
        return delegate.isScreenshotDisabled();
    }

    public static boolean isCaptureDisabledGlobally() {
        return getInstance().isScreenshotDisabled();
    }

    @Override
    public boolean isWorkspaceCopyDisabled() {
        if (isOfflineMode()) {
            // When offline, the clipboard state is returned.
            return SandboxManager.getOfflinePolicyManager().getClipboardDisabledState();
        }
        return delegate.isWorkspaceCopyDisabled();
    }

    public static boolean isClipboardDisabledGlobally() {
        return getInstance().isWorkspaceCopyDisabled();
    }

    @Override
    public boolean isNotificationHidden() {
        if (isOfflineMode()) {
            // When offline, the notification-disabled state is returned.
            return SandboxManager.getOfflinePolicyManager().getNotificationDisabledState();
        }
        return delegate.isNotificationHidden();
    }

    public static boolean isNotificationDisabledGlobally() {
        return getInstance().isNotificationHidden();
    }


    @Override
    public boolean isSensitiveActionEnabled() {
        // No offline override here, nor in isNetworkBlocked and isTracingEnabled.
        return delegate.isSensitiveActionEnabled();
    }

    public static boolean isSensitiveActionBlockedGlobally() {
        return getInstance().isSensitiveActionEnabled();
    }

    @Override
    public boolean isNetworkBlocked() {
        return delegate.isNetworkBlocked();
    }

    /**
     * Returns the backend's isNetworkBlocked result.
     */
    public static boolean isDownloadDisabledGlobally() {
        return getInstance().isNetworkBlocked();
    }

    @Override
    public boolean isTracingEnabled() {
        return delegate.isTracingEnabled();
    }

    /**
     * Returns the backend's isTracingEnabled result.
     */
    public static boolean isDisabledByAdminGlobally() {
        return getInstance().isTracingEnabled();
    }

    public static boolean isNotSupported() {
        // Fixed false; nothing is consulted.
        return false;
    }

    /**
     * 获取本地代理端口：
     * - 非 ZT 模式且未代理 -> 返回 0；
     * - ZT 封装或 SandboxPolicyManager 时走 SDK/Provider；否则 0。
     */
    public static synchronized int getProxyPort() {
        // Returns 0 early only when all three hold: not Renvotec now, not wrapped, and not
        // proxied. A proxied app without Renvotec falls through to the checks below.
        if (DialogUtil.isNotRenvotecNow() && !DialogUtil.isTsUesRenvotecWrap() && !EnvChecks.isProxied()) {
            Log.d(logTag, Entry.f("1e13291c471b0a1e613f211b4d424c1564255319176a614d1a628d35283b3a327f"));
            return 0;
        }
        // A wrapped shell reaches the SDK port without building the singleton.
        if (DialogUtil.isTsUesRenvotecWrap()) {
            return SandboxSdkPolicy.getHookProxyPort();
        }
        // Reached when not wrapped but Renvotec is current or the app is proxied; for example,
        // proxied, not Renvotec, with a DevicePolicyImpl backend, returns 0. This static
        // synchronized method already holds the SandboxPolicy.class monitor that getInstance
        // locks, and Java monitors are reentrant, so the call does not block.
        SandboxPolicy policy = getInstance();
        if (policy.delegate instanceof SandboxPolicyManager) {
            return SandboxSdkPolicy.getHookProxyPort();
        }
        return 0;
    }

    @Override
    public boolean isDeveloperModeOn() {
        return delegate.isDeveloperModeOn();
    }

    /**
     * Wrapped shells report true without building the singleton; otherwise the backend's
     * isPolicyActive decides.
     */
    public static boolean isProxyLockedGlobally() {
        if (DialogUtil.isTsUesRenvotecWrap()) {
            return true;
        }
        return getInstance().delegate.isPolicyActive();
    }

    public static boolean isCustomPolicyActive() {
        // Same result as the instance method isDeveloperModeOn.
        return getInstance().delegate.isDeveloperModeOn();
    }

    @Override
    public int getMode() {
        return delegate.getMode();
    }

    @Override
    public int getStatus() {
        return delegate.getStatus();
    }

    @Override
    public boolean isLocked() {
        return delegate.isLocked();
    }

    @Override
    public boolean isHidden() {
        return delegate.isHidden();
    }

    @Override
    public boolean isOfflineMode() {
        // Every offline-aware check and buildPolicy call this, so offline state is read afresh
        // each time.
        return delegate.isOfflineMode();
    }

    @Override
    public boolean getDebuggerDisabledState() {
        return delegate.getDebuggerDisabledState();
    }

    @Override
    public boolean getMediaStoreCameraDisabledState() {
        return delegate.getMediaStoreCameraDisabledState();
    }

    @Override
    public String[] getMediaStorePathWhitelist() {
        return delegate.getMediaStorePathWhitelist();
    }

    @Override
    public boolean isPolicyActive() {
        return delegate.isPolicyActive();
    }

    @Override
    public void setPolicyEnable(boolean enable) {
        delegate.setPolicyEnable(enable);
    }

    @Override
    public List getAppList() {
        return delegate.getAppList();
    }

    /**
     * 构造路径访问限制：
     * - 离线模式：从离线管理器取共享白名单包名，转换为应用列表路径；
     * - 否则：委托到具体后端构建。
     */
    @Override
    public PathRestrictions buildPolicy() {
        if (isOfflineMode()) {
            // When offline, paths come from the offline manager's package names rather than from
            // the backend.
            String[] shareControlPkgs = SandboxManager.getOfflinePolicyManager().getShareControlPkgNames();
            // Only null leads to empty restrictions; an empty array goes on to an enabled config
            // whose paths are whatever AppUtils resolves from no names.
            if (shareControlPkgs == null) {
                Log.d(logTag, Entry.f("1808111d62270a4c4d130e22632f142951272018651a694c61244c2028671e31312c3b267f6e6b3943857f417f343742394282483e893d3949"));
                return PathRestrictions.empty();
            } else {
                // A new object on every call, unlike LocalPolicy, which returns one shared
                // instance.
                PathRestrictions config = new PathRestrictions();
                config.enabled = true;
                List resolved = AppUtils.resolvePackageList(AppContext.getInstance().getShellApp(), Arrays.asList(shareControlPkgs));
                Log.i(logTag, Entry.f("040a0a0756710811601f21156a6e292064193f1316161889") + resolved);
                // Copied into a new ArrayList so the config owns a list separate from the one
                // AppUtils returned.
                config.paths = new ArrayList<>(resolved);
                return config;
            }
        }

        // A null from the backend is replaced by PathRestrictions.empty() below.
        PathRestrictions val = delegate.buildPolicy();
        if (val != null) {
            return val;
        }

        Log.d(logTag, Entry.f("06150e07527118145f190a11693c2b156a19532c322e6748285e4f241c23636060312b40726a272936812a496e6e4638393d454f"));
        return PathRestrictions.empty();
    }


    @Override
    public void addListener(ChangeListener listener) {
        // The cast throws ClassCastException if the offline manager is not an OfflinePolicyImpl.
        // The listener is registered with both the offline manager and the backend, so either can
        // notify it.
        OfflinePolicyImpl offlinePolicyManager = (OfflinePolicyImpl) SandboxManager.getOfflinePolicyManager();
        offlinePolicyManager.addPrimaryPolicyListener(listener);
        delegate.addListener(listener);
    }

    @Override
    public void addScreenshotListener(ChangeListener listener) {
        // Same pattern, using the offline manager's secondary listener list.
        OfflinePolicyImpl offlinePolicyManager = (OfflinePolicyImpl) SandboxManager.getOfflinePolicyManager();
        offlinePolicyManager.addSecondaryPolicyListener(listener);
        delegate.addScreenshotListener(listener);
    }

    @Override
    public void addObserver(ChangeListener obs) {
        // Observers go only to the backend, unlike the two listener methods above.
        delegate.addObserver(obs);
    }

    @Override
    public byte[] transformBytes(byte[] val) {
        return delegate.transformBytes(val);
    }

    public static byte[] remoteProcessCall(byte[] bytesOriNetInfo) {
        // Skips the instance's transformBytes but has the same effect: the bytes go to the backend
        // unchanged.
        return getInstance().delegate.transformBytes(bytesOriNetInfo);
    }


    /**
     * 端口相关
     */
    public static int invokeHookPort(String val1, int val2) {
        // Unlike getProxyPort, this checks only the Renvotec state; proxying and wrapping are
        // ignored.
        if (DialogUtil.isNotRenvotecNow()) {
            Log.d(logTag, Entry.f("1e13291c471b0a1e613f211b4d424c1564255319176a614d1a628d35283b3a327f"));
            return 0;
        }
        // The singleton is built only after the Renvotec check passes.
        SandboxPolicy policy = getInstance();
        if (policy.delegate instanceof SandboxPolicyManager) {
            // Only a SandboxPolicyManager backend answers, receiving both arguments unchanged; any
            // other backend gives 0.
            return ((SandboxPolicyManager) policy.delegate).getEngineValue(val1, val2);
        }
        return 0;
    }
    /**
     * Uses the SDK's Application rather than the shell app from AppContext, and packs package
     * name, pid and data into one new Bundle under three keys.
     */
    public static Bundle callProvider(String action, int pid, String packageName, Bundle data) {
        try {
            Application context = SandboxSDKImpl.getInstance().getApplication();
            Bundle result = new Bundle();
            result.putString(Entry.f("161410284743"), packageName);
            result.putInt(Entry.f("161410425d3d"), pid);
            result.putBundle(Entry.f("161410355a3d06"), data);
            // An exception from getting the application, building the bundle or the call is logged
            // with the action and message, and null is returned.
            return ProviderCaller.callProvider(context, action, providerAuthority, result);
        } catch (Exception e) {
            Log.e(logTag, Entry.f("1401071d1b") + action + Entry.f("57080a225f67470713") + e.getMessage());
        }
        return null;
    }
}

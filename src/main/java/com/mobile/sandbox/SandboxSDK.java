/*
 * Static entry point of the sandbox SDK. Every init overload ends in initSandboxSDK(app, mode,
 * config). That method does nothing outside control processes. Otherwise it sets the hook VPN
 * mode, stores the module config, attaches SandboxInstrumentation and records the returned status.
 * Overloads that take no config use the value already stored, so setCustomHookModule or
 * setCustomHookModuleConfig must run before them to take effect. The remaining setters forward
 * settings to SandboxSdkPolicy, SandboxBridge or Entry's native methods.
 */
package com.mobile.sandbox;

import android.app.Application;
import android.text.TextUtils;

import com.mobile.sandbox.hook.Instrumentation.SandboxInstrumentation;
import com.mobile.sandbox.hook.pm.PackageUtil;
import com.talmeto.encap.policy.SandboxSdkPolicy;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.SandboxBridge;

import java.util.Calendar;

public class SandboxSDK {
    private static final String TAG = "SandboxSDK";
    public static final HookVpnMode DEFAULT_HOOK_MODE = SandboxSdkPolicy.DEFAULT_HOOK_MODE;

    /**
     * Starts as "ALL". It is replaced by the config setters or by a non-null config passed to
     * initSandboxSDK.
     */
    private static String sCustomHookModuleConfig = "ALL";
    /**
     * Stays -1 until initSandboxSDK runs in a control process. A skipped, non-control process gets
     * 0 back from init, but this field stays -1, so isInitSuccess reports false there.
     */
    private static int sInitStatus = -1;

    public static String callSandboxNativeMethod(String key, int i, String params) {
        return SandboxBridge.callSandbox(key, i, params);
    }

    public static String getCustomHookModuleConfig() {
        return sCustomHookModuleConfig;
    }

    public static int getInitStatus() {
        return sInitStatus;
    }

    /**
     * 初始化沙箱SDK.
     * 使用默认的hookVpnMode初始化
     * @param app 应用上下文
     * @return 0表示初始化成功，初始化失败返回其他错误码
     */
    public static int init(Application app) {
        String message = "init: app=" + app;
        long startTime = Calendar.getInstance().getTimeInMillis();
        int status = initSandboxSDK(app, DEFAULT_HOOK_MODE);
        long endTime = Calendar.getInstance().getTimeInMillis();
        return status;
    }

    /**
     * 初始化沙箱SDK, 指定hookVpnMode.
     * 使用当前的自定义Hook模块配置
     * @param app 应用上下文
     * @param hookVpnMode hookVpnMode名称
     * @return 0表示初始化成功，初始化失败返回其他错误码
     */
    public static int init(Application app, String hookVpnMode) {
        // An unrecognised name becomes HookVpnMode.UNKNOWN rather than failing.
        HookVpnMode mode = HookVpnMode.parseName(hookVpnMode);
        String message = "init: parsed hookVpnMode=" + mode;
        return initSandboxSDK(app, mode);
    }

    public static int init(Application app, String hookVpnMode, String customHookModuleConfig) {
        HookVpnMode mode = HookVpnMode.parseName(hookVpnMode);
        return initSandboxSDK(app, mode, customHookModuleConfig);
    }

    public static boolean isInitSuccess() {
        return sInitStatus == 0;
    }

    /**
     * Decides whether this process is managed. The answer is yes when no names are configured,
     * when the process name is empty, or when it contains "shellencap_multi". Otherwise the name
     * must match a configured entry exactly. Example: with names {"com.a", "com.a:push"}, the
     * process "com.a:web" gives false.
     */
    private static boolean isSandboxControlProcess(Application app) {
        boolean isControlProcess;
        String[] processNames = SandboxSettings.getSandboxControlProcessNames();
        if (processNames == null || processNames.length == 0) {
            return true;
        } else {
            String procName = PackageUtil.getProcessName(app);
            if (TextUtils.isEmpty(procName)) {
                isControlProcess = true;
            } else if (procName.contains("shellencap_multi")) {
                isControlProcess = true;
            } else {
                for (String pn : processNames) {
                    if (pn.equals(procName)) {
                        return true;
                    }
                }
                isControlProcess = false;
            }
        }
        return isControlProcess;
    }

    public static void setConnectHookProxyChannel(int channel) {
        Entry.native_setConnectHookProxyChannel(channel);
    }

    public static void setCustomHookModule(HookModule customHookModule) {
        String message = "setCustomHookModule: hookModule=" + customHookModule;
        // For UNKNOWN, toConfigString throws before the stored config changes.
        setCustomHookModuleConfig(HookModule.toConfigString(customHookModule));
    }

    public static void setCustomHookModuleConfig(String customHookModuleConfig) {
        sCustomHookModuleConfig = customHookModuleConfig;
    }

    /**
     * 设置调试模式(重要！！)
     * @param debug 是否启用调试模式，true表示启用调试模式，false表示禁用调试模式
     */
    public static void setDebugMode(boolean debug) {
        // Turns debugging on or off in both the policy layer and the native dump setting together.
        SandboxSdkPolicy.setDebugMode(debug);
        setSandboxNativeDebugMode(debug);
    }

    /**
     * 设置是否在控制台输出Hook日志
     * @param enabled 是否启用Hook日志输出，true表示启用输出，false表示禁用输出
     */
    public static void setHookAndroidConsoleLogEnabled(boolean enabled) {
        SandboxBridge.setVerbose(enabled);
    }

    /**
     * 设置HookVpn代理模式
     * @param vpnModeName VPN模式名称，可为null
     */
    public static void setHookNetModeName(String vpnModeName) {
        // Null or unknown names set the mode to UNKNOWN.
        HookVpnMode hookVpnMode = HookVpnMode.parseName(vpnModeName);
        setHookVpnMode(hookVpnMode);
    }

    /**
     * 设置是否启用Hook代理数据缓存
     * @param enabled 是否启用数据缓存，true表示启用缓存，false表示禁用缓存
     */
    public static void setHookProxyDataCacheEnabled(boolean enabled) {
        SandboxSdkPolicy.setHookProxyDataCacheEnabled(enabled);
    }

    /**
     * 设置Hook代理服务端口
     * @param port Hook服务端口号
     */
    public static void setHookProxyPort(int port) {
        SandboxSdkPolicy.setHookProxyPort(port);
    }

    /**
     * 设置Hook VPN代理模式
     * @param hookVpnMode 要设置的代理模式枚举值
     */
    public static void setHookVpnMode(HookVpnMode hookVpnMode) {
        String message = "setHookVpnMode: " + hookVpnMode;
        SandboxSdkPolicy.setHookVpnMode(hookVpnMode);
    }

    /**
     * 设置Hook VPN代理调试模式
     * @param debug 是否启用调试模式，true表示启用，false表示禁用
     */
    public static void setHookVpnProxyDebugMode(boolean debug) {
        SandboxBridge.setTrace(debug);
    }

    public static void setSandboxHookVpnProxyPort(int port) {
        Entry.native_setHookVpnProxyPort(port);
    }

    public static void setSandboxNativeDebugMode(boolean debug) {
        SandboxBridge.setDump(debug);
    }

    public static void setSandboxNativeXlogLevel(String levelName) {
        SandboxBridge.logMessage(levelName);
    }

    /**
     * 共享内容管控开关
     * @param enabled 是否启用共享内容管控，true 启用 false 禁用
     */
    public static void setShareControlEnabled(boolean enabled) {
        SandboxSdkPolicy.setShareControlEnabled(enabled);
    }

    public static int initSandboxSDK(Application app, HookVpnMode mode) {
        // Reuses the current stored module config.
        return initSandboxSDK(app, mode, sCustomHookModuleConfig);
    }

    public static int initSandboxSDK(Application app, HookVpnMode hookVpnMode, HookModule customHookModule) {
        // Throws for HookModule.UNKNOWN before any init step runs.
        return initSandboxSDK(app, hookVpnMode, HookModule.toConfigString(customHookModule));
    }

    public static int initSandboxSDK(Application app, HookVpnMode hookVpnMode, String customHookModuleConfig) {
        // Returns 0 without attaching, so callers cannot tell a skipped process from a real
        // success.
        if (!isSandboxControlProcess(app)) {
            return 0;
        }
        long startInitTime = System.currentTimeMillis();
        String message = "initSandboxSDK: hookVpnMode=" + hookVpnMode;
        SandboxSdkPolicy.setHookVpnMode(hookVpnMode);
        // A null config keeps the currently stored one.
        if (customHookModuleConfig != null) {
            setCustomHookModuleConfig(customHookModuleConfig);
        }
        // The attach result becomes both the stored status and the return value. A value of 0
        // means success, per the init documentation.
        sInitStatus = SandboxInstrumentation.attach(app);
        long endInitTime = System.currentTimeMillis();
        return sInitStatus;
    }
}

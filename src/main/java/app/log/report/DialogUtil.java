package app.log.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.talmeto.common.AppContext;
import com.talmeto.encap.policy.EncapPolicyManager;
import com.talmeto.encap.policy.PolicyBroadcaster;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import app.watermark.OverlayManager;

/**
 * The shell's product configuration and per-app policy files.
 * <p>
 * The product configuration ("net config") is the properties file {@link #CONFIG_FILE} in the
 * shell's working directory filesDir/shellencap, beside the other files the shell keeps there. It
 * is parsed once and cached until the file changes. The product predicates answer from it:
 * {@link #KEY_ENCAP_ID} lists the product components (comma separated, e.g. {@code UES} or
 * {@code SHELL_TS,UES,RENVOTEC}); the other switches of this class are on when their value is the
 * enabled marker, the same marker the third-app policy values use.
 */
public class DialogUtil {
    private static final String TAG = "DialogUtil";

    /** The product configuration, java.util.Properties format (UTF-8), under filesDir. */
    static final String CONFIG_FILE = "shellencap/net_config.properties";

    /** Product components, comma separated (see the COMPONENT_ constants). */
    static final String KEY_ENCAP_ID = "ENCAP_ID";
    /** Encap mode code, compared by callers with their own tokens. */
    static final String KEY_ENCAP_MODE = "ENCAP_MODE";
    /** Packaging time in milliseconds. */
    static final String KEY_ENCAP_TIME = "ENCAP_TIME";
    /** Package of the main app that hosts the shared services. */
    static final String KEY_MAIN_PACKAGE = "MAIN_PACKAGE_NAME";
    static final String KEY_SHARED_USER_ID = "SHARED_USER_ID";
    static final String KEY_SINGLE_APP_LOGIN = "SINGLE_APP_LOGIN";
    static final String KEY_UES_APP_UPDATE_DISABLED = "UES_APP_UPDATE_DISABLED";

    static final String COMPONENT_UES = "UES";
    static final String COMPONENT_RENVOTEC = "RENVOTEC";
    static final String COMPONENT_SHELL_TS = "SHELL_TS";
    static final String COMPONENT_MIAP_PRO = "MIAP_PRO";
    static final String COMPONENT_OFFLINE = "OFFLINE";
    static final String COMPONENT_RPLUS = "RPLUS";

    /** Third-app policy file (ShellTs), under the shell app's files dir, properties format. */
    static final String THIRD_APP_POLICY_FILE = "third_app_policy.properties";
    /** Safe-policy key holding the allowed share packages, comma separated. */
    static final String KEY_SHARE_PACKAGES = "sharePackageList";

    private static final String SHARE_MANAGEMENT_PREFS = "share_management";
    private static final String ALWAYS_OPTIONS_PREFS = "share_always_options";

    // The parsed configuration and the file state it was read from
    private static String cachedPath;
    private static long cachedModified;
    private static long cachedLength;
    private static Map<String, String> cachedConfig;
    private static final Object reportLock = new Object();

    // ---- product configuration ----

    /**
     * The shell's configuration map; empty when the file is missing, never null. Read-only.
     */
    public static Map<String, String> getNetConfig(Context context) {
        if (context == null) {
            return Collections.emptyMap();
        }
        File file = new File(context.getFilesDir(), CONFIG_FILE);
        synchronized (DialogUtil.class) {
            String path = file.getPath();
            long modified = file.lastModified();
            long length = file.length();
            if (cachedConfig == null || !path.equals(cachedPath) || modified != cachedModified || length != cachedLength) {
                cachedConfig = Collections.unmodifiableMap(readProperties(file));
                cachedPath = path;
                cachedModified = modified;
                cachedLength = length;
            }
            return cachedConfig;
        }
    }

    /**
     * Server settings (TS_SERVER, TS_PORT) live in the same configuration.
     */
    public static Map<String, String> getServerConfig(Context context) {
        return getNetConfig(context);
    }

    public static String getEncapId(Context context) {
        return getNetConfig(context).get(KEY_ENCAP_ID);
    }

    /**
     * Never null: "" when the mode is not configured.
     */
    public static String getEncapMode(Context context) {
        String mode = getNetConfig(context).get(KEY_ENCAP_MODE);
        return mode == null ? "" : mode;
    }

    /**
     * The named net-config switch (APP_ISOLATION, OTHER_SYS_APPS) is not locked: its value is not
     * the marker that turns the restriction on.
     */
    public static boolean getEncapMode(Context context, String key) {
        return isPolicyUnlocked(context, key);
    }

    public static boolean isPolicyUnlocked(Context context, String key) {
        return !Entry.f("2230273c780c").equals(getNetConfig(context).get(key));
    }

    /**
     * The main package hosts the shared provider and services only in the ext mode; every other
     * mode uses this app's own package.
     */
    public static boolean isEncapModeNotExt(Context context) {
        return !Entry.decryptString("3e303f").equals(getEncapMode(context));
    }

    /**
     * Rewritten chooser queries stay in this app's package when the app hosts the shared
     * components itself, the same test as {@link #isEncapModeNotExt(Context)}.
     */
    public static boolean isShellMode(Context context) {
        return isEncapModeNotExt(context);
    }

    /**
     * Packaging time in milliseconds; Long.MAX_VALUE ("unknown", which stops UpdateHandler's
     * comparison) when missing or not a number.
     */
    public static long getEncapTime(Context context) {
        String time = getNetConfig(context).get(KEY_ENCAP_TIME);
        if (TextUtils.isEmpty(time)) {
            return Long.MAX_VALUE;
        }
        try {
            return Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad " + KEY_ENCAP_TIME + ": " + time);
            return Long.MAX_VALUE;
        }
    }

    /**
     * Never null: this app's own package when no main package is configured.
     */
    public static String getMainPackageName(Context context) {
        String pkg = getNetConfig(context).get(KEY_MAIN_PACKAGE);
        if (TextUtils.isEmpty(pkg)) {
            return context == null ? "" : context.getPackageName();
        }
        return pkg;
    }

    public static boolean isUes(Context context) {
        return hasComponent(context, COMPONENT_UES);
    }

    /**
     * The product is the zero-trust product alone.
     */
    public static boolean isRenvotec(Context context) {
        List<String> components = components(context);
        return components.size() == 1 && components.contains(COMPONENT_RENVOTEC);
    }

    /**
     * The product contains the zero-trust component, alone or with others.
     */
    public static boolean isContainsRenvotec(Context context) {
        return hasComponent(context, COMPONENT_RENVOTEC);
    }

    public static boolean isShellTs(Context context) {
        return hasComponent(context, COMPONENT_SHELL_TS);
    }

    public static boolean isMiapProShell(Context context) {
        return hasComponent(context, COMPONENT_MIAP_PRO);
    }

    public static boolean isRplus(Context context) {
        return hasComponent(context, COMPONENT_RPLUS);
    }

    public static boolean isSharedUserIdEnabled(Context context) {
        return isSwitchOn(context, KEY_SHARED_USER_ID);
    }

    public static boolean isSingleAppLoginMode(Context context) {
        return isSwitchOn(context, KEY_SINGLE_APP_LOGIN);
    }

    public static boolean isShellTsApp() {
        return isShellTs(shellApp());
    }

    public static boolean isOfflineMode() {
        return hasComponent(shellApp(), COMPONENT_OFFLINE);
    }

    public static boolean isUesAppUpdateDisabled() {
        return isSwitchOn(shellApp(), KEY_UES_APP_UPDATE_DISABLED);
    }

    /**
     * The shell wraps the TS, UES and zero-trust components together.
     */
    public static boolean isTsUesRenvotecWrap() {
        List<String> components = components(shellApp());
        return components.contains(COMPONENT_SHELL_TS) && components.contains(COMPONENT_UES)
                && components.contains(COMPONENT_RENVOTEC);
    }

    public static boolean isRenvotecCurrent() {
        return isContainsRenvotec(shellApp());
    }

    public static boolean isNotRenvotecNow() {
        return !isRenvotecCurrent();
    }

    // ---- per-app policy files ----

    public static boolean hasThirdAppPolicyFile() {
        File file = thirdAppPolicyFile();
        return file != null && file.exists();
    }

    /**
     * Never null; empty when the file is missing or unreadable.
     */
    public static Map<String, String> readThirdAppPolicy() {
        return readProperties(thirdAppPolicyFile());
    }

    public static File getThirdAppSafePolicyFile(Context context) {
        return new File(context.getFilesDir(), Entry.decryptString("0601132c5e2a061c711b1414672f1e"));
    }

    public static boolean hasSafePolicyFile(Context context) {
        return getThirdAppSafePolicyFile(context).exists();
    }

    /**
     * Never null; empty when the file is missing or unreadable.
     */
    public static Map<String, String> readThirdAppSafePolicy(Context context) {
        return readProperties(getThirdAppSafePolicyFile(context));
    }

    /**
     * The policy value turns the restriction on for pkg: it is the enabled marker (every app), or
     * a comma-separated package list naming pkg. An empty or missing value is off. The key only
     * names the restriction in the log.
     */
    public static boolean isEnableAppPolicy(Context context, String value, String pkg, String key) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        boolean on = Entry.decryptString("1810").equals(value) || splitList(value).contains(pkg);
        Log.d(TAG, key + "=" + value + " for " + pkg + ": " + on);
        return on;
    }

    /**
     * The same test as isEnableAppPolicy, with the key first.
     */
    public static boolean isAppPolicyAllowed(Context context, String key, String value, String pkg) {
        return isEnableAppPolicy(context, value, pkg, key);
    }

    /**
     * Holds the switch that makes the MIAP-Pro backend read the safe policy file.
     */
    public static SharedPreferences getShareManagementPrefs(Context context) {
        return context.getSharedPreferences(SHARE_MANAGEMENT_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The allowed share packages from the safe policy file; never null.
     */
    public static List<String> querySharePackageList(Context context) {
        return splitList(readThirdAppSafePolicy(context).get(KEY_SHARE_PACKAGES));
    }

    /**
     * A copy of the watermark bundle in force (the UES file store), or null when there is none.
     * A copy, because callers change it for the one activity.
     */
    public static Bundle readWatermarkPolicy(Activity activity) {
        PolicyBroadcaster store = EncapPolicyManager.getFileStore();
        Bundle extras = store == null ? null : store.getPolicy();
        return extras == null ? null : new Bundle(extras);
    }

    public static void clearWatermarks() {
        OverlayManager.getInstance().reset();
    }

    // ---- share chooser ----

    /**
     * Classifies a share intent by action and MIME type; never null.
     */
    public static String getIntentKind(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        return (action == null ? "" : action) + "|" + (type == null ? "" : type);
    }

    /**
     * The saved "always" choices: intent kind to {package, activity}. A HashMap (its caller casts).
     */
    public static HashMap<String, String[]> readAlwaysOptions(Context context) {
        HashMap<String, String[]> options = new HashMap<>();
        for (Map.Entry<String, ?> entry : alwaysOptionsPrefs(context).getAll().entrySet()) {
            Object value = entry.getValue();
            if (!(value instanceof String)) {
                continue;
            }
            String component = (String) value;
            int slash = component.indexOf('/');
            if (slash > 0) {
                options.put(entry.getKey(), new String[]{component.substring(0, slash), component.substring(slash + 1)});
            }
        }
        return options;
    }

    public static void saveAlwaysOptions(Context context, String kind, String pkg, String activity) {
        alwaysOptionsPrefs(context).edit().putString(kind, pkg + "/" + activity).apply();
    }

    /**
     * The user's shared-app choices are the saved "always" options.
     */
    public static void clearUserSharedAppConfigurations(Context context) {
        alwaysOptionsPrefs(context).edit().clear().apply();
    }

    public static boolean isInWhiteList(Context context, String pkg, List list) {
        if (list == null || pkg == null) {
            return false;
        }
        return AppUtils.resolvePackageList(context, list).contains(pkg);
    }

    // ---- audit records ----

    /**
     * Appends "TYPE:millis" to filesDir/shellencap/.sensitiveInfo, the file AuditUtils counts.
     */
    public static void saveReportInfo(Context context, String type) {
        File file = new File(context.getFilesDir(), "shellencap/.sensitiveInfo");
        String line = type + ":" + System.currentTimeMillis() + "\n";
        synchronized (reportLock) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.e(TAG, "saveReportInfo " + type + " failed", e);
            }
        }
    }

    // ---- package manager checks ----

    /**
     * The held package manager is the sandbox's hooked one (a dynamic proxy).
     */
    public static boolean checkPackage(Object pm) {
        return pm != null && Proxy.isProxyClass(pm.getClass());
    }

    public static boolean isSpecialPackageManager(Object pm) {
        return checkPackage(pm);
    }

    // ---- misc ----

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Nothing to prepare before the delayed login.
     */
    public static void prepareLogin() {
    }

    public static boolean isAlwaysFalse() {
        return false;
    }

    public static void noOp() {
    }

    // ---- helpers ----

    private static Context shellApp() {
        return AppContext.getInstance().getShellApp();
    }

    private static boolean hasComponent(Context context, String component) {
        return components(context).contains(component);
    }

    private static List<String> components(Context context) {
        return splitList(getNetConfig(context).get(KEY_ENCAP_ID));
    }

    private static boolean isSwitchOn(Context context, String key) {
        return Entry.decryptString("1810").equals(getNetConfig(context).get(key));
    }

    private static List<String> splitList(String value) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return list;
        }
        for (String item : Arrays.asList(value.split(","))) {
            String trimmed = item.trim();
            if (!trimmed.isEmpty()) {
                list.add(trimmed);
            }
        }
        return list;
    }

    private static File thirdAppPolicyFile() {
        Context context = shellApp();
        return context == null ? null : new File(context.getFilesDir(), THIRD_APP_POLICY_FILE);
    }

    private static SharedPreferences alwaysOptionsPrefs(Context context) {
        return context.getSharedPreferences(ALWAYS_OPTIONS_PREFS, Context.MODE_PRIVATE);
    }

    private static Map<String, String> readProperties(File file) {
        if (file == null || !file.exists()) {
            return new HashMap<>();
        }
        try (InputStream in = new FileInputStream(file)) {
            return load(in);
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + file + ": " + e);
            return new HashMap<>();
        }
    }

    private static Map<String, String> load(InputStream in) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        HashMap<String, String> map = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            map.put(name, properties.getProperty(name));
        }
        return map;
    }
}

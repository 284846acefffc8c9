/*
 * Holds this process's policy state for the sandboxed app as a singleton that init creates. init
 * first seeds flags from the local switches in loadDisabledSettings. applyRemoteConfig then
 * overlays remote JSON: key/flag entries are parsed and sent through applyEntry to the setters,
 * and the policy object sets the allow, traffic and version fields. Each setter stores its flag in
 * an AtomicBoolean, notifies its listener list and, for some flags, calls a native switch on
 * Entry. The PolicyController getters read those flags back. buildPolicy builds PathRestrictions
 * from the AppListStore lists or, if those are empty, from the portal's policy JSON.
 */
package com.talmeto.encap.policy;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.sandbox.SandboxManager;
import com.mobile.sandbox.hook.pm.PackageUtil;
import com.mobile.sandbox.policy.PolicyHelper;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;
import com.tencent.qax.xlog.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.hook.log.LogUtil;
import app.policy.net.PortalProxy;
import app.log.report.AppUtils;
import app.log.report.DialogUtil;
import t.j.s.s.d.k.media.SandboxStore;

/**
 * Implements PolicyController, so callers query restrictions through the getters below, while
 * applyRemoteConfig and the public setters change them at run time.
 */
public class EncapPolicyManager implements PolicyController {

    /**
     * Log tag used by every log call in the class.
     */
    final static String TAG = Entry.decryptString("270f0722583a262e7d");
    /**
     * The static collaborators below are assigned only in init and stay null until it has run.
     */
    private static PolicyLoader storagePolicy;
    static EncapPolicyManager instance;
    private static AppListStore policyStore;
    private static PolicyBroadcaster fileStore;
    private static PathRestrictions pathRestrictions;
    /**
     * Assigned the raw remote config on each applyRemoteConfig call.
     */
    private JSONObject pendingConfig;
    /**
     * Parsed by updateStateFromConfig and returned by getStatus; it stays 0 until a policy JSON
     * parses fully.
     */
    private int minVersion;
    /**
     * Parsed right after minVersion and returned by getMode; if its parse throws, minVersion
     * already holds the new value while this keeps the old one.
     */
    private int maxVersion;
    private final String packageName;
    private Context appContext;
    /**
     * The local camera switch from loadDisabledSettings, which applyRemoteConfig re-applies before
     * remote entries; isCameraDisabled reads cameraLock, not this field.
     */
    private boolean cameraDisabled = false;
    /**
     * Plain booleans, unlike the atomic flags below; only loadDisabledSettings writes them.
     */
    private boolean microphoneDisabled = false;
    private boolean airplaneDisabled = false;
    /**
     * The camera state that isCameraDisabled reports, written only by setCameraDisabled.
     */
    private final AtomicBoolean cameraLock = new AtomicBoolean(false);
    //定位状态
    private final AtomicBoolean locationDisabled = new AtomicBoolean(false);
    private final AtomicBoolean mediaStoreDisabled = new AtomicBoolean(false);
    private final AtomicBoolean bluetoothDisabled = new AtomicBoolean(false);
    /**
     * The flag isRecordDisabled reads; setRecorderBanned writes it and also drives the native
     * recorder switch.
     */
    private final AtomicBoolean recorderBanned = new AtomicBoolean(false);

    private final AtomicBoolean cellularDisabled = new AtomicBoolean(false);
    private final AtomicBoolean wifiDisabled = new AtomicBoolean(false);

    private final AtomicBoolean printDisabled = new AtomicBoolean(false);
    private final AtomicBoolean screenshotDisabled = new AtomicBoolean(false);

    /**
     * Written by setRecordDisabled and logged by loadDisabledSettings, but isRecordDisabled reads
     * recorderBanned instead.
     */
    private final AtomicBoolean recordDisabled = new AtomicBoolean(false);
    private final AtomicBoolean sensitiveDisabled = new AtomicBoolean(false);
    private final AtomicBoolean workspaceCopyDisabled = new AtomicBoolean(false);
    private final AtomicBoolean notificationHidden = new AtomicBoolean(false);
    /**
     * Reset to false at the start of every applyConfiguration and set again only if an entry with
     * its key arrives.
     */
    private final AtomicBoolean policyBusy = new AtomicBoolean(false);
    /**
     * The only flag that starts true; sensitive actions stay allowed until a local switch or a
     * policy JSON says otherwise.
     */
    private final AtomicBoolean sensitiveActionEnabled = new AtomicBoolean(true);
    private final AtomicBoolean sandboxedAppsEnabled = new AtomicBoolean(false);
    private final AtomicBoolean trafficBlocked = new AtomicBoolean(false);
    /**
     * Records whether the last updateStateFromConfig got a non-null second config; isLocked
     * returns it.
     */
    private final AtomicBoolean hasExtraConfig = new AtomicBoolean(false);
    /**
     * Result of the package allow check in updateStateFromConfig; isHidden returns it.
     */
    private final AtomicBoolean policyAllowed = new AtomicBoolean(false);
    /**
     * Null until a policy JSON lists this package with a non-empty id, so getAppList can return
     * null.
     */
    private List whitelist = null;
    /**
     * Plain lists iterated by the matching setters; in init only the wifi and cellular lists get a
     * listener, so the others notify nobody unless something adds to them.
     */
    private final List cameraListeners = new ArrayList();
    private final List locationListeners = new ArrayList();
    private final List mediaStoreListeners = new ArrayList();
    private final List bluetoothListeners = new ArrayList();
    private final List recorderListeners = new ArrayList();
    private final List cellularListeners = new ArrayList();
    private final List wifiListeners = new ArrayList();
    private final List printListeners = new ArrayList();
    private final List notificationListeners = new ArrayList();
    /**
     * Synchronized because outside callers add to these through addListener and
     * addScreenshotListener while setters may be notifying them.
     */
    private final List watermarkHandlers = Collections.synchronizedList(new ArrayList());
    private final List screenshotHandlers = Collections.synchronizedList(new ArrayList());

    /**
     * Keeps the application context rather than the given one, so the singleton does not hold a
     * shorter-lived context.
     */
    private EncapPolicyManager(Context context) {
        this.packageName = context.getPackageName();
        this.appContext = context.getApplicationContext();
    }

    /**
     * Needs init to have run, since it dereferences the static instance. The stored local camera
     * value is re-applied first so that a camera entry in the remote config, applied next, can
     * override it. Entry flags are applied before the policy fields, and the two steps catch their
     * own exceptions, so a failure in one does not stop the other.
     */
    public static void applyRemoteConfig(JSONObject remoteConfig, JSONObject policyJson, JSONObject disableSwitchConfig) {
        EncapPolicyManager instance = EncapPolicyManager.instance;
        instance.pendingConfig = remoteConfig;
        instance.setCameraDisabled(instance.cameraDisabled);
        EncapPolicyManager.instance.applyConfiguration(remoteConfig);
        EncapPolicyManager.instance.updateStateFromConfig(policyJson, disableSwitchConfig);
    }

    /**
     * Reads a mode string and handles one of two layouts. In the first, an array of strings is
     * parsed entry by entry. In the second, an array of objects is searched for this package, and
     * its status string is split into entries that are applied. A mode matching neither leaves the
     * flags untouched, apart from policyBusy being reset.
     */
    private void applyConfiguration(JSONObject remoteConfig) {
        Log.d(TAG, Entry.decryptString("07011d08560f1a125d1f1615681a0e286c21"));
        try {
            // Cleared before parsing, so a config without the busy key always leaves the process
            // not busy.
            this.policyBusy.set(false);
            if (remoteConfig != null) {
                String effectiveMode = remoteConfig.optString(Entry.decryptString("03191b16"));
                if (Entry.decryptString("160e07").equals(effectiveMode)) {
                    JSONArray itemArray = remoteConfig.optJSONArray(Entry.decryptString("160e075b5f2a1818"));
                    // An empty or missing array applies nothing and leaves earlier flag values in
                    // place.
                    if (itemArray != null && itemArray.length() != 0) {
                        for (int index = 0; index < itemArray.length(); index++) {
                            // parseEntry may return null for a malformed item; applyEntry ignores
                            // null, so one bad item does not stop the rest.
                            this.applyEntry(this.parseEntry(itemArray.getString(index)));
                        }
                    }
                } else {
                    if (Entry.decryptString("16121b").equals(effectiveMode)) {
                        JSONArray appArray = remoteConfig.optJSONArray(Entry.decryptString("16121b2c5f2a1818"));
                        if (appArray != null) {
                            for (int index = 0; index < appArray.length(); index++) {
                                JSONObject item = appArray.getJSONObject(index);
                                // getString throws if an item lacks the package key; the catch
                                // below then ends the whole loop, and entries already applied stay
                                // applied.
                                String pkgName = item.getString(Entry.decryptString("07010c205a300a41600c120b"));
                                Log.d(TAG, Entry.decryptString("07010c205a300a41600c120b146e") + pkgName);
                                // Only the item for this process's own package is applied; items
                                // for other packages are logged and skipped.
                                if (pkgName.equals(this.packageName)) {
                                    String controlledAppStatus = item.optString(Entry.decryptString("1b090622471813134d1f"));
                                    Log.d(TAG, Entry.decryptString("1b09062247050e1d4a614f") + controlledAppStatus);
                                    // This break leaves the loop over all apps, not just this
                                    // item, so later items are never examined.
                                    if (TextUtils.isEmpty(controlledAppStatus)) {
                                        break;
                                    }
                                    // split drops trailing empty strings, so a status made only of
                                    // separators gives a zero-length array and reaches the null
                                    // branch below.
                                    String[] arrStatus = controlledAppStatus.split(Entry.decryptString("5b"));
                                    HashMap<String, Boolean> controlledApp;
                                    if (arrStatus.length == 0) {
                                        controlledApp = null;
                                    } else {
                                        // Entries go through a HashMap, so a key repeated in one
                                        // status string keeps its last value, and the apply order
                                        // follows the map's iteration, not the string order.
                                        controlledApp = new HashMap<String, Boolean>();
                                        for (String arrIndex : arrStatus) {
                                            Map.Entry<String, Boolean> entry = this.parseEntry(arrIndex);
                                            if (entry != null) {
                                                controlledApp.put(entry.getKey(), entry.getValue());
                                            }
                                        }
                                    }
                                    if (controlledApp == null) {
                                        break;
                                    }
                                    for (Map.Entry<String, Boolean> entry : controlledApp.entrySet()) {
                                        this.applyEntry(entry);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON or runtime error stops further entries but keeps those already applied;
            // policyBusy stays as last set.
            Log.e(TAG, Entry.decryptString("07011d08560f1a125d1f1615681a0e286c21532224316a93"), e);
        }
    }

    /**
     * Sets sensitive-action, sandboxed-apps, traffic-block, allow and version fields from the
     * policy object. A null policy returns early and leaves every field unchanged. A thrown
     * exception skips every assignment after the failing step.
     */
    private void updateStateFromConfig(JSONObject policyJson, JSONObject extraConfig) {
        if (policyJson == null) {
            Log.w(TAG, Entry.decryptString("1401071d1b41061e4d102e204e101a2b64231a19176a744a18229763243c2b276566243d7f2e71"));
            return;
        }
        try {
            String policyWorkingMode = policyJson.optString(Entry.decryptString("04031d1656271814611f4422633e1415515b161a242c6a4e25"));
            String sandboxedApps = policyJson.optString(Entry.decryptString("16121b2c5a3408074d1a440f623229205628502e281a6d37356450212425232375"));
            String trafficBlock = policyJson.optString(Entry.decryptString("04031d1656271814611f44126a3b182e6c1b18491616604a35194e2c632c251f732a2b2e"));
            JSONArray whitelistApps = policyJson.optJSONArray(Entry.decryptString("04031d1656271814611f4422633e1415515b122c153f6a52322a"));
            String minCommentWorkingModeVersion = policyJson.optString(Entry.decryptString("04031d1656271814611f44126a3b182e6c1b18491616604a35194e2c633628327421243f832f375f337f2a476e"));
            String maxCommentWorkingModeVersion = policyJson.optString(Entry.decryptString("04031d1656271814611f44126a3b182e6c1b18491616604a35194e2c633628327421243f832f375f29802b4270443739"));
            String sensitiveAction = policyJson.optString(Entry.decryptString("04050908623d0e1a5b46110b662d2d2c6a27502e281a6d37356450212425232375"));
            JSONArray sandboxedAppsArray = policyJson.optJSONArray(Entry.decryptString("16121b2c5a3408074d1a440f623229205628502e281a6d3735644c33355223276232"));

            // equals is called on the constant, so a missing key, which optString returns as a
            // non-null default, turns the flag off instead of throwing.
            if (Entry.decryptString("46").equals(sensitiveAction)) {
                sensitiveActionEnabled.set(true);

            } else {
                sensitiveActionEnabled.set(false);
            }

            // Only when sandboxed apps are switched on is the array searched for this package;
            // turning it off does not clear a whitelist set earlier.
            if (Entry.decryptString("46").equals(sandboxedApps)) {
                sandboxedAppsEnabled.set(true);
                if (sandboxedAppsArray != null) {
                    if (sandboxedAppsArray.length() > 0) {
                        for (int index = 0; index < sandboxedAppsArray.length(); index++) {
                            JSONObject item = sandboxedAppsArray.getJSONObject(index);
                            // getString throws on an item without the package key, and the catch
                            // then skips traffic, allow and version updates too.
                            if (this.appContext.getPackageName().equals(item.getString(Entry.decryptString("07010c205a300a41600c120b")))) {
                                // Also getString, so the matching item must carry this key; an
                                // empty value keeps the previous whitelist.
                                String networkId = item.getString(Entry.decryptString("1e12"));
                                if (!TextUtils.isEmpty(networkId)) {
                                    // Arrays.asList gives a fixed-size list, so callers of
                                    // getAppList cannot add or remove items.
                                    this.whitelist = Arrays.asList(networkId.split(Entry.decryptString("4c")));
                                }
                            }
                        }
                    }
                }
            } else {
                sandboxedAppsEnabled.set(false);
            }
            if (Entry.decryptString("46").equals(trafficBlock)) {
                trafficBlocked.set(true);
            } else {
                trafficBlocked.set(false);
            }

            // With a non-empty app list only a listed package is allowed
            boolean isAllowed = false;
            // Allowed only when the working mode matches. With an empty or missing list every
            // package is allowed; otherwise the loop stops at the first item naming this package.
            // Example: with three items and this package in the second, index goes 0 to 1 and
            // isAllowed becomes true.
            if (Entry.decryptString("46").equals(policyWorkingMode)) {
                if (whitelistApps != null && whitelistApps.length() > 0) {
                    int index = 0;
                    while (true) {
                        if (index >= whitelistApps.length()) {
                            break;
                        }
                        JSONObject item = whitelistApps.getJSONObject(index);
                        // getString throws on an item missing the package key, which aborts the
                        // scan through the catch before policyAllowed is written.
                        if (!this.appContext.getPackageName().equals(item.getString(Entry.decryptString("07010c205a300a41600c120b")))) {
                            index++;
                        } else {
                            isAllowed = true;
                            break;
                        }
                    }
                } else {
                    isAllowed = true;
                }
            }
            Log.d(TAG, Entry.decryptString("07011d085612171c7c10170f5035141584221713196a614833195021572c372d63324b247a2c2f29702d7f") + isAllowed);
            this.policyAllowed.set(isAllowed);
            // Set after policyAllowed and before the version parse, so a bad version string still
            // leaves both of these updated.
            this.hasExtraConfig.set(extraConfig != null);
            // Integer.valueOf throws NumberFormatException for an empty or non-numeric string; the
            // catch then leaves maxVersion unchanged.
            this.minVersion = Integer.valueOf(minCommentWorkingModeVersion).intValue();
            this.maxVersion = Integer.valueOf(maxCommentWorkingModeVersion).intValue();
        } catch (Exception e) {
            Log.e(TAG, Entry.decryptString("07011d085612171c7c10170f5035141584221713196a744a182297"), e);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static EncapPolicyManager getInstance() {
        return instance;
    }

    /**
     * Null until init has run.
     */
    public static PolicyLoader getStoragePolicy() {
        return storagePolicy;
    }

    /**
     * Returns at once after the first call, so later contexts are ignored. The listeners are added
     * before loadDisabledSettings so that its wifi and cellular setter calls already notify them.
     * pathRestrictions is created here so buildPolicy's local-list branch has an object to fill.
     */
    public static void init(Context context) {
        if (instance != null) {
            return;
        }
        pathRestrictions = new PathRestrictions();
        instance = new EncapPolicyManager(context);
        instance.wifiListeners.add(new WifiSocketBanListener(instance));
        instance.cellularListeners.add(new CellularSocketBanListener(instance));
        instance.loadDisabledSettings(context);
        // Created after loadDisabledSettings, so nothing in that method can rely on these stores.
        policyStore = new AppListStore();
        fileStore = new PolicyBroadcaster(context);
        storagePolicy = new PolicyLoader(context);
    }

    /**
     * Null until init has run; buildPolicy calls it without a null check.
     */
    public static AppListStore getPolicyStore() {
        return policyStore;
    }

    public static PolicyBroadcaster getFileStore() {
        return fileStore;
    }

    /**
     * Matches the entry key against fixed keys and calls the matching setter on the singleton,
     * which is the same object as this. Two different keys both lead to setMediaStoreDisabled. The
     * busy key writes policyBusy directly. Any other key is only logged, and a null entry does
     * nothing.
     */
    private void applyEntry(Map.Entry<String, Boolean> entry) {
        if (entry != null) {
            Log.i(TAG, Entry.decryptString("07151f295c250e0d574b6250") + entry.toString());
            if (entry.getKey().equals(Entry.decryptString("05050a156c41141d671f161568"))) {
                instance.setLocationDisabled(entry.getValue());
            } else if (entry.getKey().equals(Entry.decryptString("16030c164844440f4b171b176b311b2c64"))) {
                instance.setMediaStoreDisabled(entry.getValue());
            } else if (entry.getKey().equals(Entry.decryptString("040f1e1b571819075d16210c673c1c"))) {
                instance.setRecorderBanned(entry.getValue());
            } else if (entry.getKey().equals(Entry.decryptString("04191c055626441c4c14151c6340"))) {
                instance.setPrintDisabled(entry.getValue());
            } else if (entry.getKey().equals(Entry.decryptString("070a08055c30190b4e1344115f391a1564"))) {
                Log.d(TAG, Entry.decryptString("270f0722583a551c6117161157764e695612273d242d7337203a54362425232339") + entry.getValue() + Entry.decryptString("5e"));
                instance.setCameraDisabled(entry.getValue());
            } else if (entry.getKey().equals(Entry.decryptString("150e1e164728141866"))) {
                instance.setBluetoothDisabled(entry.getValue());
            } else if (entry.getKey().equals(Entry.decryptString("1a0f0d225f2e44085f1f0e"))) {
                // In a process where PackageUtil.isShellEncapUesServerProcess returns true,
                // cellular and wifi entries are skipped, so their listeners are not notified
                // there.
                if (!PackageUtil.isShellEncapUesServerProcess()) {
                    instance.setCellularDisabled(entry.getValue());
                }
            } else if (entry.getKey().equals(Entry.decryptString("00091122"))) {
                if (!PackageUtil.isShellEncapUesServerProcess()) {
                    instance.setWifiDisabled(entry.getValue());
                }
            } else if (entry.getKey().equals(Entry.decryptString("16030c1648444407561f0a22682d133a6116271b"))) {
                instance.setMediaStoreDisabled(entry.getValue());
            } else {
                if (entry.getKey().equals(Entry.decryptString("16121b2c5f321a125d13"))) {
                    instance.policyBusy.set(entry.getValue().booleanValue());
                } else {
                    Log.w(TAG, Entry.decryptString("0210041b5c40154c4e1613175d456163") + entry.getKey());

                }
            }
        }
    }

    // Splits "key<sep>value" at the last separator; a missing or trailing separator yields null
    private Map.Entry<String, Boolean> parseEntry(String policyString) {
        // Uses lastIndexOf, so a key may itself contain the separator. Example: in a 6-character
        // string whose last separator is at index 2, the key is characters 0–1 and the value
        // characters 3–5. A separator at index 5 returns null.
        int separatorIndex = policyString.lastIndexOf(Entry.decryptString("28"));
        if (separatorIndex == -1 || separatorIndex == policyString.length() - 1) {
            return null;
        }
        String key = policyString.substring(0, separatorIndex);
        // The value is true only on an exact, case-sensitive match with one constant; any other
        // text gives false, not null.
        return new AbstractMap.SimpleEntry<>(key, Entry.decryptString("13091c1a59250a08").equals(policyString.substring(separatorIndex + 1)));
    }

    /**
     * Returns minVersion, which stays 0 until a policy JSON's version strings parse.
     */
    @Override
    public int getStatus() {
        return minVersion;
    }

    /**
     * Returns maxVersion from the last full parse.
     */
    @Override
    public int getMode() {
        return maxVersion;
    }

    /**
     * True only when the last policy JSON had the working mode on and either listed this package
     * or gave no list.
     */
    @Override
    public boolean isHidden() {
        return policyAllowed.get();
    }

    /**
     * Logs the current traffic-block flag and then returns it; the value comes from the policy
     * JSON's traffic key.
     */
    @Override
    public boolean isTracingEnabled() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(Entry.decryptString("1e133c18492e0a126d13141c7c3a14266e1e21213616604a35194e2c482126227d2178"));
        LogUtil.appendAtomicBoolAndLogDebug(this.trafficBlocked, logBuilder, TAG);

        return trafficBlocked.get();

    }

    /**
     * Reports sandboxedAppsEnabled, which only updateStateFromConfig sets.
     */
    @Override
    public boolean isNetworkBlocked() {
        return sandboxedAppsEnabled.get();
    }

    /**
     * True when the last updateStateFromConfig that got past its null check was given a non-null
     * second config.
     */
    @Override
    public boolean isLocked() {
        return hasExtraConfig.get();
    }

    @Override
    public boolean isDeveloperModeOn() {
        return false;
    }

    @Override
    public boolean isPolicyActive() {
        return false;
    }

    /**
     * Returns cameraLock, which setCameraDisabled writes, after logging it.
     */
    @Override
    public boolean isCameraDisabled() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(Entry.decryptString("1e132c1a5e2e190b7a14200f5c3a1a5d"));
        LogUtil.appendAtomicBoolAndLogDebug(this.cameraLock, logBuilder, TAG);

        return cameraLock.get();

    }

    @Override
    public boolean isScreenshotDisabled() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(Entry.decryptString("1e133c18492e0a126d13141c823528246719166665"));
        LogUtil.appendAtomicBoolAndLogDebug(this.screenshotDisabled, logBuilder, TAG);
        return screenshotDisabled.get();
    }

    @Override
    public boolean isLocationDisabled() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(Entry.decryptString("1e133d165a2d33115d0c1b17693c3b2c561615182864"));
        LogUtil.appendAtomicBoolAndLogDebug(this.locationDisabled, logBuilder, TAG);
        return locationDisabled.get();
    }

    @Override
    public boolean isPrintDisabled() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(Entry.decryptString("1e133b0762271b28671a0e126a3161"));
        LogUtil.appendAtomicBoolAndLogDebug(this.printDisabled, logBuilder, TAG);
        return printDisabled.get();
    }

    /**
     * Reads recorderBanned, so setRecorderBanned changes what this returns and setRecordDisabled
     * does not.
     */
    @Override
    public boolean isRecordDisabled() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(Entry.decryptString("1e133d16582819087a14200f5c3a1a5d"));
        LogUtil.appendAtomicBoolAndLogDebug(this.recorderBanned, logBuilder, TAG);
        return recorderBanned.get();
    }

    @Override
    public boolean isMediaStoreDisabled() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(Entry.decryptString("1e132616572a063d4a16210b823528246719166665"));
        LogUtil.appendAtomicBoolAndLogDebug(this.mediaStoreDisabled, logBuilder, TAG);
        return mediaStoreDisabled.get();
    }

    @Override
    public boolean isBluetoothDisabled() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(Entry.decryptString("1e132d1d462e3b11611f172c673f162569126d"));
        LogUtil.appendAtomicBoolAndLogDebug(this.bluetoothDisabled, logBuilder, TAG);
        return bluetoothDisabled.get();
    }

    @Override
    public boolean isCellularDisabled() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(Entry.decryptString("1e132c165f251a105f192b174d2d1927606f"));
        LogUtil.appendAtomicBoolAndLogDebug(this.cellularDisabled, logBuilder, TAG);
        return cellularDisabled.get();
    }

    @Override
    public boolean isWorkspaceCopyDisabled() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(Entry.decryptString("1e132c1d624109115f190b2c673f162569126d"));
        LogUtil.appendAtomicBoolAndLogDebug(this.workspaceCopyDisabled, logBuilder, TAG);
        return workspaceCopyDisabled.get();
    }

    @Override
    public boolean isWifiDisabled() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(Entry.decryptString("1e134022552a2b134d0c11146388"));
        LogUtil.appendAtomicBoolAndLogDebug(this.wifiDisabled, logBuilder, TAG);
        return wifiDisabled.get();
    }

    @Override
    public boolean isNotificationHidden() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(Entry.decryptString("190f1f22552a080b4a1414168235282467191666"));
        LogUtil.appendAtomicBoolAndLogDebug(this.notificationHidden, logBuilder, TAG);
        return notificationHidden.get();
    }

    @Override
    public boolean isSensitiveActionEnabled() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(Entry.decryptString("1e133c165d440e18671d0a32633616116c1c254e281a6d373539572427232a242b"));
        LogUtil.appendAtomicBoolAndLogDebug(this.sensitiveActionEnabled, logBuilder, TAG);
        return this.sensitiveActionEnabled.get();
    }

    /**
     * May return null; when set, it is the fixed-size list from Arrays.asList.
     */
    @Override
    public List getAppList() {
        return whitelist;
    }

    /**
     * Delegates to SandboxSdkPolicy only when DialogUtil.isTsUesRenvotecWrap is true; otherwise it
     * returns an empty array, not null.
     */
    @Override
    public byte[] transformBytes(byte[] responseBody) {
        if (DialogUtil.isTsUesRenvotecWrap()) {
            return SandboxSdkPolicy.remoteProcessCall(responseBody);
        }
        return new byte[0];
    }

    /**
     * Adds to the watermark handlers, which clearPolicies notifies with null.
     */
    @Override
    public void addListener(ChangeListener changeListener) {
        PolicyUtils.addIfAbsent(this.watermarkHandlers, changeListener);
    }

    /**
     * This and the next three getters pass straight through to the offline policy manager from
     * SandboxManager and keep no state here.
     */
    @Override
    public boolean getDebuggerDisabledState() {
        return SandboxManager.getOfflinePolicyManager().getDebuggerDisabledState();
    }

    @Override
    public String[] getMediaStorePathWhitelist() {
        return SandboxManager.getOfflinePolicyManager().getMediaStorePathWhitelist();
    }

    @Override
    public boolean getMediaStoreCameraDisabledState() {
        return SandboxManager.getOfflinePolicyManager().getMediaStoreCameraDisabledState();
    }

    @Override
    public boolean isOfflineMode() {
        return SandboxManager.getOfflinePolicyManager().isOfflineMode();
    }

    // Reads the local switches; a value equal to enabledValue turns the restriction off
    private void loadDisabledSettings(Context context) {
        Log.i(TAG, Entry.decryptString("05050a15772e0d0b4b171b40693a0e265c552430241c62"));
        Map netConfig = DialogUtil.getNetConfig(context);
        StringBuilder logBuilder = new StringBuilder();
        String enabledValue = Entry.decryptString("2230273c780c");
        if (netConfig.containsKey("disableBluetooth")) {
            if (enabledValue.equals(netConfig.get("disableBluetooth"))) {
                bluetoothDisabled.set(false);
            } else {
                bluetoothDisabled.set(true);
            }

            logBuilder.append(Entry.decryptString("150e1e1667281418662f16215f3013201f"));
            LogUtil.appendAtomicBoolDecoded(bluetoothDisabled, logBuilder, "2b10");
        }

        if (netConfig.containsKey("disableCamera")) {
            // Both the plain field and cameraLock are set here, so a later applyRemoteConfig
            // re-applies this local value before remote entries.
            if (enabledValue.equals(netConfig.get("disableCamera"))) {
                cameraDisabled = false;
                setCameraDisabled(false);
            } else {
                cameraDisabled = true;
                setCameraDisabled(true);
            }
            Log.d(TAG, Entry.decryptString("1305111a46251b28671a0e126a3138246812251b5f") + cameraDisabled);
            logBuilder.append(Entry.decryptString("1401061649322b134d0c11146388"));
            LogUtil.appendAtomicBoolDecoded(cameraLock, logBuilder, "2b10");
        }
        if (netConfig.containsKey("disableLocation")) {
            if (enabledValue.equals(netConfig.get("disableLocation"))) {
                locationDisabled.set(false);
            } else {
                locationDisabled.set(true);
            }
            logBuilder.append(Entry.decryptString("05050a157f28080b4a1414168235282467191666"));
            LogUtil.appendAtomicBoolDecoded(locationDisabled, logBuilder, "2b10");
        }
        if (netConfig.containsKey(Entry.decryptString("13091c1a59250a2f5f1413316a351a2951"))) {
            if (enabledValue.equals(netConfig.get(Entry.decryptString("13091c1a59250a2f5f1413316a351a2951")))) {
                microphoneDisabled = false;
            } else {
                microphoneDisabled = true;
            }

            logBuilder.append(Entry.decryptString("1305111a46251b28671a0e126a3132246c1934182c256c3d6b"));
            LogUtil.appendBoolDecoded(logBuilder, microphoneDisabled, "2b10");
        }
        if (netConfig.containsKey("disableMediaStore")) {
            if (enabledValue.equals(netConfig.get("disableMediaStore"))) {
                setMediaStoreDisabled(false);
            } else {
                setMediaStoreDisabled(true);
            }

            logBuilder.append(Entry.decryptString("1a050f225a241b114c102b174d2d1927606f"));
            LogUtil.appendAtomicBoolDecoded(mediaStoreDisabled, logBuilder, "2b10");
        }
        if (netConfig.containsKey("disablePrint")) {
            if (enabledValue.equals(netConfig.get("disablePrint"))) {
                printDisabled.set(false);
            } else {
                printDisabled.set(true);
            }

            logBuilder.append(Entry.decryptString("0714021b470d0e1d5f09130b14"));
            LogUtil.appendAtomicBoolDecoded(printDisabled, logBuilder, "2b10");
        }
        if (netConfig.containsKey("disableRecord")) {
            if (enabledValue.equals(netConfig.get("disableRecord"))) {
                // Goes through setRecorderBanned, which also calls the native recorder switch, but
                // the log line reports recordDisabled.
                setRecorderBanned(false);
            } else {
                setRecorderBanned(true);
            }

            logBuilder.append(Entry.decryptString("05050c1c492d2b134d0c11146388"));
            LogUtil.appendAtomicBoolDecoded(recordDisabled, logBuilder, "2b10");
        }
        // A stored value takes precedence over the local screenshot switch
        boolean setStatus = false;
        // iniInfo decides screenshot blocking when it is neither null nor equal to the compared
        // constant; the local switch is read only in that null-or-equal case.
        String iniInfo = SandboxStore.getDefaultStore().d(LauncherIntents.policyIniInfoKey);
        if (iniInfo == null || iniInfo.equals(Entry.decryptString("5a51"))) {
            if (netConfig.containsKey("disableScreenshot")) {
                if (enabledValue.equals(netConfig.get("disableScreenshot"))) {
                    screenshotDisabled.set(false);
                } else {
                    screenshotDisabled.set(true);
                }

                logBuilder.append(Entry.decryptString("04031d1656273814611f2b174d2d1927606f"));
                LogUtil.appendAtomicBoolDecoded(screenshotDisabled, logBuilder, "2b10");
            }
        } else {
            // Any other stored value gives false, so only one exact value blocks screenshots.
            if (Entry.decryptString("47").equals(iniInfo)) {
                setStatus = true;
            }

            screenshotDisabled.set(setStatus);
        }
        if (netConfig.containsKey(Entry.decryptString("13091c1a59250a3d660c210b"))) {
            if (enabledValue.equals(netConfig.get(Entry.decryptString("13091c1a59250a3d660c210b")))) {
                airplaneDisabled = false;
            } else {
                airplaneDisabled = true;
            }
            logBuilder.append(Entry.decryptString("1305111a46251b28671a0e126a31482b64271666"));
            LogUtil.appendBoolDecoded(logBuilder, airplaneDisabled, "2b10");
        }
        // setWifiDisabled notifies the WifiSocketBanListener added in init, so a present key
        // already drives it here.
        if (netConfig.containsKey("disableWifi")) {
            if (enabledValue.equals(netConfig.get("disableWifi"))) {
                setWifiDisabled(false);
            } else {
                setWifiDisabled(true);
            }

            logBuilder.append(Entry.decryptString("00091122772a180b5c170a6a"));
            LogUtil.appendAtomicBoolDecoded(wifiDisabled, logBuilder, "2b10");
        }
        if (netConfig.containsKey("disableCellular")) {
            if (enabledValue.equals(netConfig.get("disableCellular"))) {
                setCellularDisabled(false);
            } else {
                setCellularDisabled(true);
            }

            logBuilder.append(Entry.decryptString("1405071d772a180b5c170a6a"));
            LogUtil.appendAtomicBoolDecoded(cellularDisabled, logBuilder, "2b10");
        }
        // This is a positive switch: a value equal to enabledValue allows sensitive actions,
        // unlike the restriction keys where it turns them off.
        if (netConfig.containsKey("sensitiveAction")) {
            if (enabledValue.equals(netConfig.get("sensitiveAction"))) {
                sensitiveActionEnabled.set(true);
            } else {
                sensitiveActionEnabled.set(false);
            }

            logBuilder.append(Entry.decryptString("04050908623d0e1a5b290a185f440e2a5747162c321c622e1f1d4b1f282b71"));
            LogUtil.appendAtomicBoolDecoded(sensitiveActionEnabled, logBuilder, "2b10");
        }
        // Sets the flag directly and skips setNotificationHidden, so the native notification
        // switch is not called here.
        if (netConfig.containsKey("hideNotification")) {
            if (enabledValue.equals(netConfig.get("hideNotification"))) {
                notificationHidden.set(false);
            } else {
                notificationHidden.set(true);
            }

            logBuilder.append(Entry.decryptString("190f1f22552a080b4a1414168235282467191666"));
            LogUtil.appendAtomicBoolDecoded(notificationHidden, logBuilder, "2b10");
        }
        if (netConfig.containsKey("disableWorkspaceToPersonalCopy")) {
            if (enabledValue.equals(netConfig.get("disableWorkspaceToPersonalCopy"))) {
                workspaceCopyDisabled.set(false);
            } else {
                workspaceCopyDisabled.set(true);
            }

            StringBuilder builder = logBuilder.append(Entry.decryptString("140e02095928061e5a2f16215f3013201f"));
            LogUtil.appendAtomicBoolDecoded(workspaceCopyDisabled, builder, "2b10");
        }

        // Each flag is true only when its key is present and equals enabledValue.
        boolean otherSystemApps = netConfig.containsKey("OTHER_SYS_APPS") && enabledValue.equals(netConfig.get("OTHER_SYS_APPS"));
        boolean appIsolation = netConfig.containsKey("APP_ISOLATION") && enabledValue.equals(netConfig.get("APP_ISOLATION"));
        JSONObject isolationConfig = new JSONObject();
        try {
            isolationConfig.put(Entry.decryptString("12100a175f2e"), Entry.decryptString("46"));
            isolationConfig.put(Entry.decryptString("07010c205a300a08710c1f20792f1627694c261a15297150201b5027522837303f21362d78353729"), Entry.decryptString("46"));
            JSONArray packageArray = new JSONArray();
            if (otherSystemApps) {
                JSONObject packageItem = new JSONObject();
                packageItem.put(Entry.decryptString("07010c205a300a41600c120b"), Entry.decryptString("140f065b5a270b1e61140b"));
                packageArray.put(packageItem);
            }
            if (appIsolation) {
                JSONObject packageItem = new JSONObject();
                packageItem.put(Entry.decryptString("07010c205a300a41600c120b"), Entry.decryptString("5d"));
                packageArray.put(packageItem);
            }
            // The list key and its two companion keys are added only when at least one package
            // item was built.
            if (packageArray.length() != 0) {
                isolationConfig.put(Entry.decryptString("07010c205a300a08710c1f20792f1627694c261a15297150201b5027522837303f253e428c2e323b44"), packageArray);
                isolationConfig.put(Entry.decryptString("1401071d562d440e5b1f1c0b633c441364181c1b2a257224202e3d36632c2f2372313a2d"), Entry.decryptString("47"));
                isolationConfig.put(Entry.decryptString("1401071d562d440e5b1f1c0b633c441364181c1b2a257224202e3d36632837308e2a273f67"), new JSONArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the flag before notifying, so a listener that reads isCellularDisabled sees the new
     * value. Listeners run in order of addition on the caller's thread.
     */
    public void setCellularDisabled(boolean cellularDisabled) {
        Log.d(TAG, Entry.decryptString("04051f3856251317620c212c673f162569126d") + cellularDisabled);
        this.cellularDisabled.set(cellularDisabled);
        Iterator it = this.cellularListeners.iterator();
        while (it.hasNext()) {
            ((PolicyToggleListener) it.next()).onStateChanged(cellularDisabled);
        }
    }

    /**
     * Same order as the cellular setter: store, log the listener count, then notify each listener
     * in turn.
     */
    public void setWifiDisabled(boolean wifiDisabled) {
        this.wifiDisabled.set(wifiDisabled);
        Log.d(TAG, Entry.decryptString("04051f59442a0d137a14200f5c3a1a63") + wifiDisabled + Entry.decryptString("57030a1d5f33060d651a4f2167481a5d25") + this.wifiListeners.size());
        Iterator it = this.wifiListeners.iterator();
        while (it.hasNext()) {
            ((PolicyToggleListener) it.next()).onStateChanged(wifiDisabled);
        }
    }

    /**
     * Handlers get the value read back from the atomic flag, boxed as a Boolean.
     */
    public void setScreenshotDisabled(boolean screenshotDisabled) {
        Log.d(TAG, Entry.decryptString("04051f2858430a07603a171552120e1664171f1f5f") + screenshotDisabled);
        this.screenshotDisabled.set(screenshotDisabled);
        PolicyUtils.notifyListeners(Boolean.valueOf(this.screenshotDisabled.get()), screenshotHandlers);
    }

    /**
     * Passes 0 to the native switch when hiding and 1 when showing, the reverse of
     * setLocationDisabled, where 1 means disabled.
     */
    public void setNotificationHidden(boolean hidden) {
        this.notificationHidden.set(hidden);
        if (hidden) {
            Entry.native_disable_notification(0);
        } else {
            Entry.native_disable_notification(1);
        }
        Iterator it = this.notificationListeners.iterator();
        while (it.hasNext()) {
            ((PolicyToggleListener) it.next()).onStateChanged(hidden);
        }
    }

    // Uses the locally stored lists when present, otherwise parses the policy from the portal
    @Override
    public PathRestrictions buildPolicy() {
        if (policyStore.getRestrictions().size() > 0 || policyStore.getExceptions().size() > 0) {
            // Fills and returns the shared static object each time, so earlier callers holding the
            // result see these new values. The portal branch returns a new object instead.
            pathRestrictions.enabled = policyStore.getRestrictions().size() > 0;
            pathRestrictions.paths = policyStore.getRestrictions();
            pathRestrictions.restricted = policyStore.getExceptions().size() > 0;
            pathRestrictions.allowList = policyStore.getExceptions();
            return pathRestrictions;
        }
        String encryedData = PortalProxy.instance.getPolicy();

        if (TextUtils.isEmpty(encryedData)) {
            Log.w(TAG, Entry.decryptString("07011d08561e0a1d6d130e22630f142951272018352f6a5222358d27243b266078376e2d7e3a3745"));
            return null;
        }
        try {
            JSONObject baseObj = new JSONObject(encryedData);
            JSONObject policyObj = baseObj.getJSONObject(Entry.decryptString("140f061e5c2739074d1b14164d31"));
            // A non-zero status code means the portal refused the request, and no restrictions are
            // returned.
            if (policyObj.getInt(Entry.decryptString("12141d1c492714")) != 0) {
                Log.e(TAG, Entry.decryptString("07011d0856211410670a2650602d0e2725182017302f6c17242f3d2223362a7a31") + policyObj);
                return null;
            }
            String eventObj = baseObj.getString(Entry.decryptString("13011f1a"));
            // The data field holds JSON as a string, so it is parsed a second time before the
            // nested object is read.
            JSONObject dataObj = new JSONObject(eventObj).optJSONObject(Entry.decryptString("130e1b"));
            if (dataObj == null) {
                Entry.decryptString("190f4b155f41471c6117161157");
                return null;
            }
            if (!dataObj.has(Entry.decryptString("130e1b5b4829061e5b4610156842292a69"))) {
                return null;
            }

            PathRestrictions pathRestrictions = new PathRestrictions();
            JSONObject payloadObj = dataObj.optJSONObject(Entry.decryptString("130e1b5b4829061e5b4610156842292a69"));
            if (payloadObj != null) {

                String payloadLog = Entry.decryptString("040a0a07561414124a191414146e") + payloadObj;
                String folderSwitch = payloadObj.optString(Entry.decryptString("12100a175f2e0b"));
                if (Entry.decryptString("46").equals(folderSwitch)) {
                    String exceptionSwitch = payloadObj.optString(Entry.decryptString("1401071d562d440e5b1f1c0b633c441364181c1b2a257224202e3d36632c2f2372313a2d"));
                    // The allow list is read only when its switch matches; empty package names are
                    // skipped.
                    if (Entry.decryptString("47").equals(exceptionSwitch)) {
                        pathRestrictions.restricted = true;
                        JSONArray exceptionArray = payloadObj.optJSONArray(Entry.decryptString("1401071d562d440e5b1f1c0b633c441364181c1b2a257224202e3d36632837308e2a273f67"));
                        if (exceptionArray != null) {
                            for (int i = 0; i < exceptionArray.length(); i++) {
                                JSONObject exceptionItem = exceptionArray.getJSONObject(i);
                                String exceptionPackage = exceptionItem.optString(Entry.decryptString("07010c205a300a41600c120b"));
                                if (!TextUtils.isEmpty(exceptionPackage)) {
                                    pathRestrictions.allowList.add(exceptionPackage);
                                }
                            }
                        }
                    } else {
                        pathRestrictions.restricted = false;
                    }
                    String restrictionSwitch = payloadObj.optString(Entry.decryptString("07010c205a300a08710c1f20792f1627694c261a15297150201b5027522837303f21362d78353729"));
                    Entry.decryptString("1f011c265d40190b4e1b0a0c71360e0f60391a2d1964");
                    if (Entry.decryptString("46").equals(restrictionSwitch)) {
                        pathRestrictions.enabled = true;
                        JSONArray restrictionArray = payloadObj.optJSONArray(Entry.decryptString("07010c205a300a08710c1f20792f1627694c261a15297150201b5027522837303f253e428c2e323b44"));
                        if (restrictionArray != null) {
                            for (int index = 0; index < restrictionArray.length(); index++) {
                                String restrictionPackage = restrictionArray.getJSONObject(index).optString(Entry.decryptString("07010c205a300a41600c120b"));
                                if (!TextUtils.isEmpty(restrictionPackage)) {
                                    // Each package name is passed through
                                    // AppUtils.resolveSystemPackage with the app context, and the
                                    // resolved name is what gets stored.
                                    String resolveSystemPackage = AppUtils.resolveSystemPackage(this.appContext, restrictionPackage);

                                    Log.i(TAG, Entry.decryptString("12100a175f2e38145f190a0c7d3b150f571c1f66651a6f481a1d4e28432822232b66") + restrictionPackage + Entry.decryptString("57140e1a5f21060d650c0c0b882d1220256a53") + resolveSystemPackage);
                                    pathRestrictions.paths.add(resolveSystemPackage);
                                }
                            }
                        }
                    } else {
                        pathRestrictions.enabled = false;
                    }
                }
                // Returned even when only one of the two switches matched; the field for the other
                // switch is set to false.
                return pathRestrictions;
            }
            return null;
        } catch (Exception e) {
            // Any parse error returns null, the same result as an empty response.
            Entry.decryptString("12100a175f2e380d4c100a166d36140f8719201d2e6a744a182297");
            return null;
        }
    }

    /**
     * No native call; only listeners in printListeners are told.
     */
    public void setPrintDisabled(boolean printDisabled) {
        this.printDisabled.set(printDisabled);
        Iterator it = this.printListeners.iterator();
        while (it.hasNext()) {
            ((PolicyToggleListener) it.next()).onStateChanged(printDisabled);
        }
    }

    /**
     * The flag is stored before the native switch is called, which gets 1 to disable and 0 to
     * enable, and the listeners are notified after that.
     */
    public void setLocationDisabled(boolean locationDisabled) {
        Log.d(TAG, Entry.decryptString("04051f2756320b30610a0e1c673b153f6c28121e312518") + locationDisabled);
        this.locationDisabled.set(locationDisabled);
        if (locationDisabled) {
            Entry.native_disable_location(1);
        } else {
            Entry.native_disable_location(0);
        }
        Iterator it = this.locationListeners.iterator();
        while (it.hasNext()) {
            ((PolicyToggleListener) it.next()).onStateChanged(locationDisabled);
        }
    }

    public void setBluetoothDisabled(boolean bluetoothDisabled) {
        this.bluetoothDisabled.set(bluetoothDisabled);
        Iterator it = this.bluetoothListeners.iterator();
        while (it.hasNext()) {
            ((PolicyToggleListener) it.next()).onStateChanged(bluetoothDisabled);
        }
    }

    public void setMediaStoreDisabled(boolean mediaStoreDisabled) {
        this.mediaStoreDisabled.set(mediaStoreDisabled);
        Iterator it = this.mediaStoreListeners.iterator();
        while (it.hasNext()) {
            ((PolicyToggleListener) it.next()).onStateChanged(mediaStoreDisabled);
        }
    }

    /**
     * Writes cameraLock, which isCameraDisabled reports, and leaves the plain cameraDisabled field
     * alone.
     */
    public void setCameraDisabled(boolean cameraDisabled) {
        Log.d(TAG, Entry.decryptString("04051f385a260a1e5f2f16215f3013207a21162d1964") + cameraDisabled);
        this.cameraLock.set(cameraDisabled);
        Iterator it = this.cameraListeners.iterator();
        while (it.hasNext()) {
            ((PolicyToggleListener) it.next()).onStateChanged(cameraDisabled);
        }
    }

    /**
     * Screenshot handlers get a Boolean from setScreenshotDisabled and false from clearPolicies.
     */
    @Override
    public void addScreenshotListener(ChangeListener changeListener) {
        PolicyUtils.addIfAbsent(screenshotHandlers, changeListener);
    }

    /**
     * The native recorder switch gets 1 to ban and 0 to allow; listeners are notified after it.
     */
    public void setRecorderBanned(boolean recorderBanned) {
        this.recorderBanned.set(recorderBanned);
        if (recorderBanned) {
            Entry.native_recoder_banned(1);
        } else {
            Entry.native_recoder_banned(0);
        }
        Log.d(TAG, Entry.decryptString("040509151b430a0d61190b2c673f162569126d5c") + recorderBanned);
        Iterator it = this.recorderListeners.iterator();
        while (it.hasNext()) {
            ((PolicyToggleListener) it.next()).onStateChanged(recorderBanned);
        }
    }

    /**
     * True only if the last applyConfiguration saw the busy key with a true value.
     */
    public boolean isPolicyBusy() {
        return this.policyBusy.get();
    }

    /**
     * Only stores the flag; no listeners or native calls follow.
     */
    public void setSensitiveDisabled(boolean sensitiveDisabled) {
        Log.d(TAG, Entry.decryptString("04051f2858430a07602a0e2152120e1664171f1f5f") + sensitiveDisabled);
        this.sensitiveDisabled.set(sensitiveDisabled);
    }

    /**
     * Only stores recordDisabled; isRecordDisabled reads recorderBanned instead.
     */
    public void setRecordDisabled(boolean recordDisabled) {
        this.recordDisabled.set(recordDisabled);
    }

    public void setWorkspaceCopyDisabled(boolean workspaceCopyDisabled) {
        this.workspaceCopyDisabled.set(workspaceCopyDisabled);
    }

    @Override
    public void addObserver(ChangeListener changeListener){
    }

    /**
     * Policies are cleared before the new state is passed on, whenever the current offline mode
     * differs from the requested value. Example: offline mode true with enable false clears and
     * then sets false, while true with true only sets true.
     */
    @Override
    public void setPolicyEnable(boolean enable) {
        boolean isOffline = SandboxManager.getOfflinePolicyManager().isOfflineMode();
        Log.i(TAG, Entry.decryptString("04051f3c552f131360103f156a35181c801b121e312572892263576d65") + isOffline + Entry.decryptString("58") + enable);
        if (isOffline != enable) {
            clearPolicies();
        }
        SandboxManager.getOfflinePolicyManager().setPolicyEnable(enable);
    }

    /**
     * PolicyHelper.resetPolicy runs first. Then the handlers are told so that any watermark or
     * screenshot blocking they apply can be removed.
     */
    private void clearPolicies() {
        Log.i(TAG, Entry.decryptString("4a5d564e5f2806087a100d0f533a2b58186a6e"));
        PolicyHelper.resetPolicy(this.appContext);
        // Watermark handlers get null while screenshot handlers get false, so watermark handlers
        // must accept a null value.
        PolicyUtils.notifyListeners(null, watermarkHandlers);
        PolicyUtils.notifyListeners(Boolean.valueOf(false), screenshotHandlers);
    }


}

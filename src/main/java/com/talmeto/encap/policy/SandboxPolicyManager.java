/*
 * Keeps the sandbox's runtime policy flags for one app process and answers PolicyController
 * queries from them. A JSON push reaches onPolicyChanged, which hands it to applyPolicyJson. That
 * method splits the payload's data object into sections and passes each section to its own apply
 * method in a fixed order, each inside its own try, so one bad section leaves the others applied.
 * The apply methods write the atomic flags and currentPolicy, and notify three listener lists:
 * watermark listeners get a PolicyItem or null, risk-check observers get PolicyFlags, and
 * screenshot listeners get the screenshot flag. setPolicyEnable resets this state when the offline
 * mode flips and then reloads policy.
 */
package com.talmeto.encap.policy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.talmeto.mam.shellframe.S;

import com.mobile.sandbox.SandboxManager;
import com.mobile.sandbox.SandboxSDKImpl;
import com.talmeto.common.ActivityTracker;
import com.talmeto.common.AppContext;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.hook.log.LogUtil;
import shell.support.sandbox.sdk.core.kit.remote.PolicyInfo;
import app.renvotec.hook.RenvoTecApi;
import app.renvotec.hook.RenvoTecPolicyObserver;
import app.log.report.AppUtils;
import app.log.report.DialogUtil;

/**
 * Holds the sandbox policy that arrives as JSON through onPolicyChanged and answers the
 * PolicyController queries from it. Each flag is an atomic so a getter on any thread reads the
 * last value written by a policy push.
 */
class SandboxPolicyManager extends RenvoTecPolicyObserver.Stub implements PolicyController {
    /**
     * Action set on the bind intent in bindPolicyService; the component is also set explicitly, so
     * the intent names one service class inside this same package.
     */
    private static final String ACTION_POLICY_SERVICE = Entry.f("140f065b4a321f5263140e2028481a156a21252f16162c18553d1b57525c57");
    /**
     * Log tag shared by every log call in this class.
     */
    static final String TAG = Entry.f("2d051d1c67431a1d4a3b1414672f1e");
    /**
     * Key read from this package's entry in applyFileRules; its text, split on a separator,
     * becomes the PolicyItem's item list.
     */
    private static final String SERVICE_KEY;
    /**
     * Key holding the package name in each applyFileRules entry; it is compared with packageName
     * to find this app's entry.
     */
    private static final String PACKAGE_KEY;
    /**
     * Handle to the remote engine; it is not assigned in this class, and getEngineValue answers 0
     * while it is null.
     */
    RenvoTecApi engine;
    /**
     * Application context, used when resolving package names for the path list in
     * applyProcessPolicy.
     */
    private final Context appContext;
    /**
     * This process's package, the key for finding this app's entry in the file-rule and
     * device-policy app lists.
     */
    private final String packageName;
    /**
     * This flag and the seven after it are seeded from LocalPolicy in the constructor, so queries
     * have answers before the first push. applyDevicePolicy clears them and sets them again from
     * each push, and resetPolicy clears them.
     */
    private final AtomicBoolean cameraDisabled;
    private final AtomicBoolean locationDisabled;
    private final AtomicBoolean mediaStoreDisabled;
    private final AtomicBoolean bluetoothDisabled;
    private final AtomicBoolean recordDisabled;
    private final AtomicBoolean cellularDisabled;
    private final AtomicBoolean wifiDisabled;
    private final AtomicBoolean printDisabled;
    /**
     * The screenshot, workspace copy and notification flags are written by applyNetworkPolicy and
     * resetPolicy; every change to the screenshot flag is pushed to screenshotCallbacks.
     */
    private final AtomicBoolean screenshotDisabled;
    private final AtomicBoolean workspaceCopyDisabled;
    private final AtomicBoolean notificationHidden;
    /**
     * Unlike its neighbours, this flag starts false rather than from LocalPolicy;
     * applyDevicePolicy clears it and sets it only through applyPolicyEntry.
     */
    private final AtomicBoolean policyBusy;
    /**
     * Set only by applyAppPolicy and stays 0 until it runs. resetPolicy does not clear this or the
     * next five fields, or the sensitive action, sandboxed apps and traffic flags.
     */
    private final AtomicInteger minVersion = new AtomicInteger(0);
    private final AtomicInteger maxVersion = new AtomicInteger(0);
    private final AtomicBoolean signatureCheck = new AtomicBoolean(false);
    private final AtomicBoolean rootCheck = new AtomicBoolean(false);
    private final AtomicBoolean simulatorCheck = new AtomicBoolean(false);
    private final AtomicBoolean maliciousAppCheck = new AtomicBoolean(false);
    /**
     * Receives a PolicyItem from applyFileRules, or null when there is no file-rule section, no
     * entry for this package, or a reset.
     */
    private final List watermarkCallbacks = Collections.synchronizedList(new ArrayList());
    /**
     * Receives a PolicyFlags each time applyRestrictions gets a non-null section; filled through
     * addObserver.
     */
    private final List riskCheckCallbacks = Collections.synchronizedList(new ArrayList());
    /**
     * Receives the screenshot flag as a Boolean from the constructor's posted task, from
     * applyNetworkPolicy and from resetPolicy.
     */
    private final List screenshotCallbacks = Collections.synchronizedList(new ArrayList());
    /**
     * Set by applyAppPolicy and read by isSensitiveActionEnabled.
     */
    private final AtomicBoolean sensitiveActionEnabled = new AtomicBoolean(false);
    /**
     * Set by applyAppPolicy and read by isNetworkBlocked.
     */
    private final AtomicBoolean sandboxedAppsEnabled = new AtomicBoolean(false);
    /**
     * Set by applyAppPolicy and read by isTracingEnabled.
     */
    private final AtomicBoolean trafficBlocked = new AtomicBoolean(false);
    /**
     * Replaced by a new object on every applyProcessPolicy call, and null when the policy has no
     * such section. buildPolicy hands out this same object; only resetPolicy changes it in place.
     * applyProcessPolicy fills it under this manager's lock, which buildPolicy takes too, so a
     * reader never gets an object that is still being filled.
     */
    private PathRestrictions currentPolicy = null;

    static {
        // Decoded eagerly; the results are not used.
        Entry.f("04031d1656274414661d441415651b2c51");
        Entry.f("04031d1656271814611f4422633e1415515b161a242c6a4e25");
        Entry.f("16121b2c5a3408074d1a440f623229205628502e281a6d37356450212425232375");
        Entry.f("04031d1656271814611f44126a3b182e6c1b18491616604a35194e2c632c251f732a2b2e");
        Entry.f("04031d1656271814611f44126a3b182e6c1b18491616604a35194e2c633628327421243f832f375f337f2a476e");
        Entry.f("04031d1656271814611f44126a3b182e6c1b18491616604a35194e2c633628327421243f832f375f29802b4270443739");
        Entry.f("04050908623d0e1a5b46110b662d2d2c6a27502e281a6d37356450212425232375");
        // Both keys are decoded once when the class loads and then reused for every applyFileRules
        // call.
        SERVICE_KEY = Entry.f("16031f22452a1b23711b0e0d63");
        PACKAGE_KEY = Entry.f("07010c205a300a41600c120b");
    }

    /**
     * The policy service is bound in two cases: a single-shell process whose name lacks a given
     * marker, or a multi-shell process whose name ends in one of two given suffixes. In any other
     * process no binding happens here.
     */
    public SandboxPolicyManager(Context context) {
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held for the lifetime of this manager.
        this.appContext = context.getApplicationContext();
        this.packageName = context.getPackageName();
        LocalPolicy localPolicy = LocalPolicy.getInstance();
        this.cameraDisabled = new AtomicBoolean(localPolicy.isCameraDisabled());
        this.locationDisabled = new AtomicBoolean(localPolicy.isLocationDisabled());
        this.mediaStoreDisabled = new AtomicBoolean(localPolicy.isMediaStoreDisabled());
        this.bluetoothDisabled = new AtomicBoolean(localPolicy.isBluetoothDisabled());
        this.recordDisabled = new AtomicBoolean(localPolicy.isRecordDisabled());
        this.cellularDisabled = new AtomicBoolean(localPolicy.isCellularDisabled());
        this.wifiDisabled = new AtomicBoolean(localPolicy.isWifiDisabled());
        this.printDisabled = new AtomicBoolean(localPolicy.isPrintDisabled());
        this.screenshotDisabled = new AtomicBoolean(localPolicy.isScreenshotDisabled());
        this.workspaceCopyDisabled = new AtomicBoolean(localPolicy.isWorkspaceCopyDisabled());
        this.notificationHidden = new AtomicBoolean(localPolicy.isNotificationHidden());
        this.policyBusy = new AtomicBoolean(false);
        if (!AppContext.isMultiShell() && !AppContext.getProcessName().contains(Entry.f("0d051d1c47431a1d4a0d1628"))) {
            bindPolicyService(context);
        } else if (AppContext.isMultiShell() && (AppContext.getProcessName().endsWith(Entry.f("43")) || AppContext.getProcessName().endsWith(Entry.f("42")))) {
            bindPolicyService(context);
        }
        // Posted so screenshot listeners hear the starting value on the main thread. The list
        // is empty during construction, so only listeners added before this runs receive it.
        AppContext.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PolicyUtils.notifyListeners(SandboxPolicyManager.this.screenshotDisabled.get(), SandboxPolicyManager.this.screenshotCallbacks);
            }
        });
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not already running; the connection object is
     * given this manager, the context and the same intent.
     */
    private void bindPolicyService(Context context) {
        Log.d(TAG, Entry.f("350909151b330e125a410a22692229105621441f17187337"));
        Intent intent = new Intent();
        intent.setAction(ACTION_POLICY_SERVICE);
        intent.setComponent(new ComponentName(context.getPackageName(), Entry.f("140f065b4a321f525410211552402a16515b4d1f172f8237342f4156392839346436612d6938263c")));
        context.bindService(intent, new RemoteServiceConnection(this, context, intent), Context.BIND_AUTO_CREATE);
    }

    /**
     * Sets flag true when any element of array equals a fixed marker, and never sets it false, so
     * the caller must clear it first; a null or empty array leaves it as it was. Example: for
     * elements a, marker, b, the flag goes true at index 1 and the loop still scans index 2.
     */
    private void parseFlagArray(JSONArray array, AtomicBoolean flag) throws JSONException {
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                if (Entry.f("13091c1a59250a3d4a0c211c533e").equals(array.getString(i))) {
                    flag.set(true);
                }
            }
        }
    }

    /**
     * Brings the state back to its defaults when the policy mode flips. Watermark listeners get
     * null and screenshot listeners get false. currentPolicy is kept but made enabled and unrestricted,
     * with the single marker path that applyProcessPolicy uses when no list is given.
     */
    private void resetPolicy() {
        Log.i(TAG, Entry.f("1b0f0a15772e0d0b4b171b"));
        // Watermark listeners hear null first, before any flag is cleared.
        PolicyUtils.notifyListeners(null, this.watermarkCallbacks);
        this.locationDisabled.set(false);
        this.mediaStoreDisabled.set(false);
        this.recordDisabled.set(false);
        this.printDisabled.set(false);
        this.cameraDisabled.set(false);
        this.bluetoothDisabled.set(false);
        this.cellularDisabled.set(false);
        this.wifiDisabled.set(false);
        this.policyBusy.set(false);
        this.screenshotDisabled.set(false);
        // Listeners are told after screenshotDisabled is cleared, so a listener that reads
        // isScreenshotDisabled sees the same false it was given.
        PolicyUtils.notifyListeners(false, this.screenshotCallbacks);
        this.workspaceCopyDisabled.set(false);
        this.notificationHidden.set(false);
        PathRestrictions pathRestrictions = this.currentPolicy;
        if (pathRestrictions != null) {
            pathRestrictions.enabled = true;
            // paths is cleared before the marker is added, so the list ends with exactly that one
            // entry.
            pathRestrictions.paths.clear();
            pathRestrictions.paths.add(Entry.f("5d"));
            this.currentPolicy.restricted = false;
        }
        // The shell's encryption path whitelist and the native network policy are reset here too,
        // with null and mode 0.
        S.setEncryptPathWhitelist(null);
        Entry.native_inet_policy(0, null);
        // The store is reset with the SDK's Application instance, and only when getPolicyStore
        // returns one.
        if (EncapPolicyManager.getPolicyStore() != null) {
            EncapPolicyManager.getPolicyStore().reset(SandboxSDKImpl.getInstance().getApplication());
        }
    }

    /**
     * A null or empty json returns before anything changes; setPolicyEnable relies on this when it
     * calls onPolicyChanged(null). The outer fields are read with optString, so missing ones
     * become empty strings. The data field is then parsed as its own object, and a missing or
     * empty data makes that constructor throw JSONException before any section runs, leaving every
     * flag unchanged.
     */
    private void applyPolicyJson(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Log.d(TAG, Entry.f("07011d0856211410670a266a1e") + json.length());
        JSONObject pushObject = new JSONObject(json);
        String action = pushObject.optString(Entry.f("16031f225c27"));
        String header = pushObject.optString(Entry.f("13052122582e2e08"));
        String title = pushObject.optString(Entry.f("02130e075d321207"));
        String category = pushObject.optString(Entry.f("05050a1d7d321207"));
        String orderText = pushObject.optString(Entry.f("1a0f0d225f2e"));
        String url = pushObject.optString(Entry.f("120d0a225f"));
        String data = pushObject.optString(Entry.f("13011f1a"));
        // policyInfo carries the outer fields into applyFileRules, which takes title, orderText,
        // url and category from it.
        PolicyInfo policyInfo = new PolicyInfo(action, header, title, category, orderText, url, data);
        JSONObject dataObject = new JSONObject(data);
        // Each section runs in its own try, so a failure is logged with the whole data string and
        // the later sections still run. Order matters: applyDevicePolicy clears the device flags
        // first, and applyProcessPolicy runs last, so its network subsection has the final say on
        // the screenshot, copy and notification flags.
        try {
            applyDevicePolicy(dataObject.optJSONObject(Entry.f("11150918472a1412711716136742")));
        } catch (Exception e) {
            Log.e(TAG, Entry.f("07011d08560f1a125d1f1615681a0e286c21532224316a93612e561f1c262e7a31") + data, e);
        }
        try {
            applyAppPolicy(dataObject.optJSONObject(Entry.f("16121b2c592e0f0b48141422792d2a1f6c21")));
        } catch (Exception e) {
            Log.e(TAG, Entry.f("07011d085612171c7c10170f5035141584221713196a744a1822976335222327723d7872") + data, e);
        }
        try {
            applyRestrictions(dataObject.optJSONObject(Entry.f("18120e075a3d0e1259460a1650")));
        } catch (Exception e) {
            Log.e(TAG, Entry.f("07011d08560817074c0c1b1768333a295355191b2c2e2c893123591c26307160") + data, e);
        }
        try {
            applyFileRules(dataObject.optJSONObject(Entry.f("07010c205a300a08710c1f207943160f60271e1b1733")), policyInfo);
        } catch (Exception e) {
            Log.e(TAG, Entry.f("07011d085612171c690c1b0b4c1916156e55191b2c2e2c893123591c26307160") + data, e);
        }
        try {
            dataObject.optJSONObject(Entry.f("00091122"));
        } catch (Exception e) {
            Log.e(TAG, Entry.f("07011d0856200e0a674b0d0f673a5563551c1f1326211889") + data, e);
        }
        try {
            applyProcessPolicy(dataObject.optJSONObject(Entry.f("130e1b")));
        } catch (Exception e) {
            Log.e(TAG, Entry.f("07011d08560d131c1e0d0e176a7c57136a191a1d1c642e") + data, e);
        }
        // Logs each flag's value once all sections have run.
        LogUtil.appendAtomicBoolAndLogDebug(this.cameraDisabled, new StringBuilder().append(Entry.f("1401061649322b134d0c11146388")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.locationDisabled, new StringBuilder().append(Entry.f("05050a157f28080b4a1414168235282467191666")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.mediaStoreDisabled, new StringBuilder().append(Entry.f("1a050f225a241b114c102b174d2d1927606f")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.bluetoothDisabled, new StringBuilder().append(Entry.f("150e1e1667281418662f16215f3013201f")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.recordDisabled, new StringBuilder().append(Entry.f("05050c1c492d2b134d0c11146388")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.cellularDisabled, new StringBuilder().append(Entry.f("1405071d4625061e7a14200f5c3a1a5d")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.wifiDisabled, new StringBuilder().append(Entry.f("00091122772a180b5c170a6a")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.printDisabled, new StringBuilder().append(Entry.f("0714021b470d0e1d5f09130b14")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.screenshotDisabled, new StringBuilder().append(Entry.f("04031d1656273814611f2b174d2d1927606f")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.workspaceCopyDisabled, new StringBuilder().append(Entry.f("140e02095928061e5a2f16215f3013201f")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.notificationHidden, new StringBuilder().append(Entry.f("190f1f22552a080b4a1414168235282467191666")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.policyBusy, new StringBuilder().append(Entry.f("16121b3d5a3e150d662f16215f301320616f")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.signatureCheck, new StringBuilder().append(Entry.f("13091c1a59250a3d4a0c211c533e4c2b601b442316167356551d583328351e2e7680")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.rootCheck, new StringBuilder().append(Entry.f("13091c1a59250a3d4a0c211c733e4c2b601b3617182e6f3d1e3083")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.simulatorCheck, new StringBuilder().append(Entry.f("13091c1a59250a3d4a0c211c733e4c2b601b4519321618")), TAG);
        LogUtil.appendAtomicBoolAndLogDebug(this.maliciousAppCheck, new StringBuilder().append(Entry.f("13091c1a59250a3d4a0c211c533e4c2b601b371f2715757f")), TAG);
    }

    /**
     * The two Integer.parseInt calls throw on a missing or non-numeric value, since optString then
     * gives "". The catch below then skips every later step, so the three flags below keep
     * their old values. minVersion can be updated even when maxVersion fails.
     */
    private void applyAppPolicy(JSONObject appPolicy) {
        if (appPolicy == null) {
            return;
        }
        try {
            appPolicy.optString(Entry.f("04031d1656271814611f4422633e1415515b161a242c6a4e25"));
            String sandboxedApps = appPolicy.optString(Entry.f("16121b2c5a3408074d1a440f623229205628502e281a6d37356450212425232375"));
            String trafficBlock = appPolicy.optString(Entry.f("04031d1656271814611f44126a3b182e6c1b18491616604a35194e2c632c251f732a2b2e"));
            appPolicy.optJSONArray(Entry.f("04031d1656271814611f4422633e1415515b122c153f6a52322a"));
            String minVersionText = appPolicy.optString(Entry.f("04031d1656271814611f44126a3b182e6c1b18491616604a35194e2c633628327421243f832f375f337f2a476e"));
            // parseInt accepts a leading sign, so a negative version is stored as given; no check
            // compares min with max.
            this.minVersion.set(Integer.parseInt(minVersionText));
            String maxVersionText = appPolicy.optString(Entry.f("04031d1656271814611f44126a3b182e6c1b18491616604a35194e2c633628327421243f832f375f29802b4270443739"));
            this.maxVersion.set(Integer.parseInt(maxVersionText));
            String sensitiveAction = appPolicy.optString(Entry.f("04050908623d0e1a5b46110b662d2d2c6a27502e281a6d37356450212425232375"));
            appPolicy.optJSONArray(Entry.f("16121b2c5a3408074d1a440f623229205628502e281a6d3735644c33355223276232"));
            // Each of the three flags is true only when its value equals the same marker; a
            // missing key gives an empty string and so false. Example: a policy without the
            // sensitive action key clears sensitiveActionEnabled.
            if (Entry.f("46").equals(sensitiveAction)) {
                this.sensitiveActionEnabled.set(true);
            } else {
                this.sensitiveActionEnabled.set(false);
            }
            if (Entry.f("46").equals(sandboxedApps)) {
                this.sandboxedAppsEnabled.set(true);
            } else {
                this.sandboxedAppsEnabled.set(false);
            }
            if (Entry.f("46").equals(trafficBlock)) {
                this.trafficBlocked.set(true);
            } else {
                this.trafficBlocked.set(false);
            }
        } catch (Exception e) {
            Log.e(TAG, Entry.f("07011d085612171c7c10170f5035141584221713196a744a182297"), e);
        }
    }

    /**
     * A null section leaves all three flags unchanged. If the master value is anything but the
     * marker, all three are cleared and screenshot listeners are told.
     */
    private void applyNetworkPolicy(JSONObject section) {
        if (section == null) {
            return;
        }
        String masterSwitch = section.optString(Entry.f("12100a175f2e0b"));
        if (!Entry.f("46").equals(masterSwitch)) {
            this.screenshotDisabled.set(false);
            this.workspaceCopyDisabled.set(false);
            this.notificationHidden.set(false);
            PolicyUtils.notifyListeners(this.screenshotDisabled.get(), this.screenshotCallbacks);
            return;
        }
        // The test is inverted: a value matching the marker clears the disabled flag, and any
        // other value, including a missing key, sets it. Example: a section whose master switch
        // matches but has no copy key ends with workspaceCopyDisabled true.
        String workspaceCopyValue = section.optString(Entry.f("02130e2c58250e1c5c160e22627c1a1b6018263028"));
        if (Entry.f("46").equals(workspaceCopyValue)) {
            this.workspaceCopyDisabled.set(false);
        } else {
            this.workspaceCopyDisabled.set(true);
        }
        Log.d(TAG, Entry.f("140e02095928061e5a2f16215f3013201f") + this.workspaceCopyDisabled.get());
        String screenshotValue = section.optString(Entry.f("04031d1656271814611f44215d401a206b27161d321c7224321f3b282821281f6232642d73252c394485"));
        // Same inverted test as the copy value, so a missing key disables screenshots.
        if (Entry.f("46").equals(screenshotValue)) {
            this.screenshotDisabled.set(false);
        } else {
            this.screenshotDisabled.set(true);
        }
        // Listeners are told after screenshotDisabled is updated but before notificationHidden is,
        // so they must not read notificationHidden here.
        PolicyUtils.notifyListeners(this.screenshotDisabled.get(), this.screenshotCallbacks);
        String notificationValue = section.optString(Entry.f("190f1f22552a080b4a141416793016157a1a162d1629754e5f194528263c3b23"));
        // Same inverted test, so a missing key hides notifications.
        if (Entry.f("46").equals(notificationValue)) {
            this.notificationHidden.set(false);
        } else {
            this.notificationHidden.set(true);
        }
    }

    /**
     * Builds one PolicyItem and gives it to the watermark listeners. A null section, or a package
     * list with no entry for this package, sends null instead. If a required key is missing or not
     * a number, the method throws before notifying anyone.
     */
    private void applyFileRules(JSONObject section, PolicyInfo policyInfo) throws JSONException {
        if (section == null) {
            Log.d(TAG, Entry.f("00011f164906061e6561151b6a3a"));
            PolicyUtils.notifyListeners(null, this.watermarkCallbacks);
            return;
        }
        Log.d(TAG, Entry.f("00011f164906061e6561") + section);
        PolicyItem policyItem = new PolicyItem();
        // When the app list is present and the app mode is not the given marker, this package's
        // entry decides whether the item is active; otherwise setActive is never called and the
        // PolicyItem keeps its own default.
        JSONArray appArray = section.optJSONArray(Entry.f("16121b1d52180811600d160d282d27137a191a2d19"));
        String appMode = section.optString(Entry.f("16121b1d52180811600d160d28421e1360"));
        if (appArray != null && !Entry.f("160e07").equals(appMode)) {
            // Find the entry that belongs to this package.
            int index = -1;
            for (int i = 0; i < appArray.length(); i++) {
                JSONObject entry = appArray.optJSONObject(i);
                if (entry != null) {
                    String entryPackage = entry.optString(PACKAGE_KEY);
                    if (this.packageName != null && this.packageName.equals(entryPackage)) {
                        index = i;
                        break;
                    }
                }
            }
            // No entry for this package means listeners get null, and none of the keys below are
            // read.
            if (index == -1) {
                PolicyUtils.notifyListeners(null, this.watermarkCallbacks);
                return;
            }
            JSONObject appEntry = appArray.optJSONObject(index);
            if (appEntry != null) {
                String activities = appEntry.optString(SERVICE_KEY);
                // An empty list, or one containing the marker, makes the item inactive. Otherwise
                // the text is split on a separator; for example, two names joined by it give a
                // two-element item list.
                if (TextUtils.isEmpty(activities) || activities.contains(Entry.f("5d"))) {
                    policyItem.setActive(false);
                } else {
                    policyItem.setActive(true);
                    if (!TextUtils.isEmpty(activities)) {
                        policyItem.setItems(Arrays.asList(activities.split(Entry.f("4c"))));
                    }
                }
            }
        }
        JSONArray fieldArray = section.optJSONArray(Entry.f("15140214633d440d61151b0b684255276c2827"));
        // getDouble, getInt and getString throw JSONException on a missing key; the caller's catch
        // logs it and no listener hears from this push. priority uses optInt, so a missing value
        // gives 0.
        double weight = section.getDouble(Entry.f("04120a1862270c"));
        int level = section.getInt(Entry.f("110f09056c440e265b"));
        String label = section.getString(Entry.f("110f09056c3414106119"));
        int priority = section.optInt(Entry.f("18120a18623d1e"));
        String sizeText = section.getString(Entry.f("1e100c1d62270618671615"));
        String orderValue = section.optString(Entry.f("15140214633d440d61151b0b684255136d1c211f422e6f383553511c2a203b31"));
        String descriptionValue = section.optString(Entry.f("15140214633d440d61151b0b6842552650282719303f644a1d2950"));
        String mode = section.optString(Entry.f("0416121d56"));
        Log.i(TAG, Entry.f("0416121d567b47") + mode);
        // limit is 1 only when mode equals one specific marker; any other mode, empty included,
        // gives 0.
        int limit = Entry.f("1a15070562411307").equals(mode) ? 1 : 0;
        String description = "";
        String order = "";
        String category = "";
        boolean enabled = false;
        String title = "";
        String orderText = "";
        String url = "";
        // fieldArray names the display fields to fill. Each recognised name copies its value, and
        // fields not named stay empty strings or false. Example: a list whose only element matches
        // the enable check gives enabled true, while title, url, order, description and category
        // stay empty.
        if (fieldArray != null) {
            for (int i = 0; i < fieldArray.length(); i++) {
                String field = fieldArray.getString(i);
                if (Entry.f("02130e075d321207").equals(field)) {
                    // The title comes from the push's outer fields, not from this section, and is
                    // used only when non-empty.
                    if (policyInfo != null && !TextUtils.isEmpty(policyInfo.title)) {
                        title = policyInfo.title;
                    }
                    if (TextUtils.isEmpty(title)) {
                        title = "";
                    }
                } else if (Entry.f("070a081b5605061d4a2f160d674228").equals(field)) {
                    // The order comes from this section, while the token text comes from the
                    // push's outer fields; both are applied only when the order is non-empty.
                    if (policyInfo != null && !TextUtils.isEmpty(policyInfo.orderText)) {
                        orderText = policyInfo.orderText;
                    }
                    order = orderValue;
                } else if (Entry.f("120d0a225f").equals(field)) {
                    if (policyInfo != null && !TextUtils.isEmpty(policyInfo.url)) {
                        url = policyInfo.url;
                    }
                    if (TextUtils.isEmpty(url)) {
                        url = "";
                    }
                } else if (Entry.f("14151c055c263d0b62200a").equals(field)) {
                    description = descriptionValue;
                } else if (Entry.f("03090616").equals(field)) {
                    enabled = true;
                } else if (Entry.f("05050a1d7d321207").equals(field)) {
                    // category is copied without the emptiness test used for title and url.
                    category = policyInfo != null ? policyInfo.category : "";
                } else if (Entry.f("03140a18602a15097d160b0b").equals(field) && policyInfo != null && !TextUtils.isEmpty(policyInfo.title)) {
                    DialogUtil.toHex(policyInfo.title.getBytes(Charset.forName(Entry.f("0216115e13"))));
                }
            }
        }
        policyItem.setWeight(weight);
        policyItem.setLevel(level);
        policyItem.setLabel(label);
        policyItem.setPriority(priority);
        // A non-numeric size makes parseInt throw NumberFormatException. The caller's catch of
        // Exception handles it too, and no listener is notified.
        policyItem.setSize(Integer.parseInt(sizeText));
        policyItem.setTitle(title);
        policyItem.setDescription(description);
        policyItem.setCategory(category);
        policyItem.setEnabled(enabled);
        policyItem.setLimit(limit);
        policyItem.setUrl(url);
        // parseInt on the order likewise throws on non-numeric text, before any listener is told.
        if (!TextUtils.isEmpty(order)) {
            policyItem.setOrder(Integer.parseInt(order));
            policyItem.setToken(orderText);
        }
        // Every watermark listener gets the same PolicyItem instance.
        PolicyUtils.notifyListeners(policyItem, this.watermarkCallbacks);
    }

    /**
     * The network subsection goes to applyNetworkPolicy inside its own try, so a failure there
     * still lets the path subsection be read. The path subsection then decides currentPolicy: a
     * missing one gives null; an empty mode or one marker gives an enabled, unrestricted policy
     * with the single marker path; another marker reads the allow list and the path list; any
     * other mode leaves the fresh object as its constructor made it.
     */
    private synchronized void applyProcessPolicy(JSONObject section) throws JSONException {
        if (section == null) {
            return;
        }
        JSONObject networkSection = section.optJSONObject(Entry.f("130e1b5b4b3208155f0e0a0c792d27137a1716142418675433534a22233b392d7d"));
        try {
            applyNetworkPolicy(networkSection);
        } catch (Exception e) {
            Log.e(TAG, Entry.f("07011d085671170b4c1a0a2f4e3e39206d162913321c91541f2a3b2221672d1f782a64"), e);
        }
        JSONObject pathSection = section.optJSONObject(Entry.f("130e1b5b4829061e5b4610156842292a69"));
        // A new object replaces the old one before the null test, so the previous restrictions are
        // dropped even when the section turns out to be missing.
        this.currentPolicy = new PathRestrictions();
        if (pathSection == null) {
            this.currentPolicy = null;
            return;
        }
        String summary = Entry.f("040a0a07561414124a191414146e") + pathSection;
        String pathMode = pathSection.optString(Entry.f("12100a175f2e0b"));
        if (!TextUtils.isEmpty(pathMode) && !Entry.f("47").equals(pathMode)) {
            if (Entry.f("46").equals(pathMode)) {
                // Inverted test: a match means unrestricted, and anything else restricts to the
                // packages in the allow array. Entries with an empty package are skipped, and
                // getJSONObject throws if an element is not an object.
                String restrictValue = pathSection.optString(Entry.f("1401071d562d440e5b1f1c0b633c441364181c1b2a257224202e3d36632c2f2372313a2d"));
                if (Entry.f("46").equals(restrictValue)) {
                    this.currentPolicy.restricted = false;
                } else {
                    this.currentPolicy.restricted = true;
                    JSONArray allowArray = pathSection.optJSONArray(Entry.f("1401071d562d440e5b1f1c0b633c441364181c1b2a257224202e3d36632837308e2a273f67"));
                    this.currentPolicy.allowList.clear();
                    if (allowArray != null) {
                        for (int i = 0; i < allowArray.length(); i++) {
                            String allowedPackage = allowArray.getJSONObject(i).optString(Entry.f("07010c205a300a41600c120b"));
                            if (!TextUtils.isEmpty(allowedPackage)) {
                                this.currentPolicy.allowList.add(allowedPackage);
                            }
                        }
                    }
                }
                String pathsValue = pathSection.optString(Entry.f("07010c205a300a08710c1f20792f1627694c261a15297150201b5027522837303f21362d78353729"));
                Entry.f("1f011c265d40190b4e1b0a0c71360e0f60391a2d1964");
                this.currentPolicy.paths.clear();
                // When path restriction is on, each listed package is passed through
                // AppUtils.resolveSystemPackage and the result is stored. An absent or empty array
                // stores the single marker path instead, the same one resetPolicy uses. Off sets
                // enabled false and leaves paths empty, since they were just cleared.
                if (Entry.f("46").equals(pathsValue)) {
                    this.currentPolicy.enabled = true;
                    JSONArray pathArray = pathSection.optJSONArray(Entry.f("07010c205a300a08710c1f20792f1627694c261a15297150201b5027522837303f253e428c2e323b44"));
                    PathRestrictions pathRestrictions = this.currentPolicy;
                    if (pathArray != null && pathArray.length() != 0) {
                        for (int i = 0; i < pathArray.length(); i++) {
                            String pathPackage = pathArray.getJSONObject(i).optString(Entry.f("07010c205a300a41600c120b"));
                            if (!TextUtils.isEmpty(pathPackage)) {
                                String resolveSystemPackage = AppUtils.resolveSystemPackage(this.appContext, pathPackage);
                                Log.i(TAG, Entry.f("12100a175f2e38145f190a0c7d3b150f571c1f66651a6f481a1d4e28432822232b66") + pathPackage + Entry.f("57140e1a5f21060d650c0c0b882d1220256a53") + resolveSystemPackage);
                                pathRestrictions.paths.add(resolveSystemPackage);
                            }
                        }
                    } else {
                        pathRestrictions.paths.clear();
                        pathRestrictions.paths.add(Entry.f("5d"));
                    }
                } else {
                    this.currentPolicy.enabled = false;
                }
                Log.d(TAG, this.currentPolicy.toString());
            }
            return;
        }
        // Reached when the mode is empty or equals the first marker; paths belongs to the fresh
        // object, so it ends with only the marker.
        PathRestrictions pathRestrictions = this.currentPolicy;
        pathRestrictions.enabled = true;
        pathRestrictions.paths.add(Entry.f("5d"));
        this.currentPolicy.restricted = false;
    }

    /**
     * The nine device flags are cleared first, even when section is null, so a push without this
     * section re-enables those features. One field selects between two formats: a list of
     * key-separator-value strings, or per-package entries whose status string holds such pairs.
     * One catch covers both, so a bad element stops processing and keeps the flags set so far.
     */
    private void applyDevicePolicy(JSONObject section) {
        Log.d(TAG, Entry.f("07011d08560f1a125d1f1615681a0e286c21"));
        this.locationDisabled.set(false);
        this.mediaStoreDisabled.set(false);
        this.recordDisabled.set(false);
        this.printDisabled.set(false);
        this.cameraDisabled.set(false);
        this.bluetoothDisabled.set(false);
        this.cellularDisabled.set(false);
        this.wifiDisabled.set(false);
        this.policyBusy.set(false);
        if (section != null) {
            try {
                String format = section.optString(Entry.f("03191b16"));
                if (Entry.f("160e07").equals(format)) {
                    JSONArray entries = section.optJSONArray(Entry.f("160e075b5f2a1818"));
                    if (entries != null && entries.length() != 0) {
                        for (int i = 0; i < entries.length(); i++) {
                            // Each string is parsed by parseEntry and routed by applyPolicyEntry;
                            // a malformed string gives null, which applyPolicyEntry ignores.
                            applyPolicyEntry(parseEntry(entries.getString(i)));
                        }
                    }
                    String networkSelector = section.optString(Entry.f("19051f045c4310415a14200f5c3a1a1f"));
                    // wifi and cellular are cleared again after the entries, so the selector field
                    // overrides any entry for those two keys; a selector matching neither marker
                    // leaves both enabled.
                    this.wifiDisabled.set(false);
                    this.cellularDisabled.set(false);
                    if (Entry.f("1a0f0d225f2e44085f1f0e").equals(networkSelector)) {
                        this.cellularDisabled.set(true);
                    }
                    if (Entry.f("00091122").equals(networkSelector)) {
                        this.wifiDisabled.set(true);
                    }
                } else if (Entry.f("16121b").equals(format)) {
                    JSONArray appEntries = section.optJSONArray(Entry.f("16121b2c5f2a1818"));
                    // A missing list returns inside the try, leaving the cleared flags in place.
                    if (appEntries == null) {
                        return;
                    }
                    for (int i = 0; i < appEntries.length(); i++) {
                        JSONObject item = appEntries.getJSONObject(i);
                        // getString throws when an entry has no package, which ends processing for
                        // all later entries.
                        String pkgName = item.getString(Entry.f("07010c205a300a41600c120b"));
                        Log.d(TAG, Entry.f("07010c205a300a41600c120b146e") + pkgName);
                        if (pkgName.equals(this.packageName)) {
                            String controlledAppStatus = item.optString(Entry.f("1b090622471813134d1f"));
                            Log.d(TAG, Entry.f("1b09062247050e1d4a614f") + controlledAppStatus);
                            // An empty status returns at once, so later entries are not examined.
                            if (TextUtils.isEmpty(controlledAppStatus)) {
                                return;
                            }
                            // Each part becomes a map entry, and malformed parts are skipped. A
                            // key that appears twice keeps its last value. Example: a status of
                            // two pairs joined by the separator gives two map entries, each
                            // applied below.
                            String[] statusEntries = controlledAppStatus.split(Entry.f("5b"));
                            HashMap controlledApp = null;
                            if (statusEntries.length != 0) {
                                controlledApp = new HashMap();
                                for (String statusEntry : statusEntries) {
                                    Map.Entry parseEntry = parseEntry(statusEntry);
                                    if (parseEntry != null) {
                                        controlledApp.put(parseEntry.getKey(), parseEntry.getValue());
                                    }
                                }
                            }
                            if (controlledApp == null) {
                                return;
                            }
                            // HashMap iteration order is unspecified. Two of the keys set
                            // mediaStoreDisabled, so when both are present it is not defined
                            // which one wins.
                            for (Map.Entry entry : (Set<Map.Entry>) controlledApp.entrySet()) {
                                applyPolicyEntry(entry);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, Entry.f("07011d08560f1a125d1f1615681a0e286c21532224316a93"), e);
            }
        }
    }

    private void applyRestrictions(JSONObject section) throws JSONException {
        // The section is logged before the null test.
        Log.d(TAG, Entry.f("07011d08560817074c0c1b1768333a29536f53") + section);
        if (section == null) {
            return;
        }
        // Each of the four checks is cleared and then set from its array, so a missing array turns
        // that check off; a null section changes none of them and sends no PolicyFlags.
        JSONArray signatureArray = section.optJSONArray(Entry.f("04191c05562644185f181f0b4c3515222b191a2d19"));
        this.signatureCheck.set(false);
        parseFlagArray(signatureArray, this.signatureCheck);
        JSONArray rootArray = section.optJSONArray(Entry.f("0515092c46270b074c460a13533a160f6a2761182c1b62"));
        this.rootCheck.set(false);
        parseFlagArray(rootArray, this.rootCheck);
        JSONArray simulatorArray = section.optJSONArray(Entry.f("04191c055626441e61161b566a35280f"));
        this.simulatorCheck.set(false);
        parseFlagArray(simulatorArray, this.simulatorCheck);
        JSONArray maliciousAppArray = section.optJSONArray(Entry.f("02130e2c572e0917590e0a22283a0e1651"));
        this.maliciousAppCheck.set(false);
        parseFlagArray(maliciousAppArray, this.maliciousAppCheck);
        // PolicyFlags takes the four values in the order signature, root, simulator, malicious
        // app.
        PolicyFlags policyFlags = new PolicyFlags(this.signatureCheck.get(), this.rootCheck.get(), this.simulatorCheck.get(), this.maliciousAppCheck.get());
        Log.d(TAG, Entry.f("13091c095a3d08148109200b4c441a152511123024642e") + policyFlags);
        PolicyUtils.notifyListeners(policyFlags, this.riskCheckCallbacks);
    }

    /**
     * Routes one parsed pair to its flag by comparing the key with ten fixed names; two different
     * names both write mediaStoreDisabled. The key is cast to String and the value to Boolean,
     * matching what parseEntry builds. A null entry is ignored, and an unknown key only logs a
     * warning.
     */
    private void applyPolicyEntry(Map.Entry entry) {
        if (entry != null) {
            if (((String) entry.getKey()).equals(Entry.f("05050a156c41141d671f161568"))) {
                this.locationDisabled.set(((Boolean) entry.getValue()).booleanValue());
            } else if (((String) entry.getKey()).equals(Entry.f("16030c164844440f4b171b176b311b2c64"))) {
                this.mediaStoreDisabled.set(((Boolean) entry.getValue()).booleanValue());
            } else if (((String) entry.getKey()).equals(Entry.f("040f1e1b571819075d16210c673c1c"))) {
                this.recordDisabled.set(((Boolean) entry.getValue()).booleanValue());
            } else if (((String) entry.getKey()).equals(Entry.f("04191c055626441c4c14151c6340"))) {
                this.printDisabled.set(((Boolean) entry.getValue()).booleanValue());
            } else if (((String) entry.getKey()).equals(Entry.f("070a08055c30190b4e1344115f391a1564"))) {
                this.cameraDisabled.set(((Boolean) entry.getValue()).booleanValue());
            } else if (((String) entry.getKey()).equals(Entry.f("150e1e164728141866"))) {
                this.bluetoothDisabled.set(((Boolean) entry.getValue()).booleanValue());
            } else if (((String) entry.getKey()).equals(Entry.f("1a0f0d225f2e44085f1f0e"))) {
                this.cellularDisabled.set(((Boolean) entry.getValue()).booleanValue());
            } else if (((String) entry.getKey()).equals(Entry.f("00091122"))) {
                this.wifiDisabled.set(((Boolean) entry.getValue()).booleanValue());
            } else if (((String) entry.getKey()).equals(Entry.f("16030c1648444407561f0a22682d133a6116271b"))) {
                this.mediaStoreDisabled.set(((Boolean) entry.getValue()).booleanValue());
            } else if (((String) entry.getKey()).equals(Entry.f("16121b2c5f321a125d13"))) {
                this.policyBusy.set(((Boolean) entry.getValue()).booleanValue());
            } else {
                Log.w(TAG, Entry.f("0210041b5c40154c4e1613175d456163") + ((String) entry.getKey()));
            }
        }
    }

    /**
     * Splits on the last separator, so a key may itself contain the separator. The value is true
     * only when the text after it equals one fixed marker; any other text gives false. Example: in
     * a 10-character string with the separator at index 6, the key is characters 0 to 5 and
     * characters 7 to 9 are compared. A string without the separator, or ending in it, gives null.
     */
    private Map.Entry parseEntry(String entryText) {
        int separatorIndex = entryText.lastIndexOf(Entry.f("28"));
        if (separatorIndex != -1 && separatorIndex != entryText.length() - 1) {
            return new AbstractMap.SimpleEntry(entryText.substring(0, separatorIndex), Boolean.valueOf(Entry.f("13091c1a59250a08").equals(entryText.substring(separatorIndex + 1))));
        }
        return null;
    }

    @Override
    public boolean isScreenshotDisabled() {
        return this.screenshotDisabled.get();
    }

    @Override
    public boolean isRecordDisabled() {
        return this.recordDisabled.get();
    }

    @Override
    public boolean isNotificationHidden() {
        return this.notificationHidden.get();
    }

    /**
     * Reports trafficBlocked, which applyAppPolicy sets.
     */
    @Override
    public boolean isTracingEnabled() {
        return this.trafficBlocked.get();
    }

    @Override
    public boolean isWifiDisabled() {
        return this.wifiDisabled.get();
    }

    @Override
    public boolean isPrintDisabled() {
        return this.printDisabled.get();
    }

    @Override
    public boolean isBluetoothDisabled() {
        return this.bluetoothDisabled.get();
    }

    @Override
    public boolean isDeveloperModeOn() {
        // The answer comes from LocalPolicy, not from pushed state.
        DialogUtil.isAlwaysFalse();
        return LocalPolicy.getInstance().isDeveloperModeOn();
    }

    @Override
    public boolean isLocationDisabled() {
        return this.locationDisabled.get();
    }

    @Override
    public void addListener(ChangeListener changeListener) {
        PolicyUtils.addIfAbsent(this.watermarkCallbacks, changeListener);
    }

    @Override
    public void addScreenshotListener(ChangeListener changeListener) {
        PolicyUtils.addIfAbsent(this.screenshotCallbacks, changeListener);
    }

    @Override
    public boolean isCameraDisabled() {
        return this.cameraDisabled.get();
    }

    /**
     * Asks the engine for a status value. It returns 0 when the engine is unset or the query
     * throws, so callers cannot tell a real 0 from a failure.
     */
    public int getEngineValue(String str, int i) {
        RenvoTecApi renvoTecApi = this.engine;
        if (renvoTecApi == null) {
            Log.i(TAG, Entry.f("1401071d1b300a186e191428571e14155155191b2c2e2c894b193b2239353a316566412d6938322b3542462c423c354175484737357676"));
            return 0;
        }
        try {
            return renvoTecApi.queryStatus(str, i);
        } catch (Exception e) {
            Log.e(TAG, Entry.f("1401071d1b1b0a1e613f211b4d42472a691e1423731b5e32251957371c292e467d2b3d5072502a31353a867d7c2d2f397b"), e);
            return 0;
        }
    }

    @Override
    public synchronized PathRestrictions buildPolicy() {
        return this.currentPolicy;
    }

    /**
     * Blocks the calling thread for up to about 30 seconds, sleeping one second per round while no
     * top activity is tracked, so it should not run on the main thread. It acts only when the
     * engine reports not enabled, and stops the engine as soon as an activity is found. After 30
     * empty rounds it returns without stopping it. Any exception, including InterruptedException
     * from sleep, is logged and ends the wait.
     */
    public void waitForActivity() {
        try {
            if (!this.engine.isEnabled()) {
                Log.d(TAG, Entry.f("0d051d1c47431a1d4a4b1515526e332a621e21"));
                for (int i = 0; i < 30; i++) {
                    WeakReference topActivityRef = ActivityTracker.getInstance().getTopActivityRef();
                    if (topActivityRef != null && topActivityRef.get() != null) {
                        Activity activity = (Activity) topActivityRef.get();
                        if (activity != null) {
                            Log.d(TAG, Entry.f("110f1e1b57711b114e4b0e1152352d2c512e6d") + activity.getClass().getName());
                            this.engine.stop();
                            return;
                        }
                    } else {
                        Thread.sleep(1000L);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, Entry.f("1401071d1b3b0a1e613f211b4d4236136c5b2d1f172f6237342f413f222a1e2e31242f297f70"), e);
        }
    }

    @Override
    public void onPolicyChanged(String json) {
        LogUtil.logDebugWithPrefix("05050c16623f0a4c4e1613175d4557266d16212128261889", new StringBuilder(), json, TAG);
        try {
            applyPolicyJson(json);
        } catch (Exception e) {
            Log.e(TAG, Entry.f("27011d08567141074c163b22533f2b63551c1f1326212e4b20255961"), e);
        }
    }

    @Override
    public boolean getDebuggerDisabledState() {
        return SandboxManager.getOfflinePolicyManager().getDebuggerDisabledState();
    }

    @Override
    public boolean getMediaStoreCameraDisabledState() {
        return SandboxManager.getOfflinePolicyManager().getMediaStoreCameraDisabledState();
    }

    @Override
    public String[] getMediaStorePathWhitelist() {
        return SandboxManager.getOfflinePolicyManager().getMediaStorePathWhitelist();
    }

    @Override
    public boolean isOfflineMode() {
        return SandboxManager.getOfflinePolicyManager().isOfflineMode();
    }

    @Override
    public boolean isPolicyActive() {
        DialogUtil.isAlwaysFalse();
        return LocalPolicy.getInstance().isPolicyActive();
    }

    @Override
    public boolean isMediaStoreDisabled() {
        return this.mediaStoreDisabled.get();
    }

    @Override
    public void setPolicyEnable(boolean enable) {
        boolean isOfflineMode = isOfflineMode();
        Log.i(TAG, Entry.f("04051f3c552f131360103f156a35181c801b121e312572892263576d65") + isOfflineMode + Entry.f("58") + enable);
        if (isOfflineMode != enable) {
            resetPolicy();
        }
        SandboxManager.getOfflinePolicyManager().setPolicyEnable(enable);
        if (isOfflineMode()) {
            SandboxManager.getOfflinePolicyManager().loadPolicy();
        } else {
            onPolicyChanged(null);
        }
    }

    @Override
    public boolean isSensitiveActionEnabled() {
        return this.sensitiveActionEnabled.get();
    }

    @Override
    public boolean isWorkspaceCopyDisabled() {
        // Logs the current value on every query.
        LogUtil.appendAtomicBoolAndLogDebug(this.workspaceCopyDisabled, new StringBuilder().append(Entry.f("140e02095928061e5a2f16215f3013201f")), TAG);
        return this.workspaceCopyDisabled.get();
    }

    @Override
    public byte[] transformBytes(byte[] data) {
        // Hands the bytes to SandboxSdkPolicy.remoteProcessCall and returns its result.
        return SandboxSdkPolicy.remoteProcessCall(data);
    }

    @Override
    public boolean isCellularDisabled() {
        return this.cellularDisabled.get();
    }

    @Override
    public boolean isNetworkBlocked() {
        // Reports sandboxedAppsEnabled, which applyAppPolicy sets.
        return this.sandboxedAppsEnabled.get();
    }

    @Override
    public void addObserver(ChangeListener changeListener) {
        // Registers for the PolicyFlags that applyRestrictions sends.
        PolicyUtils.addIfAbsent(this.riskCheckCallbacks, changeListener);
    }

    @Override
    public int getStatus() {
        // This query and the four after it pass this manager to PolicyUtils to compute the answer.
        return PolicyUtils.getStatus(this);
    }

    @Override
    public boolean isLocked() {
        return PolicyUtils.isLocked(this);
    }

    @Override
    public boolean isHidden() {
        return PolicyUtils.isHidden(this);
    }

    @Override
    public int getMode() {
        return PolicyUtils.getMode(this);
    }

    @Override
    public List getAppList() {
        return PolicyUtils.getAppList(this);
    }
}

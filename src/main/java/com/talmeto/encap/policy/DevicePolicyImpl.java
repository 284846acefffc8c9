/*
 * Decides which restrictions apply to the current app package: screenshots, recording, printing,
 * Bluetooth, location, camera, media store, workspace copy and notification hiding. Most checks
 * read a policy map from DialogUtil and pass the value, context.getPackageName() and the key to
 * DialogUtil.isEnableAppPolicy. Two checks fall back to a content-provider call when no third-app
 * policy file exists. buildPolicy turns the StatusInfo loaded in the constructor into a
 * PathRestrictions list. Lock, hide, mode, status and app-list queries go to PolicyUtils with this
 * instance, while several other flags return fixed false or empty values.
 */
package com.talmeto.encap.policy;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.config.ConfigClient;
import app.config.StatusInfo;
import app.hook2.ActivityHookManager;
import app.log.report.AppUtils;
import app.log.report.DialogUtil;

import com.tencent.qax.xlog.Log;

import java.util.List;
import java.util.Map;

class DevicePolicyImpl implements PolicyController {
     private final Context context;
    /**
     * Holds the result of the most recent isScreenshotDisabled call, which rewrites it each time;
     * no other method reads it.
     */
    private boolean screenshotDisabled;
    private static final String TAG = com.talmeto.reflect.Entry.decryptString("23141e084724170b5d103f156a35181c");

    /**
     * Loaded once in the constructor and never replaced; buildPolicy treats a null value as "no
     * policy" and returns null.
     */
    private final StatusInfo settingsProvider;

    public DevicePolicyImpl(Context context) {
        settingsProvider = ConfigClient.load(context);
        this.context = context;
    }

    @Override
    public boolean isTracingEnabled() {
        return false;
    }

    @Override
    public boolean isScreenshotDisabled() {
        // Reads readThirdAppPolicy(), which takes no context, whereas the record, print,
        // Bluetooth, location and camera checks call readThirdAppSafePolicy(context).
        Map readThirdAppSafePolicy = DialogUtil.readThirdAppPolicy();
        String screenPolicy = (String) readThirdAppSafePolicy.get("disableScreenshot");

        // A missing or empty "disableScreenshot" entry gives false without calling
        // isEnableAppPolicy.
        if (TextUtils.isEmpty(screenPolicy)) {
            screenshotDisabled = false;
        } else {
            Log.i(TAG, context.getPackageName() + com.talmeto.reflect.Entry.decryptString("5742") + com.talmeto.reflect.Entry.decryptString("5712081d62341e661e") + screenPolicy + com.talmeto.reflect.Entry.decryptString("574210164724081e5b101521663b2b336a191a1d1c642e") + readThirdAppSafePolicy.toString());
            // The policy value, package name and key go to DialogUtil, which decides whether this
            // package is covered by the screenshot rule.
            screenshotDisabled = DialogUtil.isEnableAppPolicy
            (context, screenPolicy, context.getPackageName(), "disableScreenshot");
        }
        System.currentTimeMillis();
        Log.i(TAG, com.talmeto.reflect.Entry.decryptString("1e133c18492e0a126d13141c823528246719165c2b1c6d56611c541f28677260") + screenshotDisabled);
        return screenshotDisabled;
    }

    @Override
    public boolean isWifiDisabled() {
        return false;
    }

    @Override
    public boolean isRecordDisabled() {
        Map readThirdAppSafePolicy = DialogUtil.readThirdAppSafePolicy(context);
        // Unlike the screenshot check, there is no empty test here, so a null or empty value goes
        // straight to isEnableAppPolicy.
        String recordPolicy = (String) readThirdAppSafePolicy.get("disableRecord");
        if (DialogUtil.isEnableAppPolicy(context, recordPolicy, context.getPackageName(), "disableRecord")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isLocked() {
        // Passes this instance so PolicyUtils can query this controller's other flags.
        return PolicyUtils.isLocked(this);
    }

    @Override
    public boolean isDeveloperModeOn() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return PolicyUtils.isHidden(this);
    }


    @Override
    public boolean isNotificationHidden() {
        Bundle result = null;
        // When the third-app policy file exists it alone decides; the provider below is consulted
        // only when the file is absent.
        if (DialogUtil.hasThirdAppPolicyFile()){

            Log.e(TAG, com.talmeto.reflect.Entry.decryptString("10051f41622d0a32611f160e672f160f6c1c213d3230624e1f2a1d222120283731362526822b4248297e3a627a354941"));
            Map map = DialogUtil.readThirdAppPolicy();
            Object isHide = map.get("hideNotification");
            // The constant is the receiver of equals, so a missing "hideNotification" entry (null)
            // gives false instead of throwing. Any value other than the constant also gives false.
            if (com.talmeto.reflect.Entry.decryptString("1810").equals(isHide)) {
                return true;
            }else {
                return false;
            }
        }else {
            try {
                ContentResolver contentResolver = this.context.getContentResolver();
                Uri uri = ActivityHookManager.getProviderUri();
                String method = com.talmeto.reflect.Entry.decryptString("10051f41622d0a32611f160e672f160f6c1c213d3230624e1f2a1d2221202837");
                // Null arg and extras are passed, so the provider gets only the method name.
                // Bundle.getBoolean below yields false when the key is missing.
                result = contentResolver.call(uri, method, null, null);
                if (result != null) {
                    return result.getBoolean(com.talmeto.reflect.Entry.decryptString("190f1f22552a080b4a141416"));

                } else {
                    Log.e(TAG, com.talmeto.reflect.Entry.decryptString("9ff0e096bcdf2f135a10351552351d2c66162713323091541f2a50213957242c782737adb7f9b3faf5"));
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, com.talmeto.reflect.Entry.decryptString("1401071d1b300a1886140b0b883b2b2c631e141b19316d534223573728213b507e2a272f726a292d297e85"), e);
            }
        }

        return false;
    }

    @Override
    public boolean isPrintDisabled() {
        Map readThirdAppSafePolicy = DialogUtil.readThirdAppSafePolicy(context);
        // Same pattern as isRecordDisabled, with the "disablePrint" key used both for the map
        // lookup and for isEnableAppPolicy.
        String printPolicy = (String) readThirdAppSafePolicy.get("disablePrint");
        if (DialogUtil.isEnableAppPolicy(context, printPolicy, context.getPackageName(), "disablePrint")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isBluetoothDisabled() {
        Map readThirdAppSafePolicy = DialogUtil.readThirdAppSafePolicy(context);
        String bluetoothpolicy = (String) readThirdAppSafePolicy.get("disableBluetooth");
        if (DialogUtil.isEnableAppPolicy(context, bluetoothpolicy, context.getPackageName(), "disableBluetooth")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isLocationDisabled() {
        Map readThirdAppSafePolicy = DialogUtil.readThirdAppSafePolicy(context);
        String locationPolicy = (String) readThirdAppSafePolicy.get("disableLocation");
        if (DialogUtil.isEnableAppPolicy(context, locationPolicy, context.getPackageName(), "disableLocation")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isCameraDisabled() {
        Map readThirdAppSafePolicy = DialogUtil.readThirdAppSafePolicy(context);
        // Logs the whole policy map at debug level on every camera check.
        Log.d(TAG, com.talmeto.reflect.Entry.decryptString("070f0722583a1866")+readThirdAppSafePolicy);
        String cameraPolicy = (String) readThirdAppSafePolicy.get("disableCamera");
        if (DialogUtil.isEnableAppPolicy(context, cameraPolicy, context.getPackageName(), "disableCamera")) {
            Log.d(TAG, com.talmeto.reflect.Entry.decryptString("03141e084744170b5d104f115f391a1564111a2d242c6a4e6b2a3b3828"));
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void addObserver(ChangeListener observer) {

    }

    @Override
    public boolean isPolicyActive() {
        return false;
    }

    /**
     * Returns null unless settingsProvider is non-null, active, has count equal to 1 and has a
     * non-empty items list. Example: count 1 with items ["a", "", null] gives an enabled config
     * whose paths hold only the resolved "a". Count 2 gives null even when items are present.
     */
    @Override
    public PathRestrictions buildPolicy() {
        if (settingsProvider == null) {
            Log.w(TAG, com.talmeto.reflect.Entry.decryptString("1e1002056829061e5b2c1f207d3b15211f5514193328875327238d1c366725337d2a64"));
            return null;
        }
        if (!settingsProvider.isActive()) {
            return null;
        }
        Log.w(TAG, com.talmeto.reflect.Entry.decryptString("1e1002056829061e5b2c1f207d3b15211f55401573"));
        Log.i(TAG, com.talmeto.reflect.Entry.decryptString("1e1002056829061e5b2c1f207d3b15211f55") + settingsProvider);

        // Only the value 1 leads to a config being built; every other count falls through to
        // return null.
        int policyId = settingsProvider.count;
        List<String> appPaths = settingsProvider.items;

        Log.w(TAG, com.talmeto.reflect.Entry.decryptString("1e1002056829061e5b2c1f207d3b15211f552414241c731d282e5070") + policyId + com.talmeto.reflect.Entry.decryptString("57120a1860320c07800c120b8a35280f256a53") + appPaths);

        if (policyId == 1 && appPaths != null && appPaths.size() > 0) {
            PathRestrictions config = new PathRestrictions();
            config.enabled = true;
            Log.d(TAG, com.talmeto.reflect.Entry.decryptString("1f501e08561e15394c0c1f206332361355441b1319258a52322a83") + config.enabled);
            for (int i = 0; i < appPaths.size(); i++) {
                String item = appPaths.get(i);
                // Empty and null entries are skipped, so paths can be shorter than items.
                if (!TextUtils.isEmpty(item)) {
                    // The resolved path is stored, not the raw item, so PathRestrictions.paths
                    // holds AppUtils.resolveSystemPackage output.
                    String path = AppUtils.resolveSystemPackage(context, item);
                    Log.i(TAG, com.talmeto.reflect.Entry.decryptString("12100a175f2e38145f190a0c7d3b150f571c1f66651a6f481a1d4e28432822232b66") + item + com.talmeto.reflect.Entry.decryptString("57140e1a5f21060d650c0c0b882d1220256a53") + path);
                    config.paths.add(path);
                }
            }
            return config;
        }

        return null;
    }

    @Override
    public boolean isCellularDisabled() {
        return false;
    }

    @Override
    public boolean isNetworkBlocked() {
        return false;
    }

    @Override
    public boolean isMediaStoreDisabled() {
        // Without the safe policy file the answer is false. With it, isUes(context) chooses
        // between the EncapPolicyManager singleton and the local "disableMediaStore" key check.
        if (DialogUtil.hasSafePolicyFile(context)) {
            if (DialogUtil.isUes(context)){
                return EncapPolicyManager.getInstance().isMediaStoreDisabled();
            }else {
                Map readThirdAppSafePolicy = DialogUtil.readThirdAppSafePolicy(context);
                String disableMediaStore = (String) readThirdAppSafePolicy.get("disableMediaStore");
                if (DialogUtil.isEnableAppPolicy(context, disableMediaStore, context.getPackageName(), "disableMediaStore")) {
                    return true;
                } else {
                    return false;
                }
            }

        } else {
            return false;
        }
    }

    @Override
    public int getMode() {
        return PolicyUtils.getMode(this);
    }

    @Override
    public boolean getDebuggerDisabledState() {
        return false;
    }

    @Override
    public boolean getMediaStoreCameraDisabledState() {
        return false;
    }

    @Override
    public String[] getMediaStorePathWhitelist() {
        return new String[0];
    }

    @Override
    public boolean isOfflineMode() {
        return false;
    }

    @Override
    public List getAppList() {
        return PolicyUtils.getAppList(this);
    }

    @Override
    public byte[] transformBytes(byte[] data) {
        // Ignores data and returns a new empty array on each call.
        return new byte[0];
    }

    @Override
    public void setPolicyEnable(boolean enabled) {

    }

    @Override
    public int getStatus() {
        return PolicyUtils.getStatus(this);
    }

    /**
     * Listeners are not stored, so adding one has no effect.
     */
    @Override
    public void addListener(ChangeListener listener) {

    }

    @Override
    public void addScreenshotListener(ChangeListener listener) {

    }




    @Override
    public boolean isSensitiveActionEnabled() {
        // Uses isAppPolicyAllowed, which takes the key before the value, unlike isEnableAppPolicy.
        // The log line calls it too, so each call runs it twice.
        Map  readThirdAppSafePolicy = DialogUtil.readThirdAppSafePolicy(context);
        String sensitivePolicy =(String)readThirdAppSafePolicy.get("sensitiveAction");
        Log.d(TAG, com.talmeto.reflect.Entry.decryptString("33090a1d5c303a186717552c83223a46714c443f533b871d384c305244465b479e4c78")+DialogUtil.isAppPolicyAllowed(context, "sensitiveAction",sensitivePolicy, context.getPackageName()));
        if (DialogUtil.isAppPolicyAllowed(context, "sensitiveAction",sensitivePolicy, context.getPackageName())){
            return true;
        }else {
            return false;
        }

    }


    @Override
    public boolean isWorkspaceCopyDisabled() {
        Bundle result = null;
        // Mirrors isNotificationHidden: the policy file decides when present, otherwise the
        // provider is asked with a different method name and result key.
        if (DialogUtil.hasThirdAppPolicyFile()){

            Log.e(com.talmeto.reflect.Entry.decryptString("070c1c224b181e2657"), com.talmeto.reflect.Entry.decryptString("10051f385f2a170e610c210c6e3b132c662e532c322e6748283c541f284c2f2762326e7c"));
            Map map = DialogUtil.readThirdAppPolicy();
            Object copyValue = map.get("disableWorkspaceToPersonalCopy");
            // The constant is the receiver of equals, so a missing
            // "disableWorkspaceToPersonalCopy" entry gives false.
            if (com.talmeto.reflect.Entry.decryptString("1810").equals(copyValue)) {
                return true;
            }else {
                return false;
            }
        }else {
            // Failures in this block are logged and end in the final false.
            try {
                ContentResolver contentResolver = this.context.getContentResolver();
                Uri uri = ActivityHookManager.getProviderUri();
                String method = com.talmeto.reflect.Entry.decryptString("10051f385f2a170e610c210c6e3b132c662e");
                result = contentResolver.call(uri, method, null, null);
                if (result != null) {
                    // getBoolean returns false when the Bundle lacks the key, so a reply without
                    // that entry reads as not disabled.
                    return result.getBoolean(com.talmeto.reflect.Entry.decryptString("140e02095928061e5a"));
                } else {
                    Log.e(com.talmeto.reflect.Entry.decryptString("070c1c224b181e2657"), com.talmeto.reflect.Entry.decryptString("9ff0e096bcdf2810671b11155f401b336a191a1d1ca5b2fa99ea10"));
                    return false;
                }
            } catch (Exception e) {
                Log.e(com.talmeto.reflect.Entry.decryptString("070c1c224b181e2657"), "isWorkspaceCopyDisabled: provider call failed", e);
            }
        }

        return false;
    }

}

/*
 * Builds one lazily created PolicyController whose answers come only from local shell settings
 * read once in the constructor. Two encap-mode flags decide which entries go into the shared
 * PathRestrictions. Each recognized key of the DialogUtil net-config map sets one boolean or the
 * raw policyValue string. Nothing outside the constructor assigns these fields, so the getters
 * return values fixed at first getInstance and never see later config changes. Several methods
 * pass this instance to PolicyUtils, and the constructor ends with one debug log summarizing the
 * flags it parsed.
 */
package com.talmeto.encap.policy;

import android.app.Application;

import com.talmeto.common.AppContext;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.util.List;
import java.util.Map;

import app.log.report.DialogUtil;
import app.hook.log.LogUtil;

class LocalPolicy implements PolicyController {

    /**
     * Volatile so the unsynchronized first check in getInstance never sees a reference to a partly
     * constructed object.
     */
    private static volatile LocalPolicy instance;
    private static final String logTag = Entry.f("340f09136230371162141027");
    /**
     * Every flag starts false, so a key absent from the net config leaves that feature allowed.
     */
    private boolean bluetoothDisabled = false;
    private boolean cameraDisabled = false;
    private boolean cellularDisabled = false;
    private boolean locationDisabled = false;
    private boolean microphoneDisabled = false;
    private boolean mediaStoreDisabled = false;
    private boolean printDisabled = false;
    private boolean recordDisabled = false;
    private boolean screenshotDisabled = false;
    private boolean airplaneDisabled = false;
    private boolean wifiDisabled = false;
    private boolean notificationHidden = false;
    private boolean sensitiveActionEnabled = false;
    private boolean extraPolicyEnabled = false;
    /**
     * Stays null when its key is absent; isDeveloperModeOn and isPolicyActive then both return
     * false because equals(null) is false.
     */
    private String policyValue = null;
    /**
     * Every buildPolicy call returns this same object, so a change a caller makes to its enabled
     * flag or paths list is seen by all later callers.
     */
    private final PathRestrictions shareControlConfig = new PathRestrictions();

    /**
     * Needs AppContext to already hold the shell Application; every setting is read here once and
     * never refreshed.
     */
    private LocalPolicy() {
        Application shellApp = AppContext.getInstance().getShellApp();
        boolean isolationEnabled = DialogUtil.getEncapMode(shellApp, "APP_ISOLATION");
        boolean externalEnabled = DialogUtil.getEncapMode(shellApp, "OTHER_SYS_APPS");
        // 未开启隔离时加入默认共享路径
        if (!isolationEnabled) {
            // Either mode being off turns restriction on; when both modes are on, no path is added
            // and enabled keeps whatever PathRestrictions starts with.
            shareControlConfig.enabled = true;
            // The contains check keeps the list free of a duplicate entry if the same string is
            // offered twice.
            if (!shareControlConfig.paths.contains(Entry.f("5d"))) shareControlConfig.paths.add(Entry.f("5d"));
        }
        if (!externalEnabled) {
            shareControlConfig.enabled = true;
            if (!shareControlConfig.paths.contains(Entry.f("140f065b5a270b1e61140b")))
                shareControlConfig.paths.add(Entry.f("140f065b5a270b1e61140b"));
        }

        // A null map would throw NullPointerException at the first containsKey, the constructor
        // would fail, instance would stay null and the next getInstance would try again.
        Map<String, String> netConfig = DialogUtil.getNetConfig(shellApp);
        StringBuilder sb = new StringBuilder();
        // Each disable flag below is true for any stored value other than this one, including
        // null: a value equal to targetValue gives false, anything else gives true.
        String targetValue = Entry.f("2230273c780c");
        if (netConfig.containsKey("disableBluetooth")) {
            bluetoothDisabled = !targetValue.equals(netConfig.get("disableBluetooth"));
            sb.append(Entry.f("150e1e1667281418662f16215f3013201f"));
            LogUtil.appendBoolDecoded(sb, bluetoothDisabled, "2b10");
        }
        if (netConfig.containsKey("disableCamera")) {
            cameraDisabled = !targetValue.equals(netConfig.get("disableCamera"));
            // Camera is the only flag also written straight to the log as it is parsed.
            Log.d(logTag, Entry.f("1305111a46251b28671a0e126a3138246812251b5f") + cameraDisabled);
            sb.append(Entry.f("1401061649322b134d0c11146388"));
            LogUtil.appendBoolDecoded(sb, cameraDisabled, "2b10");
        }
        if (netConfig.containsKey("disableLocation")) {
            locationDisabled = !targetValue.equals(netConfig.get("disableLocation"));
            sb.append(Entry.f("05050a157f28080b4a1414168235282467191666"));
            LogUtil.appendBoolDecoded(sb, locationDisabled, "2b10");
        }
        // This key comes from Entry.f rather than a literal, and the same call is repeated for the
        // lookup.
        if (netConfig.containsKey(Entry.f("13091c1a59250a2f5f1413316a351a2951"))) {
            microphoneDisabled = !targetValue.equals(netConfig.get(Entry.f("13091c1a59250a2f5f1413316a351a2951")));
            sb.append(Entry.f("1305111a46251b28671a0e126a3132246c1934182c256c3d6b"));
            LogUtil.appendBoolDecoded(sb, microphoneDisabled, "2b10");
        }
        if (netConfig.containsKey("disableMediaStore")) {
            mediaStoreDisabled = !targetValue.equals(netConfig.get("disableMediaStore"));
            sb.append(Entry.f("1a050f225a241b114c102b174d2d1927606f"));
            LogUtil.appendBoolDecoded(sb, mediaStoreDisabled, "2b10");
        }
        if (netConfig.containsKey("disablePrint")) {
            printDisabled = !targetValue.equals(netConfig.get("disablePrint"));
            sb.append(Entry.f("0714021b470d0e1d5f09130b14"));
            LogUtil.appendBoolDecoded(sb, printDisabled, "2b10");
        }
        if (netConfig.containsKey("disableRecord")) {
            recordDisabled = !targetValue.equals(netConfig.get("disableRecord"));
            sb.append(Entry.f("05050c1c492d2b134d0c11146388"));
            LogUtil.appendBoolDecoded(sb, recordDisabled, "2b10");
        }
        if (netConfig.containsKey("disableScreenshot")) {
            screenshotDisabled = !targetValue.equals(netConfig.get("disableScreenshot"));
            sb.append(Entry.f("04031d1656273814611f2b174d2d1927606f"));
            LogUtil.appendBoolDecoded(sb, screenshotDisabled, "2b10");
        }
        if (netConfig.containsKey(Entry.f("13091c1a59250a3d660c210b"))) {
            airplaneDisabled = !targetValue.equals(netConfig.get(Entry.f("13091c1a59250a3d660c210b")));
            sb.append(Entry.f("1305111a46251b28671a0e126a31482b64271666"));
            LogUtil.appendBoolDecoded(sb, airplaneDisabled, "2b10");
        }
        if (netConfig.containsKey("disableWifi")) {
            wifiDisabled = !targetValue.equals(netConfig.get("disableWifi"));
            sb.append(Entry.f("00091122772a180b5c170a6a"));
            LogUtil.appendBoolDecoded(sb, wifiDisabled, "2b10");
        }
        if (netConfig.containsKey("sensitiveAction")) {
            // Inverted compared with the other keys: sensitiveActionEnabled is true only when the
            // value equals targetValue.
            sensitiveActionEnabled = targetValue.equals(netConfig.get("sensitiveAction"));
            sb.append(Entry.f("04050908623d0e1a5b290a185f440e2a5747162c321c622e1f1d4b1f282b71"));
            LogUtil.appendBoolDecoded(sb, sensitiveActionEnabled, "2b10");
        }
        if (netConfig.containsKey("hideNotification")) {
            notificationHidden = !targetValue.equals(netConfig.get("hideNotification"));
            sb.append(Entry.f("190f1f22552a080b4a1414168235282467191666"));
            LogUtil.appendBoolDecoded(sb, notificationHidden, "2b10");
        }
        if (netConfig.containsKey(Entry.f("2421293579083f417d363f47791e36367132"))) {
            String valueAsStr = netConfig.get(Entry.f("2421293579083f417d363f47791e36367132"));
            // The raw value is logged before the comparison, so the log shows what was stored
            // rather than the resulting flag.
            Log.d(logTag, Entry.f("2421293579083f417d363f47791e363671326d") + valueAsStr);
            // Exposed to callers through isWorkspaceCopyDisabled.
            extraPolicyEnabled = !targetValue.equals(valueAsStr);
            sb.append(Entry.f("2421293579083f417d363f47791e363671326d"));
            LogUtil.appendBoolDecoded(sb, extraPolicyEnabled, "2b10");
        }
        if (netConfig.containsKey(Entry.f("2d253d3c67233a3d6a46403c6c1136487a4736404c3c932855"))) {
            // Kept as the raw string; isDeveloperModeOn and isPolicyActive later compare it
            // against fixed strings.
            policyValue = netConfig.get(Entry.f("2d253d3c67233a3d6a46403c6c1136487a4736404c3c932855"));
        }

        // Called once after every key is checked; when no recognized key was present,
        // sb.toString() is empty.
        LogUtil.appendDecodedAndLogDebug("1305111a46251b4c6e1613175d456163", new StringBuilder(), sb.toString(), logTag);
    }


    /**
     * Double-checked locking: only early callers take the lock, and the second null check stops
     * two threads that both saw null from each building an instance.
     */
    public static LocalPolicy getInstance() {
        if (instance == null) {
            synchronized (LocalPolicy.class) {
                if (instance == null) {
                    instance = new LocalPolicy();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isScreenshotDisabled() {
        return screenshotDisabled;
    }

    @Override
    public boolean isRecordDisabled() {
        return recordDisabled;
    }

    @Override
    public boolean isNotificationHidden() {
        return notificationHidden;
    }

    @Override
    public boolean isWifiDisabled() {
        return wifiDisabled;
    }

    @Override
    public boolean isPrintDisabled() {
        return printDisabled;
    }

    @Override
    public boolean isBluetoothDisabled() {
        return bluetoothDisabled;
    }

    @Override
    public boolean isDeveloperModeOn() {
        // True only when policyValue equals this one string; a null policyValue gives false.
        return Entry.f("3923").equals(policyValue);
    }

    @Override
    public boolean isLocationDisabled() {
        return locationDisabled;
    }

    @Override
    public boolean isCameraDisabled() {
        return cameraDisabled;
    }

    @Override
    public PathRestrictions buildPolicy() {
        // Returns the field itself, not a copy.
        return shareControlConfig;
    }

    @Override
    public boolean isPolicyActive() {
        // True only when policyValue equals this string; a null policyValue gives false.
        return Entry.f("2734283172").equals(policyValue);
    }

    @Override
    public boolean isMediaStoreDisabled() {
        return mediaStoreDisabled;
    }

    @Override
    public List getAppList() {
        // Passes this instance to PolicyUtils; getStatus, isLocked, isHidden and getMode follow
        // the same pattern.
        return PolicyUtils.getAppList(this);
    }

    @Override
    public boolean isSensitiveActionEnabled() {
        return sensitiveActionEnabled;
    }

    @Override
    public boolean isWorkspaceCopyDisabled() {
        // Backed by the flag parsed from the Entry.f key near the end of the constructor.
        return extraPolicyEnabled;
    }

    @Override
    public boolean isCellularDisabled() {
        return cellularDisabled;
    }

    @Override
    public boolean isNetworkBlocked() {
        return false;
    }

    @Override
    public void addObserver(ChangeListener val) {
    }

    @Override
    public int getStatus() {
        return PolicyUtils.getStatus(this);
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
    public boolean isTracingEnabled() {
        return false;
    }

    @Override
    public void addListener(ChangeListener listener) {

    }

    @Override
    public void addScreenshotListener(ChangeListener listener) {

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
    public void setPolicyEnable(boolean val) {
    }

    @Override
    public byte[] transformBytes(byte[] data) {
        // Ignores data and returns a new empty array on every call.
        return new byte[0];
    }
}

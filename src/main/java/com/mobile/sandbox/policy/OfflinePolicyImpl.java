/*
 * Keeps the offline security policy settings in a secondary store from SandboxStore and pushes
 * them into EncapPolicyManager and its sub-stores, the native Entry hooks, ShakeDetector and the
 * share-control mirror file. Most setters write an audit message through SensitiveRecorder, save
 * the value through saveSetting, and then run the matching apply step. That apply step reads the
 * value back from settingsStore rather than using the argument, so the store is where every apply
 * step and getter gets its data. loadPolicy runs all apply steps in a fixed order, and clearPolicy
 * empties the store before calling it. The in-memory policyEnabled flag and the ChannelChecker
 * markers gate most apply and set paths, and the two export methods copy a file to the system
 * album while logging its size, hash and header.
 */
package com.mobile.sandbox.policy;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.talmeto.mam.shellframe.S;

import com.mobile.mmkv.MMKV;
import com.mobile.sandbox.WaterMarkParam;
import com.mobile.sandbox.sensitive.ChannelChecker;
import com.mobile.sandbox.sensitive.MediaSaver;
import com.mobile.sandbox.sensitive.SensitiveRecorder;
import com.talmeto.common.FileUtils2;
import com.talmeto.common.ShakeDetector;
import com.talmeto.encap.policy.ChangeListener;
import com.talmeto.encap.policy.EncapPolicyManager;
import com.talmeto.encap.policy.PolicyUtils;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.log.report.AppUtils;
import app.log.report.DialogUtil;
import safe.file.SafeFiles;
import app.hook.log.LogUtil;
import t.j.s.s.d.k.media.MediaUtils;
import t.j.s.s.d.k.media.SandboxStore;
import app.media.monitor.FileUtil;

/**
 * 离线安全策略提供者
 */
public class OfflinePolicyImpl implements IOfflinePolicyManager {
    private static final String logTag = Entry.decryptString("242f11135f2a15076e1613175d4532");
    /**
     * Every instance starts with this set to true, and only setPolicyEnable changes it; this class
     * never sets it from the value under offlineModeKey. While it is false, every apply step
     * returns at once, so setters still save their values but nothing is pushed until a setter or
     * loadPolicy runs with the flag back on.
     */
    private boolean policyEnabled = true;//离线模式 离线策略
    /**
     * 离线模式开关
     */
    private static final String offlineModeKey = Entry.decryptString("1808111d62270a414e1613175d4544206b1615182826");
    /**
     * The watermark keys below also serve as bundle keys in setWatermarkConfig, which reads each
     * field of the WaterMarkParam bundle by the same string. A key that differs from the one the
     * bundle uses reads back as null or 0 there.
     */
    private static final String watermarkEnabledKey = Entry.decryptString("00011f164926061e65");
    private static final String watermarkContentKey = Entry.decryptString("140f090556271b");
    private static final String watermarkFontSizeKey = Entry.decryptString("04091516");
    private static final String watermarkInclinationKey = Entry.decryptString("10140a15622e1518");
    private static final String watermarkTransparencyKey = Entry.decryptString("03140a1b4841061e5b151027");
    private static final String watermarkFontColorKey = Entry.decryptString("140f071c49");
    private static final String watermarkSpacingKey = Entry.decryptString("04120a1856");
    private static final String watermarkShowStyleKey = Entry.decryptString("1b0909166c2614085b");
    private static final String watermarkActivityPageKey = Entry.decryptString("16031f22452a1b23711b0e0d63");
    private static final String cameraDisabledKey = Entry.decryptString("140106164932");
    private static final String mediaStoreCameraDisabledKey = Entry.decryptString("1a0502155a18181861190a455d2d12205716");
    private static final String recordDisabledKey = Entry.decryptString("16150f225c1819075d16210c");
    private static final String captureDisabledKey = Entry.decryptString("04031d165627441d66161b");
    private static final String clipboardDisabledKey = Entry.decryptString("140e02095928061e5a");
    private static final String printerDisabledKey = Entry.decryptString("0714021b472e19");
    private static final String bluetoothDisabledKey = Entry.decryptString("150e1e164728141866");
    private static final String notificationDisabledKey = Entry.decryptString("390f1f22552a080b4a141416");
    private static final String externalDataDisabledKey = Entry.decryptString("1a0502155a18181861190a");
    private static final String debuggerDisabledKey = Entry.decryptString("13050d0654300a1e");
    private static final String encryptPathWhitelistKey = Entry.decryptString("12100c2c4b321b14711e17175231132c5621");
    private static final String mediaStorePathWhitelistKey = Entry.decryptString("1a0502155a18181861190a4551360e0f60191a2d19");
    private static final String locationDisabledKey = Entry.decryptString("1b0f0c1a472a1412");
    private static final String wifiDisabledKey = Entry.decryptString("00091122");
    private static final String cellularDisabledKey = Entry.decryptString("3405071d4625061e");
    /**
     * The state is kept as decimal text and the addresses as one string joined with the same
     * separator the list getters split on.
     */
    private static final String inetBlockerStateKey = Entry.decryptString("1e100e056c3313115d120a22793f2b245112");
    private static final String inetBlockerAddressesKey = Entry.decryptString("1e100e056c3313115d120a22792d1b1f57");
    private static final String shareControlPkgNamesKey = Entry.decryptString("040a0a0756181a1249190e204e311b3a521d1a30282e673835");

    /**
     * Only applyAdvancedDebugSettings, the two advanced-debug getters and setAdvancedDebugEnabled
     * use these two keys; loadPolicy does not touch them.
     */
    private static final String advancedDebugEnabledKey = Entry.decryptString("1606212c572e091759460a165f30132061");
    private static final String advancedDebugShakeCountKey = Entry.decryptString("1606212c572e0917594620185f371a3a661c261a19");

    /**
     * Both lists are synchronized wrappers, so adds from different threads do not interleave. Only
     * the secondary list is handed to PolicyUtils.notifyListeners, and that happens in
     * applyCapturePolicy.
     */
    private final List primaryPolicyListeners = Collections.synchronizedList(new ArrayList<>());//一级安全策略监听集合
    private final List secondaryPolicyListeners = Collections.synchronizedList(new ArrayList<>());//二级安全策略监听集合

    private final Context appContext;
    private final MMKV settingsStore;

    /**
     * settingsStore is checked for null only in saveSetting, loadPolicy and clearPolicy. The
     * getters and the apply steps call it directly.
     */
    public OfflinePolicyImpl(Context context) {
        appContext = context;
        settingsStore = SandboxStore.getSecondaryStore();
    }

    /**
     * 生成文件描述信息，用于记录日志。
     */
    private String describeFile(File file) {
        // A missing file gives a fixed encoded marker in place of size and hash, so an export
        // record for a bad path still carries a file field.
        if (!file.exists()) {
            return Entry.decryptString("5f051d075c43612a67170a3669423d2a501b1753");
        }
        String fileTypeMark = MediaUtils.readHeaderHex(file);
        String fileMD5 = FileUtils2.md5(file);
        // The result is the length, the MD5 and the header hex, each after its own encoded label,
        // with encoded opening and closing marks around the whole.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Entry.decryptString("5f"));
        stringBuilder.append(Entry.decryptString("1b050914472961"));
        stringBuilder.append(file.length());
        stringBuilder.append(Entry.decryptString("0b"));
        stringBuilder.append(Entry.decryptString("1a065e4f"));
        stringBuilder.append(fileMD5);
        stringBuilder.append(Entry.decryptString("0b"));
        stringBuilder.append(Entry.decryptString("1a011022587b"));
        stringBuilder.append(fileTypeMark);
        stringBuilder.append(Entry.decryptString("5e"));
        return stringBuilder.toString();
    }

    /**
     * 持久化配置
     */
    private void saveSetting(String key, Object value) {
        // A value is passed to h as its String.valueOf text, so an Integer 1 and the String "0"
        // both become "1" and "0", and ints become decimal text. A null value goes to remove
        // instead, which is how callers clear a whitelist or a single watermark field.
        if (settingsStore != null) {
            if (value != null) {
                settingsStore.h(key, String.valueOf(value));
            } else {
                settingsStore.remove(key);
            }
        } else {
            // With no store, the value is dropped and only an error is logged; the caller is not
            // told.
            Log.e(logTag, Entry.decryptString("1a0b21365d3414085b4b0a224c6e1a1f6c21202e653063551d5d8c"));
        }
    }

    /**
     * 敏感堵截判断接口
     */
    private boolean isSensitiveBlocked() {
        // This checks containsAnyMarker, not the containsPrimaryMarker used by the other guards.
        // It decides whether loadPolicy clears both path whitelists and whether the whitelist
        // setters refuse their input.
        return ChannelChecker.containsAnyMarker(appContext);
    }

    public void applyAdvancedDebugSettings() {
        // Both values are parsed from what e returns, with "1" and "20" as its second arguments.
        // Enabled is true only when the text parses to 1. Non-numeric text throws
        // NumberFormatException to the caller, and policyEnabled is not consulted here.
        boolean enable = Integer.parseInt(settingsStore.e(advancedDebugEnabledKey, "1")) == 1;
        int count = Integer.parseInt(settingsStore.e(advancedDebugShakeCountKey, "20"));

        ShakeDetector.getInstance().setEnabled(enable);
        ShakeDetector.getInstance().setShakeThreshold(count);
    }


    /**
     * This is the common pattern for the apply steps: skip when policyEnabled is false or
     * EncapPolicyManager has no instance, otherwise push the getter's result. A setter called
     * before the manager exists therefore only saves its value, which a later loadPolicy pushes.
     */
    void applyBluetoothPolicy() {
        if (!policyEnabled) {
            return;
        }

        EncapPolicyManager instance = EncapPolicyManager.getInstance();
        if (instance == null) {
            return;
        }

        instance.setBluetoothDisabled(getBluetoothDisabledState());
    }


    void applyCameraPolicy() {
        // This check comes before the policyEnabled check, so with the primary marker present the
        // camera state is never pushed. The record, cellular, wifi and inet steps use the same
        // guard.
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }

        if (!policyEnabled) {
            return;
        }

        EncapPolicyManager instance = EncapPolicyManager.getInstance();
        if (instance == null) {
            return;
        }

        instance.setCameraDisabled(getCameraDisabledState());
    }

    @Override
    public int checkFileStatus(String path) {
        // The path goes unchanged to the native call, and its int result is returned as is.
        return Entry.native_checkFileStatus(path);
    }

    @Override
    public void clearPolicy() {
        // The audit record comes first. The store is then emptied and loadPolicy runs every apply
        // step again, so each policy is pushed again from the emptied store instead of keeping its
        // last applied value. If the store is null, loadPolicy returns and nothing is reapplied.
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decryptString("140e0e1a49121310810d0d14673c1a336a191a1d1c"));
        if (settingsStore != null) {
            settingsStore.clear();
        }
        loadPolicy();
    }

    @Override
    public void clearUserSharedAppConfigurations() {
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decryptString("140e0e1a491e18074c3a170f4c311b44552534193328674c34304c371c222531"));
        // Only records and delegates to DialogUtil; nothing in settingsStore changes.
        DialogUtil.clearUserSharedAppConfigurations(appContext);
    }

    void applyCapturePolicy() {
        if (!policyEnabled) {
            return;
        }

        EncapPolicyManager instance = EncapPolicyManager.getInstance();
        if (instance == null) {
            return;
        }

        // The disabled flag goes to the storage policy as its enabled flag and then to the
        // secondary listeners. The instance fetched above is used only for the null check.
        boolean captureDisabledState = getCaptureDisabledState();

        EncapPolicyManager.getStoragePolicy().setEnabled(captureDisabledState);

        PolicyUtils.notifyListeners(captureDisabledState, secondaryPolicyListeners);
    }


    void applyCellularPolicy() {
        // Same primary-marker guard as the camera step, placed before the policyEnabled check.
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }

        if (!policyEnabled) {
            return;
        }

        EncapPolicyManager instance = EncapPolicyManager.getInstance();
        if (instance == null) {
            return;
        }

        instance.setCellularDisabled(getCellularDisabledState());
    }

    void applyClipboardPolicy() {
        if (!policyEnabled) {
            return;
        }

        EncapPolicyManager instance = EncapPolicyManager.getInstance();
        if (instance == null) {
            return;
        }

        instance.setWorkspaceCopyDisabled(getClipboardDisabledState());
    }

    /**
     * 设置加密路径白名单
     */
    void applyEncryptPathWhitelist() {

        if (!policyEnabled) {
            return;
        }
        // Both whitelists are read as joined strings, and the media-store list is merged in, so
        // S.setEncryptPathWhitelist always gets one string built from both keys.
        String paths = settingsStore.e(encryptPathWhitelistKey, null);

        LogUtil.appendAndLog("121a0e18463d0a27600a21274e424724511d48142c167355182f41632821287a31", new StringBuilder(), paths, logTag);
        String mediaStorePaths = settingsStore.e(mediaStorePathWhitelistKey, null);
        Log.i(logTag, Entry.decryptString("121a0e18463d0a27600a21274e424724511d48142c167355182f4163202c2b2770806e") + mediaStorePaths);
        // If the encrypt list is empty, mediaStorePaths is passed through as is, even when it is
        // null or empty.
        if (TextUtils.isEmpty(paths)) {
            S.setEncryptPathWhitelist(mediaStorePaths);
        } else {
            // When only the encrypt list has content, it is passed on alone.
            if (TextUtils.isEmpty(mediaStorePaths)) {
                S.setEncryptPathWhitelist(paths);
            } else {
                // Example: an encrypt list "a<sep>b" and a media list "c" give "a<sep>b<sep>c",
                // with the same encoded separator the getters split on. A path found in both lists
                // appears twice, because nothing removes duplicates.
                String combine = LogUtil.builderOf(paths).append(Entry.decryptString("4c")).append(mediaStorePaths).toString();
                Log.i(logTag, Entry.decryptString("121a0e18463d0a27600a21274e424724511d48142c167355182f416335283b282b66") + combine);
                S.setEncryptPathWhitelist(combine);
            }
        }
    }

    private final static String logTag3 = Entry.decryptString("040a0a0756181c1e5f1b1f0b622b192764181c182c1b62");


    @Override
    public boolean getAdvancedDebugEnabled() {
        // Same read and parse as applyAdvancedDebugSettings: true only when the text parses to 1.
        return Integer.parseInt(settingsStore.e(advancedDebugEnabledKey, "1")) == 1;
    }

    @Override
    public int getAdvancedDebugShakeCount() {
        return Integer.parseInt(settingsStore.e(advancedDebugShakeCountKey, "20"));
    }

    @Override
    public boolean getBluetoothDisabledState() {
        // Each DisabledState getter parses the text from e, called with "-1", and compares it with
        // 1. Only 1 gives true, so "0", "-1" or any other number mean not disabled, and
        // non-numeric text throws NumberFormatException.
        return Integer.parseInt(settingsStore.e(bluetoothDisabledKey, "-1")) == 1;
    }

    @Override
    public boolean getCameraDisabledState() {
        return Integer.parseInt(settingsStore.e(cameraDisabledKey, "-1")) == 1;
    }

    @Override
    public boolean getCaptureDisabledState() {
        return Integer.parseInt(settingsStore.e(captureDisabledKey, "-1")) == 1;
    }

    @Override
    public boolean getCellularDisabledState() {
        return Integer.parseInt(settingsStore.e(cellularDisabledKey, "-1")) == 1;
    }

    @Override
    public boolean getClipboardDisabledState() {
        return Integer.parseInt(settingsStore.e(clipboardDisabledKey, "-1")) == 1;
    }

    @Override
    public boolean getDebuggerDisabledState() {
        return Integer.parseInt(settingsStore.e(debuggerDisabledKey, "-1")) == 1;
    }

    @Override
    public String[] getEncryptPathWhitelist() {
        String paths = settingsStore.e(encryptPathWhitelistKey, null);

        Log.i(logTag, Entry.decryptString("10051f365d3419234e1f3f0f52364c2b6c2116182c1b6289311d411b563b397a31") + paths);
        // An unset or empty list gives null, not an empty array, so callers must check for null.
        if (TextUtils.isEmpty(paths)) {
            return null;
        }

        // String.split treats the separator as a regex and drops trailing empty strings, so
        // "a<sep>" yields one element and "a<sep><sep>b" yields three with an empty middle one.
        return paths.split(Entry.decryptString("4c"));
    }

    @Override
    public boolean getExternalDataDisabledState() {
        return Integer.parseInt(settingsStore.e(externalDataDisabledKey, "-1")) == 1;
    }

    @Override
    public String[] getInetBlockerAddresses() {
        // Same null-or-split contract as getEncryptPathWhitelist.
        String addresses = settingsStore.e(inetBlockerAddressesKey, null);

        Log.i(logTag, Entry.decryptString("10051f425d2e1b2e621610196340361f6127162d16256189201a5135563b397a31") + addresses);
        if (TextUtils.isEmpty(addresses)) {
            return null;
        }

        return addresses.split(Entry.decryptString("4c"));
    }

    @Override
    public int getInetBlockerState() {
        // Unlike the boolean getters, this returns the parsed number itself, read with "0" as the
        // second argument to e. applyInetBlocker reads the same key and passes the same number to
        // the native hook.
        return Integer.parseInt(settingsStore.e(inetBlockerStateKey, "0"));
    }

    @Override
    public boolean getLocationDisabledState() {
        return Integer.parseInt(settingsStore.e(locationDisabledKey, "-1")) == 1;
    }

    @Override
    public boolean getMediaStoreCameraDisabledState() {
        return Integer.parseInt(settingsStore.e(mediaStoreCameraDisabledKey, "-1")) == 1;
    }

    @Override
    public String[] getMediaStorePathWhitelist() {
        // Same null-or-split contract; this is the list applyEncryptPathWhitelist appends to the
        // encrypt whitelist.
        String paths = settingsStore.e(mediaStorePathWhitelistKey, null);

        Log.i(logTag, Entry.decryptString("10051f3e562d0e0b6d1f1422631e160f6d441b1319256a52322a8d33243b1f5165387872") + paths);
        if (TextUtils.isEmpty(paths)) {
            return null;
        }

        return paths.split(Entry.decryptString("4c"));
    }

    @Override
    public boolean getNotificationDisabledState() {
        return Integer.parseInt(settingsStore.e(notificationDisabledKey, "-1")) == 1;
    }

    @Override
    public boolean getPrinterDisabledState() {
        return Integer.parseInt(settingsStore.e(printerDisabledKey, "-1")) == 1;
    }

    @Override
    public boolean getRecordDisabledState() {
        return Integer.parseInt(settingsStore.e(recordDisabledKey, "-1")) == 1;
    }

    @Override
    public String[] getShareControlPkgNames() {
        // Same null-or-split contract; applyShareControlPkgNames splits the same string on the
        // same separator.
        String packagelist = settingsStore.e(shareControlPkgNamesKey, null);

        Log.i(logTag, Entry.decryptString("10051f28633219077d16151c4c3b13635520183a242d7338522a3b6d65") + packagelist);
        if (TextUtils.isEmpty(packagelist)) {
            return null;
        }

        return packagelist.split(Entry.decryptString("4c"));
    }

    @Override
    public WaterMarkParam getWatermarkConfig() {
        WaterMarkParam config = null;
        // Returns null unless the enabled key parses to 1. It builds the same WaterMarkParam from
        // the same keys and encoded defaults as applyWatermarkConfig, so a change to one must be
        // made in the other too.
        if (Integer.parseInt(settingsStore.e(watermarkEnabledKey, "-1")) == 1) {
            String content = settingsStore.e(watermarkContentKey, "");
            // The int and double fields are parsed from stored text. A non-numeric value in any of
            // them throws NumberFormatException out of this getter.
            int fontSize = Integer.parseInt(settingsStore.e(watermarkFontSizeKey, Entry.decryptString("4658")));
            int inclination = Integer.parseInt(settingsStore.e(watermarkInclinationKey, Entry.decryptString("4454")));
            int transparency = Integer.parseInt(settingsStore.e(watermarkTransparencyKey, Entry.decryptString("4e52")));
            String fontColor = settingsStore.e(watermarkFontColorKey, Entry.decryptString("545a535113795f"));
            double spacing = Double.parseDouble(settingsStore.e(watermarkSpacingKey, Entry.decryptString("46505e")));
            int showStyle = Integer.parseInt(settingsStore.e(watermarkShowStyleKey, Entry.decryptString("47")));
            String activity_page = settingsStore.e(watermarkActivityPageKey, "");

            config = new WaterMarkParam.Builder()
                    .setContent(content)
                    .setFontSize(fontSize)
                    .setInclination(inclination)
                    .setTransparency(transparency)
                    .setFontColor(fontColor)
                    .setSpacing(spacing)
                    .setShowStyle(showStyle)
                    .setActivity_page(activity_page)
                    .build();
        }

        return config;
    }

    @Override
    public boolean getWifiDisabledState() {
        return Integer.parseInt(settingsStore.e(wifiDisabledKey, "-1")) == 1;
    }


    /**
     * The external-data flag is pushed as the media-store disabled state. The separate media-store
     * camera flag is not pushed by any apply step in this class.
     */
    void applyExternalDataPolicy() {
        if (!policyEnabled) {
            return;
        }

        EncapPolicyManager instance = EncapPolicyManager.getInstance();
        if (instance == null) {
            return;
        }

        instance.setMediaStoreDisabled(getExternalDataDisabledState());
    }


    void applyInetBlocker() {
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }

        if (!policyEnabled) {
            return;
        }

        // State and addresses are read straight from the store rather than through the getters.
        // The joined address string goes to the native hook unsplit, so an empty list arrives as
        // whatever e returns for a removed key, not as an empty array.
        int state = Integer.parseInt(settingsStore.e(inetBlockerStateKey, "0"));
        String addresses = settingsStore.e(inetBlockerAddressesKey, null);

        Log.i(logTag, Entry.decryptString("121a0e18463d0a3360101b326a3b182e6027432e32225789322a4c372867") + state + Entry.decryptString("57010f1549241b1e144b") + addresses);
        Entry.native_inet_policy(state, addresses);
    }


    /**
     * 获取离线模式 是否开启
     */
    @Override
    public boolean isOfflineMode() {
        // Reads offlineModeKey, the key setPolicyEnable passes to i; policyEnabled itself is never
        // set from it here.
        return settingsStore.a(offlineModeKey, false);
    }


    void applyLocationPolicy() {
        if (!policyEnabled) {
            return;
        }

        EncapPolicyManager instance = EncapPolicyManager.getInstance();
        if (instance == null) {
            return;
        }

        instance.setLocationDisabled(getLocationDisabledState());
    }

    void applyNotificationPolicy() {
        if (!policyEnabled) {
            return;
        }

        EncapPolicyManager instance = EncapPolicyManager.getInstance();
        if (instance == null) {
            return;
        }

        instance.setNotificationHidden(getNotificationDisabledState());
    }

    void applyPrinterPolicy() {
        if (!policyEnabled) {
            return;
        }

        EncapPolicyManager instance = EncapPolicyManager.getInstance();
        if (instance == null) {
            return;
        }

        instance.setPrintDisabled(getPrinterDisabledState());
    }


    /**
     * 初始化  离线安全策略
     */
    @Override
    public void loadPolicy() {

        Log.i(logTag, Entry.decryptString("1b0f0a156b2813135d244f19508857") + settingsStore + Entry.decryptString("5705091a59250a08144b") + policyEnabled);
        if (settingsStore == null) {
            return;
        }

        if (!policyEnabled) {
            return;
        }

        try {
            // When any sensitive marker is present, both path whitelists are removed before
            // applying, so the whitelist step below runs with both keys removed.
            if (isSensitiveBlocked()) {
                saveSetting(mediaStorePathWhitelistKey, null);
                saveSetting(encryptPathWhitelistKey, null);
            }
            // The steps run in this order inside one try. An exception from any of them, such as a
            // NumberFormatException from a malformed stored value, is logged and skips every step
            // after it, so a bad watermark value also stops all the later policies.
            applyWatermarkConfig();
            applyRecordPolicy();//录音
            applyCameraPolicy();//摄像头
            applyCapturePolicy();
            applyNotificationPolicy();
            applyBluetoothPolicy();
            applyClipboardPolicy();
            applyPrinterPolicy();
            applyEncryptPathWhitelist();
            applyExternalDataPolicy();
            applyLocationPolicy();
            applyWifiPolicy();
            applyCellularPolicy();
            applyInetBlocker();
            applyShareControlPkgNames();
        } catch (Exception e) {
            LogUtil.appendErrorAndLog("1b0f0a156b2813135d244f0b146e", new StringBuilder(), e, logTag);
        }
    }

    /**
     * 录音策略
     */
    void applyRecordPolicy() {
        // The primary-marker guard here also means loadPolicy never pushes the record state while
        // the marker is present.
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }

        if (!policyEnabled) {
            return;
        }

        EncapPolicyManager instance = EncapPolicyManager.getInstance();
        if (instance == null) {
            return;
        }

        instance.setRecorderBanned(getRecordDisabledState());
    }


    @Override
    public void mediaCacheClear() {
        // Delegates to the native call without an audit record or any policy guard.
        Entry.native_mediaCacheClear();
    }

    void applyShareControlPkgNames() {
        if (!policyEnabled) {
            return;
        }

        String pkgnames = settingsStore.e(shareControlPkgNamesKey, null);
        LogUtil.appendAndLog("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f5642612e522a4328222362573a40316a", new StringBuilder(), pkgnames, logTag);
        // The joined package string is mirrored into a fixed-name file under the app's files
        // directory, resolved through SafeFiles.resolveChild. The copy is compared below to skip
        // redundant writes.
        File shareConfigFile = SafeFiles.resolveChild(appContext.getFilesDir(), Entry.decryptString("593f1c2c5c441a1249461c14"));
        // An empty or unset list deletes the mirror file and resets the policy store, and
        // setHideAppList is not called on this path.
        if (TextUtils.isEmpty(pkgnames)) {
            Log.i(logTag, Entry.decryptString("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f5642611f59282435"));
            FileUtil.deleteFile(shareConfigFile);
            EncapPolicyManager.getPolicyStore().reset(appContext);
            return;
        }

        // Names are split on the shared separator and resolved through AppUtils. The resolved
        // list, not the raw names, becomes the hide list.
        String[] split = pkgnames.split(Entry.decryptString("4c"));
        List pkgnamesList = Arrays.asList(split);
        List pkgList = AppUtils.resolvePackageList(appContext, pkgnamesList);
        Log.i(logTag, Entry.decryptString("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f564261225436396d67") + pkgnamesList);
        Log.i(logTag, Entry.decryptString("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f56426130502421431e3165806e") + pkgList);
        // The hide list is set on every run, even when the file already matches, so an unchanged
        // list skips only the file write.
        EncapPolicyManager.getPolicyStore().setHideAppList(pkgList);
        String fileContent = FileUtil.readFileContent(shareConfigFile);
        Log.i(logTag, Entry.decryptString("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f564261233b2a6f67") + fileContent);
        // This is an exact string compare, so "a<sep>b" against "b<sep>a" counts as a change and
        // rewrites the file.
        if (pkgnames.equals(fileContent)) {
            Log.i(logTag, Entry.decryptString("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f564261193c38242338"));
            return;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = FileUtil.openOutputStream(shareConfigFile);
            // getBytes uses the platform default charset. An open or write failure is logged and
            // not rethrown, and the hide list set above stays in effect.
            outputStream.write(pkgnames.getBytes());
        } catch (IOException e) {
            Log.e(logTag, Entry.decryptString("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f5642612b3b1c392c672363387872") + e);
        } finally {
            // The stream is closed in finally even after a failed write, and close errors are
            // swallowed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
        // The file is read back a second time only to log its content.
        Log.i(logTag, Entry.decryptString("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f56426124503a6f67") + FileUtil.readFileContent(shareConfigFile));
    }

    void applyWatermarkConfig() {
        if (!policyEnabled) {
            return;
        }

        WaterMarkParam config = null;
        // Builds the config exactly as getWatermarkConfig does. A disabled flag, meaning anything
        // other than 1, leaves config null.
        if (Integer.parseInt(settingsStore.e(watermarkEnabledKey, "-1")) == 1) {
            String content = settingsStore.e(watermarkContentKey, "");
            int fontSize = Integer.parseInt(settingsStore.e(watermarkFontSizeKey, Entry.decryptString("4658")));
            int inclination = Integer.parseInt(settingsStore.e(watermarkInclinationKey, Entry.decryptString("4454")));
            int transparency = Integer.parseInt(settingsStore.e(watermarkTransparencyKey, Entry.decryptString("4e52")));
            String fontColor = settingsStore.e(watermarkFontColorKey, Entry.decryptString("545a535113795f"));
            double spacing = Double.parseDouble(settingsStore.e(watermarkSpacingKey, Entry.decryptString("46505e")));
            int showStyle = Integer.parseInt(settingsStore.e(watermarkShowStyleKey, Entry.decryptString("47")));
            String activity_page = settingsStore.e(watermarkActivityPageKey, "");

            config = new WaterMarkParam.Builder()
                    .setContent(content)
                    .setFontSize(fontSize)
                    .setInclination(inclination)
                    .setTransparency(transparency)
                    .setFontColor(fontColor)
                    .setSpacing(spacing)
                    .setShowStyle(showStyle)
                    .setActivity_page(activity_page)
                    .build();
        }

        // Clearing runs on both branches, so turning the watermark off still calls
        // DialogUtil.clearWatermarks before the file store gets a null policy.
        DialogUtil.clearWatermarks();

        if (config != null) {
            // Before the bundle goes to the file store, it gets a true boolean under the same
            // encoded key string as watermarkEnabledKey.
            config.watermarkBundle.putBoolean(Entry.decryptString("00011f164926061e65"), true);
            EncapPolicyManager.getFileStore().setPolicy(config.watermarkBundle);
        } else {
            EncapPolicyManager.getFileStore().setPolicy(null);
        }

        // apply runs after either setPolicy call, so a null policy is applied too.
        EncapPolicyManager.getFileStore().apply();
    }


    void applyWifiPolicy() {
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }

        if (!policyEnabled) {
            return;
        }

        EncapPolicyManager instance = EncapPolicyManager.getInstance();
        if (instance == null) {
            return;
        }

        instance.setWifiDisabled(getWifiDisabledState());
    }


    public void addSecondaryPolicyListener(ChangeListener listener) {
        // Listeners added here are passed to PolicyUtils.notifyListeners with the capture flag on
        // every later applyCapturePolicy run, including runs from loadPolicy and clearPolicy.
        PolicyUtils.addIfAbsent(secondaryPolicyListeners, listener);
    }

    /**
     * 安全导出图片
     */
    @Override
    public String secureExportImageToSystemAlbum(String path, String name, String desc, String mimeType) {
        // describeFile runs before the argument checks, so the audit record includes the file
        // details even when nothing is exported. A null path stands for no file.
        File file = new File(path == null ? "" : path);
        String fileDesc = describeFile(file);

        String destPath = null;
        // Path, mimeType and name must all be non-empty and the file must exist; desc is not
        // checked. If any check fails, no copy is made and destPath stays null.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(name) && file.exists()) {
            // Below Android Q (API 29) the export goes through saveImageToDcim, and from Q on
            // through saveImage.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                destPath = MediaSaver.saveImageToDcim(appContext, path, name, desc);
            } else {
                destPath = MediaSaver.saveImage(appContext, path, name, desc);
            }
        }


        // The record always lists path, name, mime type, file description and destination. A
        // skipped export shows the destination as the text "null", because StringBuilder appends a
        // null String that way.
        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04050c06492e2a244e16211c873916226041204d1c1b624e1c3d592538246726782a2b627a36338470"));
        result.append(path);
        result.append(Entry.decryptString("570d021e561d1e1c5b614f"));
        result.append(name);
        result.append(Entry.decryptString("5708071a547b47"));
        result.append(mimeType);
        result.append(Entry.decryptString("570909135c7b47"));
        result.append(fileDesc);
        result.append(Entry.decryptString("57140e0846251b661e"));
        result.append(destPath);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());
        // The result is null when the checks fail; otherwise it is whatever MediaSaver returned.
        return destPath;
    }


    /**
     * 安全导出视频
     */
    @Override
    public String secureExportVideoToSystemAlbum(String path, String name, String title, String mimeType) {
        File file = new File(path == null ? "" : path);
        // The file description is taken before any argument check, the same as in the image
        // export, so the record for a missing file carries the missing-file marker.
        String fileDesc = describeFile(file);

        String destPath = null;
        // title is not checked. Below Q the video also goes through saveImageToDcim, with title in
        // its description argument, and from Q on through saveVideo.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(name) && file.exists()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                destPath = MediaSaver.saveImageToDcim(appContext, path, name, title);
            } else {
                destPath = MediaSaver.saveVideo(appContext, path, name, title);
            }
        }

        StringBuilder result = new StringBuilder();
        // Same record layout as the image export but with its own encoded prefix, so the two kinds
        // of export can be told apart in the records.
        result.append(Entry.decryptString("04050c06492e2a244e16211c70351b206a41204d1c1b624e1c3d592538246726782a2b627a36338470"));
        result.append(path);
        result.append(Entry.decryptString("570d021e561d1e1c5b614f"));
        result.append(name);
        result.append(Entry.decryptString("5708071a547b47"));
        result.append(mimeType);
        result.append(Entry.decryptString("570909135c7b47"));
        result.append(fileDesc);
        result.append(Entry.decryptString("57140e0846251b661e"));
        result.append(destPath);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());
        return destPath;
    }

    @Override
    public void setAdvancedDebugEnabled(boolean enabled, int shakeCount) {
        StringBuilder result = new StringBuilder();
        // The audit record is built before clamping, so it shows the shakeCount as passed in, not
        // the value saved.
        result.append(Entry.decryptString("04051f3a573f06125d100b2c63302a22801b121e3125728924244c25212c2b7a31"));
        result.append(enabled);
        result.append(Entry.decryptString("5713031a602e28114b151b6a1e"));
        result.append(shakeCount);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());

        // enabled ? 1 : "0" mixes an Integer and a String, but saveSetting applies String.valueOf,
        // so h receives "1" or "0" either way.
        saveSetting(advancedDebugEnabledKey, enabled ? 1 : "0");
        // 摇动次数：0 取默认值，其余限制在 10~50 之间
        if (shakeCount == 0) {
            shakeCount = 20;
        } else if (shakeCount < 10) {
            shakeCount = 10;
        } else if (shakeCount > 50) {
            shakeCount = 50;
        }

        // Examples: 0 becomes 20, 5 or -3 becomes 10, 70 becomes 50, and 30 stays 30.
        // applyAdvancedDebugSettings then reads the clamped value back, with no policyEnabled
        // check.
        saveSetting(advancedDebugShakeCountKey, "" + shakeCount);
        applyAdvancedDebugSettings();
    }

    /**
     * 蓝牙
     */
    @Override
    public void setBluetoothDisabledState(boolean enabled) {
        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f375f3e0a1861161b18823528246719162036166f3d245e3a37243b2a7a31"));
        result.append(enabled);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());
        // The parameter is called enabled but it is saved as the disabled flag: true saves "1",
        // which getBluetoothDisabledState reads as disabled. This setter has no primary-marker
        // guard.
        saveSetting(bluetoothDisabledKey, enabled ? 1 : "0");
        applyBluetoothPolicy();
    }

    /**
     * 相机
     */
    @Override
    public void setCameraDisabledState(boolean enabled) {
        // With the primary marker present, the call returns before the audit record and the save,
        // so nothing at all changes.
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }

        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f385a260a1e5f2f16215f3013206148271b19252e38351d41286f67"));
        result.append(enabled);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());

        saveSetting(cameraDisabledKey, enabled ? 1 : "0");
        applyCameraPolicy();
    }

    /**
     * 截图/录屏
     */
    @Override
    public void setCaptureDisabledState(boolean enabled) {
        // The guard covers only this setter. applyCapturePolicy has no marker check, so loadPolicy
        // still pushes the capture state saved earlier.
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }

        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f385a411b174c102b174d2d19276011443024167389322a4c37286d67"));
        result.append(enabled);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());
        saveSetting(captureDisabledKey, enabled ? 1 : "0");
        applyCapturePolicy();
    }

    /**
     * 蜂窝网络
     */
    @Override
    public void setCellularDisabledState(boolean enabled) {
        // Guarded in the setter and again inside applyCellularPolicy, so with the marker present
        // the cellular state is neither saved nor pushed.
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }

        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f3856251317620c212c673f16256912174d1929624e612f4124392c7160"));
        result.append(enabled);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());

        saveSetting(cellularDisabledKey, enabled ? 1 : "0");
        applyCellularPolicy();
    }

    /**
     * 剪切板
     */
    @Override
    public void setClipboardDisabledState(boolean enabled) {
        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f385f2a170e610c210c823528246719162036166f3d245e3a37243b2a7a31"));
        result.append(enabled);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());
        saveSetting(clipboardDisabledKey, enabled ? 1 : "0");
        applyClipboardPolicy();
    }


    /**
     * debug调试
     */
    @Override
    public void setDebuggerDisabledState(boolean enabled) {
        // Only records and saves. No apply step reads this key, so the value reaches other code
        // only through getDebuggerDisabledState.
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }
        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f3556331a095910212c673f16256912174d1929624e612f4124392c7160"));
        result.append(enabled);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());
        saveSetting(debuggerDisabledKey, enabled ? 1 : "0");
    }

    /**
     * 文件路径白名单
     */
    @Override
    public void setEncryptPathWhitelist(String[] paths) {
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }

        Log.i(logTag, Entry.decryptString("04051f365d3419234e1f3f0f52364c2b6c2116182c1b6289311d411b366d67") + paths);
        // With any marker present the call is refused with a toast and nothing is saved or
        // recorded. loadPolicy also removes this key in that case.
        if (isSensitiveBlocked()) {
            PolicyHelper.showToast(appContext, Entry.decryptString("04051f365d3419234e1f3f0f52364c2b6c2116182c1b62"));
            return;
        }
        // A null or empty array removes the key. Otherwise the elements are joined with the shared
        // separator, so an element that contains the separator comes back as two entries from
        // getEncryptPathWhitelist.
        if (paths != null && paths.length != 0) {
            String pathStr = String.join(Entry.decryptString("4c"), paths);
            StringBuilder result = new StringBuilder();
            result.append(Entry.decryptString("04051f365d3419234e1f3f0f52364c2b6c2116182c1b6289311d411b366d67"));
            result.append(pathStr);
            SensitiveRecorder.inputOfflineMethodMessage(result.toString());
            saveSetting(encryptPathWhitelistKey, pathStr);
        } else {
            StringBuilder result = new StringBuilder();
            result.append(Entry.decryptString("04051f365d3419234e1f3f0f52364c2b6c2116182c1b6289311d411b366d672e642a22"));
            SensitiveRecorder.inputOfflineMethodMessage(result.toString());
            saveSetting(encryptPathWhitelistKey, null);
        }

        // Reapplies the combined whitelist, so the media-store list is sent along with the new
        // encrypt list.
        applyEncryptPathWhitelist();
    }


    /**
     * 外部DATA文件夹
     */
    @Override
    public void setExternalDataDisabledState(boolean enabled) {
        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f36533d0a1e600c132c5f42163f6c28121e31257218351d412865363b1f65217872"));
        result.append(enabled);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());

        // Pushed through applyExternalDataPolicy as the media-store disabled state.
        saveSetting(externalDataDisabledKey, enabled ? 1 : "0");
        applyExternalDataPolicy();
    }


    /**
     * 设置网络阻断状态与地址列表
     *
     * @param state     阻断状态
     * @param addresses 地址列表
     */
    @Override
    public void setInetBlocker(int state, String[] addresses) {
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }

        Log.i(logTag, Entry.decryptString("04051f425d2e1b2e62161019634057165116271f5f6a") + state + Entry.decryptString("57010f15492e181d5b1a6950") + addresses);
        // The state is saved first, whatever the addresses are, so a call with an empty array
        // keeps the new state and removes the addresses.
        saveSetting(inetBlockerStateKey, "" + state);
        if (addresses != null && addresses.length != 0) {
            // Addresses are joined with the same separator getInetBlockerAddresses splits on, and
            // the joined string is what the native hook receives.
            String addressesStr = String.join(Entry.decryptString("4c"), addresses);
            StringBuilder result = new StringBuilder();
            result.append(Entry.decryptString("04051f425d2e1b2e62161019634057165116271f5f6a"));
            result.append(state);
            result.append(Entry.decryptString("57010f15492e181d5b1a6950"));
            result.append(addressesStr);
            SensitiveRecorder.inputOfflineMethodMessage(result.toString());
            saveSetting(inetBlockerAddressesKey, addressesStr);
        } else {
            saveSetting(inetBlockerAddressesKey, null);
            StringBuilder result = new StringBuilder();
            result.append(Entry.decryptString("04051f425d2e1b2e62161019634057165116271f5f6a"));
            result.append(state);
            result.append(Entry.decryptString("57010f15492e181d5b1a695068411327"));
            SensitiveRecorder.inputOfflineMethodMessage(result.toString());
        }
        applyInetBlocker();
    }

    /**
     * 获取定位信息
     */
    @Override
    public void setLocationDisabledState(boolean enabled) {
        // The guard is in the setter only; applyLocationPolicy has no marker check, so a value
        // saved earlier is still pushed by loadPolicy.
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }

        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f3d5c3406186716152c673f16256912174d1929624e612f4124392c7160"));
        result.append(enabled);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());

        saveSetting(locationDisabledKey, enabled ? 1 : "0");
        applyLocationPolicy();
    }

    /**
     * 外部DATA文件下摄像头
     */
    @Override
    public void setMediaStoreCameraDisabledState(boolean enabled) {
        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f3e562d0e0b6d1f1422630f1628602712402c1b6f471d19515639283b2331373a316725856e"));
        result.append(enabled);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());

        // Only saves. No apply step reads this key; getMediaStoreCameraDisabledState is its only
        // reader in this class.
        saveSetting(mediaStoreCameraDisabledKey, enabled ? 1 : "0");
    }


    /**
     * 外部DATA下文件路径白名单
     */
    @Override
    public void setMediaStorePathWhitelist(String[] paths) {
        Log.i(logTag, Entry.decryptString("04051f3e562d0e0b6d1f1422631e160f6d441b1319256a52322a8d33243b1f312b66") + paths);
        // This setter has no primary-marker guard; only isSensitiveBlocked stops it, with a toast
        // and no save.
        if (isSensitiveBlocked()) {
            PolicyHelper.showToast(appContext, Entry.decryptString("04051f3e562d0e0b6d1f1422631e160f6d441b1319256a52322a"));
            return;
        }

        // A null or empty array removes the key; otherwise the paths are joined with the shared
        // separator.
        if (paths != null && paths.length != 0) {
            String pathStr = String.join(Entry.decryptString("4c"), paths);
            StringBuilder result = new StringBuilder();
            result.append(Entry.decryptString("04051f3e562d0e0b6d1f1422631e160f6d441b1319256a52322a8d33243b1f312b66"));
            result.append(pathStr);
            SensitiveRecorder.inputOfflineMethodMessage(result.toString());
            saveSetting(mediaStorePathWhitelistKey, pathStr);
        } else {
            StringBuilder result = new StringBuilder();
            result.append(Entry.decryptString("04051f3e562d0e0b6d1f1422631e160f6d441b1319256a52322a8d33243b1f312b66243d7f2e"));
            SensitiveRecorder.inputOfflineMethodMessage(result.toString());
            saveSetting(mediaStorePathWhitelistKey, null);
        }

        // This goes through applyEncryptPathWhitelist because that step merges the media-store
        // list into the encrypt whitelist.
        applyEncryptPathWhitelist();
    }


    /**
     * 通知栏
     */
    @Override
    public void setNotificationDisabledState(boolean enabled) {
        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f3b5c3d0e0a670a0e1c673b153f6c28121e31257218351d412865363b1f65217872"));
        result.append(enabled);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());

        saveSetting(notificationDisabledKey, enabled ? 1 : "0");
        applyNotificationPolicy();
    }

    @Override
    public void setPolicyEnable(boolean enable) {
        // The audit record is written only when the flag really changes, but settingsStore.i is
        // called with offlineModeKey on every call. Switching the flag on reapplies nothing by
        // itself; a later loadPolicy or setter pushes the saved values.
        if (this.policyEnabled != enable) {
            this.policyEnabled = enable;
            StringBuilder result = new StringBuilder();
            result.append(Entry.decryptString("04051f3c552f131360103f156a35181c801b121e31251889"));
            result.append(enable);
            SensitiveRecorder.inputOfflineMethodMessage(result.toString());
        }

        settingsStore.i(offlineModeKey, enable);
    }


    /**
     * 打印
     */
    @Override
    public void setPrinterDisabledState(boolean enabled) {
        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f29492a15185b192b174d2d19276011443024167389322a4c37286d67"));
        result.append(enabled);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());

        saveSetting(printerDisabledKey, enabled ? 1 : "0");
        applyPrinterPolicy();
    }


    /**
     * 开关录音
     */
    @Override
    public void setRecordDisabledState(boolean enabled) {
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }
        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f275634141e5a2f16215f3013206148271b19252e38351d41286f67"));
        result.append(enabled);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());


        saveSetting(recordDisabledKey, enabled ? 1 : "0");
        applyRecordPolicy();
    }


    /**
     * 设置防共享安全控制白名单
     */
    @Override
    public void setShareControlPkgNames(String[] packagelist) {
        Log.i(logTag, Entry.decryptString("04051f28633219077d16151c4c3b13336e14411b3025618931274e4124242a312b66") + packagelist);
        // There is no marker or policyEnabled guard here. The save always happens, and
        // applyShareControlPkgNames then decides whether anything is pushed.
        if (packagelist != null && packagelist.length != 0) {
            String pkgStr = String.join(Entry.decryptString("4c"), packagelist);
            StringBuilder result = new StringBuilder();
            result.append(Entry.decryptString("04051f28633219077d16151c4c3b13336e14411b3025618931274e4124242a312b66"));
            result.append(pkgStr);
            SensitiveRecorder.inputOfflineMethodMessage(result.toString());

            saveSetting(shareControlPkgNamesKey, pkgStr);
        } else {
            StringBuilder result = new StringBuilder();
            result.append(Entry.decryptString("04051f28633219077d16151c4c3b13336e14411b3025618931274e4124242a312b66243d7f2e"));
            SensitiveRecorder.inputOfflineMethodMessage(result.toString());
            saveSetting(shareControlPkgNamesKey, null);
        }

        applyShareControlPkgNames();
    }


    /**
     * 设置水印
     */
    @Override
    public void setWatermarkConfig(WaterMarkParam config) {
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }
        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f245a3d0a1e630c21197d3b15216c14533115642e"));
        // The audit record shows the config's bundle, or null when no config is given.
        result.append(config != null ? (Object) config.watermarkBundle : (Object) config);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());

        // A null config writes only "0" to the enabled key. The other watermark keys keep their
        // old values until a later non-null config overwrites them.
        if (config == null) {
            saveSetting(watermarkEnabledKey, "0");
        } else {
            // Fields are copied from the bundle under the same keys. A missing string comes back
            // null from Bundle and saveSetting turns it into a removal; a missing int or double
            // comes back as 0 or 0.0 and is saved as text.
            Bundle bundle = config.watermarkBundle;
            saveSetting(watermarkEnabledKey, "1");
            saveSetting(watermarkContentKey, bundle.getString(watermarkContentKey));
            saveSetting(watermarkFontSizeKey, bundle.getInt(watermarkFontSizeKey));
            saveSetting(watermarkInclinationKey, bundle.getString(watermarkInclinationKey));
            saveSetting(watermarkTransparencyKey, bundle.getInt(watermarkTransparencyKey));
            saveSetting(watermarkFontColorKey, bundle.getString(watermarkFontColorKey));
            saveSetting(watermarkSpacingKey, bundle.getDouble(watermarkSpacingKey));
            saveSetting(watermarkShowStyleKey, bundle.getInt(watermarkShowStyleKey));
            saveSetting(watermarkActivityPageKey, bundle.getString(watermarkActivityPageKey));
        }

        // applyWatermarkConfig reads the values back from the store, so what gets applied is the
        // saved text, not the config object itself.
        applyWatermarkConfig();
    }


    /**
     * 禁止/允许 无线网络
     */
    @Override
    public void setWifiDisabledState(boolean enabled) {
        if (ChannelChecker.containsPrimaryMarker(appContext)) {
            return;
        }
        StringBuilder result = new StringBuilder();
        result.append(Entry.decryptString("04051f24622f0e28671a0e126a311b365116271f651b624a35198363"));
        result.append(enabled);
        SensitiveRecorder.inputOfflineMethodMessage(result.toString());

        // The guard appears here and again in applyWifiPolicy, so the marker blocks both the save
        // and the push.
        saveSetting(wifiDisabledKey, enabled ? 1 : "0");
        applyWifiPolicy();
    }

    @Override
    public void showAdvancedDebugPage() {
        // Records the call and calls sendLaunchIntent on the ShakeDetector singleton, without
        // checking getAdvancedDebugEnabled or policyEnabled.
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decryptString("040a08047a2d1d0b600a0a0c823119106245122128"));
        ShakeDetector.getInstance().sendLaunchIntent();
    }

    public void addPrimaryPolicyListener(ChangeListener listener) {
        // Adds the listener to primaryPolicyListeners through PolicyUtils.addIfAbsent, the same
        // way addSecondaryPolicyListener fills the secondary list.
        PolicyUtils.addIfAbsent(primaryPolicyListeners, listener);
    }
}

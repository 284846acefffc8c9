/*
 * Keeps sandbox policy settings as text in configStore and pushes them to DevicePolicy controls,
 * ShellFrame path lists, a native network filter and a file in the app's files directory. Most
 * public setters follow one shape. They may refuse when SensitiveChecker.isRestricted is true,
 * record the call through SensitiveRecorder, write a value with putConfig, and then call the
 * matching apply method. That apply method reads the value back through its getter and hands it
 * on. loadPolicy runs every apply step in a fixed order, and clearPolicy empties the store before
 * calling it. The policyEnabled flag gates loadPolicy and every apply step it runs, and
 * stateListeners hear the combined capture state whenever either capture switch is applied.
 */
package com.mobile.sandbox.policy;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.talmeto.mam.shellframe.ShellFrame;

import com.mobile.mmkv.MMKV;
import com.mobile.sandbox.WaterMarkParam;
import com.mobile.sandbox.sensitive.AlbumExporter;
import com.mobile.sandbox.sensitive.SensitiveChecker;
import com.mobile.sandbox.sensitive.SensitiveRecorder;
import com.talmeto.common.AdvancedDebug;
import com.talmeto.common.FileHasher;
import com.talmeto.encap.policy.DevicePolicy;
import com.talmeto.encap.policy.PolicyNotifier;
import com.talmeto.encap.policy.PolicyStateListener;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.files.FileIo;
import app.io.PathUtils;
import app.log.DebugLogger;
import app.shell.SharedAppInfo;
import app.shell.ShellStatus;
import app.storage.FileUtils;
import app.storage.MmkvStore;

/**
 * 离线策略管理实现类
 */
public class OfflinePolicyManagerImpl implements IOfflinePolicyManager {
    private final static String LOG_TAG  = Entry.decode("242f11135f2a15076e1613175d4532");
    /**
     * Keys under which configStore holds each setting. Switch setters write "1" or "0". The
     * getters pass "-1" with the key to configStore.e and report disabled only when the result
     * parses to exactly 1, so "0" and "-1" both leave the feature allowed. The WATERMARK_*
     * constants are also the keys read out of WaterMarkParam.watermarkBundle in
     * setWatermarkConfig, so the bundle and the store share key names.
     */
    private final static String OFFLINE_MODE_KEY              = Entry.decode("1808111d62270a414e1613175d4544206b1615182826");
    private final static String WATERMARK_ENABLED_KEY         = Entry.decode("00011f164926061e65");
    private final static String WATERMARK_CONTENT_KEY         = Entry.decode("140f090556271b");
    private final static String WATERMARK_FONT_SIZE_KEY       = Entry.decode("04091516");
    private final static String WATERMARK_INCLINATION_KEY     = Entry.decode("10140a15622e1518");
    private final static String WATERMARK_TRANSPARENCY_KEY    = Entry.decode("03140a1b4841061e5b151027");
    private final static String WATERMARK_FONT_COLOR_KEY      = Entry.decode("140f071c49");
    private final static String WATERMARK_SPACING_KEY         = Entry.decode("04120a1856");
    private final static String WATERMARK_SHOW_STYLE_KEY      = Entry.decode("1b0909166c2614085b");
    private final static String WATERMARK_ACTIVITY_PAGE_KEY = Entry.decode("16031f22452a1b23711b0e0d63");
    private final static String CAMERA_DISABLED_KEY           = Entry.decode("140106164932");
    private final static String MEDIA_STORE_CAMERA_DISABLED_KEY = Entry.decode("1a0502155a18181861190a455d2d12205716");
    private final static String RECORD_DISABLED_KEY           = Entry.decode("16150f225c1819075d16210c");
    private final static String CAPTURE_DISABLED_KEY          = Entry.decode("04031d165627441d66161b");
    private final static String FILE_READER_CAPTURE_DISABLED_KEY = Entry.decode("04031d165627441d66161b45602b29206411162e");
    private final static String CLIPBOARD_DISABLED_KEY        = Entry.decode("140e02095928061e5a");
    private final static String PRINTER_DISABLED_KEY          = Entry.decode("0714021b472e19");
    private final static String BLUETOOTH_DISABLED_KEY        = Entry.decode("150e1e164728141866");
    private final static String NOTIFICATION_DISABLED_KEY     = Entry.decode("390f1f22552a080b4a141416");
    private final static String EXTERNAL_DATA_DISABLED_KEY    = Entry.decode("1a0502155a18181861190a");
    private final static String DEBUGGER_DISABLED_KEY         = Entry.decode("13050d0654300a1e");
    private final static String ENCRYPT_PATH_WHITELIST_KEY    = Entry.decode("12100c2c4b321b14711e17175231132c5621");
    private final static String PATH_BLACKLIST_KEY            = Entry.decode("07011f216c13130b5d1213174d42");
    private final static String MEDIA_STORE_PATH_WHITELIST_KEY  = Entry.decode("1a0502155a18181861190a4551360e0f60191a2d19");
    private final static String LOCATION_DISABLED_KEY         = Entry.decode("1b0f0c1a472a1412");
    private final static String WIFI_DISABLED_KEY             = Entry.decode("00091122");
    private final static String CELLULAR_DISABLED_KEY         = Entry.decode("3405071d4625061e");
    /**
     * The state is parsed as an int with "0" passed alongside it. The addresses are one string,
     * joined by setInetBlocker with the same separator the list getters split on.
     */
    private final static String INET_BLOCKER_STATE_KEY = Entry.decode("1e100e056c3313115d120a22793f2b245112");
    private final static String INET_BLOCKER_ADDRESSES_KEY = Entry.decode("1e100e056c3313115d120a22792d1b1f57");

    private final static String SHARE_CONTROL_PKG_NAMES_KEY   = Entry.decode("040a0a0756181a1249190e204e311b3a521d1a30282e673835");

    static {
        // 解码结果未使用
        Entry.decode("040a0a0756181c1e5f1b1f0b622b192764181c182c1b62");
    }

    /**
     * Read both by applyAdvancedDebugConfig and by the two advanced-debug getters, and written by
     * setAdvancedDebugEnabled after it clamps the shake count.
     */
    private final static String  ADVANCED_DEBUG_ENABLED_KEY = Entry.decode("1606212c572e091759460a165f30132061");
    private final static String  ADVANCED_DEBUG_SHAKE_COUNT_KEY = Entry.decode("1606212c572e0917594620185f371a3a661c261a19");

    /**
     * Used for the SensitiveChecker tests, the files directory of the share-control file, album
     * exports and FileUtils encryption.
     */
    private final Context   context;
    /**
     * Obtained once in the constructor. loadPolicy and putConfig tolerate null here, but every
     * getter and setPolicyEnable call it directly, so those need a non-null store.
     */
    private final MMKV configStore;
    /**
     * Starts true in each new instance and is not loaded from OFFLINE_MODE_KEY. While it is false,
     * loadPolicy and each apply step return without touching any control, but setters still store
     * their values for a later load.
     */
    private       boolean policyEnabled     = true;
    private final List<PolicyStateListener> pendingListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * A synchronized list, so registering and dispatching from different threads does not corrupt
     * it. The capture apply steps dispatch to it.
     */
    private final List<PolicyStateListener> stateListeners   = Collections.synchronizedList(new ArrayList<>());


    public OfflinePolicyManagerImpl(Context context) {
        this.context = context;
        this.configStore = MmkvStore.getUserStore();
    }
    /**
     * Pushes the whole stored policy out. It returns at once if the store is missing or the policy
     * is switched off.
     */
    @Override
    public void loadPolicy() {
        Log.i(LOG_TAG, Entry.decode("1b0f0a156b2813135d244f19508857") + configStore + Entry.decode("5705091a59250a08144b") + policyEnabled);
        if (configStore == null) {
            return;
        }
        if (!policyEnabled) {
            return;
        }

        try {
            // 敏感模式下清除白名单配置
            if (isSensitiveActive()) {
                // Removes both whitelists from the store itself, not only for this run.
                // applyEncryptPathWhitelist then sees both empty, and the whitelist setters refuse
                // to write them back while the sensitive state lasts.
                putConfig(MEDIA_STORE_PATH_WHITELIST_KEY, null);
                putConfig(ENCRYPT_PATH_WHITELIST_KEY, null);
            }

            // Runs in a fixed order. applyCaptureState runs before applyFileReaderCaptureState, so
            // listeners receive two capture dispatches per load. applyAdvancedDebugConfig is not
            // part of this sequence.
            applyWatermark();
            applyRecordState();
            applyCameraState();
            applyCaptureState();
            applyFileReaderCaptureState();
            applyNotificationState();
            applyBluetoothState();
            applyClipboardState();
            applyPrinterState();
            applyEncryptPathWhitelist();
            applyPathBlacklist();
            applyExternalDataState();
            applyLocationState();
            applyWifiState();
            applyCellularState();
            applyInetBlocker();
            applyShareControlPkgNames();
        }
        catch (Exception e) {
            // The single try covers every step. If one step throws, for example
            // NumberFormatException when Integer.parseInt meets non-numeric stored text, every
            // later step in the list is skipped for this load.
            DebugLogger.logWithError("1b0f0a156b2813135d244f0b146e", new StringBuilder(), e, LOG_TAG);
        }
    }

    /**
     * Not gated by policyEnabled and not called from loadPolicy; setAdvancedDebugEnabled calls it
     * right after storing. The shake count is handed on exactly as parsed, so the 10 to 50 clamp
     * only holds for values written through that setter.
     */
    public void applyAdvancedDebugConfig() {
        boolean isAdvancedDebugEnable = Integer.parseInt(configStore.e(ADVANCED_DEBUG_ENABLED_KEY, "1")) == 1;
        int triggerTime = Integer.parseInt(configStore.e(ADVANCED_DEBUG_SHAKE_COUNT_KEY, "20"));

        AdvancedDebug.getInstance().setEnabled(isAdvancedDebugEnable);
        AdvancedDebug.getInstance().setShakeCount(triggerTime);
    }

    /**
     * Returns silently when the policy is off or DevicePolicy.getInstance gives null. Otherwise it
     * pushes the getter's value every time, including false, so a later call lifts an earlier
     * disable.
     */
    void applyBluetoothState() {
        if (!policyEnabled) return;
        DevicePolicy policy = DevicePolicy.getInstance();
        if (policy == null) {
            return;
        }
        boolean state = getBluetoothDisabledState();
        policy.setBluetoothDisabled(state);
    }

    /**
     * The restriction test comes before the policy test. While SensitiveChecker.isRestricted is
     * true, the camera, record, Wi-Fi, cellular and inet steps leave the current device state
     * untouched, even during loadPolicy.
     */
    void applyCameraState() {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }

        if (!policyEnabled) return;
        DevicePolicy policy = DevicePolicy.getInstance();
        if (policy == null) {
            return;
        }
        boolean state = getCameraDisabledState();
        policy.setCameraDisabled(state);
    }

    /**
     * The DevicePolicy instance is used only as a presence check. The switch itself goes through
     * the static DevicePolicy.captureControl().
     */
    void applyCaptureState() {
        if (!policyEnabled) return;
        DevicePolicy policy = DevicePolicy.getInstance();
        if (policy == null) {
            return;
        }
        boolean state = getCaptureDisabledState();
        DevicePolicy.captureControl().setDisabled(state);

        // Listeners are told the capture state on every apply, even when it has not changed. They
        // share one state with the file-reader switch, so either switch being on tells them true.
        PolicyNotifier.dispatch(state || getFileReaderCaptureDisabledState(), stateListeners);
    }

    /**
     * Pushes nothing to DevicePolicy; its only effect is the dispatch. Example: file-reader value
     * "1" and capture value "0" give 1 == 1 || false, so listeners are told true.
     */
    void applyFileReaderCaptureState() {
        if (!policyEnabled) return;
        DevicePolicy policy = DevicePolicy.getInstance();
        if (policy == null) {
            return;
        }

        // During loadPolicy this dispatch follows applyCaptureState's. The same listeners
        // therefore get two values in a row; both combine the two switches, so the second does
        // not undo the first.
        int disable = Integer.parseInt(configStore.e(FILE_READER_CAPTURE_DISABLED_KEY, "-1"));
        PolicyNotifier.dispatch(disable == 1 || getCaptureDisabledState(), stateListeners);
    }

    /**
     * Same shape as applyCameraState: the restriction test first, then the policy flag and
     * DevicePolicy presence, then the getter's value.
     */
    void applyCellularState() {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        if (!policyEnabled) return;
        DevicePolicy policy = DevicePolicy.getInstance();
        if (policy == null) {
            return;
        }
        boolean state = getCellularDisabledState();
        policy.setCellularDisabled(state);
    }

    /**
     * Pushes true or false every time, so clearing the stored value re-enables the clipboard on
     * the next apply.
     */
    void applyClipboardState() {
        if (!policyEnabled) return;
        DevicePolicy policy = DevicePolicy.getInstance();
        if (policy == null) {
            return;
        }
        boolean state = getClipboardDisabledState();
        policy.setClipboardDisabled(state);
    }

    /**
     * Merges two stored lists into the single whitelist ShellFrame takes. Example: encrypt "A" and
     * media "B" give "A" plus the separator plus "B". Encrypt "A" with no media value gives "A".
     */
    void applyEncryptPathWhitelist() {
        if (!policyEnabled) return;
        String encryptWhitelist = configStore.e(ENCRYPT_PATH_WHITELIST_KEY, null);
        DebugLogger.logWithValue("121a0e18463d0a27600a21274e424724511d48142c167355182f41632821287a31", new StringBuilder(), encryptWhitelist, LOG_TAG);
        String mediaStoreWhitelist = configStore.e(MEDIA_STORE_PATH_WHITELIST_KEY, null);
        Log.i(LOG_TAG, Entry.decode("121a0e18463d0a27600a21274e424724511d48142c167355182f4163202c2b2770806e") + mediaStoreWhitelist);
        // When the encrypt list is empty, the media value is passed on as it is, which may itself
        // be empty or null. ShellFrame then receives no whitelist entries.
        if (TextUtils.isEmpty(encryptWhitelist)) {
            ShellFrame.setEncryptPathWhitelist(mediaStoreWhitelist);
        } else if (TextUtils.isEmpty(mediaStoreWhitelist)) {
            ShellFrame.setEncryptPathWhitelist(encryptWhitelist);
        } else {
            // Joined with the same separator the setters join with, so the result splits back into
            // the union of both lists. getEncryptPathWhitelist still reads only the encrypt key
            // and never returns media entries.
            String whitelist = DebugLogger.builderOf(encryptWhitelist).append(Entry.decode("4c")).append(mediaStoreWhitelist).toString();
            Log.i(LOG_TAG, Entry.decode("121a0e18463d0a27600a21274e424724511d48142c167355182f416335283b282b66") + whitelist);
            ShellFrame.setEncryptPathWhitelist(whitelist);
        }
    }

    /**
     * Pushes the external-data switch. It does not test SensitiveChecker.isRestricted, and neither
     * does its setter.
     */
    void applyExternalDataState() {
        if (!policyEnabled) return;
        DevicePolicy policy = DevicePolicy.getInstance();
        if (policy == null) {
            return;
        }
        boolean state = getExternalDataDisabledState();
        policy.setExternalDataDisabled(state);
    }

    /**
     * Does not go through DevicePolicy. It hands the parsed state and the raw address string,
     * which is null when none are stored, to Entry.native_inet_policy on every call.
     */
    void applyInetBlocker() {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        if (!policyEnabled) return;
        int inetBlockerState = Integer.parseInt(configStore.e(INET_BLOCKER_STATE_KEY, "0"));
        String inetAddresses = configStore.e(INET_BLOCKER_ADDRESSES_KEY, null);
        Log.i(LOG_TAG, Entry.decode("121a0e18463d0a3360101b326a3b182e6027432e32225789322a4c372867") + inetBlockerState + Entry.decode("57010f1549241b1e144b") + inetAddresses);
        Entry.native_inet_policy(inetBlockerState, inetAddresses);
    }

    /**
     * Unlike setLocationDisabledState, this step has no restriction test, so loadPolicy still
     * applies the stored location switch while restricted.
     */
    void applyLocationState() {
        if (!policyEnabled) return;
        DevicePolicy policy = DevicePolicy.getInstance();
        if (policy == null) {
            return;
        }
        boolean state = getLocationDisabledState();
        policy.setLocationDisabled(state);
    }

    void applyNotificationState() {
        if (!policyEnabled) return;
        DevicePolicy policy = DevicePolicy.getInstance();
        if (policy == null) {
            return;
        }
        boolean state = getNotificationDisabledState();
        policy.setNotificationDisabled(state);
    }

    /**
     * ShellFrame receives the joined string, not an array, and null when no blacklist is stored.
     */
    void applyPathBlacklist() {
        if (!policyEnabled) return;
        String blacklist = configStore.e(PATH_BLACKLIST_KEY, null);
        Log.i(LOG_TAG, Entry.decode("121a0e18463d0a3c5f1f17326a2d182e691e2430651a6f3d19788d") + blacklist);
        ShellFrame.setPathBlacklist(blacklist);
    }

    void applyPrinterState() {
        if (!policyEnabled) return;
        DevicePolicy policy = DevicePolicy.getInstance();
        if (policy == null) {
            return;
        }
        boolean state = getPrinterDisabledState();
        policy.setPrinterDisabled(state);
    }

    /**
     * Skipped entirely while restricted, like the camera step.
     */
    void applyRecordState() {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        if (!policyEnabled) return;
        DevicePolicy policy = DevicePolicy.getInstance();
        if (policy == null) {
            return;
        }
        boolean state = getRecordDisabledState();
        policy.setRecordDisabled(state);
    }

    /**
     * Builds the watermark from stored fields only when the enabled value parses to exactly 1. Any
     * other value, including the "-1" passed when it is absent, leaves param null and turns the
     * watermark off.
     */
    void applyWatermark() {
        if (!policyEnabled) return;
        WaterMarkParam param = null;
        // 用户配置的水印
        int key = Integer.parseInt(configStore.e(WATERMARK_ENABLED_KEY, "-1"));
        if (key == 1) {
            String content = configStore.e(WATERMARK_CONTENT_KEY, "");
            // Each field falls back to a fixed string when absent. A stored value that does not
            // parse as a number throws here and ends the surrounding loadPolicy run.
            int fontSize = Integer.parseInt(configStore.e(WATERMARK_FONT_SIZE_KEY, Entry.decode("4658")));
            int inclination = Integer.parseInt(configStore.e(WATERMARK_INCLINATION_KEY, Entry.decode("4454")));
            int transparency = Integer.parseInt(configStore.e(WATERMARK_TRANSPARENCY_KEY,  Entry.decode("4e52")));
            String fontColor = configStore.e(WATERMARK_FONT_COLOR_KEY,  Entry.decode("545a535113795f"));
            double spaceing = Double.parseDouble(configStore.e(WATERMARK_SPACING_KEY,  Entry.decode("46505e")));
            int show_style = Integer.parseInt(configStore.e(WATERMARK_SHOW_STYLE_KEY,  Entry.decode("47")));
            String activity_page = configStore.e(WATERMARK_ACTIVITY_PAGE_KEY, "");

            param = new WaterMarkParam.Builder()
                    .setContent(content)
                    .setFontSize(fontSize)
                    .setInclination(inclination)
                    .setTransparency(transparency)
                    .setFontColor(fontColor)
                    .setSpacing(spaceing)
                    .setShowStyle(show_style)
                    .setActivity_page(activity_page)
                    .build();
        }

        // Runs whether or not a watermark is configured, and before the new config reaches
        // watermarkControl.
        ShellStatus.refresh();

        if (param != null) {
            WaterMarkParam waterMarkParam = param;
            // The key argument here is the same literal used for WATERMARK_ENABLED_KEY, so the
            // bundle handed on carries the enabled flag next to the fields.
            waterMarkParam.watermarkBundle.putBoolean(Entry.decode("00011f164926061e65"), true);
            DevicePolicy.watermarkControl().setConfig(waterMarkParam.watermarkBundle);
        } else {
            DevicePolicy.watermarkControl().setConfig(null);
        }

        // Called in both branches, so a null config also takes effect and removes a watermark
        // shown earlier.
        DevicePolicy.watermarkControl().apply();
    }

    /**
     * Skipped entirely while restricted, like the camera step.
     */
    void applyWifiState() {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        if (!policyEnabled) return;
        DevicePolicy policy = DevicePolicy.getInstance();
        if (policy == null) {
            return;
        }
        boolean state = getWifiDisabledState();
        policy.setWifiDisabled(state);
    }

    /**
     * Syncs the package list both to DevicePolicy.shareControl and to a file under the files
     * directory. The file is rewritten only when its text differs from the stored list.
     */
    void applyShareControlPkgNames() {
        if (!policyEnabled) return;
        String pkgNames = configStore.e(SHARE_CONTROL_PKG_NAMES_KEY, null);
        DebugLogger.logWithValue("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f5642612e522a4328222362573a40316a", new StringBuilder(), pkgNames, LOG_TAG);
        File file = PathUtils.resolve(context.getFilesDir(), Entry.decode("593f1c2c5c441a1249461c14"));

        // With no stored list, the file is deleted and share control is cleared. setApps is not
        // called on this path.
        if (TextUtils.isEmpty(pkgNames)) {
            Log.i(LOG_TAG, Entry.decode("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f5642611f59282435"));
            FileIo.delete(file);

            DevicePolicy.shareControl().clear(context);
        } else {
            // Arrays.asList gives a fixed-size list backed by the split array, so
            // SharedAppInfo.resolve must not add to or remove from it.
            List<String> pkgNameList = Arrays.asList(pkgNames.split(Entry.decode("4c")));
            List<SharedAppInfo> infos = SharedAppInfo.resolve(context, pkgNameList);
            Log.i(LOG_TAG, Entry.decode("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f564261225436396d67") + pkgNameList);
            Log.i(LOG_TAG, Entry.decode("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f56426130502421431e3165806e") + infos);
            // Called before the file comparison, so the control is refreshed even when the file
            // turns out to be unchanged.
            DevicePolicy.shareControl().setApps(infos);

            String oldFileContent = FileIo.readString(file);
            Log.i(LOG_TAG, Entry.decode("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f564261233b2a6f67") + oldFileContent);
            // An exact string comparison. If the file is missing, a non-empty list never equals
            // the content that was read, so the file is written.
            if (pkgNames.equals(oldFileContent)) {
                Log.i(LOG_TAG, Entry.decode("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f564261193c38242338"));
                return;
            }

            FileOutputStream outputStream = null;
            try {
                // getBytes() encodes with the platform default charset. An IOException is only
                // logged, and the finally block closes the stream whether or not the write
                // succeeded.
                outputStream = FileIo.openOutput(file);
                outputStream.write(pkgNames.getBytes());
            } catch (IOException e) {
                Log.e(LOG_TAG, Entry.decode("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f5642612b3b1c392c672363387872") + e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        // 关闭失败时忽略
                    }
                }
            }
            Log.i(LOG_TAG, Entry.decode("121a0e18463d0a3d660c210b7d3b150f571c1f4c172f56426124503a6f67") + FileIo.readString(file));
        }
    }

    /**
     * Calls configStore.clear() and then reloads from whatever the store holds. If policyEnabled
     * is false, loadPolicy returns early, so the devices keep their last applied state.
     */
    @Override
    public void clearPolicy() {
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("140e0e1a49121310810d0d14673c1a336a191a1d1c"));
        if (configStore != null) {
            configStore.clear();
        }
        loadPolicy();
     }

    /**
     * Only records the call and delegates to ShellStatus.
     */
    @Override
    public void clearUserSharedAppConfigurations() {
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("140e0e1a491e18074c3a170f4c311b44552534193328674c34304c371c222531"));
        ShellStatus.clearUserSharedAppConfigurations(context);
    }

    /**
     * Returns whatever Entry.native_checkFileStatus returns for the path, with no checks of its
     * own.
     */
    @Override
    public int checkFileStatus(String path) {
        return Entry.native_checkFileStatus(path);
    }

    /**
     * Returns 0 both when the file is already encrypted and when encrypting it in place succeeds.
     * Any exception is logged and turned into -1.
     */
    @Override
    public int encapMediaFilePath(String filepath) {
        if (FileUtils.isEncryptedFile(filepath)) return 0;

        try {
            FileUtils.encryptFileInPlace(context, filepath);
            return 0;
        } catch (Exception e) {
            Log.w(LOG_TAG, Entry.decode("12100c5962260c4c5b19216a1e") + e);
            return -1;
        }
    }
    /**
     * Same contract as encapMediaFilePath, but works from a content Uri through
     * FileUtils.importFromUri.
     */
    @Override
    public int encapMediaFileUri(Uri uri) {
        if (FileUtils.isEncryptedUri(context, uri)) return 0;

        try {
            FileUtils.importFromUri(context, uri);
            return 0;
        } catch (Exception e) {
            Log.w(LOG_TAG, Entry.decode("12100c5962260c4c5b19216a1e") + e);
            return -1;
        }
    }

    /**
     * Reads the value without the clamp or the policy flag. Non-numeric stored text throws
     * NumberFormatException.
     */
    @Override
    public boolean getAdvancedDebugEnabled() {
        return Integer.parseInt(configStore.e(ADVANCED_DEBUG_ENABLED_KEY, "1")) == 1;
    }

    @Override
    public int getAdvancedDebugShakeCount() {
        return Integer.parseInt(configStore.e(ADVANCED_DEBUG_SHAKE_COUNT_KEY, "20"));
    }

    /**
     * Pattern shared by all the boolean getters: the result of configStore.e is parsed and
     * compared with 1. "1" gives true, "0" or "-1" give false, and non-numeric text throws
     * NumberFormatException.
     */
    @Override
    public boolean getBluetoothDisabledState() {
        int state = Integer.parseInt(configStore.e(BLUETOOTH_DISABLED_KEY, "-1"));
        return state == 1;
    }

    @Override
    public boolean getCameraDisabledState() {
        int state = Integer.parseInt(configStore.e(CAMERA_DISABLED_KEY, "-1"));
        return state == 1;
    }

    @Override
    public boolean getCaptureDisabledState() {
        int state = Integer.parseInt(configStore.e(CAPTURE_DISABLED_KEY, "-1"));
        return state == 1;
    }

    @Override
    public boolean getFileReaderCaptureDisabledState() {
        int state = Integer.parseInt(configStore.e(FILE_READER_CAPTURE_DISABLED_KEY, "-1"));
        return state == 1;
    }

    @Override
    public boolean getCellularDisabledState() {
        int state = Integer.parseInt(configStore.e(CELLULAR_DISABLED_KEY, "-1"));
        return state == 1;
    }

    @Override
    public boolean getClipboardDisabledState() {
        int state = Integer.parseInt(configStore.e(CLIPBOARD_DISABLED_KEY, "-1"));
        return state == 1;
    }

    @Override
    public boolean getDebuggerDisabledState() {
        int state = Integer.parseInt(configStore.e(DEBUGGER_DISABLED_KEY, "-1"));
        return state == 1;
    }

    /**
     * Returns null rather than an empty array when nothing is stored. String.split treats the
     * separator as a regular expression and drops trailing empty entries.
     */
    @Override
    public String[] getEncryptPathWhitelist() {
        String whitelist = configStore.e(ENCRYPT_PATH_WHITELIST_KEY, null);
        Log.i(LOG_TAG, Entry.decode("10051f365d3419234e1f3f0f52364c2b6c2116182c1b6289311d411b563b397a31") + whitelist);
        if (TextUtils.isEmpty(whitelist)) {
            return null;
        } else {
            return whitelist.split(Entry.decode("4c"));
        }
    }
    @Override
    public boolean getExternalDataDisabledState() {
        int state = Integer.parseInt(configStore.e(EXTERNAL_DATA_DISABLED_KEY, "-1"));
        return state == 1;
    }
    @Override
    public String[] getInetBlockerAddresses() {
        String adds = configStore.e(INET_BLOCKER_ADDRESSES_KEY, null);
        Log.i(LOG_TAG, Entry.decode("10051f425d2e1b2e621610196340361f6127162d16256189201a5135563b397a31") + adds);
        if (TextUtils.isEmpty(adds)) {
            return null;
        } else {
            return adds.split(Entry.decode("4c"));
        }
    }

    /**
     * Returns the raw parsed int with no range check. applyInetBlocker hands the same value to
     * native code.
     */
    @Override
    public int getInetBlockerState() {
        return Integer.parseInt(configStore.e(INET_BLOCKER_STATE_KEY, "0"));
    }

    @Override
    public boolean getLocationDisabledState() {
        int state = Integer.parseInt(configStore.e(LOCATION_DISABLED_KEY, "-1"));
        return state == 1;
    }

    /**
     * Nothing in this class applies this value; it is only stored and read back.
     */
    @Override
    public boolean getMediaStoreCameraDisabledState() {
        int state = Integer.parseInt(configStore.e(MEDIA_STORE_CAMERA_DISABLED_KEY, "-1"));
        return state == 1;
    }

    @Override
    public String[] getMediaStorePathWhitelist() {
        String whitelist = configStore.e(MEDIA_STORE_PATH_WHITELIST_KEY, null);
        Log.i(LOG_TAG, Entry.decode("10051f3e562d0e0b6d1f1422631e160f6d441b1319256a52322a8d33243b1f5165387872") + whitelist);
        if (TextUtils.isEmpty(whitelist)) {
            return null;
        } else {
            return whitelist.split(Entry.decode("4c"));
        }
    }

    @Override
    public boolean getNotificationDisabledState() {
        int state = Integer.parseInt(configStore.e(NOTIFICATION_DISABLED_KEY, "-1"));
        return state == 1;
    }

    @Override
    public String[] getPathBlacklist() {
        String blacklist = configStore.e(PATH_BLACKLIST_KEY, null);
        Log.i(LOG_TAG, Entry.decode("10051f295a3d0f2e620c10196a35280f252512302d642e") + blacklist);
        if (TextUtils.isEmpty(blacklist)) {
            return null;
        } else {
            return blacklist.split(Entry.decode("4c"));
        }
    }

    @Override
    public boolean getPrinterDisabledState() {
        int state = Integer.parseInt(configStore.e(PRINTER_DISABLED_KEY, "-1"));
        return state == 1;
    }

    @Override
    public boolean getRecordDisabledState() {
        int state = Integer.parseInt(configStore.e(RECORD_DISABLED_KEY, "-1"));
        return state == 1;
    }
    @Override
    public String[] getShareControlPkgNames() {
        String pkgNames = configStore.e(SHARE_CONTROL_PKG_NAMES_KEY, null);
        Log.i(LOG_TAG, Entry.decode("10051f28633219077d16151c4c3b13635520183a242d7338522a3b6d65") + pkgNames);
        if (TextUtils.isEmpty(pkgNames)) {
            return null;
        } else {
            return pkgNames.split(Entry.decode("4c"));
        }
    }

    /**
     * Performs the same reads as applyWatermark, but ignores policyEnabled and does not add the
     * enabled flag to the bundle.
     */
    @Override
    public WaterMarkParam getWatermarkConfig() {
        int key = Integer.parseInt(configStore.e(WATERMARK_ENABLED_KEY, "-1"));
        if (key == 1) {
            String content = configStore.e(WATERMARK_CONTENT_KEY, "");
            int fontSize = Integer.parseInt(configStore.e(WATERMARK_FONT_SIZE_KEY, Entry.decode("4658")));
            int inclination = Integer.parseInt(configStore.e(WATERMARK_INCLINATION_KEY, Entry.decode("4454")));
            int transparency = Integer.parseInt(configStore.e(WATERMARK_TRANSPARENCY_KEY,  Entry.decode("4e52")));
            String fontColor = configStore.e(WATERMARK_FONT_COLOR_KEY,  Entry.decode("545a535113795f"));
            double spaceing = Double.parseDouble(configStore.e(WATERMARK_SPACING_KEY,  Entry.decode("46505e")));
            int show_style = Integer.parseInt(configStore.e(WATERMARK_SHOW_STYLE_KEY,  Entry.decode("47")));
            String activity_page = configStore.e(WATERMARK_ACTIVITY_PAGE_KEY, "");

            WaterMarkParam param = new WaterMarkParam.Builder()
                    .setContent(content)
                    .setFontSize(fontSize)
                    .setInclination(inclination)
                    .setTransparency(transparency)
                    .setFontColor(fontColor)
                    .setSpacing(spaceing)
                    .setShowStyle(show_style)
                    .setActivity_page(activity_page)
                    .build();
            return param;
        } else {
            return null;
        }
    }
    @Override
    public boolean getWifiDisabledState() {
        int state = Integer.parseInt(configStore.e(WIFI_DISABLED_KEY, "-1"));
        return state == 1;
    }

    /**
     * Reads OFFLINE_MODE_KEY, which setPolicyEnable writes on every call. The policyEnabled field
     * is not consulted here.
     */
    @Override
    public boolean isOfflineMode() {
        return configStore.a(OFFLINE_MODE_KEY, false);
    }

    /**
     * The only write path into the store, apart from clearPolicy and setPolicyEnable. It logs and
     * drops the write when configStore is null.
     */
    private void putConfig(String key, Object value) {
        if (configStore == null) {
            Log.e(LOG_TAG, Entry.decode("1a0b21365d3414085b4b0a224c6e1a1f6c21202e653063551d5d8c"));
            return;
        }

        // String.valueOf turns Integer 1 into "1" and Double 12.0 into "12.0". A null value
        // removes the key, so the next read gets whatever configStore.e returns for a missing
        // entry.
        if (value != null)
        configStore.h(key, String.valueOf(value));
        else {
            configStore.remove(key);
        }
    }

    /**
     * Copies an image into the system album and returns the exporter's result, or null when the
     * checks fail. mimeType must be non-empty but is not passed to AlbumExporter.
     */
    @Override
    public String secureExportImageToSystemAlbum(String imagePath, String description, String displayName, String mimeType) {
        // A null path becomes File(""), which lets describeFile report a missing file instead of
        // throwing.
        File inputFile = new File(imagePath == null ? "" : imagePath);
        String preCondition = describeFile(inputFile);
        String out = null;

        if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(displayName) && inputFile.exists()) {
            // Below Android Q (API 29), the shared legacy exporter is used for both images and
            // videos; on Q and later, the type-specific exporter is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                out = AlbumExporter.exportLegacy(context, imagePath, description, displayName);
            } else {
                out = AlbumExporter.exportImage(context, imagePath, description, displayName);
            }
        }

        // The record holds the inputs, the file state taken before the export and the result. The
        // result is null when the export was skipped.
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04050c06492e2a244e16211c873916226041204d1c1b624e1c3d592538246726782a2b627a36338470") + imagePath + Entry.decode("570d021e561d1e1c5b614f") + description + Entry.decode("5708071a547b47") + mimeType + Entry.decode("570909135c7b47") + preCondition + Entry.decode("57140e0846251b661e") + out);
        return out;
    }

    /**
     * Mirrors secureExportImageToSystemAlbum, but uses AlbumExporter.exportVideo on Q and later.
     */
    @Override
    public String secureExportVideoToSystemAlbum(String videoPath, String description, String displayName, String mimeType) {
        File inputFile = new File(videoPath == null ? "" : videoPath);
        String preCondition = describeFile(inputFile);
        String out = null;

        if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(displayName) && inputFile.exists()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                out = AlbumExporter.exportLegacy(context, videoPath, description, displayName);
            } else {
                out = AlbumExporter.exportVideo(context, videoPath, description, displayName);
            }
        }

        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04050c06492e2a244e16211c70351b206a41204d1c1b624e1c3d592538246726782a2b627a36338470") + videoPath + Entry.decode("570d021e561d1e1c5b614f") + description + Entry.decode("5708071a547b47") + mimeType + Entry.decode("570909135c7b47") + preCondition + Entry.decode("57140e0846251b661e") + out);
        return out;
    }

    /**
     * Delegates entirely to Entry.native_mediaCacheClear.
     */
    @Override
    public void mediaCacheClear() {
        Entry.native_mediaCacheClear();
    }

    /**
     * Stores the switch and a clamped shake count, then applies both at once, ignoring
     * policyEnabled.
     */
    @Override
    public void setAdvancedDebugEnabled(boolean isEnable, int shakeCount) {
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f3a573f06125d100b2c63302a22801b121e3125728924244c25212c2b7a31") + isEnable + Entry.decode("5713031a602e28114b151b6a1e") + shakeCount);

        putConfig(ADVANCED_DEBUG_ENABLED_KEY, isEnable ?  1 : "0");

        // A count of 0 means 20, and anything else is clamped to the range 10 to 50. Examples: 0
        // gives 20, 5 or -3 give 10, 73 gives 50, and 30 stays 30.
        if (shakeCount == 0) {
            shakeCount = 20;
        } else if (shakeCount < 10) {
            shakeCount = 10;
        } else if (shakeCount > 50) {
            shakeCount = 50;
        }
        putConfig(ADVANCED_DEBUG_SHAKE_COUNT_KEY,  "" + shakeCount);

        applyAdvancedDebugConfig();
    }

    /**
     * Pattern shared by the switch setters without a restriction test: record the call, store "1"
     * or "0", then apply. When the policy is off, apply returns early, but the stored value is
     * used by the next loadPolicy.
     */
    @Override
    public void setBluetoothDisabledState(boolean disabled) {
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f375f3e0a1861161b18823528246719162036166f3d245e3a37243b2a7a31") + disabled);
        putConfig(BLUETOOTH_DISABLED_KEY, disabled ?  1 : "0");
        applyBluetoothState();
    }

    /**
     * While restricted, the call is neither recorded nor stored. The caller gets no sign that it
     * was ignored.
     */
    @Override
    public void setCameraDisabledState(boolean disabled) {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f385a260a1e5f2f16215f3013206148271b19252e38351d41286f67") + disabled);
        putConfig(CAMERA_DISABLED_KEY, disabled ?  1 : "0");
        applyCameraState();
    }
    /**
     * Stores the switch and applies it, which also dispatches the combined capture state to
     * listeners.
     */
    @Override
    public void setCaptureDisabledState(boolean disabled) {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f385a411b174c102b174d2d19276011443024167389322a4c37286d67") + disabled);
        putConfig(CAPTURE_DISABLED_KEY, disabled ?  1 : "0");
        applyCaptureState();
    }

    /**
     * Has its own restriction test; applyFileReaderCaptureState then dispatches the combined state
     * of both capture switches.
     */
    @Override
    public void setFileReaderCaptureDisabledState(boolean disabled) {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f3362250a3e5b0c0b0b4c0f16135122251f4931614a23225027563b26347466413e7a36268470") + disabled);
        putConfig(FILE_READER_CAPTURE_DISABLED_KEY, disabled ?  1 : "0");
        applyFileReaderCaptureState();
    }

    /**
     * Ignored while restricted, like the camera setter.
     */
    @Override
    public void setCellularDisabledState(boolean disabled) {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f3856251317620c212c673f16256912174d1929624e612f4124392c7160") + disabled);
        putConfig(CELLULAR_DISABLED_KEY, disabled ?  1 : "0");
        applyCellularState();
    }

    /**
     * No restriction test, so the clipboard switch can be changed while restricted.
     */
    @Override
    public void setClipboardDisabledState(boolean disabled) {
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f385f2a170e610c210c823528246719162036166f3d245e3a37243b2a7a31") + disabled);
        putConfig(CLIPBOARD_DISABLED_KEY, disabled ?  1 : "0");
        applyClipboardState();
    }

    /**
     * Only stores the value; no apply step in this class reads DEBUGGER_DISABLED_KEY.
     */
    @Override
    public void setDebuggerDisabledState(boolean disabled) {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f3556331a095910212c673f16256912174d1929624e612f4124392c7160") + disabled);
        putConfig(DEBUGGER_DISABLED_KEY, disabled ?  1 : "0");
    }

    /**
     * Refused silently while restricted, and with a toast while the sensitive state is active. An
     * empty or null array removes the key. The apply step then merges the result with the
     * media-store list.
     */
    @Override
    public void setEncryptPathWhitelist(String[] pathWhitelist) {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        Log.i(LOG_TAG, Entry.decode("04051f365d3419234e1f3f0f52364c2b6c2116182c1b6289311d411b366d67") + pathWhitelist);

        if (isSensitiveActive()) {
            PolicyReset.showToast(context, Entry.decode("04051f365d3419234e1f3f0f52364c2b6c2116182c1b62"));
            return;
        }

        if (pathWhitelist == null || pathWhitelist.length == 0) {
            SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f365d3419234e1f3f0f52364c2b6c2116182c1b6289311d411b366d672e642a22"));
            putConfig(ENCRYPT_PATH_WHITELIST_KEY, null);
        } else {
            String whitelist = String.join(Entry.decode("4c"), pathWhitelist);
            SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f365d3419234e1f3f0f52364c2b6c2116182c1b6289311d411b366d67") + whitelist);
            putConfig(ENCRYPT_PATH_WHITELIST_KEY, whitelist);
        }
        applyEncryptPathWhitelist();
    }

    /**
     * Has no restriction test. It records, stores and applies the external-data switch.
     */
    @Override
    public void setExternalDataDisabledState(boolean disabled) {
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f36533d0a1e600c132c5f42163f6c28121e31257218351d412865363b1f65217872") + disabled);
        putConfig(EXTERNAL_DATA_DISABLED_KEY, disabled ?  1 : "0");
        applyExternalDataState();
    }

    /**
     * The state is stored on every call, while the addresses key is removed when the array is null
     * or empty. Applying then hands the state with null addresses to native code.
     */
    @Override
    public void setInetBlocker(int inetState, String[] inetAddresses) {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        Log.i(LOG_TAG, Entry.decode("04051f425d2e1b2e62161019634057165116271f5f6a") + inetState + Entry.decode("57010f15492e181d5b1a6950") + inetAddresses);
        putConfig(INET_BLOCKER_STATE_KEY, "" + inetState);

        if (inetAddresses != null && inetAddresses.length != 0) {
            String inetAddresses_ = String.join(Entry.decode("4c"), inetAddresses);
            SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f425d2e1b2e62161019634057165116271f5f6a") + inetState + Entry.decode("57010f15492e181d5b1a6950") + inetAddresses_);
            putConfig(INET_BLOCKER_ADDRESSES_KEY, inetAddresses_);
        } else {
            putConfig(INET_BLOCKER_ADDRESSES_KEY, null);
            SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f425d2e1b2e62161019634057165116271f5f6a") + inetState + Entry.decode("57010f15492e181d5b1a695068411327"));
        }
        applyInetBlocker();
    }

    /**
     * The setter is refused while restricted, although applyLocationState itself has no such test.
     */
    @Override
    public void setLocationDisabledState(boolean disabled) {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f3d5c3406186716152c673f16256912174d1929624e612f4124392c7160") + disabled);
        putConfig(LOCATION_DISABLED_KEY, disabled ?  1 : "0");
        applyLocationState();
    }

    /**
     * Only stores the switch, with no apply step and no restriction test.
     */
    @Override
    public void setMediaStoreCameraDisabledState(boolean disabled) {
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f3e562d0e0b6d1f1422630f1628602712402c1b6f471d19515639283b2331373a316725856e") + disabled);
        putConfig(MEDIA_STORE_CAMERA_DISABLED_KEY, disabled ?  1 : "0");
    }

    /**
     * Has no restriction test, but is refused while the sensitive state is active. It reapplies
     * the encrypt whitelist because the media list is merged into it there.
     */
    @Override
    public void setMediaStorePathWhitelist(String[] pathWhitelist) {
        Log.i(LOG_TAG, Entry.decode("04051f3e562d0e0b6d1f1422631e160f6d441b1319256a52322a8d33243b1f312b66") + pathWhitelist);
        if (isSensitiveActive()) {
            PolicyReset.showToast(context, Entry.decode("04051f3e562d0e0b6d1f1422631e160f6d441b1319256a52322a"));
            return;
        }

        if (pathWhitelist == null || pathWhitelist.length == 0) {
            SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f3e562d0e0b6d1f1422631e160f6d441b1319256a52322a8d33243b1f312b66243d7f2e"));
            putConfig(MEDIA_STORE_PATH_WHITELIST_KEY, null);
        } else {
            String whitelist = String.join(Entry.decode("4c"), pathWhitelist);
            SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f3e562d0e0b6d1f1422631e160f6d441b1319256a52322a8d33243b1f312b66") + whitelist);
            putConfig(MEDIA_STORE_PATH_WHITELIST_KEY, whitelist);
        }
        applyEncryptPathWhitelist();
    }

    /**
     * Records, stores and applies the notification switch, with no restriction test.
     */
    @Override
    public void setNotificationDisabledState(boolean disabled) {
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f3b5c3d0e0a670a0e1c673b153f6c28121e31257218351d412865363b1f65217872") + disabled);
        putConfig(NOTIFICATION_DISABLED_KEY, disabled ?  1 : "0");
        applyNotificationState();
    }

    /**
     * An empty or null array removes the blacklist key, so ShellFrame receives null on apply.
     */
    @Override
    public void setPathBlacklist(String[] paths) {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        Log.i(LOG_TAG, Entry.decode("04051f295a3d0f2e620c10196a35280f252512302d1b1889") + paths);
        if (isSensitiveActive()) {
            PolicyReset.showToast(context, Entry.decode("04051f295a3d0f2e620c10196a35280f"));
            return;
        }

        if (paths == null || paths.length == 0) {
            SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f295a3d0f2e620c10196a35280f252512302d1b18891f29591f"));
            putConfig(PATH_BLACKLIST_KEY, null);
        } else {
            String blacklist = String.join(Entry.decode("4c"), paths);
            SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f295a3d0f2e620c10196a35280f252512302d1b1889") + blacklist);
            putConfig(PATH_BLACKLIST_KEY, blacklist);
        }
        applyPathBlacklist();
    }

    /**
     * Records only when the flag actually changes, but writes OFFLINE_MODE_KEY every time. Turning
     * the policy off leaves applied controls as they are, and turning it on does not call
     * loadPolicy.
     */
    @Override
    public void setPolicyEnable(boolean enable) {
        if (policyEnabled != enable) {
            policyEnabled = enable;
            SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f3c552f131360103f156a35181c801b121e31251889") + enable);
        }

        configStore.i(OFFLINE_MODE_KEY, enable);
    }

    /**
     * Records, stores and applies the printer switch, with no restriction test.
     */
    @Override
    public void setPrinterDisabledState(boolean disabled) {
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f29492a15185b192b174d2d19276011443024167389322a4c37286d67") + disabled);
        putConfig(PRINTER_DISABLED_KEY, disabled ?  1 : "0");
        applyPrinterState();
    }

    /**
     * Ignored while restricted, like the camera setter.
     */
    @Override
    public void setRecordDisabledState(boolean disabled) {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f275634141e5a2f16215f3013206148271b19252e38351d41286f67") + disabled);
        putConfig(RECORD_DISABLED_KEY, disabled ? 1 : "0");
        applyRecordState();
    }

    /**
     * Has no restriction or sensitive test. An empty or null array removes the key, and applying
     * then deletes the file and clears share control.
     */
    @Override
    public void setShareControlPkgNames(String[] pkgNames) {
        Log.i(LOG_TAG, Entry.decode("04051f28633219077d16151c4c3b13336e14411b3025618931274e4124242a312b66") + pkgNames);
        if (pkgNames == null || pkgNames.length == 0) {
            SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f28633219077d16151c4c3b13336e14411b3025618931274e4124242a312b66243d7f2e"));
            putConfig(SHARE_CONTROL_PKG_NAMES_KEY, null);
        } else {
            String sharePkgNames = String.join(Entry.decode("4c"), pkgNames);
            SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f28633219077d16151c4c3b13336e14411b3025618931274e4124242a312b66") + sharePkgNames);
            putConfig(SHARE_CONTROL_PKG_NAMES_KEY, sharePkgNames);
        }
        applyShareControlPkgNames();
    }
    /**
     * A null watermark stores "0" but keeps the other watermark keys for later. Otherwise, each
     * bundle field is copied under the same key name. Bundle.getInt and getDouble give 0 for an
     * absent field, stored as "0" or "0.0". An absent string gives null, which removes its key.
     */
    @Override
    public void setWatermarkConfig(WaterMarkParam watermark) {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f245a3d0a1e630c21197d3b15216c14533115642e") + (watermark != null ? watermark.watermarkBundle : watermark));
        if (watermark == null) {
            putConfig(WATERMARK_ENABLED_KEY, "0");
        } else {
            Bundle watermarkBundle = watermark.watermarkBundle;
            putConfig(WATERMARK_ENABLED_KEY, "1");

            putConfig(WATERMARK_CONTENT_KEY, watermarkBundle.getString(WATERMARK_CONTENT_KEY));

            putConfig(WATERMARK_FONT_SIZE_KEY, watermarkBundle.getInt(WATERMARK_FONT_SIZE_KEY));
            putConfig(WATERMARK_INCLINATION_KEY, watermarkBundle.getString(WATERMARK_INCLINATION_KEY));
            putConfig(WATERMARK_TRANSPARENCY_KEY, watermarkBundle.getInt(WATERMARK_TRANSPARENCY_KEY));
            putConfig(WATERMARK_FONT_COLOR_KEY, watermarkBundle.getString(WATERMARK_FONT_COLOR_KEY));
            putConfig(WATERMARK_SPACING_KEY, watermarkBundle.getDouble(WATERMARK_SPACING_KEY));
            putConfig(WATERMARK_SHOW_STYLE_KEY, watermarkBundle.getInt(WATERMARK_SHOW_STYLE_KEY));
            putConfig(WATERMARK_ACTIVITY_PAGE_KEY, watermarkBundle.getString(WATERMARK_ACTIVITY_PAGE_KEY));
        }
        applyWatermark();
    }
    /**
     * Ignored while restricted, like the camera setter.
     */
    @Override
    public void setWifiDisabledState(boolean disabled) {
        if (SensitiveChecker.isRestricted(context)) {
            return;
        }
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("04051f24622f0e28671a0e126a311b365116271f651b624a35198363") + disabled);
        putConfig(WIFI_DISABLED_KEY, disabled ?  1 : "0");
        applyWifiState();
    }

    /**
     * Records the call and opens the page without checking the advanced-debug switch.
     */
    @Override
    public void showAdvancedDebugPage() {
        SensitiveRecorder.inputOfflineMethodMessage(Entry.decode("040a08047a2d1d0b600a0a0c823119106245122128"));
        AdvancedDebug.getInstance().showPage();
    }

    /**
     * Separate from SensitiveChecker.isRestricted. It gates the whitelist and blacklist setters,
     * and the whitelist wipe in loadPolicy.
     */
    private boolean isSensitiveActive() {
        return SensitiveChecker.isActive(context);
    }

    /**
     * Listeners added here receive every capture-state dispatch from the two capture apply steps.
     */
    public void addStateListener(PolicyStateListener listener) {
        PolicyNotifier.register(stateListeners, listener);
    }

    public void addPendingListener(PolicyStateListener listener) {
        PolicyNotifier.register(pendingListeners, listener);
    }

    /**
     * Builds the precondition text for the export records. It holds the length, the MD5 hash and
     * the header bytes in hex, or a fixed marker when the file does not exist.
     */
    private String describeFile(File file) {
        if (!file.exists()) {
            return Entry.decode("5f051d075c43612a67170a3669423d2a501b1753");
        }

        String headerHex = FileUtils.readHeaderHex(file);
        String md5 = FileHasher.md5(file);
        return Entry.decode("5f") + Entry.decode("1b050914472961") + file.length() + Entry.decode("0b") + Entry.decode("1a065e4f") + md5 + Entry.decode("0b") + Entry.decode("1a011022587b") + headerHex + Entry.decode("5e");
    }
}

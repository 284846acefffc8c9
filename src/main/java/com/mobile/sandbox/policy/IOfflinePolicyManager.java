/*
 * Contract for an offline policy manager. Paired setters and getters toggle feature restrictions:
 * camera, external data, clipboard, capture, recording, printing, Bluetooth, notifications, media
 * store, debugger, Wi-Fi, cellular and location. It also covers path whitelists, watermark
 * settings, share-control package names and an address blocker. Constants give the status codes
 * that checkFileStatus returns, the share-control package values and the activity class name
 * lists. Per their comments, loadPolicy initialises the policy and clearPolicy clears it.
 */
package com.mobile.sandbox.policy;

import com.mobile.sandbox.WaterMarkParam;
import com.talmeto.reflect.Entry;

public interface IOfflinePolicyManager {

    /**
     * Computed once, when the interface is initialised, from a single Entry.decryptString call.
     */
    String ACTIVITY_CLASSES_READER = Entry.decryptString("140f065b5e2809136210550b6b39551f6a18261728306237241d512837614b2d7231232d7d365d2931863a2ba32f4a3e433d364f");
    /**
     * Joined from four Entry.decryptString results in the order listed; no separator is added here
     * between the parts.
     */
    String ACTIVITY_CLASSES_FILEMANAGER =
            Entry.decryptString("140f065b5e2809136210550b6b3955205d251f1917256093472559284028251f762140517836323829763674") +
            Entry.decryptString("140f065b5e2809136210550b6b3955205d251f191725609345253a3321282e46782a2b517836323829763674") +
            Entry.decryptString("140f065b5e2809136210550b6b3955205d251f19172560934330563a362c3e2b70232b517836323829763674") +
            Entry.decryptString("140f065b5e2809136210550b6b3955205d251f19172560933c233f1c28591e2366");

    /**
     * Return codes of checkFileStatus: -1 when the file is not found, 0 for unencrypted, 1 for
     * encrypted, and 2 for the MULTI case.
     */
    int FILE_STATUS_NOT_FOUND = -1;
    int FILE_STATUS_UNENCRYPTED = 0;
    int FILE_STATUS_ENCRYPTED = 1;
    int FILE_STATUS_MULTI = 2;

    /**
     * Share-control package constants, each taken from Entry.decryptString when the interface is
     * initialised.
     */
    String SHARE_CONTROL_PKG_ALL = Entry.decryptString("5d");
    String SHARE_CONTROL_PKG_SYS = Entry.decryptString("140f065b5a270b1e61140b");
    String SHARE_CONTROL_PKG_CAM = Entry.decryptString("140f065b583212074c0c");
    String SHARE_CONTROL_PKG_GALLERY = Entry.decryptString("140f065b543213105b1926");
    String SHARE_CONTROL_PKG_FILE_MANAGER = Entry.decryptString("140f065b552a1307630c150f613129");
    String SHARE_CONTROL_PKG_CALL = Entry.decryptString("140f065b58321310");
    String SHARE_CONTROL_PKG_BROWSER = Entry.decryptString("140f065b594314194d1021");
    String SHARE_CONTROL_PKG_MESSAGE = Entry.decryptString("140f065b5e2e181d5f0e0a");

    //checkFileStatus 文件状态查询
    //filePath 源文件路径
    int checkFileStatus(String filePath);

    //loadPolicy 初始化策略
    void loadPolicy();

    //clearPolicy 清理策略
    void clearPolicy();

    /**
     * Takes one flag for the policy as a whole, unlike the per-feature setters below.
     */
    void setPolicyEnable(boolean enable);

    // 禁止使用硬件摄像头
    void setCameraDisabledState(boolean state);
    boolean getCameraDisabledState();

    //禁止应用使用外部数据
    void setExternalDataDisabledState(boolean state);
    boolean getExternalDataDisabledState();

    // 禁止复制、粘贴文本
    void setClipboardDisabledState(boolean state);
    boolean getClipboardDisabledState();

    // 禁止资料截屏
    void setCaptureDisabledState(boolean state);
    boolean getCaptureDisabledState();

    /**
     * Both export calls take a source path, title, description and suffix, and return a String.
     */
    String secureExportImageToSystemAlbum(String path, String title, String description, String suffix);
    String secureExportVideoToSystemAlbum(String path, String title, String description, String suffix);

    //禁止应用录制音频
    void setRecordDisabledState(boolean state);
    boolean getRecordDisabledState();

    void setPrinterDisabledState(boolean state);
    boolean getPrinterDisabledState();

    //禁止蓝牙
    void setBluetoothDisabledState(boolean state);
    boolean getBluetoothDisabledState();

    //隐藏通知栏内容
    void setNotificationDisabledState(boolean state);
    boolean getNotificationDisabledState();

    //禁止应用访问媒体空间
    void setMediaStoreCameraDisabledState(boolean state);
    boolean getMediaStoreCameraDisabledState();

    //调试入口
    void showAdvancedDebugPage();
    /**
     * Takes an on/off flag together with an int maxCount. The getters below return the flag and a
     * shake count separately.
     */
    void setAdvancedDebugEnabled(boolean open, int maxCount);
    boolean getAdvancedDebugEnabled();
    int getAdvancedDebugShakeCount();

    //获取数据加密路径白名单
    String[] getEncryptPathWhitelist();

    //设置数据加密路径白名单
    void setEncryptPathWhitelist(String[] paths);

    //获取媒体盘访问路径白名单
    String[] getMediaStorePathWhitelist();

    //设置媒体盘访问路径白名单
    void setMediaStorePathWhitelist(String[] paths);

    /**
     * Watermark settings are read and written as one WaterMarkParam object, not as separate
     * fields.
     */
    WaterMarkParam getWatermarkConfig();

    void setWatermarkConfig(WaterMarkParam param);

    /**
     * Share-control package names are read and written as a whole array.
     */
    String[] getShareControlPkgNames();
    void setShareControlPkgNames(String[] pkgNames);
    void clearUserSharedAppConfigurations();
    boolean isOfflineMode();

    //网络策略设置
    void setDebuggerDisabledState(boolean state);
    boolean getDebuggerDisabledState();
    void setWifiDisabledState(boolean state);
    boolean getWifiDisabledState();
    void setCellularDisabledState(boolean state);
    boolean getCellularDisabledState();
    void setLocationDisabledState(boolean state);
    boolean getLocationDisabledState();
    /**
     * Mode and address list are set together in one call, but read back through two separate
     * getters.
     */
    void setInetBlocker(int mode, String[] blockers);
    int getInetBlockerState();
    String[] getInetBlockerAddresses();

    void mediaCacheClear();
}

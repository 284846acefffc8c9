/*
 * Parses a JSON configuration response and spreads its sections over policy stores, native calls
 * and preferences. handleResponse is the single entry point: it checks the header error code,
 * reads the payload string, saves the header watermark to preferences, persists the payload
 * through ProcessStateFile, then parses the payload as JSON and passes its sub-objects in a fixed
 * order to the device checks, EncapPolicyManager, applyWatermarkConfig, the storage policy,
 * applyPolicyConfig, applyInetPolicy and applyWhitelistPath. Those four apply methods clear or
 * reset their target when their section is missing, so a later response without a section undoes
 * what an earlier one set. settings, supplied through setSettings, feeds several watermark bundle
 * values, and pendingRecheck carries a flag from checkAndWarn back to checkPermissionArrays.
 */
package app.policy.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.talmeto.encap.policy.EncapPolicyManager;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talmeto.common.FileUtils2;
import app.hook.log.LogUtil;
import app.info.AppInfo;
import app.info.PrefStore;
import app.log.report.AppUtils;
import app.log.report.DialogUtil;
import app.media.WaterMarkGenerator;
import t.j.s.s.d.k.media.SandboxStore;
import app.security.root.RootDetector;

/**
 * 解析配置响应，并把其中的各类策略配置分发给对应的模块。
 */
public class PolicyConfigHandler {
    /**
     * 日志标签
     */
    private static final String logTag = Entry.decryptString("22051c295c250e0d573b0e224d3129");
    /**
     * 主线程Handler
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 上下文
     */
    private Context context;
    /**
     * 配置存储
     */
    private ProcessStateFile configStore;
    /**
     * 应用设置信息
     */
    private AppInfo settings;
    /**
     * 包名
     */
    private String packageName;

    /**
     * 构造方法，初始化上下文、包名和配置存储。
     * @param ctx 上下文
     */
    public PolicyConfigHandler(Context ctx) {
        // The context is kept for preferences, toasts, file lookups and package checks; the
        // package name is cached once for the debug-list match in applyWatermarkConfig.
        this.context = ctx;
        this.packageName = context.getPackageName();
        this.configStore = new ProcessStateFile(ctx);
    }

    /**
     * 处理配置响应。
     * 解析并分发各类策略配置。
     * @param response 响应内容
     */
    public void handleResponse(String response) {
        // Called before any parsing, so it receives the response even when the text is not valid
        // JSON.
        LogUtil.appendDecodedAndLogInfo(Entry.decryptString("07011d0856211410670a26504e3b132c662e6d5c"), new StringBuilder(), response, logTag);
        try {
            // getJSONObject throws when the header is missing or not an object; the catch at the
            // end then stops processing with only an error log.
            final JSONObject root = new JSONObject(response);
            JSONObject header = root.getJSONObject(Entry.decryptString("140f061e5c2739074d1b14164d31"));
            // getInt also throws on a missing or non-numeric code, which lands in the same catch.
            int errorCode = header.getInt(Entry.decryptString("12141d1c492714"));
            // Any non-zero code returns before anything is stored or applied. Only -1001 also
            // writes a value under LauncherIntents.policyIniInfoKey.
            if (errorCode != 0) {
                Log.e(logTag, Entry.decryptString("07011d0856211410670a2650602d0e2725182017302f6c17242f3d2223362a7a31") + header);
                if (errorCode == -1001) {
                    SandboxStore.getDefaultStore().put(LauncherIntents.policyIniInfoKey, Entry.decryptString("5a51"));
                }
                return;
            }
            // getString throws when the payload key is absent; a present but empty value reaches
            // the isEmpty check and returns before the watermark or the state file is written.
            String base64Data = root.getString(Entry.decryptString("13011f1a"));
            if (TextUtils.isEmpty(base64Data)) {
                Log.e(logTag, Entry.decryptString("07011d0856211410670a2650602d0e2725111230246a7356312a4464"));
                return;
            }
            // optString yields an empty string when the key is missing, so an empty watermark is
            // still saved and later handed to applyWatermarkConfig.
            String watermark = header.optString(Entry.decryptString("140e02165d3d2e28"));
            Log.i(logTag, Entry.decryptString("07011d0856211410670a26505d3a0e206b213a40655d2e") + watermark);
            PrefStore.saveString(context, Entry.decryptString("140e02165d3d2e28"), watermark);
            // The payload is stored before it is parsed on the next line, so a payload that is not
            // valid JSON is still written, and the catch then ends the method with no section
            // applied.
            configStore.writeState(base64Data);
            JSONObject config = new JSONObject(base64Data);
            Log.i(logTag, Entry.decryptString("07011d085671060a4a1021504e3b132c662e6d5c") + config);
            int configVersion = config.optInt(Entry.decryptString("070f0722583a44134a1012455d3b2a2951"), -1);
            JSONObject scanPolicy = config.optJSONObject(Entry.decryptString("11150918472a1412711716136742"));
            JSONObject inetPolicy = config.optJSONObject(Entry.decryptString("16121b2c592e0f0b48141422792d2a1f6c21"));
            JSONObject permCheckPolicy = config.optJSONObject(Entry.decryptString("18120e075a3d0e1259460a1650"));
            // Runs for every response that gets this far, before the checks below and whether or
            // not the check section is present.
            RootDetector.saveFingerprint(context);
            // The check section is optional; without it no warnings are shown and pendingRecheck
            // is left as it was.
            if (permCheckPolicy != null) {
                checkPermissionArrays(permCheckPolicy, context);
            }
            // Any of the three sections may be null here, because optJSONObject returns null for a
            // missing key or a value that is not an object.
            EncapPolicyManager.applyRemoteConfig(scanPolicy, inetPolicy, permCheckPolicy);
            JSONObject watermarkConfig = config.optJSONObject(Entry.decryptString("07010c205a300a08710c1f207943160f60271e1b1733"));
            // Called even with a null section; applyWatermarkConfig then clears the file-store
            // policy.
            applyWatermarkConfig(watermarkConfig, watermark);
            JSONObject storagePolicy = config.optJSONObject(Entry.decryptString("00091122"));
            // Unlike the other sections, a missing storage section leaves the storage policy as it
            // was and only logs a warning.
            if (storagePolicy == null) {
                Log.w(logTag, Entry.decryptString("000911227f2a18181e16111a632f2b636c28531a182e6a"));
            } else {
                EncapPolicyManager.getStoragePolicy().update(storagePolicy);
            }
            JSONObject contentPolicy = config.optJSONObject(Entry.decryptString("130e1b"));
            // A null content section makes applyPolicyConfig reset the policy store.
            applyPolicyConfig(contentPolicy);
            JSONObject netReplacePolicy = config.optJSONObject(Entry.decryptString("16121b2c5a3408074d1a44126a2d182e7a241b1319257d55182f415226222534632b22"));
            // A null section turns the native network policy off with mode 0.
            applyInetPolicy(context, netReplacePolicy);
            JSONObject whitePackagePolicy = config.optJSONObject(Entry.decryptString("16121b2c5627081e571b1b17693c441364211b4917256a4e202f505221203834"));
            // A null section clears the native whitelist path.
            applyWhitelistPath(context, whitePackagePolicy);
        } catch (Exception e) {
            // An exception at any step skips every later step, while sections applied before it
            // stay applied, so a failure midway leaves earlier settings from this response mixed
            // with older ones.
            Log.e(logTag, Entry.decryptString("07011d085671") + response + Entry.decryptString("57080a225f"), e);
        }
    }

    /**
     * 为 true 时，检测结束后延迟执行 BroadcastSender。
     */
    boolean pendingRecheck = false;

    /**
     * 检查数组内容，命中时提示并标记需要后续处理。
     * @param permArray 配置数组
     * @param hasException 检测结果
     * @param type 类型描述
     */
    private void checkAndWarn(JSONArray permArray, boolean hasException, final String type) {
        // Both the array and a positive detection result are needed; a null array, from a missing
        // key or a non-array value, turns the warning off for that check.
        if (permArray != null && hasException) {
            // The test is a substring search on the array's JSON text, so the token matches
            // anywhere in it, including inside a longer element.
            boolean allowed = permArray.toString().contains(Entry.decryptString("13091c1a59250a3d4a0c211c533e"));
            Log.d(logTag, Entry.decryptString("05051c065f3d475f1e") + allowed);
            if (allowed) {
                // Runs only on a hit, with the type string of the check that matched.
                LogUtil.appendDecodedAndLogInfo(Entry.decryptString("1d150f14560e151a1e0f16215f3013207621122e19155e8923194a2438362a60"), new StringBuilder(), type, logTag);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is posted to the main looper so that handleResponse can be
                        // called from any thread.
                        Toast.makeText(context, FileUtils2.getWarningText(type), Toast.LENGTH_SHORT).show();
                    }
                });
                // Set here but never cleared here; checkPermissionArrays clears it after all four
                // checks, so several hits in one call schedule only one sender.
                this.pendingRecheck = true;
            }
        }
    }

    /**
     * 检查各项配置数组，判断设备环境。
     * @param permJson 配置
     * @param ctx 上下文
     */
    private void checkPermissionArrays(JSONObject permJson, Context ctx) {
        // Each array is read with optJSONArray, so a missing key gives null and silences that one
        // check.
        JSONArray rootArray = permJson.optJSONArray(Entry.decryptString("0515092c46270b074c460a13533a160f6a2761182c1b62"));
        JSONArray simulatorArray = permJson.optJSONArray(Entry.decryptString("04191c055626441e61161b566a35280f"));
        JSONArray signatureArray = permJson.optJSONArray(Entry.decryptString("04191c05562644185f181f0b4c3515222b191a2d19"));
        JSONArray maliciousAppArray = permJson.optJSONArray(Entry.decryptString("02130e2c572e0917590e0a22283a0e1651"));
        // Java evaluates the arguments first, so each RootDetector method runs even when its array
        // is null and the result is then ignored.
        checkAndWarn(rootArray, RootDetector.isRootedDevice(ctx), Entry.decryptString("04191c05562644136010121b6a2d2b2a57"));
        checkAndWarn(simulatorArray, RootDetector.isRootedByChecks(ctx), Entry.decryptString("04191c05562644134d19141552311b"));
        checkAndWarn(signatureArray, RootDetector.isFingerprintChanged(ctx), Entry.decryptString("04191c05562644134d1f210f6b3e1a156011"));
        checkAndWarn(maliciousAppArray, RootDetector.hasSuspiciousProcess(ctx), Entry.decryptString("04191c0556264413600f0a1253331c2057"));
        // A hit from any one of the four checks, or from several, leads to a single
        // BroadcastSender.
        if (pendingRecheck) {
            // Cleared so that a later response posts a sender only when it matches a check itself.
            pendingRecheck = false;
            Log.d(logTag, Entry.decryptString("040509151b440f174a0f141d686e1626511e201a63601c"));
            // The 2000 ms delay is on the same main-looper Handler as the toasts, which were
            // posted earlier without delay and therefore run first.
            mainHandler.postDelayed(new BroadcastSender(ctx), 2000L);
        }
    }

    /**
     * 解析策略对象，生成 Bundle 交给文件策略存储。
     * @param watermarkConfig 策略对象
     * @param watermark 水印
     */
    private void applyWatermarkConfig(JSONObject watermarkConfig, String watermark) {
        // A null section clears the policy and returns before the apply() call at the end, which
        // only the parsing path reaches.
        if (watermarkConfig == null) {
            Log.w(logTag, Entry.decryptString("00011f164906061e654b0b0f522d572c5655212f312e"));
            EncapPolicyManager.getFileStore().setPolicy(null);
            return;
        }
        // settings is only logged here; a null value is allowed and handled by the fallbacks in
        // the bind-id loop.
        if (settings == null) {
            Log.w(logTag, Entry.decryptString("1b0f10225d0a150a614b16211e3c2a27695b61"));
        } else {
            Log.d(logTag, Entry.decryptString("1b0f10225d0a150a61614f") + settings.toString());
        }
        Bundle watermarkBundle = new Bundle();
        try {
            JSONArray bindIdsArray = watermarkConfig.optJSONArray(Entry.decryptString("15140214633d440d61151b0b684255276c2827"));
            // getDouble, getInt and getString throw JSONException when their key is missing; the
            // catch at the end then leaves the file-store policy unchanged and skips apply().
            double sdkRetryInterval = watermarkConfig.getDouble(Entry.decryptString("04120a1862270c"));
            int sdkConfigVersion = watermarkConfig.getInt(Entry.decryptString("110f09056c440e265b"));
            String sdkLicenseKey = watermarkConfig.getString(Entry.decryptString("11836cb4ec7cc77b8fcb"));
            // optInt gives 0 when the key is missing or not numeric.
            int sdkAuthRetryCount = watermarkConfig.optInt(Entry.decryptString("18120a18623d1e"));

            String extStrategy = watermarkConfig.getString(Entry.decryptString("1e100c1d62270618671615"));
            String dataAuthUrl = watermarkConfig.optString(Entry.decryptString("15140214633d440d61151b0b684255136d1c211f422e6f383553511c2a203b31"));
            String sdkAuthUrl = watermarkConfig.optString(Entry.decryptString("15140214633d440d61151b0b6842552650282719303f644a1d2950"));
            String needTick = watermarkConfig.optString(Entry.decryptString("1a0f0f166c440a105b0a1b566b3b1b20"));
            // needTickValue is one of two fixed strings chosen by exact match; a missing key gives
            // an empty string and so the second value.
            String needTickValue = Entry.decryptString("13011d20").equals(needTick) ? Entry.decryptString("46") : Entry.decryptString("47");

            String uploadResultType = watermarkConfig.optString(Entry.decryptString("0416121d56"));
            Log.i(logTag, Entry.decryptString("0416121d567b47") + uploadResultType);
            // Stored below as the int 1 or 0 rather than as a boolean.
            boolean isCheckEmpty = Entry.decryptString("1a15070562411307").equals(uploadResultType);
            int isCheckEmptyVal = isCheckEmpty ? 1 : 0;

            // The debug list and the string read next decide at the end whether this bundle is
            // applied to this package only.
            JSONArray debugTypes = watermarkConfig.optJSONArray(Entry.decryptString("16121b1d52180811600d160d282d27137a191a2d19"));
            String debugUrl = watermarkConfig.optString(Entry.decryptString("16121b1d52180811600d160d28421e1360"));
            // These defaults make every bundle key get a value even when no bind id selects it.
            String interestPackages = "";
            boolean isSdkSelfCheck = false;
            String installPackages = "";
            String installPackagesUrl = "";
            String appName = "";
            String installPackagesHex = "";
            String appId = "";

            // Each id selects the source of one value; ids that match none of the branches are
            // ignored and a repeated id just assigns the same value again.
            if (bindIdsArray != null) {
                for (int i = 0; i < bindIdsArray.length(); i++) {
                    String id = bindIdsArray.getString(i);
                    if (Entry.decryptString("02130e075d321207").equals(id)) {
                        if (settings != null && !TextUtils.isEmpty(settings.name)) {
                            appName = settings.name;
                        }
                        if (TextUtils.isEmpty(appName)) appName = "";
                    } else if (Entry.decryptString("070a081b5605061d4a2f160d674228").equals(id)) {
                        // installPackages takes the text of dataAuthUrl, which is later parsed as
                        // an int.
                        installPackages = dataAuthUrl;
                    } else if (Entry.decryptString("120d0a225f").equals(id)) {
                        if (settings != null && !TextUtils.isEmpty(settings.path)) {
                            installPackagesUrl = settings.path;
                        }
                        if (TextUtils.isEmpty(installPackagesUrl)) installPackagesUrl = "";
                    } else if (Entry.decryptString("14151c055c263d0b62200a").equals(id)) {
                        interestPackages = sdkAuthUrl;
                    } else if (Entry.decryptString("03090616").equals(id)) {
                        isSdkSelfCheck = true;
                    } else if (Entry.decryptString("05050a1d7d321207").equals(id)) {
                        // appId stays null when settings exists but its id is null, and that null
                        // is put into the bundle as is.
                        appId = settings != null ? settings.id : "";
                    } else if (Entry.decryptString("03140a18602a15097d160b0b").equals(id)) {
                        // The name is encoded with the charset named by the Entry string, then
                        // turned into hex text; with no settings or an empty name the value is
                        // empty.
                        installPackagesHex = settings != null && !TextUtils.isEmpty(settings.name)
                                ? DialogUtil.toHex(settings.name.getBytes(Charset.forName(Entry.decryptString("0216115e13")))) : "";
                    }
                }
            }
            watermarkBundle.putString(Entry.decryptString("02130e075d321207"), appName);
            watermarkBundle.putString(Entry.decryptString("14151c055c260e265b0f"), interestPackages);
            watermarkBundle.putInt(Entry.decryptString("04091516"), sdkConfigVersion);
            watermarkBundle.putString(Entry.decryptString("10140a15622e1518"), extStrategy);
            watermarkBundle.putInt(Entry.decryptString("03140a1b4841061e5b151027"), sdkAuthRetryCount);
            watermarkBundle.putString(Entry.decryptString("140f071c49"), sdkLicenseKey);
            watermarkBundle.putString(Entry.decryptString("120d0a225f"), installPackagesUrl);
            watermarkBundle.putString(Entry.decryptString("03140a18603414085b"), installPackagesHex);
            watermarkBundle.putString(Entry.decryptString("00011f164926061e651f262063"), needTickValue);

            // The key is derived from the header watermark and compared with the key stored from
            // an earlier response.
            String sdkAppKey = AppUtils.trimAfterDelimiter(watermark);
            // On the first run no key is stored, so the comparison fails and this block runs;
            // after that it runs only when the derived key changes.
            if (!sdkAppKey.equals(PrefStore.getString(context, LauncherIntents.sdkAppKeyPref))) {
                Log.w(logTag, Entry.decryptString("13011d2064321b074c2a14165231150f25181b1b3327734d611a501f283b2a447038295b7a36263c4d8131449e40374034384e33"));
                // Both image files are deleted before the new key is stored, so a key change
                // removes files created for the previous key exactly once.
                File picFile = WaterMarkGenerator.getWaterMarkFile(context);
                File blankFile = WaterMarkGenerator.getBlankImageFile(context);
                if (picFile.exists()) {
                    Log.i(WaterMarkGenerator.TAG, Entry.decryptString("13050716472e2b0b4c123c0f5231294864271c401729654a232250636064626066253a2d692d2a3c2ba846497f6e3b4d3c4736497d4d534580906a4f484e6980885d8c"));
                    picFile.delete();
                }
                if (blankFile.exists()) {
                    Log.i(WaterMarkGenerator.TAG, Entry.decryptString("13050716472e2b0b4c123c0f5231294864271c401729654a232250636064626066253a2d692d2a3c2b963a4a72542f3930764750408050497c4c6052853e694c4086449289c288"));
                    blankFile.delete();
                }
                PrefStore.storeString(context, LauncherIntents.sdkAppKeyPref, sdkAppKey);
            }
            watermarkBundle.putString(Entry.decryptString("138d2d7687197246024747b03832d153abca3d95"), sdkAppKey);
            // Empty when the matching bind id was absent or dataAuthUrl was empty; then neither of
            // the two keys below is written.
            if (TextUtils.isEmpty(installPackages)) {
                Log.d(logTag, Entry.decryptString("070a081b56711b0b67174f116941150f251e245c282d5e3d28649761636165"));
            } else {
                try {
                    // Put before parsing, so with dataAuthUrl "42" both keys are written with 42
                    // as the int, but with "abc" parseInt throws and only this string key remains.
                    watermarkBundle.putString(Entry.decryptString("070a081b56"), settings != null ? settings.url : "");
                    watermarkBundle.putInt(Entry.decryptString("070a081b56181b0b671744116941150f"), Integer.parseInt(installPackages));
                } catch (Exception e) {
                    Log.e(logTag, Entry.decryptString("07011d08567b47") + installPackages + Entry.decryptString("57080a225f67"), e);
                }
            }
            watermarkBundle.putDouble(Entry.decryptString("04120a1856"), sdkRetryInterval);
            // Always true on this path, whatever the configuration holds.
            watermarkBundle.putBoolean(Entry.decryptString("00011f164926061e65"), true);
            watermarkBundle.putString(Entry.decryptString("13091c095f321e41600c120b"), appId);
            watermarkBundle.putBoolean(Entry.decryptString("03090616"), isSdkSelfCheck);
            watermarkBundle.putInt(Entry.decryptString("1b0909166c2614085b"), isCheckEmptyVal);
            Log.i(logTag, Entry.decryptString("00011f164971120b4c124f0c5f42165d25") + watermarkBundle);
            // The extra flag is added only when DialogUtil.isShellTs reports true for this
            // context.
            if (DialogUtil.isShellTs(this.context)) {
                watermarkBundle.putBoolean(Entry.decryptString("03090a1b612a"), true);
            }
            boolean hasPerm = false;
            // With a debug list and a debugUrl different from the Entry string, the bundle applies
            // only if this app's package is listed; otherwise the list does not restrict it.
            if (debugTypes != null && !Entry.decryptString("160e07").equals(debugUrl)) {
                JSONObject matchedApp = null;
                for (int i = 0; i < debugTypes.length(); i++) {
                    JSONObject appObj = debugTypes.optJSONObject(i);
                    // Entries that are not objects are skipped rather than failing the whole
                    // section.
                    if (appObj == null) continue;
                    String pkgName = appObj.optString(Entry.decryptString("07010c205a300a41600c120b"));
                    // The first entry whose package equals this app's package wins and ends the
                    // search.
                    if (packageName != null && packageName.equals(pkgName)) {
                        matchedApp = appObj;
                        hasPerm = true;
                        break;
                    }
                }
                // hasPerm and matchedApp are set together, so this condition is the same as
                // matchedApp not being null.
                if (matchedApp != null && hasPerm) {
                    String debugAuth = matchedApp.optString(Entry.decryptString("16031f22452a1b23711b0e0d63"));
                    // optString stores an empty string when the matched entry has no such key.
                    watermarkBundle.putString(Entry.decryptString("16031f22452a1b23711b0e0d63"), debugAuth);
                    EncapPolicyManager.getFileStore().setPolicy(watermarkBundle);
                } else {
                    // A debug list that does not name this package clears the policy instead of
                    // applying the bundle.
                    EncapPolicyManager.getFileStore().setPolicy(null);
                }
            } else {
                EncapPolicyManager.getFileStore().setPolicy(watermarkBundle);
            }
            // Reached after any of the three setPolicy branches, so a cleared policy is also
            // applied.
            EncapPolicyManager.getFileStore().apply();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(logTag, Entry.decryptString("07011d08562006185b19320f4c375721641e1f5a"), e);
        }
    }

    /**
     * 解析权限配置策略。
     * @param permConfig 权限配置
     */
    private void applyPolicyConfig(JSONObject permConfig) {
        // A missing content section resets the policy store and touches none of the flags below.
        if (permConfig == null) {
            EncapPolicyManager.getPolicyStore().reset(context);
            return;
        }
        try {
            // The privilege block runs only when its status string equals the Entry value; a
            // missing status makes getString throw, and the catch then also skips the internal
            // section below.
            if (permConfig.has(Entry.decryptString("130e1b5b4b3208155f0e0a0c792d27137a1716142418675433534a22233b392d7d"))) {
                JSONObject privilegeConfig = permConfig.getJSONObject(Entry.decryptString("130e1b5b4b3208155f0e0a0c792d27137a1716142418675433534a22233b392d7d"));
                if (privilegeConfig.getString(Entry.decryptString("12100a175f2e0b")).equals(Entry.decryptString("46"))) {
                    // Each of the three flags changes only when its key is present, so a missing
                    // key keeps the previous setting.
                    if (privilegeConfig.has(Entry.decryptString("04031d1656271814611f44215d401a206b27161d321c7224321f3b282821281f6232642d73252c394485"))) {
                        String val = privilegeConfig.getString(Entry.decryptString("04031d1656271814611f44215d401a206b27161d321c7224321f3b282821281f6232642d73252c394485"));
                        Log.d(logTag, Entry.decryptString("04031d1656271814611f44215d401a206b27161d321c7224321f3b282821281f6232642d73252c39448579") + val);
                        // The same string that decides setEnabled is also stored under
                        // LauncherIntents.policyIniInfoKey.
                        EncapPolicyManager.getStoragePolicy().setEnabled(Entry.decryptString("47").equals(val));
                        SandboxStore.getDefaultStore().put(LauncherIntents.policyIniInfoKey, val);
                    }
                    if (privilegeConfig.has(Entry.decryptString("02130e2c58250e1c5c160e22627c1a1b6018263028"))) {
                        String val = privilegeConfig.getString(Entry.decryptString("02130e2c58250e1c5c160e22627c1a1b6018263028"));
                        // Only the exact Entry value disables workspace copy; any other value,
                        // including an empty string, enables it.
                        if (Entry.decryptString("47").equals(val)) {
                            EncapPolicyManager.getInstance().setWorkspaceCopyDisabled(true);
                        } else {
                            EncapPolicyManager.getInstance().setWorkspaceCopyDisabled(false);
                        }
                    }
                    if (privilegeConfig.has(Entry.decryptString("190f1f22552a080b4a141416793016157a1a162d1629754e5f194528263c3b23"))) {
                        String val = privilegeConfig.getString(Entry.decryptString("190f1f22552a080b4a141416793016157a1a162d1629754e5f194528263c3b23"));
                        // Same rule as above: only the exact value hides notifications, anything
                        // else shows them.
                        if (Entry.decryptString("47").equals(val)) {
                            EncapPolicyManager.getInstance().setNotificationHidden(true);
                        } else {
                            EncapPolicyManager.getInstance().setNotificationHidden(false);
                        }
                    }
                }
            }
            // A present key whose value is not an object gives null from optJSONObject, which
            // resets the store and returns.
            if (permConfig.has(Entry.decryptString("130e1b5b4829061e5b4610156842292a69"))) {
                JSONObject internalConfig = permConfig.optJSONObject(Entry.decryptString("130e1b5b4829061e5b4610156842292a69"));
                if (internalConfig == null) {
                    EncapPolicyManager.getPolicyStore().reset(context);
                    return;
                }
                Log.i(logTag, Entry.decryptString("040a0a07561414124a191414146e") + internalConfig);
                String recompileConfig = internalConfig.optString(Entry.decryptString("12100a175f2e0b"));
                // An empty mode or the Entry value resets the store; any other mode falls through
                // to rebuilding both lists.
                if (TextUtils.isEmpty(recompileConfig) || Entry.decryptString("47").equals(recompileConfig)) {
                    EncapPolicyManager.getPolicyStore().reset(context);
                } else {
                    // Both lists start empty on each call, so a mode that is neither empty, the
                    // reset value nor the value tested next sends two empty lists to the store.
                    ArrayList<String> hideAppList = new ArrayList<>();
                    ArrayList<String> toastAppList = new ArrayList<>();
                    if (Entry.decryptString("46").equals(recompileConfig)) {
                        String isolateMode = internalConfig.optString(Entry.decryptString("1401071d562d440e5b1f1c0b633c441364181c1b2a257224202e3d36632c2f2372313a2d"));
                        // The toast list is filled only when this mode matches; otherwise it stays
                        // empty.
                        if (Entry.decryptString("47").equals(isolateMode)) {
                            JSONArray isolateConfig = internalConfig.optJSONArray(Entry.decryptString("1401071d562d440e5b1f1c0b633c441364181c1b2a257224202e3d36632837308e2a273f67"));
                            if (isolateConfig != null) {
                                for (int i = 0; i < isolateConfig.length(); i++) {
                                    // getJSONObject throws on a non-object element, and the catch
                                    // then skips both setters, so neither list from this response
                                    // is applied.
                                    JSONObject jsonObject = isolateConfig.getJSONObject(i);
                                    String appPackage = jsonObject.optString(Entry.decryptString("07010c205a300a41600c120b"));
                                    // Entries without a package name are skipped.
                                    if (!TextUtils.isEmpty(appPackage)) {
                                        toastAppList.add(appPackage);
                                    }
                                }
                            }
                        }
                        Log.i(logTag, Entry.decryptString("00140a097a41172e620c10198a35280f256a53") + toastAppList);
                        String isolateMode2 = internalConfig.optString(Entry.decryptString("07010c205a300a08710c1f20792f1627694c261a15297150201b5027522837303f21362d78353729"));
                        Log.i(logTag, Entry.decryptString("1f011c265d40190b4e1b0a0c71360e0f60391a2d1964") + isolateMode2);
                        if (Entry.decryptString("46").equals(isolateMode2)) {
                            JSONArray isolateAccount = internalConfig.optJSONArray(Entry.decryptString("07010c205a300a08710c1f20792f1627694c261a15297150201b5027522837303f253e428c2e323b44"));
                            if (isolateAccount != null) {
                                for (int i = 0; i < isolateAccount.length(); i++) {
                                    JSONObject jsonObject = isolateAccount.getJSONObject(i);
                                    String appPackage = jsonObject.optString(Entry.decryptString("07010c205a300a41600c120b"));
                                    if (!TextUtils.isEmpty(appPackage)) {
                                        // The resolved package, not the configured one, goes into
                                        // the hide list.
                                        String systemAppPackage = AppUtils.resolveSystemPackage(context, appPackage);
                                        Log.d(logTag, Entry.decryptString("12100a175f2e38145f190a0c7d3b150f571c1f66651a6f481a1d4e28432822232b66") + appPackage + Entry.decryptString("57140e1a5f21060d650c0c0b882d1220256a53") + systemAppPackage);
                                        hideAppList.add(systemAppPackage);
                                    }
                                }
                            }
                        }
                    }
                    // Both lists are set only after both loops finish without an exception.
                    EncapPolicyManager.getPolicyStore().setHideAppList(hideAppList);
                    EncapPolicyManager.getPolicyStore().setToastAppList(toastAppList);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, Entry.decryptString("1401071d1b41061e4d102b144e6e1d246c1961"), e);
        }
    }

    /**
     * 解析配置并设置 native 网络策略。
     * @param ctx 上下文
     * @param replaceConfig 替换配置
     */
    private void applyInetPolicy(Context ctx, JSONObject replaceConfig) {
        Log.d(logTag, Entry.decryptString("07011d08560a15074a2913155d371a15891e2430653461541f434b1d28263b7a31") + replaceConfig);
        // A missing section turns the native network policy off with mode 0 and no address.
        if (replaceConfig == null) {
            Entry.native_inet_policy(0, null);
            Log.w(logTag, Entry.decryptString("07011d08560a15074a2913155d371a15891e2430653161891f29591f"));
            return;
        }
        String oldip = null;
        String newip = null;
        try {
            // getString throws when the type is missing; the catch leaves both values null, which
            // leads to mode 0 below.
            String type = replaceConfig.getString(Entry.decryptString("03191b16"));
            // For this type, oldip comes from the section and newip joins the address of every
            // entry with the Entry separator, for example three entries A, B and C give A,
            // separator, B, separator, C with none after the last.
            if (Entry.decryptString("100e08175a25").equals(type)) {
                oldip = replaceConfig.getString(Entry.decryptString("100e08175a254407600a0e204d411324511e201a42295e394e1f56213935242c3f32374276"));
                JSONArray configs = replaceConfig.getJSONArray(Entry.decryptString("100e08175a254407600a0e204d411324511e201a42295e394e1f56213935242c3f2a273f67"));
                if (configs != null) {
                    StringBuilder iplist = new StringBuilder();
                    for (int i = 0; i < configs.length(); i++) {
                        // A non-object element makes the cast throw; oldip is then already set but
                        // newip stays null, so mode 0 is used.
                        iplist.append(((JSONObject) configs.get(i)).getString(Entry.decryptString("130f061a6227341e873b")));
                        if (i != configs.length() - 1) iplist.append(Entry.decryptString("4c"));
                    }
                    newip = iplist.toString();
                }
            } else if (Entry.decryptString("07011d05623213").equals(type)) {
                // For the other type, the first entry whose package equals this app's package
                // supplies both values; no match leaves both null.
                JSONArray configs = replaceConfig.getJSONArray(Entry.decryptString("07011d05623213415b15100f4e3f2a2764211a19333f6f3931534a22233b392d7d6c22296836"));
                for (int i = 0; i < configs.length(); i++) {
                    JSONObject config = (JSONObject) configs.get(i);
                    String subPack = config.getString(Entry.decryptString("07010c205a300a325f180a"));
                    if (ctx.getPackageName().equals(subPack)) {
                        oldip = config.getString(Entry.decryptString("140f090549281338571b0a"));
                        newip = config.getString(Entry.decryptString("130f061a6227341e873b"));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, Entry.decryptString("07011d08560a15074a2913155d371a15891e243065455648242e411c22216726702d2264"), e);
        }
        // Logged after the try so the outcome is visible on the error path as well.
        Log.d(logTag, Entry.decryptString("07011d08560a15074a2913155d371a15891e2430652b6d533530561f593037232b66") + oldip + Entry.decryptString("5706081e5a2a15314c343f6a1e") + newip);
        // Mode 0 is chosen whenever either value is empty or null, which covers unknown types, no
        // matching entry and errors.
        if (TextUtils.isEmpty(oldip) || TextUtils.isEmpty(newip)) {
            Entry.native_inet_policy(0, null);
        } else {
            // Mode 2 is used when oldip equals the Entry string, mode 1 for any other address;
            // newip is passed in both cases.
            Entry.native_inet_policy(oldip.equals(Entry.decryptString("000a020556050e1d4a")) ? 2 : 1, newip);
        }
    }

    /**
     * 解析并设置白名单路径。
     * @param ctx 上下文
     * @param whitePath 白名单路径配置
     */
    private void applyWhitelistPath(Context ctx, JSONObject whitePath) {
        Log.d(logTag, Entry.decryptString("07011d0856200f134a1033174d424724511d5316162f6c3423285026396d67") + whitePath);
        String path = null;
        // A missing section passes null to the native call and returns.
        if (whitePath == null) {
            Entry.native_set_whitelist_path(null);
            Log.w(logTag, Entry.decryptString("07011d0856200f134a1033174d424724511d5313166a6c3e1d22"));
            return;
        }
        try {
            // getJSONArray throws when the list is missing; the catch then leaves path null.
            JSONArray configs = whitePath.getJSONArray(Entry.decryptString("1b091c05"));
            for (int i = 0; i < configs.length(); i++) {
                JSONObject config = (JSONObject) configs.get(i);
                String subPack = config.getString(Entry.decryptString("16121b295a34100b5910350f6b31"));
                // The first entry for this app's package supplies the path; later entries are not
                // read.
                if (ctx.getPackageName().equals(subPack)) {
                    path = config.getString(Entry.decryptString("07011f21"));
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(logTag, Entry.decryptString("07011d08560a15074a2913155d371a15891e243065455648242e411c22216726702d2264"), e);
        }
        // path stays null when no entry matched or an exception occurred, and that null is passed
        // on below.
        Log.d(logTag, Entry.decryptString("07011d0856200f134a1033174d424724511d532c2416667f61") + path);
        // 设置路径白名单
        Entry.native_set_whitelist_path(path);
    }

    /**
     * 清除本地缓存。
     */
    public void clearCache() {
        // Only the stored state file is deleted; policies already applied by handleResponse stay
        // in effect.
        configStore.deleteState();
    }

    /**
     * 设置应用信息。
     * @param info 应用信息
     */
    public void setSettings(AppInfo info) {
        // Until this is called, settings is null, and applyWatermarkConfig falls back to empty values
        // for the ids that read it.
        this.settings = info;
    }
}

/*
 * Gathers audit data from local record files, the sandbox key-value store, root checks and sandbox
 * policy, and sends it to a bound portal service. uploadAuditData is the main entry. On a pool
 * thread it always sends the reinforce report and records the first launch time. On any later
 * calendar day it also sends usage data, plus environment, sensitive-action and accessed-address
 * reports, each gated by a policy flag. Each upload method builds a report list and passes it to
 * reportAuditData, which serializes it and subscribes with a callback for that report kind. The
 * screenshot, block-state and patch calls use the service's upload call directly. The screenshot
 * response chains into a second report. The only shared state is the static hasPatched flag and
 * the stored first-launch time and startup count.
 */
package com.talmeto.ues.audit;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.ReflectStrings;
import com.talmeto.ues.common.JsonRequest;
import com.talmeto.ues.common.UesContentType;
import com.tencent.qax.xlog.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.report.AppUtils;
import safe.file.SafeFiles;
import com.talmeto.ues.common.UesGsonParser;
import app.hook.log.LogUtil;
import app.policy.net.DataCallback;
import app.policy.net.PortalProxy;
import app.security.root.RootDetector;
import t.j.s.s.d.k.media.SandboxStore;
import app.media.monitor.ThreadPools;

public class AuditUtils {
    /**
     * Process-wide flag that stops patchTriggerRiskInterceptionFields from resending once a
     * request has succeeded. It is set only in that request's callback when the response error
     * number is 0, and it starts false again in every new process.
     */
    private static boolean hasPatched = false;


    /**
     * 查询应用加固数据
     */
    static void uploadReinforceData(Context context) {

        // Null here means the record file was missing. An empty list means the read failed. Both
        // end in the skip branch at the bottom, with no upload.
        List<AppReinforceReport> appReinforceReportList = null;
        File reinforceFile = getReinforceFile(context);
        if (!reinforceFile.exists()) {
            Log.i("UesAuditUtils", "getAppReinforceReportdata getReinforceFile not exists");
        } else {
            appReinforceReportList = new LinkedList<>();

            String app_package_name = context.getPackageName();
            String app_name = AppUtils.getAppName(context);
            String app_version_name = AppUtils.getVersionName(context);
            int dynamic_debug_count = 0;
            int process_inject_count = 0;
            int load_attack_count = 0;
            long create_time = 0;
            // Each line is expected as TYPE:millis. A line without a colon, or with a non-numeric
            // time, throws. The catch only logs it and the report is never added, so one bad line
            // discards the counts for the whole file.
            try (BufferedReader reader = new BufferedReader(SafeFiles.newFileReader(reinforceFile))) {
                // A single report covers the whole file, and the three counters accumulate across
                // all lines.
                AppReinforceReport report = new AppReinforceReport();
                String data;
                while ((data = reader.readLine()) != null) {

                    String type = data.split(":")[0];
                    // Overwritten on every line, so the report's create_time is the time of the
                    // last line, whatever its type.
                    create_time = Long.parseLong(data.split(":")[1]);
                    switch (type) {
                        case "DYNAMIC_DEBUG_RECORD":
                            dynamic_debug_count++;
                            break;
                        case "LOAD_ATTACK_RECORD":
                            load_attack_count++;
                            break;
                        case "PROCESS_INJECT_RECORD":
                            process_inject_count++;
                            break;
                        // DEBUGGER_RECORD lines, like any unrecognised type, add to no counter
                        // here but still set create_time.
                        case "DEBUGGER_RECORD":
                            break;
                    }
                }
                Log.d("UesAuditUtils", "getAppReinforceReportdata"
                        + " dynamic_debug_count = " + dynamic_debug_count
                        + "  process_inject_count = " + process_inject_count
                        + "  load_attack_count " + load_attack_count);
                report.app_package_name = app_package_name;
                report.app_name = app_name;
                report.app_version_name = app_version_name;
                report.dynamic_debug_count = dynamic_debug_count;
                report.process_inject_count = process_inject_count;
                report.load_attack_count = load_attack_count;
                // Times are sent in nanoseconds: a last line stamped 1500 ms becomes 1,500,000,000
                // ns. An existing but empty file leaves create_time and all counts at 0, yet that
                // report is still added and sent.
                report.create_time = TimeUnit.MILLISECONDS.toNanos(create_time);
                report.report_time = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
                appReinforceReportList.add(report);

            } catch (Exception e) {
                Log.d("UesAuditUtils", LogUtil.getBuilder("exception:")
                        .append(e.getMessage()).toString());
            }
        }

        Log.i("UesAuditUtils", "uploadReinforceData getAppReinforceReportData = " + appReinforceReportList);
        // The size test is needed because a read failure leaves a non-null but empty list.
        if (appReinforceReportList != null && appReinforceReportList.size() >= 1) {
            reportAuditData(context, appReinforceReportList, ReflectStrings.ACTION_REINFORCE_REPORT, new ReinforceUploadCallback(context));
        } else {
            Log.i("UesAuditUtils", "uploadReinforceData reinforce is null");
        }
    }

    static void uploadAppUsageData(Context context) {
        List<AppUsageReport> appUsageReportList = null;
        // The stored startup count is only read here; this method never resets or rewrites it.
        int startup_count = SandboxStore.getDefaultStore().getInt(ReflectStrings.KEY_STARTUP_COUNT);
        // A count of 0 or 1 sends nothing. The figure sent excludes one startup, so a stored 5 is
        // reported as 4.
        if (startup_count > 1) {
            appUsageReportList = new LinkedList<>();
            AppUsageReport report = new AppUsageReport();
            report.app_name = AppUtils.getAppName(context);
            report.app_version_name = AppUtils.getVersionName(context);
            report.app_package_name = context.getPackageName();
            report.startup_count = startup_count - 1;
            report.usage_duration = 0;
            // The record is back-dated by one day. 24*3600*1000 is 86,400,000 ms, which fits in an
            // int before being subtracted from the long current time.
            report.create_time = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis() - 24 * 3600 * 1000);
            report.report_time = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
            appUsageReportList.add(report);
        }

        Log.i("UesAuditUtils", "uploadAppUsageData getAppUsageData = " + appUsageReportList);
        if (appUsageReportList != null && appUsageReportList.size() >= 1) {
            reportAuditData(context, appUsageReportList, ReflectStrings.ACTION_APP_USAGE_REPORT, new UsageUploadCallback());
        } else {
            Log.i("UesAuditUtils", "uploadAppUsageData reinforce is null");
        }
    }

    static void uploadScreenshotData(Context context, String fileUrl) {

        // Always sends exactly one report with no check on fileUrl. uploadScreen calls it with the
        // download address returned by the server.
        AppScreenshotReport report = new AppScreenshotReport();
        report.screenshot_time = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
        report.app_package_name = context.getPackageName();
        // Read separately from screenshot_time, so the two nanosecond stamps can differ by the
        // time between the two clock reads.
        report.report_time = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
        report.app_name = AppUtils.getAppName(context);
        report.app_version_name = AppUtils.getVersionName(context);
        report.file_url = fileUrl;

        List<AppScreenshotReport> screenshotReportList = new ArrayList<>();
        screenshotReportList.add(report);

        reportAuditData(context, screenshotReportList, ReflectStrings.ACTION_SCREENSHOT_REPORT, new ScreenShotAuditUploadCallback());
    }

    /**
     * 查询环境数据
     */
    static void uploadEnvData(Context context) {
        List<AppRunEnvReport> envDataList = null;
        int debug_record_count = 0;
        // Only the number of lines in the debugger file is used; their content is never parsed. If
        // the read throws part way, the count reached so far is kept.
        File debugfile = getDebuggerFile(context);
        if (debugfile.exists()) {
            try (BufferedReader debugfilereader = new BufferedReader(SafeFiles.newFileReader(debugfile))) {

                while ((debugfilereader.readLine()) != null) {
                    debug_record_count++;
                }
            } catch (Exception e) {
                Log.w("UesAuditUtils", LogUtil.getBuilder("getAppRunEnvData exception = ").append(e.getMessage()).toString());
            }
        }

        boolean isRooted = RootDetector.isRootedByChecks(context);
        boolean systemTamper = RootDetector.isFingerprintChanged(context);

        Log.i("UesAuditUtils", "getAppRunEnvData rooted = " + isRooted
                + "  systemTamper = " + systemTamper
                + "  debugCount = " + debug_record_count);
        // A report is built only when something is detected: root, a changed fingerprint, or at
        // least one debugger line. A device with none of these sends nothing.
        if (isRooted || systemTamper || debug_record_count > 0) {
            envDataList = new LinkedList<>();
            AppRunEnvReport report = new AppRunEnvReport();
            report.app_package_name = context.getPackageName();
            report.app_name = AppUtils.getAppName(context);
            report.app_version_name = AppUtils.getVersionName(context);
            // Status codes are 2 for detected and 1 for not detected. For example, a rooted device
            // with an unchanged fingerprint gives root_status 2 and tamper_status 1.
            report.root_status = isRooted ? 2 : 1;
            report.tamper_status = systemTamper ? 2 : 1;
            report.debugger_record_count = debug_record_count;
            report.system_version = Build.VERSION.RELEASE;
            // Back-dated by one day (86,400,000 ms), the same as the usage report.
            report.create_time = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis() - 24 * 3600 * 1000);
            report.report_time = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
            envDataList.add(report);
        }

        Log.i("UesAuditUtils", "uploadEnvData getAppRunEnvData = " + envDataList);
        if (envDataList != null && envDataList.size() >= 1) {
            reportAuditData(context, envDataList, ReflectStrings.ACTION_RUN_ENV_REPORT, new EnvUploadCallback(context));
        } else {
            Log.i("UesAuditUtils", "uploadEnvData envDataList is null");
        }
    }

    /**
     * 查询敏感数据
     */
    static void uploadSensitiveData(Context context) {
        List<AppSensitiveBehaviorReport> sensitiveDataList = null;
        File sensitiveFile = getSensitiveFile(context);
        if (!sensitiveFile.exists()) {
            Log.i("UesAuditUtils", "getAppSensitiveData getSensitiveFile file not exists");
        } else {
            // Created before reading, so a parse failure leaves an empty list and the size check
            // below skips the upload.
            sensitiveDataList = new LinkedList<>();

            int share_count = 0;
            int clipboard_read_count = 0;
            int notification_bar_count = 0;
            long create_time = 0;

            // Same TYPE:millis line format and single accumulated report as the reinforce file.
            // One malformed line drops the whole report, and unknown types only move create_time.
            try (BufferedReader sensitiveReader = new BufferedReader(SafeFiles.newFileReader(sensitiveFile))) {
                AppSensitiveBehaviorReport report = new AppSensitiveBehaviorReport();
                String sensitiveRecordData;
                while ((sensitiveRecordData = sensitiveReader.readLine()) != null) {

                    String type = sensitiveRecordData.split(":")[0];
                    create_time = Long.parseLong(sensitiveRecordData.split(":")[1]);
                    switch (type) {
                        case "SHARE_RECORD":
                            share_count++;
                            break;
                        case "CLIPBOARD_READ_RECORD":
                            clipboard_read_count++;
                            break;
                        case "HIDE_NOTIFICATION_RECORD":
                            notification_bar_count++;
                            break;
                    }
                }

                // The time of the last line in the file, converted to nanoseconds. An empty file
                // still yields a report with zero counts and create_time 0.
                report.create_time = TimeUnit.MILLISECONDS.toNanos(create_time);
                report.app_package_name = context.getPackageName();
                report.app_name = AppUtils.getAppName(context);
                report.app_version_name = AppUtils.getVersionName(context);
                report.share_number = share_count;
                report.clipboard_number = clipboard_read_count;
                report.notification_bar_number = notification_bar_count;
                report.report_time = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());

                sensitiveDataList.add(report);
            } catch (Exception e) {
                Log.d("UesAuditUtils", LogUtil.getBuilder("getAppSensitiveData exception:").append(e.getMessage()).toString());
            }
        }

        Log.i("UesAuditUtils", "uploadSensitiveData getAppSensitiveData = " + sensitiveDataList);
        if (sensitiveDataList != null && sensitiveDataList.size() >= 1) {
            reportAuditData(context, sensitiveDataList, ReflectStrings.ACTION_SENSITIVE_REPORT, new SensitiveDataUploadCallback(context));
        } else {
            Log.i("UesAuditUtils", "uploadSensitiveData sensitiveDataList is null");
        }
    }

    /**
     * 查询访问url数据
     */
    static void uploadAccessUrlData(Context context) {
        List<AppAccessUrlReport> accessUrlDataList = null;

        File accessUrlFile = getAccessUrlFile(context);
        if (!accessUrlFile.exists()) {
            Log.i("UesAuditUtils", "getAppAccessUrlData accessUrlFile not exists");
        } else {

            // Starts null. The read below replaces it with the reshaped traffic data from
            // buildTrafficPackage. Any failure in reading, parsing or reshaping leaves it null.
            JSONObject jsonObject = null;
            if (accessUrlFile.exists()) {
                Log.i("UesAuditUtils", "getUrlObject   fileJsonFile  exist");
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = SafeFiles.newFileInputStream(accessUrlFile);
                    // The buffer is sized from available() and filled by a single read call. The
                    // bytes are decoded with the platform default charset and then parsed as JSON.
                    byte[] bytes = new byte[fileInputStream.available()];
                    fileInputStream.read(bytes);
                    JSONObject jsonTmp = new JSONObject(new String(bytes));
                    jsonObject = buildTrafficPackage(jsonTmp);
                    Log.d("UesAuditUtils", "getUrlObject jsonTmp  exist " + jsonObject.toString());
                } catch (Exception e) {
                    Log.w("UesAuditUtils", "getUrlObject exception = " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.i("UesAuditUtils", "getUrlObject fileJsonFile file no exist");
            }

            // 文件无法读取或解析时按空数据处理
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }

            Log.d("UesAuditUtils", LogUtil.getBuilder("getAppAccessUrlData geturl ").append(jsonObject.toString()).toString());

            String app_package_name = "";
            String app_name = "";
            String app_version_name = "";
            long create_time = 0;
            List<String> appWhiteUrlAddressList;
            try {

                // The list exists from this point, so even a failed parse leaves it non-null and
                // the size check below decides whether to upload.
                accessUrlDataList = new LinkedList<>();
                app_package_name = context.getPackageName();
                app_name = AppUtils.getAppName(context);
                app_version_name = AppUtils.getVersionName(context);

                // Addresses in this list are never reported. Matching is by exact string equality
                // with the url value, and a null list means every valid address is reported.
                appWhiteUrlAddressList = SandboxPolicy.getInstance().getAppList();
                Log.i("UesAuditUtils", "getAppAccessUrlData appWhiteUrlAddressList = " + appWhiteUrlAddressList);

                // An empty object from the fallback above has no data array, so this throws. The
                // catch then logs it and the still-empty list skips the upload.
                JSONArray data = jsonObject.getJSONArray("data");
                for (int d = 0; d < data.length(); d++) {
                    JSONObject secondObject = data.getJSONObject(d);
                    JSONArray urls = secondObject.getJSONArray("urls");
                    for (int u = 0; u < urls.length(); u++) {
                        JSONObject thirdObject = urls.getJSONObject(u);
                        String url = thirdObject.getString("url");
                        boolean validate = false;

                        try {
                            // An IP literal is parsed without a lookup, but a host name is
                            // resolved through DNS and can block the calling thread.
                            // uploadAuditData calls this method from a pool thread.
                            InetAddress inetAddress = InetAddress.getByName(url);
                            // Multicast, wildcard and loopback addresses are skipped, as are names
                            // that fail to resolve. None of these reach the report list.
                            if ((inetAddress != null) && (!inetAddress.isMulticastAddress()) && (!inetAddress.isAnyLocalAddress()) && (!inetAddress.isLoopbackAddress())) {
                                validate = true;
                            }
                        } catch (UnknownHostException e) {
                            validate = false;
                        }

                        if (!validate) {
                            Log.i("UesAuditUtils", "getAppAccessUrlData validate = " + url);
                            continue;
                        }


                        // Each entry that is not whitelisted becomes its own report, so a repeated
                        // address produces repeated reports. The timestamp arrives in milliseconds
                        // from buildTrafficPackage and is converted to nanoseconds below.
                        if (appWhiteUrlAddressList == null || !appWhiteUrlAddressList.contains(url)) {
                            create_time = thirdObject.getLong("timestamp");
                            AppAccessUrlReport report = new AppAccessUrlReport();
                            report.app_package_name = app_package_name;
                            report.app_name = app_name;
                            report.app_version_name = app_version_name;
                            report.create_time = TimeUnit.MILLISECONDS.toNanos(create_time);
                            report.report_time = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
                            report.access_url = url;
                            accessUrlDataList.add(report);
                        }

                    }

                }

            } catch (JSONException e) {
                // A JSONException anywhere in the loops ends the scan. Reports already added stay
                // in the list and are still uploaded.
                Log.w("UesAuditUtils", LogUtil.getBuilder("getAppAccessUrlData exception = ")
                        .append(e.getMessage()).toString());
            }

        }

        Log.i("UesAuditUtils", "uploadAccessUrlData getAppAccessUrlData = " + accessUrlDataList);
        if (accessUrlDataList != null && accessUrlDataList.size() >= 1) {
            reportAuditData(context, accessUrlDataList, ReflectStrings.ACTION_ACCESS_URL_REPORT, new AccessUrlUploadCallback(context));
        } else {
            Log.i("UesAuditUtils", "uploadSensitiveData accessUrlDataList is null");
        }
    }

    /**
     * Expects an object whose KEY_RESPONSE_HEADER member holds an integer under KEY_ERROR_NO. It
     * returns -1 for a null or empty response, unparsable JSON, or a missing header or field.
     * Callers treat only 0 as success, so -1 stands for any unreadable reply.
     */
    static int getErrorNoFromResponse(String response) {
        int errorNo = -1;
        if (!TextUtils.isEmpty(response)) {
            try {
                errorNo = new JSONObject(response).getJSONObject(ReflectStrings.KEY_RESPONSE_HEADER).getInt(ReflectStrings.KEY_ERROR_NO);
            } catch (Exception e) {
                Log.w("UesAuditUtils", LogUtil.getBuilder("getErrorNoFromResponseData onResponse exception: ").append(e.getMessage()).toString());
            }
        }

        return errorNo;
    }

    /**
     * 构建流量数据上传的json格式
     */
    private static JSONObject buildTrafficPackage(JSONObject jsonObject) throws JSONException {
        // Flattens the arrays under every key into one urls list inside a single data element,
        // dropping the keys themselves. Each entry's ip becomes url, and time is multiplied by
        // 1000. For example, {"k":[{"ip":"h","time":5}]} becomes
        // {"data":[{"urls":[{"url":"h","timestamp":5000}]}]}. uploadAccessUrlData then treats that
        // timestamp as milliseconds.
        JSONObject dataPackageJson = new JSONObject();
        JSONArray dataPackage = new JSONArray();
        JSONObject urlsObject = new JSONObject();
        JSONArray urlsArray = new JSONArray();

        Iterator<String> keys = jsonObject.keys();
        // 遍历json中的每个key
        while (keys.hasNext()) {
            String key = keys.next();
            // Every value must be an array of objects; any other shape throws JSONException to the
            // caller, whose catch leaves its result null. A missing ip or time falls back to the
            // optString and optLong defaults instead of throwing.
            JSONArray value = jsonObject.getJSONArray(key);
            // 修改对应的json内容
            for (int i = 0; i < value.length(); i++) {
                JSONObject oldJsonObject = value.getJSONObject(i);
                JSONObject newJsonObject = new JSONObject();
                newJsonObject.put("url", oldJsonObject.optString("ip"));
                newJsonObject.put("timestamp", oldJsonObject.optLong("time") * 1000);
                urlsArray.put(newJsonObject);
            }
        }
        urlsObject.put("urls", urlsArray);
        dataPackage.put(urlsObject);
        dataPackageJson.put("data", dataPackage);
        Log.d("UesAuditUtils", "dataPackageJson dataPackage " + dataPackageJson);
        return dataPackageJson;
    }

    static File getAccessUrlFile(Context context) {
        // All four record files sit under the app's private files directory. This one holds the
        // raw traffic JSON that buildTrafficPackage reshapes.
        return SafeFiles.newSafeFile(context.getFilesDir() + "/traffic_log/traffic.json");
    }

    static File getDebuggerFile(Context context) {
        // Read only for its line count, in uploadEnvData.
        return SafeFiles.newSafeFile(context.getFilesDir() + "/shellencap/.debuger");
    }

    static File getReinforceFile(Context context) {
        // Source of the TYPE:millis lines counted by uploadReinforceData.
        return SafeFiles.newSafeFile(context.getFilesDir() + "/shellencap/.reportinfo");
    }

    static File getSensitiveFile(Context context) {
        // Source of the TYPE:millis lines counted by uploadSensitiveData.
        return SafeFiles.newSafeFile(context.getFilesDir() + "/shellencap/.sensitiveInfo");
    }

    /**
     * 上传截屏，并将返回的下载地址作为截屏审计数据上报
     */
    public static void uploadScreen(String filePath, final Context context) {
        // Nothing is uploaded while the portal service is not bound.
        if (PortalProxy.instance.getUesService() == null) {
            return;
        }
        try {
            // The body names the local file path and a flag of 1. It is sent with the form-data
            // content type through the service's upload call, under the calling package name.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ReflectStrings.KEY_SCREEN_FILE, filePath);
            jsonObject.put(ReflectStrings.KEY_SCREEN_FLAG, 1);
            PortalProxy.instance.getUesService().upload(context.getPackageName(), ReflectStrings.ACTION_UPLOAD_SCREEN, UesContentType.CONTENT_TYPE_FORM_DATA, jsonObject.toString().getBytes(), new DataCallback.DataCallbackStub() {
                @Override
                public void onReceive(String action, byte[] data) {
                    Log.i("UesAuditUtils", LogUtil.getBuilder("uploadScreen onResponse:").append(new String(data)).toString());
                    try {
                        // The server's data field is itself a JSON-encoded string, so it is parsed
                        // a second time to reach download_url. When data is absent, optString
                        // gives an empty string and nothing is reported. The screenshot audit
                        // record is sent only from this response.
                        String responseData = new JSONObject(new String(data)).optString("data");
                        if (!responseData.isEmpty()) {
                            String downloadUrl = new JSONObject(responseData).optString("download_url");
                            uploadScreenshotData(context, downloadUrl);
                        }
                    } catch (Exception e) {
                        Log.w("UesAuditUtils", LogUtil.getBuilder("uploadScreen onResponse exception = ").append(e.getMessage()).toString());
                    }
                }
            });
        } catch (JSONException | RemoteException e) {
            // A JSON build error or a RemoteException from the service call is only printed, with
            // no retry.
            e.printStackTrace();
        }
    }

    /**
     * 补丁服务端启动风险拦截需要的字段
     */
    public static void patchTriggerRiskInterceptionFields(Context context) {
        Log.i("UesAuditUtils", LogUtil.getBuilder("patchTriggerRiskInterceptionFields hasPatched = ").append(hasPatched).toString());
        // After one successful request, later calls return here without contacting the server.
        if (hasPatched) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // putOpt leaves out a member whose value is null instead of throwing.
            jsonObject.putOpt("action", ReflectStrings.PATCH_ACTION);
            jsonObject.putOpt("ClientExtModule", ReflectStrings.PATCH_CLIENT_EXT_MODULE);
            JSONObject clientExtField = new JSONObject();
            clientExtField.put(ReflectStrings.KEY_TRIGGER_RISK_INTERCEPTION, true);
            jsonObject.put("ClientExtField", clientExtField);
            // The service is not null-checked here. If it is unbound, the call throws and the
            // catch below only logs it, so hasPatched stays false and a later call tries again.
            PortalProxy.instance.getUesService().upload(context.getPackageName(), "patch_client_ext_fields", UesContentType.CONTENT_TYPE_JSON, jsonObject.toString().getBytes(), new DataCallback.DataCallbackStub() {
                @Override
                public void onReceive(String action, byte[] data) {
                    String responseData = new String(data);
                    Log.i("UesAuditUtils", "patchTriggerRiskInterceptionFields responseData = " + responseData);

                    // The flag is set only on errorNo 0. Any other value, including -1 for an
                    // unreadable reply, leaves it false, so the next call repeats the request.
                    if (getErrorNoFromResponse(responseData) == 0) {
                        hasPatched = true;
                    } else {
                        Log.w("UesAuditUtils", "patchTriggerRiskInterceptionFields failed");
                    }
                }
            });
        } catch (Exception e) {
            Log.w("UesAuditUtils", LogUtil.getBuilder("patchTriggerRiskInterceptionFields exception = ").append(e.getMessage()).toString());
        }
    }

    private static void reportAuditData(Context context, List auditData, String type, DataCallback responseListener) {
        try {
            JSONObject patchJson = new JSONObject();
            // The list is serialized to a JSON array string and stored under data as a string
            // value, not as a nested array, so the receiver has to parse it again.
            String jsonData = UesGsonParser.toJson(auditData.toArray());
            patchJson.put("data", jsonData);
            // The request carries the calling package name and the action that selects the report
            // kind. It is sent with subscribe rather than upload, and the callback for that report
            // kind receives the server's reply.
            JsonRequest request = new JsonRequest(context.getPackageName());
            request.setData(UesContentType.CONTENT_TYPE_JSON, patchJson.toString());
            request.action = type;
            Log.i("UesAuditUtils", "reportAuditData = " + request.toJson());
            // When the service is unbound, the report is dropped after a warning; nothing is
            // queued for later.
            if (PortalProxy.instance.getUesService() != null) {
                PortalProxy.instance.getUesService().subscribe(context.getPackageName(), request.toJson(), responseListener);
            } else {
                Log.w("UesAuditUtils", "reportAuditData portalService is null, action = " + type);
            }
        } catch (Throwable err) {
            // Any failure, even an Error, is caught and printed, so one failed report does not
            // stop the other uploads in uploadAuditData.
            err.printStackTrace();
        }
    }

    /**
     * 上传审计数据
     */
    public static void uploadAuditData(final Context context) {
        // Every report below is gathered and sent on a pool thread, so file reads and host lookups
        // do not run on the caller's thread.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                Log.d("UesAuditUtils","uploadAuditData start");
                // 加固上报独立处理
                uploadReinforceData(context);
                // A stored 0 means no first launch was recorded. The first run stores the current
                // time and returns, so only the reinforce report goes out that time. The value is
                // never updated afterwards, so every later run on a different day uploads.
                long firstLaunchTime = SandboxStore.getDefaultStore().getLong(ReflectStrings.KEY_FIRST_LAUNCH_TIME);
                if (firstLaunchTime == 0) {
                    SandboxStore.getDefaultStore().putLong(ReflectStrings.KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis());
                    return;
                }
                final long currentTime = System.currentTimeMillis();
                boolean needUpload = false;

                Calendar firstLaunchTime_calendar = Calendar.getInstance();
                Date date = new Date(firstLaunchTime);
                firstLaunchTime_calendar.setTime(date);

                Calendar currentTime_calendar = Calendar.getInstance();
                Date date1 = new Date(currentTime);
                currentTime_calendar.setTime(date1);

                // Same day means the same calendar year and the same day of year, in the default
                // time zone. If the first launch was day 100, a run on day 100 of that year skips
                // the upload. A run on day 101, or on day 100 of another year, uploads.
                boolean isToday = false;
                if (currentTime_calendar.get(Calendar.YEAR) == firstLaunchTime_calendar.get(Calendar.YEAR)) {
                    int dayDelta = currentTime_calendar.get(Calendar.DAY_OF_YEAR) - firstLaunchTime_calendar.get(Calendar.DAY_OF_YEAR);
                    if (dayDelta == 0) {
                        isToday = true;
                    }
                }
                needUpload = !isToday;

                Log.i("UesAuditUtils","uploadAuditData  needUpload isToday = " + isToday);
                if (needUpload) {
                    // Usage data goes out on every upload day regardless of policy. The three
                    // reports below each depend on one policy flag.
                    uploadAppUsageData(context);
                    /**
                     * 获取策略，是否需要上传各种数据
                     */

                    boolean operateEnvReportEnable = SandboxPolicy.getInstance().isLocked();
                    boolean sensitiveReportEnabled = SandboxPolicy.getInstance().isSensitiveActionEnabled();
                    boolean appAccessReportEnabled = SandboxPolicy.getInstance().isNetworkBlocked();
                    Log.i("UesAuditUtils", "uploadAuditData operateEnvReportEnable = " + operateEnvReportEnable
                            + "  sensitiveReportEnabled = " + sensitiveReportEnabled
                            + "  appAccessReportEnabled = " + appAccessReportEnabled);
                    // The environment report is gated on isLocked, the sensitive report on
                    // isSensitiveActionEnabled, and the access report on isNetworkBlocked, exactly
                    // as the code reads them.
                    if (operateEnvReportEnable) {
                        uploadEnvData(context);
                    }

                    if (sensitiveReportEnabled) {
                        uploadSensitiveData(context);
                    }

                    if (appAccessReportEnabled) {
                        uploadAccessUrlData(context);
                    }
                }
            }
        }, 5);
    }

    /**
     * 向服务端上报拦截状态
     */
    public static void uploadBlockState(final Context context) {
        // Runs on ThreadPools.executeSingle rather than the execute call used by uploadAuditData.
        ThreadPools.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (PortalProxy.instance.getUesService() == null) {
                    Log.w("UesAuditUtils", "uploadBlockState getUesPortal is null,maybe bindService failed");
                    return;
                }

                try {
                    JSONObject paramJson = new JSONObject();
                    paramJson.put("PackageName", context.getPackageName());
                    paramJson.put("AppName", AppUtils.getAppName(context));
                    paramJson.put("version", AppUtils.getVersionName(context));
                    // BlockTime is in seconds, unlike the nanosecond times in the audit reports:
                    // 1500 ms becomes 1. BlockStatus is always 1 here.
                    paramJson.put("BlockTime", System.currentTimeMillis() / 1000L);
                    paramJson.put("BlockStatus", 1);
                    Log.i("UesAuditUtils", "uploadBlockState paramJson: " + paramJson.toString());

                    PortalProxy.instance.getUesService().upload(
                            context.getPackageName(),
                            ReflectStrings.ACTION_BLOCK_STATE, UesContentType.CONTENT_TYPE_JSON, paramJson.toString().getBytes(), new DataCallback.DataCallbackStub() {
                                @Override
                                public void onReceive(String action, byte[] bytes) {
                                    String responseData = new String(bytes);
                                    Log.i("UesAuditUtils", "uploadBlockState responseData = " + responseData);

                                    // A non-zero errorNo, including -1 for an unreadable reply, is
                                    // only logged; nothing is retried or stored.
                                    int errorNo = getErrorNoFromResponse(responseData);
                                    if (errorNo != 0) {
                                        Log.w("UesAuditUtils", "uploadBlockState failed, errorNo = " + errorNo);
                                    }
                                }
                            });
                } catch (Exception e) {
                    Log.w("UesAuditUtils", LogUtil.getBuilder("uploadBlockState exception = ").append(e.getMessage()).toString());
                }
            }
        });
    }
}

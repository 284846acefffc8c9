/*
 * Process and package helpers that read ActivityThread state by reflection. Most checks take the
 * current process name from ActivityThread.getProcessName and match a shellencap_multi marker to
 * tell sandbox subprocesses apart, returning false when the name is null or empty. The same
 * ActivityThread supplies the initial Application, whose class loader loadSo uses.
 * extractLibsFromApk copies lib/ entries out of an APK, and fixExtractNativeLibs acts only in the
 * file-manager subprocess.
 */
package com.mobile.sandbox.hook.pm;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.talmeto.reflect.Reflection;
import com.tencent.qax.xlog.Log;
import safe.file.SafeFiles;
import app.hook.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PackageUtil {
    private static final String TAG = "PmUtil";

    /**
     * Returns null when any reflection step throws; the name checks below treat null as matching
     * nothing.
     */
    public static String getProcessName() {
        try {
            Reflection activityThreadClass = Reflection.forClass(Class.forName("android.app.ActivityThread"));
            Object activityThread = activityThreadClass.getFieldValue("sCurrentActivityThread");
            Object processName = Reflection.wrap(activityThread).callMethod("getProcessName").unwrap();
            return (String) processName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the ActivityThread's mInitialApplication field, or null after logging the error when
     * reflection fails.
     */
    public static Application getEncapApplication() {
        try {
            Reflection activityThreadClass = Reflection.forClass(Class.forName("android.app.ActivityThread"));

            Object activityThread = activityThreadClass.getFieldValue("sCurrentActivityThread");
            Object mInitialApplication = Reflection.wrap(activityThread).fieldOf("mInitialApplication").unwrap();
            return (Application) mInitialApplication;
        } catch (Exception e) {
            Log.e(TAG, LogUtil.newBuilder("hookPm get miap application err: ").append(e.getMessage()).toString());
        }
        return null;
    }

    /**
     * Matches Process.myPid against the running app processes reported by ActivityManager and
     * returns the first entry with that pid.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        // Fall back to reading the name from ActivityThread
        return getProcessName();
    }

    /**
     * True only when the process name equals the package name. A null context or an empty name
     * gives false.
     */
    public static boolean isMainProcess(Context context) {
        String name = getProcessName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (null == context) {
            return false;
        }
        return name.equals(context.getPackageName());
    }

    /**
     * This is a substring match, so every suffixed variant also counts: app:x.shellencap_multi_3
     * and a name ending in ues_server.shellencap_multi both return true here.
     */
    public static boolean isShellEncapMultiProcess() {
        String name = getProcessName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.contains("shellencap_multi");
    }

    /**
     * Suffix checks tell the subprocesses apart by number: _3 here, _5 for the file manager and _4
     * for the reader.
     */
    public static boolean isShellEncapGalleryProcess() {
        String name = getProcessName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.endsWith("shellencap_multi_3");
    }

    public static boolean isShellEncapFileManagerProcess() {
        String name = getProcessName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.endsWith("shellencap_multi_5");
    }

    public static boolean isShellEncapReaderProcess() {
        String name = getProcessName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.endsWith("shellencap_multi_4");
    }


    public static boolean isShellEncapUesServerProcess() {
        String name = getProcessName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.endsWith("ues_server.shellencap_multi");
    }

    /**
     * A missing or non-regular file is only logged. Opening it then throws FileNotFoundException,
     * which reaches the caller as an IOException.
     */
    public static void extractLibsFromApk(File apkFile, File outputDir) throws IOException {
        Log.i(TAG, "extractLibsFromApk apkFile " + apkFile);
        if (!apkFile.exists() || !apkFile.isFile()) {
            Log.w(TAG, LogUtil.newBuilder("APK file not found: ").append(apkFile.getAbsolutePath()).toString());
        }
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(apkFile))) {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                String entryName = entry.getName();
                //防止目录遍历
                if (entryName.contains("../")) {
                    continue;
                }
                // Check if the entry is in the "lib/" directory and is not a directory
                if (entryName.startsWith("lib/") && !entry.isDirectory()) {
                    // Keeps the entry's own path under outputDir, so lib/arm64-v8a/libx.so becomes
                    // outputDir/lib/arm64-v8a/libx.so; missing parent folders are created first.
                    File outFile = SafeFiles.newSafeFile(outputDir + "/" + entryName);
                    File parent = outFile.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    try (FileOutputStream fos = new FileOutputStream(outFile)) {
                        byte[] buffer = new byte[4096];
                        int len;
                        // read returns -1 at the end of the current zip entry, so each output file
                        // receives exactly one entry's bytes.
                        while ((len = zipIn.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only in the process whose name ends with shellencap_multi_5; every other process
     * returns at once.
     */
    public static void fixExtractNativeLibs(Context ctx) {
        if (!PackageUtil.isShellEncapFileManagerProcess()) {
            return;
        }
        fixFileManagerLibs(ctx);
    }

    public static void fixFileManagerLibs(Context ctx) {
    }

    private static void loadSo(File so) {
        Application application = getEncapApplication();
        ClassLoader classLoader = application.getClassLoader();
        if (!so.exists()) {
            Log.e(TAG, "loadSo so not found!");
            return;
        }
        // From Android P, the static Runtime.nativeLoad is called reflectively with the path and
        // class loader. Older releases call the instance method doLoad on Runtime.getRuntime with
        // the same arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Reflection runtime = Reflection.forClass(Runtime.class);
            runtime.callMethod("nativeLoad", so.getPath(), classLoader);
        } else {
            Reflection.wrap(Runtime.getRuntime()).callMethod("doLoad", so.getPath(), classLoader);
        }
    }

    /**
     * Infers the ABI from substrings of nativeLibraryDir. arm64 is tested before arm, and x86_64
     * before x86, because each longer name contains the shorter one. For example, a path ending in
     * lib/arm64 gives arm64-v8a rather than armeabi-v7a. Anything else gives unknown.
     */
    public static String getCurrentABI(Context context) {
        String libPath = context.getApplicationInfo().nativeLibraryDir;
        if (libPath.contains("arm64")) {
            return "arm64-v8a";
        } else if (libPath.contains("arm")) {
            return "armeabi-v7a";
        } else if (libPath.contains("x86_64")) {
            return "x86_64";
        } else if (libPath.contains("x86")) {
            return "x86";
        }
        return "unknown";
    }
}

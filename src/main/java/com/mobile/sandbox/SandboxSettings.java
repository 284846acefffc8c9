/*
 * Process-wide static settings for the SDK, each set through its setter and read back later. Until
 * set, a getter returns the Java default: null, false or 0. SandboxSDK reads the control process
 * names to decide whether to initialise. The crash handler and advanced debug sensor flags can
 * only be switched to disabled, since nothing sets them back.
 */
package com.mobile.sandbox;

public class SandboxSettings {

    private static final String TAG = "SSettings";

    private static String mLogFolder;
    private static boolean mCrashHandlerDisabled;
    private static boolean mAdvancedDebugSensorDisabled;
    private static long mLogMaxSize;
    private static String mSensInfoFolder;
    //受沙箱管控的进程名，为空时全部进程都受管控
    private static String[] mSandboxControlProcessNames;
    private static String mPrivacyAgreementEntranceActivity;

    public static boolean advancedDebugSensorDisabled() {
        return mAdvancedDebugSensorDisabled;
    }

    public static boolean crashHandlerDisabled() {
        return mCrashHandlerDisabled;
    }

    /**
     * One-way switch, with no method to re-enable.
     */
    public static void disableAdvancedDebugSensor() {
        mAdvancedDebugSensorDisabled = true;
    }

    public static void disableCrashHandler() {
        mCrashHandlerDisabled = true;
    }

    public static String getLogFolder() {
        return mLogFolder;
    }

    public static long getLogMaxSize() {
        return mLogMaxSize;
    }

    public static String getPrivacyAgreementEntranceActivity() {
        return mPrivacyAgreementEntranceActivity;
    }

    public static String[] getSandboxControlProcessNames() {
        return mSandboxControlProcessNames;
    }

    public static String getSensitiveInfoFolder() {
        return mSensInfoFolder;
    }

    public static void setLogFolder(String folder) {
        mLogFolder = folder;
    }

    /**
     * Stored as given, with no range check.
     */
    public static void setLogMaxSize(long size) {
        mLogMaxSize = size;
    }

    public static void setPrivacyAgreementEntranceActivity(String entranceActivity) {
        mPrivacyAgreementEntranceActivity = entranceActivity;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array change the configured
     * names.
     */
    public static void setSandboxControlProcessNames(String[] processNames) {
        if (processNames != null) {
            String joinProcessNames = String.join(";", processNames);
        }
        mSandboxControlProcessNames = processNames;
    }

    public static void setSensitiveInfoFolder(String folder) {
        mSensInfoFolder = folder;
    }
}

package com.talmeto.reflect;

/**
 * Intent actions, extras, package names and default-store keys shared by the shell code. The
 * values are this project's own choice, except where a comment says what they must equal.
 */
public final class LauncherIntents {

    // Extra pair that marks intents made by the shell
    public static final String fromShellExtraKey = "shell.extra.FROM_SHELL";
    public static final String fromShellExtraValue = "from_shell";

    // Extra pair put on the launch intent built by AppUtils
    public static final String extraName = "shell.extra.LAUNCH_SOURCE";
    public static final String extraValue = "launch_source_shell";

    // Extra pair put on the intent that opens the host's settings screen
    public static final String launchExtraKey = "shell.extra.SETTINGS_CALLER";
    public static final String launchExtraValue = "settings_caller_shell";

    /** Local broadcast that makes the shell kill its own process (KillSelfReceiver). */
    public static final String killSelfAction = "shell.action.KILL_SELF";

    /**
     * Local broadcast sent 2 s after an environment-risk warning. Its only receiver is the
     * kill-self receiver, so it is the same action.
     */
    public static final String localBroadcastAction = killSelfAction;

    /** Portal control action that asks for the audit reports. */
    public static final String requestReportAction = "shell.action.REQUEST_REPORT";

    /** Package of the host app that serves the bridge service and the settings screen. */
    public static final String hostPackage = "com.mobile.emm.fenranex";

    /** Package name compared with the own package before binding the host bridge. */
    public static final String shellPackageName = hostPackage;

    /** Segment removed from the data directory path. */
    public static final String launchTarget = "/shell_launch_target";

    // Default-store keys
    /** Main-process start count; AuditUtils reads it as ReflectStrings.KEY_STARTUP_COUNT. */
    public static final String appLaunchCountKey = ReflectStrings.KEY_STARTUP_COUNT;
    public static final String activityResumeCountKey = "ACTIVITY_RESUME_COUNT";
    public static final String launchStateKey = "LAUNCH_STATE";
    public static final String launchFlagKey = "LAUNCH_FLAG";
    public static final String uesDiedCountKey = "UES_DIED_COUNT";
    public static final String usageUploadedKey = "USAGE_UPLOADED";
    public static final String usageUploadTimeKey = "USAGE_UPLOAD_TIME";
    public static final String storeRegisteredKey = "STORE_REGISTERED";
    public static final String policyIniInfoKey = "POLICY_INI_INFO";

    /** Preference key of the stored SDK app key. */
    public static final String sdkAppKeyPref = "SDK_APP_KEY";

    /** JSON field of the report response that holds the result object. */
    public static final String reportResultKey = "report_result";

    // Login modes passed to the login service
    public static final int MODE_LEVEL_ONE = 1;
    public static final int MODE_LEVEL_TWO = 2;
    public static final int MODE_THIRD_BAND = 3;

    private LauncherIntents() {
    }
}

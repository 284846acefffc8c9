package com.talmeto.reflect;

/**
 * Actions and keys of the audit reports sent to the management portal, and the default-store keys
 * the audit code reads. The values are this project's own choice; a portal stand-in must use the
 * same constants.
 */
public final class ReflectStrings {

    // Request actions sent to the portal
    public static final String ACTION_REINFORCE_REPORT = "audit_reinforce_report";
    public static final String ACTION_APP_USAGE_REPORT = "audit_app_usage_report";
    public static final String ACTION_SCREENSHOT_REPORT = "audit_screenshot_report";
    public static final String ACTION_RUN_ENV_REPORT = "audit_run_env_report";
    public static final String ACTION_SENSITIVE_REPORT = "audit_sensitive_report";
    public static final String ACTION_ACCESS_URL_REPORT = "audit_access_url_report";
    public static final String ACTION_UPLOAD_SCREEN = "audit_upload_screen";
    public static final String ACTION_BLOCK_STATE = "audit_block_state";

    // Client extension patch request
    public static final String PATCH_ACTION = "patch_client_ext_action";
    public static final String PATCH_CLIENT_EXT_MODULE = "client_ext_module_audit";
    public static final String KEY_TRIGGER_RISK_INTERCEPTION = "trigger_risk_interception";

    // Response JSON: {KEY_RESPONSE_HEADER: {KEY_ERROR_NO: int}}
    public static final String KEY_RESPONSE_HEADER = "response_header";
    public static final String KEY_ERROR_NO = "error_no";

    // Screen upload request fields
    public static final String KEY_SCREEN_FILE = "screen_file";
    public static final String KEY_SCREEN_FLAG = "screen_flag";

    // Default-store keys. KEY_STARTUP_COUNT is also written as LauncherIntents.appLaunchCountKey.
    public static final String KEY_STARTUP_COUNT = "APP_STARTUP_COUNT";
    public static final String KEY_FIRST_LAUNCH_TIME = "APP_FIRST_LAUNCH_TIME";

    private ReflectStrings() {
    }
}

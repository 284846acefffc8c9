package app.permission;

/**
 * Actions and extras of the exchange with the main app's runtime-permission screen. The values
 * are this project's own choice.
 */
public final class ShareActions {

    /** Action of the main app's permission screen (LaunchHandler starts it). */
    public static final String permissionAction = "shell.action.REQUEST_PERMISSIONS";

    /** Broadcast by which the main app answers; PermissionReceiver takes it. */
    public static final String permissionResultAction = "shell.action.PERMISSIONS_RESULT";

    /** int[] extra of that broadcast: the grant results, in the order of the requested permissions. */
    public static final String extraGrantResults = "shell.extra.GRANT_RESULTS";

    private ShareActions() {
    }
}

package app.activitymonitor;

import android.app.Activity;
import android.content.Context;

import com.talmeto.common.ActivityTracker;

import java.lang.ref.WeakReference;

import app.log.report.AppUtils;

/**
 * Entry points for the app label, the top activity, and the policy-loaded listener.
 */
public class ActivityMonitor {

    /**
     * Told on the main thread when the portal policy has been loaded (PortalProxy).
     */
    public interface Listener {
        void onPolicyLoaded(Context context);
    }

    /**
     * Set by the application in the UES branch before the portal is bound.
     */
    public static volatile Listener listener;

    public static String getAppLabel(Context context) {
        return AppUtils.getAppName(context);
    }

    /**
     * The topmost live activity, or null when none is tracked.
     */
    public static Activity getTopActivity() {
        WeakReference<Activity> ref = ActivityTracker.getInstance().getTopActivityRef();
        return ref == null ? null : ref.get();
    }
}

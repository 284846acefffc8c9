package app.process;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.talmeto.common.ActivityLifecycleAdapter;
import com.talmeto.common.ActivityTracker;
import com.talmeto.common.AppContext;
import com.talmeto.encap.policy.ChangeListener;
import com.talmeto.encap.policy.SandboxPolicy;
import com.tencent.qax.xlog.Log;

import java.lang.ref.WeakReference;

/**
 * Listener of the screen-capture state (a Boolean, true = capture disabled). Sets or clears
 * FLAG_SECURE on the windows of the tracked activities, and on activities created later. Until
 * the first state arrives, a new activity takes the state the policy reports.
 */
public class SecureWindowController implements ChangeListener {
    private static final String TAG = "SecureWindowController";

    private volatile Boolean captureDisabled;

    public SecureWindowController() {
        Application app = AppContext.getInstance().getOriginApp();
        if (app != null) {
            app.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    apply(activity, currentState());
                }
            });
        }
    }

    @Override
    public void onChanged(Object value) {
        if (!(value instanceof Boolean)) {
            return;
        }
        boolean disabled = (Boolean) value;
        captureDisabled = disabled;
        Log.i(TAG, "capture disabled: " + disabled);
        for (WeakReference<Activity> ref : ActivityTracker.getInstance().getActivities()) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                apply(activity, disabled);
            }
        }
    }

    private boolean currentState() {
        Boolean state = captureDisabled;
        if (state != null) {
            return state;
        }
        return SandboxPolicy.getInstance().isScreenshotDisabled();
    }

    private static void apply(final Activity activity, final boolean secure) {
        // Window flags are changed on the activity's UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = activity.getWindow();
                if (window == null) {
                    return;
                }
                if (secure) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        });
    }
}

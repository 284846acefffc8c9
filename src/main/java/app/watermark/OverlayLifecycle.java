package app.watermark;

import android.app.Activity;

import com.talmeto.common.ActivityLifecycleAdapter;

import app.log.report.DialogUtil;

/**
 * Drives OverlayManager from the origin app's activity lifecycle (installed by
 * ActivityTracker.register): the resumed activity gets the refresh receiver and the watermark in
 * force; on pause its state is passed on and the receiver is removed again. OverlayManager holds one
 * receiver at a time, so it always belongs to the activity in front.
 */
public class OverlayLifecycle extends ActivityLifecycleAdapter {

    public static final OverlayLifecycle INSTANCE = new OverlayLifecycle();

    private OverlayLifecycle() {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        OverlayManager manager = OverlayManager.getInstance();
        manager.registerReceiver(activity);
        manager.onActivityState(activity, OverlayManager.ActivityState.RESUMED, DialogUtil.readWatermarkPolicy(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        OverlayManager manager = OverlayManager.getInstance();
        manager.onActivityState(activity, OverlayManager.ActivityState.PAUSED, DialogUtil.readWatermarkPolicy(activity));
        manager.unregisterReceiver(activity);
    }
}

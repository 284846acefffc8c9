package app.media.monitor;

import android.app.Activity;
import android.content.Context;

import app.activitymonitor.ActivityMonitor;

// 交给ImageMonitor的监听
class ManagerCallback implements ImageMonitor.Listener {

    /**
     * Holds the manager and context for the image monitor listener.
     */
    final Context context;
    final ScreenShootManager manager;

    ManagerCallback(ScreenShootManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    // A new screenshot is handled over the activity on top, which the dialog is started from
    @Override
    public void onScreenshot(String path) {
        Activity top = ActivityMonitor.getTopActivity();
        if (top != null) {
            manager.onActivityStarted(top, path);
        }
    }
}

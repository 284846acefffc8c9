package app.media.monitor;

import android.content.Context;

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
}

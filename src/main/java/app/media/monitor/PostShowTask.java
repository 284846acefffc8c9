package app.media.monitor;

import android.app.Activity;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

class PostShowTask implements Runnable {

    final Activity activity;

    final String path;

    final ScreenShootManager manager;

    PostShowTask(ScreenShootManager manager, String path, Activity activity) {
        this.manager = manager;
        this.path = path;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Null paths and paths containing the marker string are ignored. The launch is delayed by
        // 500 ms and happens only when postShow returns true.
        if (path != null) {
            if (!path.contains(Entry.decryptString("24031d165627381461161b2c672d132a623614302c18673d28"))) {
                if (SandboxTrigger.INSTANCE.postShow()) {
                    manager.mainHandler.postDelayed(() -> {
                        Log.i(ScreenShootManager.TAG, Entry.decryptString("040a080482271b074c0a0a205231293f6c161f192a601c836f"));
                        SandboxTrigger.INSTANCE.launchWithBinder(activity, manager);
                    }, 500L);
                }
            }
        }
    }
}

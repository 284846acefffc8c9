package app.permission;

import android.app.Application;

import com.talmeto.common.AppContext;

/**
 * Once-per-process setup for work that can run before the shell has started (LogReporter.report):
 * the shell app holder is filled with the given app when nothing has set it yet.
 */
public class ProcessInitializer {

    public static void initialize(Application app) {
        if (AppContext.getInstance().getShellApp() == null) {
            AppContext.getInstance().setShellApp(app);
        }
    }
}

package app.storage;

import android.content.Context;

/**
 * Paths of the app's private storage.
 */
public class StoragePaths {

    /**
     * Returns the app's data directory (for example /data/user/0/pkg). Falls back to the parent of
     * filesDir when the application info carries no dataDir.
     */
    public static String getDataDirPath(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        if (dataDir == null) {
            dataDir = context.getFilesDir().getParent();
        }
        return dataDir;
    }
}

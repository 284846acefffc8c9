/*
 * Sets up MMKV key-value storage under the app's files directory and hands out three stores with
 * different ids that share one storeId. init is expected to run before the getters, since they
 * read storeId, which stays null until init sets it. init also routes MMKV's log lines into
 * LogUtil.
 */
package t.j.s.s.d.k.media;

import android.content.Context;

import com.mobile.mmkv.MMKV;
import com.mobile.mmkv.MMKVHandler;
import com.mobile.mmkv.MMKVLogLevel;
import com.mobile.mmkv.MMKVRecoverStrategic;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import app.hook.log.LogUtil;

public class SandboxStore {

    private static String storeId;
    private static Context context;

    public static MMKV getDefaultStore() {
        // Each getter opens its own id with the same mode and storeId, so all three depend on init
        // having run.
        return MMKV.mmkvWithID(Entry.decryptString("5903081e5e2815"), 2, storeId);
    }

    public static MMKV getSecondaryStore() {
        return MMKV.mmkvWithID(Entry.decryptString("59130f206c280d0a62461f"), 2, storeId);
    }

    public static MMKV getTertiaryStore() {
        return MMKV.mmkvWithID(Entry.decryptString("59130f206c3e18074c"), 2, storeId);
    }

    public static String init(Context context) {
        SandboxStore.context = context;
        // Derived from the package name, so each app using this code gets its own value.
        storeId = Entry.decryptString("2805062c603f44") + context.getPackageName();
        Log.i(Entry.decryptString("120d0403"), Entry.decryptString("1c5c4b") + storeId);
        String rootPath = context.getFilesDir().getAbsolutePath() + Entry.decryptString("5850061c592a13077118121950");
        MMKV.initialize(context, rootPath, null, MMKVLogLevel.LevelInfo, new MMKVHandler() {
            @Override
            public void mmkvLogging(MMKVLogLevel level, String file, int line, String function, String message) {
                final String TAG = Entry.decryptString("120d0403");
                LogUtil.appendDecodedAndLogDebug("574d5959", LogUtil.newBuilder(function), message, TAG);

            }

            @Override
            public MMKVRecoverStrategic c(String mmapId) {
                return null;
            }

            @Override
            public MMKVRecoverStrategic d(String mmapId) {
                return null;
            }

            @Override
            public boolean wantLogRedirecting() {
                return true;
            }
        });
        // The returned path is the root directory MMKV was initialized with.
        return rootPath;
    }
}

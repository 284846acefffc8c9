/*
 * Keeps one id, built from the app package name, in static state and exposes three named stores,
 * each passing that id to MMKV.k. init must run first, because it stores the Context and sets
 * mmkvId; a getter called before init passes a null id. init also calls MMKV.j with a root
 * directory under the app files dir and a handler whose method a forwards log messages to
 * DebugLogger.
 */
package app.storage;

import android.content.Context;

import com.mobile.mmkv.MMKV;
import com.mobile.mmkv.MMKVLogLevel;
import com.mobile.mmkv.MMKVRecoverStrategic;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import app.debug.DebugLogger;

public class MmkvStore {
    private static Context context;
    private static String mmkvId;

    public static MMKV getDefaultStore() {
        return MMKV.k(Entry.f("5903081e5e2815"), 2, MmkvStore.mmkvId);
    }

    /**
     * Returns the root directory it passed to MMKV.j, so the caller can reuse the same path.
     */
    public static String init(Context ctx) {
        MmkvStore.context = ctx;
        MmkvStore.mmkvId = Entry.f("2805062c603f44") + MmkvStore.context.getPackageName();
        Log.i(Entry.f("120d0403"), Entry.f("1c5c4b") + MmkvStore.mmkvId);

        String rootDir = ctx.getFilesDir().getAbsolutePath() + Entry.f("5850061c592a13077118121950");
        // In this handler, b always returns true, and c and d always return null.
        MMKV.j(ctx, rootDir, null, MMKVLogLevel.LevelInfo, new com.mobile.mmkv.a() {
            @Override
            public void a(MMKVLogLevel level, String file,int line, String tag, String message) {
                String logTag=Entry.f("120d0403");
                DebugLogger.logParts("574d5959", DebugLogger.toText(tag), message, logTag);
            }

            @Override
            public boolean b() {
                return true;
            }

            @Override
            public MMKVRecoverStrategic c(String id) {
                return null;
            }

            @Override
            public MMKVRecoverStrategic d(String id) {
                return null;
            }
        });
        return rootDir;
    }

    public static MMKV getUserStore() {
        return MMKV.k(Entry.f("59130f206c280d0a62461f"), 2, MmkvStore.mmkvId);
    }

    public static MMKV getConfigStore() {
        return MMKV.k(Entry.f("59130f206c3e18074c"), 2, MmkvStore.mmkvId);
    }
}

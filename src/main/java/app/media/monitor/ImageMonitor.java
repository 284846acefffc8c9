package app.media.monitor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.qax.xlog.Log;

import java.util.Locale;

/**
 * Watches MediaStore for new images and tells its listener the path of each new screenshot. An
 * image counts when it was added at or after startTime (to the second, as MediaStore keeps it) and
 * its path or name holds one of the screenshot words below. The observer runs on the main thread.
 */
public class ImageMonitor {

    private static final String TAG = "ImageMonitor";

    /** Words a screenshot's path or file name contains (compared in lower case). */
    private static final String[] SCREENSHOT_WORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screen_capture",
            "screencap", "截屏", "截图"
    };

    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    /**
     * Time in ms from which new images count. start() sets it to now; ScreenShootManager moves it
     * on after each screenshot it handles.
     */
    static long startTime;

    public interface Listener {
        void onScreenshot(String path);
    }

    private final Context context;
    private final ContentObserver observer;
    private Listener listener;
    private boolean registered;
    private String lastPath;

    public ImageMonitor(Context context, ScreenShootManager manager) {
        this.context = context;
        this.observer = new ContentObserver(manager.mainHandler) {
            @Override
            public void onChange(boolean selfChange) {
                checkNewest();
            }
        };
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        if (registered) {
            return;
        }
        startTime = System.currentTimeMillis();
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        registered = true;
        Log.i(TAG, "start: watching images from " + startTime);
    }

    public void stop() {
        if (!registered) {
            return;
        }
        context.getContentResolver().unregisterContentObserver(observer);
        registered = false;
        Log.i(TAG, "stop");
    }

    // Looks at the images added since startTime, newest first, and reports the first screenshot.
    void checkNewest() {
        long fromSeconds = startTime / 1000;
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Images.Media.DATE_ADDED + " >= ?", new String[]{String.valueOf(fromSeconds)},
                MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC")) {
            if (cursor == null) {
                return;
            }
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            while (cursor.moveToNext()) {
                long added = dateIndex < 0 ? 0 : cursor.getLong(dateIndex);
                if (added < fromSeconds) {
                    continue;
                }
                String path = dataIndex < 0 ? null : cursor.getString(dataIndex);
                String name = nameIndex < 0 ? null : cursor.getString(nameIndex);
                if (TextUtils.isEmpty(path)) {
                    path = name;
                }
                if (TextUtils.isEmpty(path) || !(isScreenshot(path) || isScreenshot(name))) {
                    continue;
                }
                // MediaStore notifies several times for one new file; it is reported once
                if (path.equals(lastPath)) {
                    return;
                }
                lastPath = path;
                Log.i(TAG, "new screenshot: " + path);
                if (listener != null) {
                    listener.onScreenshot(path);
                }
                return;
            }
        } catch (Exception e) {
            Log.w(TAG, "query images failed", e);
        }
    }

    private static boolean isScreenshot(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : SCREENSHOT_WORDS) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }
}

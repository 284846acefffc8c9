package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.tencent.qax.xlog.Log;

import app.media.monitor.ThreadPools;

/**
 * Publishes the app's own MediaStore items that were left pending (IS_PENDING = 1, for example by a
 * save that was cut short), so they show up in the gallery like finished ones. Pending items exist
 * from Android 10 on; below that there is nothing to do.
 */
public class MediaSyncer {

    private static final String TAG = "MediaSyncer";

    private final Context context;

    public MediaSyncer(Context context) {
        this.context = context;
    }

    /**
     * Runs on the single background thread, so syncs from quick successive resumes do not overlap.
     */
    public void syncPending() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || context == null) {
            return;
        }
        ThreadPools.executeSingle(new Runnable() {
            @Override
            public void run() {
                publishPending();
            }
        });
    }

    /**
     * Returns how many items were published.
     */
    int publishPending() {
        int published = 0;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri files = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            Bundle args = new Bundle();
            args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.MediaColumns.OWNER_PACKAGE_NAME + " = ?");
            args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{context.getPackageName()});
            args.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_ONLY);
            try (Cursor cursor = resolver.query(files, new String[]{BaseColumns._ID}, args, null)) {
                if (cursor == null) {
                    return 0;
                }
                ContentValues done = new ContentValues();
                done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                while (cursor.moveToNext()) {
                    Uri item = ContentUris.withAppendedId(files, cursor.getLong(0));
                    if (resolver.update(item, done, null, null) > 0) {
                        published++;
                        Log.i(TAG, "published " + item);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "syncPending failed", e);
        }
        return published;
    }
}

package com.mobile.sandbox.sensitive;

import android.content.Context;

import com.tencent.qax.xlog.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Audit trail of sensitive operations. Every message is logged. Once init has been called with a
 * non-zero mode, each message is also appended as one timestamped line to
 * filesDir/shellencap/sensitive_record.log. Messages before init are only logged.
 */
public class SensitiveRecorder {
    private static final String TAG = "SensitiveRecorder";
    static final String DIR_NAME = "shellencap";
    static final String FILE_NAME = "sensitive_record.log";

    static final String TYPE_OFFLINE_METHOD = "offline_method";
    static final String TYPE_MEDIA_INSERT = "media_insert";
    static final String TYPE_BLACKLIST_FILE_ACCESS = "blacklist_file_access";

    private static final Object LOCK = new Object();
    private static volatile File recordFile;

    /**
     * Opens the recorder. Mode 0 keeps it closed (log only); any other mode records to the file.
     * A later call replaces the earlier choice.
     */
    public static void init(Context context, int mode) {
        if (context == null || mode == 0) {
            recordFile = null;
            Log.i(TAG, "init: recording off, mode=" + mode);
            return;
        }
        File dir = new File(context.getFilesDir(), DIR_NAME);
        recordFile = new File(dir, FILE_NAME);
        Log.i(TAG, "init: mode=" + mode + " file=" + recordFile);
    }

    public static void inputOfflineMethodMessage(String message) {
        record(TYPE_OFFLINE_METHOD, message);
    }

    public static void inputMediaInsertMessage(String message) {
        record(TYPE_MEDIA_INSERT, message);
    }

    public static void inputBlacklistFileAccessMessage(String message) {
        record(TYPE_BLACKLIST_FILE_ACCESS, message);
    }

    /**
     * Writes "time [type] message" on one line. Line breaks inside the message are replaced by
     * spaces, so one call gives exactly one line. A write failure is logged and swallowed.
     */
    private static void record(String type, String message) {
        String text = String.valueOf(message).replace('\r', ' ').replace('\n', ' ');
        Log.i(TAG, "[" + type + "] " + text);
        File file = recordFile;
        if (file == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        String line = time + " [" + type + "] " + text + "\n";
        synchronized (LOCK) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                Log.w(TAG, "record: cannot create " + dir);
                return;
            }
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                writer.write(line);
            } catch (IOException e) {
                Log.w(TAG, "record: write failed " + e);
            }
        }
    }
}

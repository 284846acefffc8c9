/*
 * Builds log messages from an optional type prefix and a printf-style body, then writes them
 * through the xlog Log at info or warn level, each level switched by its own static flag. format
 * adds the type and a separator, runs sanitizeArgs on the arguments, then calls String.format. If
 * formatting throws, it falls back to the raw pattern followed by the argument list. logInfo and
 * logWarn both go through format, so the varargs array a caller passes is rewritten in place.
 */
package app.data.cursor;

import android.text.TextUtils;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.util.Arrays;

public class Logger {

    private static final String TAG = Entry.decryptID("3f1507207f280c095b19");

    private static boolean infoEnabled = true;
    private static boolean warnEnabled = true;
    private static String JOIN_CHAR = Entry.decryptID("4a");
    private final static String PREFIX_SPLIT = Entry.decryptID("4d42");

    /*
     * 带log类别的格式
     */
    public static String format(String type, String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(type)) {
            sb.append(type);
            // The separator is added only when type does not already end with either checked
            // ending, so it is never doubled.
            if (!type.endsWith(Entry.decryptID("4d")) && !type.endsWith(Entry.decryptID("4d42"))) {
                sb.append(PREFIX_SPLIT);
            }
        }

        if (args != null && args.length > 0) {
            try {
                // sanitizeArgs replaces elements of args itself, so the array used by
                // String.format below and in the fallback is the rewritten one.
                Logger.sanitizeArgs(args);
                sb.append(String.format(format, args));
            } catch (Throwable th) {
                sb.append(format);
                sb.append(JOIN_CHAR).append(Arrays.toString(args));
            }
        } else {
            sb.append(format);
        }

        return sb.toString();
    }

    /**
     * Replaces each null, array or other non-wrapper, non-String element with a string and returns
     * how many it replaced. Integer, Long, Boolean, Double, Float and String stay as they are.
     * Example: {null, 3, new int[]{1}} replaces index 0 and index 2, keeps 3, and returns 2.
     */
    public static int sanitizeArgs(Object[] args) {
        int count = 0;
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                args[i] = Entry.decryptID("1915071d");
            } else if (arg.getClass().isArray()) {
                try {
                    // A primitive array such as int[] is not an Object[], so this cast throws
                    // ClassCastException. The catch then logs it and falls back to toString.
                    arg = Arrays.toString((Object[]) arg);
                } catch (Exception e) {
                    Log.e(TAG, Entry.decryptID("140a0a1b542e261e4c0c262b6a3112206b21322d361660521f1b8d292420232375806e") + e);
                    arg = arg.toString();
                }
                args[i] = arg;
            } else if (!(arg instanceof Integer
                    || arg instanceof Long
                    || arg instanceof Boolean
                    || arg instanceof Double
                    || arg instanceof Float
                    || arg instanceof String)) {
                args[i] = arg.toString();
            } else {
                // Skipping count++ means unchanged elements are not counted.
                continue;
            }
            count++;
        }
        return count;
    }

    public static void logInfo(String tag, String type, String format, Object... args) {
        if (infoEnabled) {
            String msg = format(type, format, args);
            Log.i(tag, msg);
        }
    }

    public static void logWarn(String tag, String type, String format, Object... args) {
        if (warnEnabled) {
            String msg = format(type, format, args);
            Log.w(tag, msg);
        }
    }
}

package app.hook.log;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * String-builder and logging helpers. Label arguments named {@code hex} are hidden strings and go
 * through {@link Entry#decode(String)}; the append helpers add the value first, then the next
 * label. Several names do the same job; the alias names call one body.
 */
public final class LogUtil {

    private LogUtil() {
    }

    // ---- builders -------------------------------------------------------------------------

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder getBuilder(String text) {
        return newBuilder(text);
    }

    public static StringBuilder builderOf(String text) {
        return newBuilder(text);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    // ---- append value, then label ---------------------------------------------------------

    public static void appendDecoded(StringBuilder sb, String value, String hex) {
        sb.append(value).append(Entry.decode(hex));
    }

    public static void appendString(StringBuilder sb, String value, String hex) {
        appendDecoded(sb, value, hex);
    }

    public static void appendWithSeparator(StringBuilder sb, String value, String hex) {
        appendDecoded(sb, value, hex);
    }

    public static void appendBoolDecoded(StringBuilder sb, boolean value, String hex) {
        sb.append(value).append(Entry.decode(hex));
    }

    public static void appendBoolean(StringBuilder sb, boolean value, String hex) {
        appendBoolDecoded(sb, value, hex);
    }

    public static void appendFlag(StringBuilder sb, boolean value, String hex) {
        appendBoolDecoded(sb, value, hex);
    }

    public static void appendIntDecoded(StringBuilder sb, int value, String hex) {
        sb.append(value).append(Entry.decode(hex));
    }

    public static void appendInt(StringBuilder sb, int value, String hex) {
        appendIntDecoded(sb, value, hex);
    }

    public static void appendCharDecoded(StringBuilder sb, String value, char quote, String hex) {
        sb.append(value).append(quote).append(Entry.decode(hex));
    }

    public static void appendStringAndChar(StringBuilder sb, String value, char quote, String hex) {
        appendCharDecoded(sb, value, quote, hex);
    }

    public static void appendDecodedBoth(String hex1, StringBuilder sb, String hex2) {
        sb.append(Entry.decode(hex1)).append(Entry.decode(hex2));
    }

    public static void appendTexts(String hex1, StringBuilder sb, String hex2) {
        appendDecodedBoth(hex1, sb, hex2);
    }

    public static void appendAtomicBoolDecoded(AtomicBoolean value, StringBuilder sb, String hex) {
        sb.append(value.get()).append(Entry.decode(hex));
    }

    // ---- append and log -------------------------------------------------------------------

    public static void appendAtomicBoolAndLogDebug(AtomicBoolean value, StringBuilder sb, String tag) {
        Log.d(tag, sb.append(value.get()).toString());
    }

    public static void appendDecodedAndLogDebug(String hex, StringBuilder sb, String value, String tag) {
        Log.d(tag, sb.append(Entry.decode(hex)).append(value).toString());
    }

    public static void logDebugWithPrefix(String hex, StringBuilder sb, String value, String tag) {
        appendDecodedAndLogDebug(hex, sb, value, tag);
    }

    public static void appendDecodedAndLogInfo(String hex, StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(Entry.decode(hex)).append(value).toString());
    }

    public static void appendAndLog(String hex, StringBuilder sb, String value, String tag) {
        appendDecodedAndLogInfo(hex, sb, value, tag);
    }

    public static void logDecodedValue(String hex, StringBuilder sb, String value, String tag) {
        appendDecodedAndLogInfo(hex, sb, value, tag);
    }

    public static void logWithValue(String hex, StringBuilder sb, String value, String tag) {
        appendDecodedAndLogInfo(hex, sb, value, tag);
    }

    public static void appendErrorAndLog(String hex, StringBuilder sb, Throwable error, String tag) {
        Log.e(tag, sb.append(Entry.decode(hex)).append(error).toString(), error);
    }

    public static void logException(String hex, StringBuilder sb, Throwable error, String tag) {
        appendErrorAndLog(hex, sb, error, tag);
    }
}

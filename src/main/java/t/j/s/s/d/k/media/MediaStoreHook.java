/*
 * Decides whether an intercepted call touching media storage may proceed, returning true to allow
 * it. checkContentAccess handles three method names. For one, the call's ContentValues
 * relative_path or _data is tested against the sandbox policy's path allow-list. For the other
 * two, the call's uri must be among those registered through addUri. checkIntentAccess applies the
 * same allow-list to the file path of an Intent argument. In both checks, a call whose description
 * equals MediaSaver.DESCRIPTION and whose stack passes through OfflinePolicyImpl is allowed before
 * any path test.
 */
package t.j.s.s.d.k.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mobile.sandbox.policy.OfflinePolicyImpl;
import com.mobile.sandbox.sensitive.MediaSaver;
import com.mobile.sandbox.sensitive.SensitiveRecorder;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.hook.log.LogUtil;
import app.log.report.DialogUtil;
import safe.file.SafeFiles;

public class MediaStoreHook {
    private static String TAG = Entry.decryptString("1a050f225a18081160");
    /**
     * Holds uris registered through addUri. The synchronized wrapper keeps adds and contains from
     * different threads from racing, and contains compares with Uri.equals.
     */
    static List pendingUris = Collections.synchronizedList(new ArrayList<Uri>());

    /**
     * Duplicates are kept, and contains needs only one copy.
     */
    public static void addUri(Uri uri) {
        if (pendingUris != null) {
            pendingUris.add(uri);
        }
    }

    /**
     * Returns the first Uri among args, or null when args is null or holds none. Later Uri
     * arguments are ignored.
     */
    private static Uri findUri(final Object[] args) {
        Uri uri = null;
        if (args == null) {
            return uri;
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Uri) {
                uri = (Uri) args[i];
                break;
            }
        }
        return uri;
    }

    /**
     * True when entry is a directory prefix of path. A relative path (relative_path, relative to
     * the storage root like the entries) must begin with it; an absolute one (_data, a scanned
     * file) may hold it after any separator, as its storage root is not known here. A path with a
     * ".." step never matches.
     */
    private static boolean isUnderEntry(String path, String entry) {
        if (path == null || !SafeFiles.isSafePath(path)) {
            return false;
        }
        // Wrapping in slashes and collapsing repeats makes matching work on whole segments. For
        // example, "DCIM/Camera" becomes "/DCIM/Camera/", which starts with entry "DCIM" turned
        // into "/DCIM/". "DCIMX/a" becomes "/DCIMX/a/", which does not.
        String dirs = ("/" + path + "/").replaceAll("/+", "/");
        String entryDirs = ("/" + entry + "/").replaceAll("/+", "/");
        // Absolute example: "/storage/x/DCIM/a.jpg" contains "/DCIM/", so it matches entry "DCIM"
        // wherever that segment sits.
        return path.startsWith("/") ? dirs.contains(entryDirs) : dirs.startsWith(entryDirs);
    }

    /**
     * Returns false for any other method name, and for a call lacking a handled uri, values or an
     * allowed path. It returns true only via the policy-stack exception, an allow-list match or a
     * pending-uri match.
     */
    public static boolean checkContentAccess(final Method method, final Object[] args) {
        final String methodName = method.getName();
        if (Entry.decryptString("1e101c16493d").equals(methodName)) {
            final Uri uri = findUri(args);
            Log.i(TAG, Entry.decryptString("1e134021623d0a10671a1b5053400e5d25") + uri);

            // Only two exact uri strings are handled. Because toString is compared, a uri with
            // extra segments or a query does not match.
            if (uri == null
                    || (!Entry.decryptString("140f090556271b662156120b6235166a602d271f17306f555e2558242a2c386d7c212a297a").equals(uri.toString())
                    && !Entry.decryptString("140f090556271b662156120b6235166a602d271f17306f555e2c54272822642b74222731").equals(uri.toString()))) {
                return false;
            }

            // The first ContentValues among args is used, as findUri does for the uri.
            ContentValues values = null;
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof ContentValues) {
                        values = (ContentValues) args[i];
                        break;
                    }
                }
            }
            Log.i(TAG, Entry.decryptString("1e134021623d0a10671a1b505d3b150f601b2752242e634e32788d") + values);

            // Values with neither path key have no location to test and are refused.
            if (values == null || !(values.containsKey("relative_path") || values.containsKey("_data"))) {
                return false;
            }
            // A matching description alone is not enough. Without OfflinePolicyImpl on the stack,
            // the path check below still runs.
            if (values.containsKey("description") && MediaSaver.DESCRIPTION.equals(values.getAsString("description"))) {
                if (isCalledFromPolicy()) {
                    return true;
                }
            }

            String path = values.getAsString("relative_path");
            String data = values.getAsString("_data");

            Log.i(TAG, Entry.decryptString("0505071a472a1d071e1b0e1c668857") + path + Entry.decryptString("57060a055a71170b4a136950") + data);

            // The call is refused only if both values are empty. A null one of the two simply
            // fails isUnderEntry.
            if (TextUtils.isEmpty(path) && TextUtils.isEmpty(data)) {
                return false;
            }
            final String[] allowList = SandboxPolicy.getInstance().getMediaStorePathWhitelist();
            // An absent or empty allow-list refuses every path.
            if (allowList == null || allowList.length == 0) {
                return false;
            }

            boolean isInAllowList = false;
            // Entries match as directory prefixes (isUnderEntry). Empty entries are skipped
            // because "" would match any path. For each entry, relative_path is tested before
            // _data.
            for (int i = 0; i < allowList.length; i++) {
                if (TextUtils.isEmpty(allowList[i])) {
                    continue;
                }
                if (isUnderEntry(path, allowList[i])) {
                    isInAllowList = true;
                    LogUtil.appendDecodedAndLogInfo("07011c081b430a105f1f161e636e2724511d6d5c", new StringBuilder(), path, TAG);
                    break;
                }
                if (isUnderEntry(data, allowList[i])) {
                    isInAllowList = true;
                    LogUtil.appendDecodedAndLogInfo("07011c081b2d06185f4b1f0f52366163", new StringBuilder(), data, TAG);
                    break;
                }
            }
            // Only allowed calls are recorded, together with the uri and the full values.
            if (isInAllowList) {
                SensitiveRecorder.inputMediaInsertMessage(Entry.decryptString("0214024f1b") + uri
                        + Entry.decryptString("5703081b472e1518680c131b633f6163") + values);
            }
            return isInAllowList;

        } else if (Entry.decryptString("18120e1b752a1307").equals(methodName)
                || Entry.decryptString("18120e1b7a4418074a2d161463").equals(methodName)) {
            // A null uri passes only if null itself was added to pendingUris.
            final Uri uri = findUri(args);
            Log.i(TAG, Entry.decryptString("1e134021623d0a10671a1b354e3115416c19165c181c677f61") + uri + Entry.decryptString("57120a08487113134d1f6950") + pendingUris);

            if (pendingUris.contains(uri)) {
                Log.i(TAG, Entry.decryptString("18120e1b752a13071e1b0e214d6e2a156c6f53") + uri);
                return true;
            } else {
                return false;
            }

        }
        return false;
    }

    /**
     * Handles two method names. It returns true only when the first Intent among args has the
     * expected action and a uri that passes the policy-stack exception or the allow-list.
     */
    public static boolean checkIntentAccess(final Method method, final Object[] args) {
        if (args == null || args.length == 0) {
            return false;
        }

        final String methodName = method.getName();
        if (!methodName.equals(Entry.decryptString("1514081a5734061d4a34151c633c2b"))
                && !methodName.equals(Entry.decryptString("1514081a5734061d4a34151c633c2b326c211b422829623e3319"))) {
            return false;
        }

        Intent intent = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Intent) {
                intent = (Intent) args[i];
                break;
            }
        }
        Log.i(TAG, Entry.decryptString("1e134021623d0a10671a1b3768421a2951551a1a19256c3d6b5e") + intent);

        // A missing or different action refuses the call.
        if (intent == null || intent.getAction() == null
                || !intent.getAction().equals(Entry.decryptString("16100f075c2a0b5267151b0b6842552466211a1933708b2e45452c525646464e9f416053884b4a505fa866699f"))) {
            return false;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }

        // Same exception as in checkContentAccess, read from the intent extras instead of
        // ContentValues.
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("description")
                && MediaSaver.DESCRIPTION.equals(extras.getString("description"))) {
            if (isCalledFromPolicy()) {
                return true;
            }
        }

        // Only the path of a file uri is tested: the scan takes no other scheme.
        String path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : null;
        Log.i(TAG, Entry.decryptString("3a252f427a18382d7f35352b6c2b4846843b50424c4e9389311d411b6f67") + path);

        if (TextUtils.isEmpty(path)) {
            return false;
        }

        final String[] pathWhitelist = SandboxPolicy.getInstance().getMediaStorePathWhitelist();
        if (pathWhitelist == null || pathWhitelist.length == 0) {
            return false;
        }

        for (int i = 0; i < pathWhitelist.length; i++) {
            if (TextUtils.isEmpty(pathWhitelist[i])) {
                continue;
            }

            // Same directory rule as the insert check. The first matching entry allows the call
            // and records it.
            if (isUnderEntry(path, pathWhitelist[i])) {
                Log.i(TAG, Entry.decryptString("3a252f427a18382d7f35352b6c2b4846843b50424c4e9389182f8d5a1d203b23312a273f676a3b2d447a797d") + path);
                SensitiveRecorder.inputMediaInsertMessage(Entry.decryptString("16031f225c27614c") + intent.getAction()
                        + Entry.decryptString("57120a05637b47") + path);
                return true;
            }
        }
        return false;
    }

    // Inspects the current call stack for the policy implementation.
    private static boolean isCalledFromPolicy() {
        try {
            // Throwing and catching captures the current thread's stack. A frame of
            // OfflinePolicyImpl at any depth yields true.
            throw new NumberFormatException();
        } catch (Throwable throwable) {
            StackTraceElement[] elements = throwable.getStackTrace();
            for (StackTraceElement e : elements) {
                if (e.getClassName().equals(OfflinePolicyImpl.class.getName())) {
                    Log.i(TAG, Entry.decryptString("04050c2356430e0a"));
                    return true;
                }
            }
        }
        Log.i(TAG, Entry.decryptString("04050c2356430e0a20"));
        return false;
    }

    /**
     * Returns false whatever the arguments. The DialogUtil call's result is discarded.
     */
    public static boolean handleDefault(Context context, Method method, Object[] args) {
        DialogUtil.isAlwaysFalse();
        return false;
    }

}

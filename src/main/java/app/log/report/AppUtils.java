/*
 * Wraps PackageManager lookups for the report code. It checks whether a package is installed or is
 * a system app, reads the app's label and version name, and maps six recognised package keys to
 * the package of the app that handles a matching intent. resolvePackageList passes each list entry
 * through resolveSystemPackage. For four of the keys, resolveSystemPackage hands an action and
 * category to resolveActivityPackage; for the other two it resolves the intent inline, and
 * unrecognised names come back unchanged. PackageManager failures are logged and turned into false
 * or "" instead of being thrown to the caller.
 */
package app.log.report;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.hook.log.LogUtil;
import app.media.monitor.FileUtil;
import t.j.s.s.d.k.media.SandboxStore;

public class AppUtils {
    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = Entry.decryptString("36121b26472a13");
    /**
     * Holds the value computed by getCachedResult. It is only meaningful once cacheState has left
     * 1.
     */
    static boolean cachedResult = false;
    /**
     * A value of 1 means not computed yet. getCachedResult sets it to 0 on its first call, and
     * nothing in this class sets it back.
     */
    static int cacheState = 1;

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A package that is not installed makes getPackageInfo throw NameNotFoundException,
            // which becomes false with a warning.
            if (context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES) != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, Entry.decryptString("1e133b1a582c06095b341521522d13276011532224316a4e25788d") + e);
            return false;
        }
    }

    public static boolean isSystemApp(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // FLAG_SYSTEM is one bit of applicationInfo.flags. A missing package falls to the
            // catch and counts as not a system app.
            if (packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, Entry.decryptString("1e133c12483d0a0f7f1b1f50602d0e2760116d5c") + e);
            return false;
        }
    }

    public static String trimAfterDelimiter(String value) {
        // Keeps the text before the first delimiter, or all of it when it has none. Null or empty
        // input gives "".
        String substring = !TextUtils.isEmpty(value) ? value.substring(0, value.contains(Entry.decryptString("5a")) ? value.indexOf(Entry.decryptString("5a")) : value.length()) : "";
        // Hands the trimmed result, a fresh StringBuilder and TAG to LogUtil.appendAndLog before
        // returning it.
        LogUtil.appendAndLog("10051f355a4310395f1f0a227d3b150f601b275c29296050561d41283746242e6521243e3b7d6b", new StringBuilder(), substring, TAG);
        return substring;
    }

    /**
     * Returns the package that handles the intent chosen for a recognised key. A recognised key
     * whose lookup finds nothing yields "", which resolvePackageList treats as "keep the original
     * entry".
     */
    public static String resolveSystemPackage(Context context, String packageName) {
        if (packageName.equals(Entry.decryptString("140f065b583212074c0c"))) {
            return resolveActivityPackage(context, packageName, "android.media.action.IMAGE_CAPTURE", null);
        }
        if (packageName.equals(Entry.decryptString("140f065b543213105b1926"))) {
            return resolveActivityPackage(context, packageName, "android.intent.action.MAIN", "android.intent.category.APP_GALLERY");
        }
        if (packageName.equals(Entry.decryptString("140f065b552a1307630c150f613129"))) {
            // For this key, resolveActivityPackage also sets a MIME type on the intent.
            return resolveActivityPackage(context, packageName, "android.intent.action.GET_CONTENT", "android.intent.category.OPENABLE");
        }
        if (packageName.equals(Entry.decryptString("140f065b58321310"))) {
            return resolveActivityPackage(context, packageName, "android.intent.action.DIAL", null);
        }
        if (packageName.equals(Entry.decryptString("140f065b594314194d1021"))) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            // Extras play no part in intent matching; only the action, category and data decide
            // which activities are returned.
            intent.putExtra(PropertyKeys.KEY_PRIMARY, PropertyKeys.KEY_SECONDARY);
            intent.setData(Uri.parse(Entry.decryptString("1f161f0911685419491e55125f351b102b18201772")));
            // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the same
            // set startActivity would consider.
            List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            ArrayList<ResolveInfo> matches = new ArrayList<>();
            String resolved = "";
            // An empty result leaves resolved as "". Otherwise the first match is compared with
            // itself in the loop, so it always enters matches and matches.get(0) is that first
            // match. For example, results [A, B] give A's package.
            if (queryIntentActivities.size() > 0) {
                ResolveInfo resolveInfo = queryIntentActivities.get(0);
                for (ResolveInfo next : queryIntentActivities) {
                    if (resolveInfo.priority == next.priority || resolveInfo.isDefault == next.isDefault) {
                        matches.add(next);
                    }
                }
                resolved = matches.get(0).activityInfo.packageName;
            }
            return resolved;
        }
        // Any name that is none of the six recognised keys is returned as is.
        if (!packageName.equals(Entry.decryptString("140f065b5e2e181d5f0e0a"))) {
            return packageName;
        }
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(Entry.decryptString("040d1c055c7b")));
        ResolveInfo resolveActivity = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // resolveActivity gives null when nothing handles the intent, which yields "".
        return resolveActivity != null ? resolveActivity.activityInfo.packageName : "";
    }

    /**
     * Returns a new list and leaves the input untouched. Each entry that resolves to a non-empty
     * package is replaced; entries resolving to "" keep their value. For example, [key, "x.y"]
     * becomes [resolvedPackage, "x.y"]. Every element must be a String or the cast throws
     * ClassCastException.
     */
    public static List resolvePackageList(Context context, List list) {
        ArrayList resolvedList = new ArrayList(list);
        for (int i = 0; i < resolvedList.size(); i++) {
            String resolved = resolveSystemPackage(context, (String) resolvedList.get(i));
            if (!TextUtils.isEmpty(resolved)) {
                resolvedList.set(i, resolved);
            }
        }
        return resolvedList;
    }

    /**
     * Builds an intent from the optional action and category and queries every matching activity
     * with no flags. A system app's package is preferred; with none, it falls back to
     * resolveActivity's answer, or "" when that is null.
     */
    public static String resolveActivityPackage(Context context, String packageName, String action, String category) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (!TextUtils.isEmpty(category)) {
            intent.addCategory(category);
        }
        if (packageName.equals(Entry.decryptString("140f065b552a1307630c150f613129"))) {
            intent.setType(Entry.decryptString("110907161c6b"));
        }
        intent.putExtra(LauncherIntents.extraName, LauncherIntents.extraValue);
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
        Log.d(TAG, Entry.decryptString("10051f2852441b07633b0e11652d1c208425233a242d738933193a2221392a4c78373a722e6a") + queryIntentActivities);
        String resolved = "";
        // The last system app among the matches wins
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                resolved = activityInfo.packageName;
            }
        }
        if (TextUtils.isEmpty(resolved)) {
            ResolveInfo resolveActivity = packageManager.resolveActivity(intent, 0);
            if (resolveActivity != null) {
                resolved = resolveActivity.activityInfo.packageName;
            }
        }
        return resolved;
    }

    public static String getAppName(Context context) {
        try {
            // If reading the label throws anything, the name is read instead from a file under the
            // app's files directory. A failure there too gives "".
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            Log.w(TAG, Entry.decryptString("10051f3a4b41350b63104f0d6342361355191a1d241667541f424c2528236726702d22722e6a") + e.getMessage());
            try {
                // The path is the files directory string joined with a fixed relative name, and
                // the file's content is returned unchanged.
                return FileUtil.readFileToString(new File(context.getFilesDir() + Entry.decryptString("581303165f250a125d0c1f55282d27137a1b121728")));
            } catch (Exception ex) {
                Log.w(TAG, Entry.decryptString("10051f3a4b41350b63104f22632d1b416c191650323b623718244e63282f2823613227237d6a7e6e") + ex.getMessage());
                return "";
            }
        }
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // versionName can be null when the package declares none. Any exception gives "".
            return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.w(TAG, Entry.decryptString("1401071d1b300a187f1b1f3e6340282c6a1b411b30252e4b20255961"), e);
            return "";
        }
    }

    // Computed once, then served from the cache
    public static boolean getCachedResult(Context context) {
        // Any value other than 1 means the result was already computed.
        if (cacheState != 1) {
            return cachedResult;
        }
        // The state flips before the lookup. If getEncapMode throws, later calls return the
        // default false without retrying.
        cacheState = 0;
        // equals is called on the constant, so a null mode gives false instead of a
        // NullPointerException.
        cachedResult = Entry.decryptString("3e303f").equals(DialogUtil.getEncapMode(context));
        return cachedResult;
    }

    public static boolean hasRegisteredReceiver() {
        // True only when the store's init call for the registered key returns a positive number;
        // zero or a negative value gives false.
        if (SandboxStore.getDefaultStore().init(LauncherIntents.storeRegisteredKey) > 0) {
            return true;
        }
        return false;
    }
}

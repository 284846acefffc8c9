/*
 * Checks a device for signs of root or of hooking tools, and tracks whether a set of files changed
 * since they were recorded. isRootedByChecks runs its checks in order and returns at the first
 * hit. The order is packages in rootPackages, then hookPackages, then two file names under
 * rootPaths, then key/value pairs in one command's output, then rootFiles paths with an option in
 * another command's output, then build tags or one more file. saveFingerprint records rootFiles
 * modification times with Build.FINGERPRINT. isFingerprintChanged compares them only while that
 * fingerprint still matches. The package and first command checks run only after
 * PrivacyAgreementUtil reports authorization, and isRootedDevice defers wholly to DeviceChecker.
 */
package app.security.root;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import app.hook.log.LogUtil;
import app.media.PrivacyAgreementUtil;
import safe.file.SafeFiles;

public class RootDetector {
    /**
     * Assigned in the static block. saveFingerprint records the modification times of these paths.
     * isRootedByChecks looks for these paths, together with a given option, in command output.
     */
    public static final String[] rootFiles;
    /**
     * Directory prefixes; hasSuspiciousFile joins each with a file name and tests whether the
     * result exists.
     */
    public static final String[] rootPaths = {Entry.decryptString("58060a055a6813115d0c1355"), Entry.decryptString("58060a055a6813115d0c13555c35156a"), Entry.decryptString("58060a055a6813115d0c135556300e292a"), Entry.decryptString("58130d225d68"), Entry.decryptString("58131e5c592a1551"), Entry.decryptString("58131208472e12515c141555"), Entry.decryptString("58131208472e12515c14155528311f0f2a"), Entry.decryptString("58131208472e12515c141555602d0e275616191f72"), Entry.decryptString("58131208472e12514d0f54285c35156a"), Entry.decryptString("58131208472e12514b1a21555131522960121757172f6d3d5e"), Entry.decryptString("58131208472e12515609161629"), Entry.decryptString("58030a18632e54"), Entry.decryptString("58060a055a68"), Entry.decryptString("58060e031c")};
    /**
     * Package names; finding any one of them installed makes isRootedByChecks return true.
     */
    public static final String[] rootPackages = {Entry.decryptString("140f065b5d2818144b0d141b282d151f571c1a20731b63"), Entry.decryptString("140f065b5d2818144b0d141b282d151f571c1a20731b63932422543728"), Entry.decryptString("1215491863320e125814210b283f2a136027242f"), Entry.decryptString("140f065b60281a1d6614180c53422b242b28262c281c63382430"), Entry.decryptString("140f065b47290e1e5a1b0e22524555165025162e181b7337"), Entry.decryptString("140f065b522e1310611e0a21283f2a"), Entry.decryptString("140f065b472817166113151d537c1224621e2415")};
    /**
     * A second set of package names, checked the same way after rootPackages finds none.
     */
    public static final String[] hookPackages = {Entry.decryptString("140f065b60281a1d6614180c53422b242b27201730296c4a26193b"), Entry.decryptString("140f065b60281a1d6614180c53422b242b27201730296c4a26193b61212028237f372b"), Entry.decryptString("140f065b572a1211601d160c633b552750181c231529624819193b"), Entry.decryptString("140f065b58290a104e2020566a2d182e5c2512302632"), Entry.decryptString("140f065b493212084c16160c282d27135422122e243062521f19"), Entry.decryptString("140f065b493212084c16160c282d27135422122e243062521f193d3522"), Entry.decryptString("140f065b5a270b1e61140b565031151f6c1b185a27316a5518244e613c214630614827267f3131276385312f8b2f3b77565b6b5e"), Entry.decryptString("140f065b58290a104e2020566a41182e5c25123026327337")};
    /**
     * File names looked up under every rootPaths entry; both are set in the static block.
     */
    public static final String ROOT_FILE_DIR;
    public static final String ROOT_PACKAGE;

    /**
     * Returns true if fileName exists under any entry of rootPaths. Every path is checked instead of
     * stopping at the first hit, so each match gets logged.
     */
    public static boolean hasSuspiciousFile(Context context, String fileName) {
        // When the name is ROOT_PACKAGE and the app's own package equals one fixed name, the check
        // is skipped and false returned.
        if (ROOT_PACKAGE.equals(fileName) && Entry.decryptString("140f065b622f13234a1018566b3b1613").equals(context.getPackageName())) {
            return false;
        }
        boolean found = false;
        for (String rootPath : rootPaths) {
            // concat only feeds the log line; existence is tested on the File from
            // SafeFiles.getFilePath.
            String concat = LogUtil.concat(rootPath, fileName);
            if (SafeFiles.getFilePath(rootPath, fileName).exists()) {
                Log.e(Entry.decryptString("0e01091452321509570c150d"), LogUtil.newBuilder(concat).append(Entry.decryptString("5704021b5a431e4c5a101b0b5d421a1f24")).toString());
                found = true;
            }
        }
        return found;
    }

    /**
     * Runs a command and looks for lines that contain a key from expectedValues along with that
     * key's value wrapped in fixed delimiters. It returns false without authorization, when the
     * command fails, or when the output is empty.
     */
    public static boolean hasSuspiciousProcess(Context context) {
        // Holds two key/value pairs. A line counts only if it contains both the key and its
        // wrapped value.
        HashMap expectedValues = new HashMap();
        expectedValues.put(Entry.decryptString("050f491556331a09590c111463"), Entry.decryptString("46"));
        expectedValues.put(Entry.decryptString("050f490856341a1e5b"), Entry.decryptString("47"));
        String[] lines = null;
        try {
            if (PrivacyAgreementUtil.getInstance().isAuthorization(context)) {
                // Empty output throws; the catch below handles that and leaves lines null.
                lines = readOutputLines(Entry.decryptString("10051f09492817"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lines == null) {
            return false;
        }
        boolean found = false;
        // The break below leaves only the key loop, so the remaining lines are still scanned and
        // each hit is logged.
        for (String line : lines) {
            for (String key : (Set<String>) expectedValues.keySet()) {
                if (line.contains(key)) {
                    String value = (String) expectedValues.get(key);
                    String wrappedValue = Entry.decryptString("2c") + value + Entry.decryptString("2a");
                    if (line.contains(wrappedValue)) {
                        Log.e(Entry.decryptString("0e01091452321509570c150d"), LogUtil.newBuilder(key).append(Entry.decryptString("575d4b")).append(wrappedValue).append(Entry.decryptString("57060e0556341b075a4c")).toString());
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Runs command and returns its whole output, read as one token, split into lines; null when
     * the process has no output stream. Scanner.next throws on empty output. The scanner and the
     * process are closed either way.
     */
    private static String[] readOutputLines(String command) throws IOException {
        Process process = Runtime.getRuntime().exec(command);
        InputStream inputStream = process.getInputStream();
        if (inputStream == null) {
            return null;
        }
        try (Scanner scanner = new Scanner(inputStream)) {
            return scanner.useDelimiter(Entry.decryptString("2b3e2a")).next().split(Entry.decryptString("2b10"));
        } finally {
            process.destroy();
        }
    }

    public static boolean isRootedDevice(Context context) {
        // None of the checks in this class run here; the answer comes from DeviceChecker alone.
        return DeviceChecker.isDeviceSuspicious(context);
    }

    /**
     * Returns true at the first package PackageManager knows, after logging its name. It returns
     * false without authorization, for an empty list, or when every lookup throws
     * NameNotFoundException.
     */
    private static boolean hasPackageInstalled(Context context, List packageNames) {
        if (!PrivacyAgreementUtil.getInstance().isAuthorization(context)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : (List<String>) packageNames) {
            try {
                // Flags 0 is enough because only existence matters; the returned info is
                // discarded.
                packageManager.getPackageInfo(packageName, 0);
                Log.e(Entry.decryptString("0e01091452321509570c150d"), packageName + Entry.decryptString("5734283c6771120b600c0c0b6b31150f2516232c6526733d241f41282968"));
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, try the next one
            }
        }
        return false;
    }

    // Compares the saved modification times with the current ones for the same build fingerprint
    public static boolean isFingerprintChanged(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Entry.decryptString("04191c055626441d4a0c1b1b4d"), 0);
        // When no fingerprint is stored (the "" default) or the build has changed, it returns
        // false, so times saved under another build are never compared.
        if (!sharedPreferences.getString(Entry.decryptString("110909145643171e67151b"), "").equals(Build.FINGERPRINT)) {
            return false;
        }
        for (String path : rootFiles) {
            File file = SafeFiles.newSafeFile(path);
            // Files that no longer exist are skipped, so a removed file does not count as changed.
            if (file.exists()) {
                // A path absent from preferences reads as 0. Any existing file not recorded at
                // save time therefore counts as changed, unless its lastModified is also 0.
                long savedTime = sharedPreferences.getLong(path, 0);
                if (file.lastModified() != savedTime) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns at the first check that hits. For example, if a hook package is installed, neither
     * file check nor either command runs.
     */
    public static boolean isRootedByChecks(Context context) {
        ArrayList rootPackageList = new ArrayList(Arrays.asList(rootPackages));
        if (hasPackageInstalled(context, rootPackageList)) {
            return true;
        }
        ArrayList hookPackageList = new ArrayList();
        hookPackageList.addAll(Arrays.asList(hookPackages));
        // The || short-circuits, so the two file checks run only when no hook package is found.
        if (hasPackageInstalled(context, hookPackageList) || hasSuspiciousFile(context, ROOT_FILE_DIR) || hasSuspiciousFile(context, ROOT_PACKAGE)) {
            return true;
        }
        if (hasSuspiciousProcess(context)) {
            return true;
        }
        boolean found = false;
        String[] lines = null;
        try {
            // A failing command leaves lines null. This stage then finds nothing and falls through
            // to the build-tag check.
            lines = readOutputLines(Entry.decryptString("1a0f1e1b47"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lines == null) {
            found = false;
        } else {
            for (String line : lines) {
                // Each line is split on a fixed separator. Lines with fewer than four fields are
                // logged and skipped. Field 1 is compared with rootFiles, and field 3 is split
                // again into options.
                String[] fields = line.split(Entry.decryptString("57"));
                if (fields.length < 4) {
                    Log.e(Entry.decryptString("0e01091452321509570c150d"), Entry.decryptString("32141d1c49710d114c180e1c52351522251a202f33162e551824506d65") + line);
                } else {
                    String path = fields[1];
                    String options = fields[3];
                    for (String rootFile : rootFiles) {
                        // The path comparison ignores case. A hit also needs one option equal,
                        // ignoring case, to a fixed value.
                        if (path.equalsIgnoreCase(rootFile)) {
                            for (String option : options.split(Entry.decryptString("5b"))) {
                                if (option.equalsIgnoreCase(Entry.decryptString("0517"))) {
                                    Log.e(Entry.decryptString("0e01091452321509570c150d"), LogUtil.newBuilder(rootFile).append(Entry.decryptString("57120a0563710e1d1e18141b68421a1f25241a302d6a603c612e503520203831782b243f3a6a")).append(line).toString());
                                    found = true;
                                    // The break ends only the option loop, so the other rootFiles
                                    // and lines are still checked and every hit is logged.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // With no hit so far, the result is still true when Build.TAGS contains a fixed marker or
        // one more file name exists under rootPaths; otherwise it is false. Null TAGS counts as no
        // marker.
        if (!found) {
            String tags = Build.TAGS;
            if (tags == null || !tags.contains(Entry.decryptString("03051c051e2c0a234d"))) {
                if (!hasSuspiciousFile(context, Entry.decryptString("1a011022482c"))) {
                    return false;
                }
            }
        }
        return true;
    }

    // Stores the modification times of the watched files once per build fingerprint
    public static void saveFingerprint(Context context) {
        // Uses the same preferences file and fingerprint key that isFingerprintChanged reads.
        SharedPreferences sharedPreferences = context.getSharedPreferences(Entry.decryptString("04191c055626441d4a0c1b1b4d"), 0);
        // If times were already saved for this build, they are kept so a later change stays
        // detectable. For example, saving under build A and then touching a file makes
        // isFingerprintChanged true; after moving to build B, the next call rewrites every time.
        if (sharedPreferences.getString(Entry.decryptString("110909145643171e67151b"), "").equals(Build.FINGERPRINT)) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Entry.decryptString("110909145643171e67151b"), Build.FINGERPRINT);
        for (String path : rootFiles) {
            File file = SafeFiles.newSafeFile(path);
            if (file.exists()) {
                editor.putLong(path, file.lastModified());
            }
        }
        // apply writes to disk asynchronously, but the in-memory values are visible to
        // isFingerprintChanged at once.
        editor.apply();
    }

    static {
        Entry.decryptString("2515090562260a27601d1622693c12206b21371f1925713d");
        ROOT_FILE_DIR = Entry.decryptString("0415");
        ROOT_PACKAGE = Entry.decryptString("15151c1259281f");
        rootFiles = new String[]{Entry.decryptString("58131208472e12"), Entry.decryptString("58131208472e12515c1415"), Entry.decryptString("58131208472e12514d091616"), Entry.decryptString("58131208472e125156091616"), Entry.decryptString("58180e1b572819515c1415"), Entry.decryptString("58130d225d"), Entry.decryptString("58051f18")};
    }
}

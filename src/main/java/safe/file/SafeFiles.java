/*
 * Guards file, stream and content-query creation by rejecting paths that contain a
 * parent-directory step. Accepted paths go on to the standard java.io constructors or to
 * ContentResolver.query. isSafePath is the one check that every factory calls. getFilePath and
 * resolveChild first join a directory and a name, then pass the result through newSafeFile. A
 * rejected path throws IllegalArgumentException instead of returning null.
 */
package safe.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.hook.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class SafeFiles {
    // Path fragments that mark a directory traversal attempt.
    private static final Set BLOCKED_PATHS = new HashSet();

    static {
        BLOCKED_PATHS.add("../");
        // Entries are stored in lower case and matched against the lower-cased path, so %2E%2E%2F
        // is caught as well.
        BLOCKED_PATHS.add("%2e%2e%2f");
    }

    // A null path is rejected, an empty one passes.
    public static boolean isSafePath(String path) {
        if (path == null) {
            return false;
        }
        if (!TextUtils.isEmpty(path)) {
            // Locale.ROOT keeps the lower-casing independent of the device locale.
            String lower = path.toLowerCase(Locale.ROOT);
            Iterator it = BLOCKED_PATHS.iterator();
            while (it.hasNext()) {
                if (lower.contains((String) it.next())) {
                    return false;
                }
            }
            // Catches a bare .. segment that contains no ../, such as a/b/.. or a\..\b. Splitting
            // gives a, b and .., so the path is rejected.
            if (hasParentSegment(path)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasParentSegment(String path) {
        // Splits on both forward and back slashes. A name like a..b is a single segment not equal
        // to .., so it passes.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    public static File resolveChild(File file, String postfix) {
        // The absolute path is used, so a relative File is first resolved against the working
        // directory and then postfix is appended.
        return getFilePath(file.getAbsolutePath(), postfix);
    }

    public static File newSafeFile(String path) {
        if (!isSafePath(path)) {
            throw new IllegalArgumentException(LogUtil.concat("newFile: Illegal filepath ", path));
        }
        return new File(path);
    }

    /**
     * Both arguments must be non-empty. A separator is added only when dirPath lacks a trailing
     * one, so /data + x and /data/ + x both give /data/x.
     */
    public static File getFilePath(String dirPath, String filename) {
        String absolutePath;
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(filename)) {
            throw new IllegalArgumentException("getFilePath: Illegal dirPath=" + dirPath + ", filename=" + filename);
        }
        if (dirPath.endsWith(File.separator)) {
            absolutePath = LogUtil.concat(dirPath, filename);
        } else {
            absolutePath = LogUtil.newBuilder(dirPath).append(File.separator).append(filename).toString();
        }
        // The whole joined path is checked, not just filename, so a filename of ../x is rejected
        // here.
        return newSafeFile(absolutePath);
    }

    public static FileInputStream newFileInputStream(File file) throws FileNotFoundException {
        // The check runs on the absolute form, so a relative File is tested with the working
        // directory prefixed.
        if (!isSafePath(file.getAbsolutePath())) {
            throw new IllegalArgumentException("newFileInputStream: Illegal file " + file);
        }
        return new FileInputStream(file);
    }

    public static FileOutputStream newFileOutputStream(File file) throws FileNotFoundException {
        if (!isSafePath(file.getAbsolutePath())) {
            throw new IllegalArgumentException("newFileOutputStream: Illegal file " + file);
        }
        return new FileOutputStream(file);
    }

    public static FileOutputStream newFileOutputStreamByPath(String path) throws FileNotFoundException {
        if (!isSafePath(path)) {
            throw new IllegalArgumentException(LogUtil.concat("newFileOutputStream: Illegal filepath ", path));
        }
        return new FileOutputStream(path);
    }

    public static FileReader newFileReader(File file) throws FileNotFoundException {
        if (!isSafePath(file.getAbsolutePath())) {
            throw new IllegalArgumentException("newFileReader: Illegal file " + file);
        }
        return new FileReader(file);
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver resolver = context.getContentResolver();
        // uri is null-checked before it is used. A uri whose path is null fails isSafePath and is
        // rejected as well.
        if (uri == null || !isSafePath(uri.getPath())) {
            throw new IllegalArgumentException("query: Illegal uri " + uri);
        }
        // Returns whatever the resolver returns, which can be null; the caller must close a
        // non-null cursor.
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}

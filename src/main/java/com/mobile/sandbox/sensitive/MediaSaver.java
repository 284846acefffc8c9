package com.mobile.sandbox.sensitive;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tencent.qax.xlog.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Copies a sandbox file into the system album. Every record it creates carries DESCRIPTION in its
 * "description" value (insert values below, scan intent extra below Q); MediaStoreHook lets such
 * requests through when they come from the policy implementation.
 */
public class MediaSaver {
    private static final String TAG = "MediaSaver";

    public static final String DESCRIPTION = "shellencap_secure_album_export";

    private static final String KEY_DESCRIPTION = "description";

    /**
     * Below Android 10: copies srcPath into the public DCIM directory under the last segment of name
     * and asks the media scanner to index it. An existing file is not overwritten; a numbered name
     * is used instead. desc is not stored. Returns the destination path, or null on failure.
     */
    public static String saveImageToDcim(Context context, String srcPath, String name, String desc) {
        String fileName = plainName(name);
        if (context == null || TextUtils.isEmpty(srcPath) || fileName == null) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "saveImageToDcim: cannot create " + dir);
            return null;
        }
        File dest = uniqueFile(dir, fileName);
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        } catch (IOException e) {
            Log.w(TAG, "saveImageToDcim: copy failed " + e);
            dest.delete();
            return null;
        }
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest));
        scan.putExtra(KEY_DESCRIPTION, DESCRIPTION);
        context.sendBroadcast(scan);
        Log.i(TAG, "saveImageToDcim: " + dest);
        return dest.getAbsolutePath();
    }

    /**
     * Android 10 and later: inserts an image into MediaStore under DCIM. desc becomes the title
     * when given. Returns the content uri as a string, or null on failure.
     */
    public static String saveImage(Context context, String srcPath, String name, String desc) {
        return insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, srcPath, name, desc, "image/jpeg");
    }

    /**
     * Android 10 and later: inserts a video into MediaStore under DCIM. Same rules as saveImage.
     */
    public static String saveVideo(Context context, String srcPath, String name, String title) {
        return insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, srcPath, name, title, "video/mp4");
    }

    private static String insert(Context context, Uri collection, String srcPath, String name, String title,
                                 String defaultMime) {
        String fileName = plainName(name);
        if (context == null || TextUtils.isEmpty(srcPath) || fileName == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.TITLE, TextUtils.isEmpty(title) ? fileName : title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(fileName, srcPath, defaultMime));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        values.put(KEY_DESCRIPTION, DESCRIPTION);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = null;
        try {
            uri = resolver.insert(collection, values);
            if (uri == null) {
                Log.w(TAG, "insert: no uri for " + fileName);
                return null;
            }
            try (InputStream in = new FileInputStream(srcPath);
                 OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    throw new IOException("no output stream for " + uri);
                }
                copy(in, out);
            }
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
            Log.i(TAG, "insert: " + uri);
            return uri.toString();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "insert: failed " + e);
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (RuntimeException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * The last path segment of name, or null when nothing usable is left.
     */
    private static String plainName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String plain = new File(name).getName();
        if (plain.isEmpty() || ".".equals(plain) || "..".equals(plain)) {
            return null;
        }
        return plain;
    }

    private static File uniqueFile(File dir, String fileName) {
        File file = new File(dir, fileName);
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + " (" + i + ")" + ext);
        }
        return file;
    }

    private static String mimeType(String fileName, String srcPath, String defaultMime) {
        String ext = extension(fileName);
        if (ext == null) {
            ext = extension(new File(srcPath).getName());
        }
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null ? mime : defaultMime;
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return null;
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }
}

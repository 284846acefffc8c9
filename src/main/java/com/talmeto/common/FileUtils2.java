package com.talmeto.common;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.qax.xlog.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import app.log.report.AppUtils;

/**
 * File, stream and text helpers shared by all packages.
 */
public class FileUtils2 {
    private static final String TAG = "FileUtils2";

    /**
     * Lower-case hex MD5 of the file's bytes, or null if the file cannot be read.
     */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.w(TAG, "md5 failed: " + e);
            return null;
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file, and creates missing parent directories.
     */
    public static void writeText(File file, String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("cannot create " + parent);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- text by key: a string resource of the shell app named by the key, else the key itself

    public static String getText(String key) {
        Context context = AppContext.getInstance().getShellApp();
        if (context == null || TextUtils.isEmpty(key)) {
            return key;
        }
        try {
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        } catch (Exception e) {
            Log.w(TAG, "getText failed: " + e);
        }
        return key;
    }

    public static String getWarningText(String key) {
        return getText(key);
    }

    public static String getString(String key) {
        return getText(key);
    }

    /** A text lookup by key like getText; it does not decode anything. */
    public static String decrypt(String key) {
        return getText(key);
    }

    // ---- shared external storage locations

    public static File getStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getFilesDirectory() {
        return getStorageDir();
    }

    /** Path without a trailing separator. */
    public static String getExternalRoot() {
        return getStorageDir().getAbsolutePath();
    }

    /** Path without a trailing separator. */
    public static String getDir() {
        return getExternalRoot();
    }

    /** 0 (PERMISSION_GRANTED) when the caller or this app holds the permission. */
    public static int checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission);
    }

    // ---- streams

    /**
     * Copies all characters and returns their number (-1 above Integer.MAX_VALUE). Closes nothing.
     */
    public static int copy(Reader in, Writer out) throws IOException {
        char[] buf = new char[4096];
        long count = 0;
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
            count += len;
        }
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    /**
     * Copies all bytes, then closes both streams, also when copying fails.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        copy(in, out);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    // ---- identity

    /** Secure.ANDROID_ID, or the package name when it is not available. */
    public static String getSandboxId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.w(TAG, "getSandboxId failed: " + e);
        }
        return TextUtils.isEmpty(id) ? context.getPackageName() : id;
    }

    /** The app's version name. */
    public static String getSandboxKey(Context context) {
        return AppUtils.getVersionName(context);
    }

    // ---- files and bytes

    /**
     * Empties the file, creating it if absent, so its modification time becomes now. Errors are
     * logged.
     */
    public static void clearFile(File file) {
        try {
            new FileOutputStream(file).close();
        } catch (IOException e) {
            Log.w(TAG, "clearFile failed: " + e);
        }
    }

    /** 0 when the file does not exist. */
    public static long lastModified(File file) {
        return file.lastModified();
    }

    /** The 8 bytes at offset, big-endian when bigEndian is true, else little-endian. */
    public static long readLong(byte[] bytes, int offset, boolean bigEndian) {
        return ByteBuffer.wrap(bytes, offset, 8)
                .order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN)
                .getLong();
    }
}

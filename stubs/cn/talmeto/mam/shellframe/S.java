package cn.talmeto.mam.shellframe;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native shell (outside code: its licence and signature check, file encryption and path lists
 * live in a native library that cannot load on a JVM). The licence check always refuses: no licence file can be
 * had here, so {@link #onCreate()} returns -130 and nothing behind the check is started by it.
 */
public class S {

    /** "No licence file": the code the native shell returns when it finds none. */
    public static final int NO_LICENCE_FILE = -130;

    private static volatile String encryptPathWhitelist;
    private static volatile List<String> pathBlacklist = Collections.emptyList();
    private static final List<String> encryptedFiles = Collections.synchronizedList(new ArrayList<>());

    private final Application app;
    private Context base;

    public S(Application app) {
        this.app = app;
    }

    public void attachBaseContext(Context base) {
        this.base = base;
    }

    /** The licence check. It never passes here. */
    public int onCreate() {
        return NO_LICENCE_FILE;
    }

    /** The native shell encrypts the file in place; here the file stays as it is and its path is kept. */
    public static void encFile(String path) {
        encryptedFiles.add(path);
    }

    public static List<String> getEncryptedFiles() {
        synchronized (encryptedFiles) {
            return new ArrayList<>(encryptedFiles);
        }
    }

    /** Paths (joined by the caller) whose files the shell leaves unencrypted; null clears the list. */
    public static void setEncryptPathWhitelist(String paths) {
        encryptPathWhitelist = paths;
    }

    public static String getEncryptPathWhitelist() {
        return encryptPathWhitelist;
    }

    /** Comma-separated path prefixes that the shell hides; null or empty clears the list. */
    public static void setPathBlacklist(String paths) {
        pathBlacklist = paths == null || paths.isEmpty()
                ? Collections.emptyList() : Arrays.asList(paths.split(","));
    }

    public static boolean pathBlacklistEnabled() {
        return !pathBlacklist.isEmpty();
    }

    public static boolean isBlacklistPath(String path) {
        for (String prefix : pathBlacklist) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}

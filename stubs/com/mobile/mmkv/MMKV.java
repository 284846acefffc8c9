package com.mobile.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the shell's key-value store (outside code: a memory-mapped store over a native library that cannot
 * load on a JVM). A small working store: one instance per id, its values kept as text in a properties file
 * {@code <root>/<id>} that is rewritten on each change and read back when the id is first opened. Only the members
 * the shell calls are here; the one-letter names are the shell's own names for the string and boolean accessors.
 * An absent int or long reads as 0. The crypt key and the multi-process mode are not used.
 */
public class MMKV {

    private static final Map<String, MMKV> stores = new HashMap<>();
    private static String rootDir;
    private static MMKVHandler handler;

    private final String id;
    private final File file;
    private final Properties values = new Properties();

    private MMKV(String id, File file) {
        this.id = id;
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                log(MMKVLogLevel.LevelError, "load " + id + ": " + e);
            }
        }
    }

    public static synchronized String initialize(Context context, String rootDir, Object libLoader,
                                                 MMKVLogLevel logLevel, MMKVHandler handler) {
        MMKV.rootDir = rootDir;
        MMKV.handler = handler;
        new File(rootDir).mkdirs();
        return rootDir;
    }

    public static synchronized MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        File file = new File(rootDir, mmapID);
        MMKV kv = stores.get(file.getPath());
        if (kv == null) {
            kv = new MMKV(mmapID, file);
            stores.put(file.getPath(), kv);
        }
        return kv;
    }

    private static void log(MMKVLogLevel level, String message) {
        MMKVHandler h = handler;
        if (h != null && h.wantLogRedirecting()) {
            h.mmkvLogging(level, "MMKV.java", 0, "MMKV", message);
        }
    }

    private synchronized void set(String key, String value) {
        values.setProperty(key, value);
        save();
    }

    private synchronized void save() {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, id);
        } catch (IOException e) {
            log(MMKVLogLevel.LevelError, "save " + id + ": " + e);
        }
    }

    private synchronized long number(String key, long def) {
        String v = values.getProperty(key);
        if (v == null) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getInt(String key) {
        return (int) number(key, 0);
    }

    /** The int stored under the key, 0 when absent. */
    public int init(String key) {
        return getInt(key);
    }

    public void putInt(String key, int value) {
        set(key, String.valueOf(value));
    }

    public long getLong(String key) {
        return number(key, 0);
    }

    public void putLong(String key, long value) {
        set(key, String.valueOf(value));
    }

    public synchronized boolean getBoolean(String key, boolean def) {
        String v = values.getProperty(key);
        return v == null ? def : Boolean.parseBoolean(v);
    }

    public void putBoolean(String key, boolean value) {
        set(key, String.valueOf(value));
    }

    /** Reads a boolean. */
    public boolean a(String key, boolean def) {
        return getBoolean(key, def);
    }

    /** Writes a boolean. */
    public void i(String key, boolean value) {
        putBoolean(key, value);
    }

    public void put(String key, String value) {
        h(key, value);
    }

    /** Writes a string; null removes the key. */
    public void h(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            set(key, value);
        }
    }

    /** Reads a string. */
    public synchronized String e(String key, String def) {
        return values.getProperty(key, def);
    }

    /** Reads a string, null when absent. */
    public String d(String key) {
        return e(key, null);
    }

    public synchronized void remove(String key) {
        values.remove(key);
        save();
    }

    public synchronized void clear() {
        values.clear();
        save();
    }
}

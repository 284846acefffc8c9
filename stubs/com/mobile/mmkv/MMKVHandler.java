package com.mobile.mmkv;

/** Part of the key-value store stand-in (see MMKV): receives the store's log lines and damaged-file questions. */
public interface MMKVHandler {
    void mmkvLogging(MMKVLogLevel level, String file, int line, String function, String message);

    boolean wantLogRedirecting();

    /** A store file failed its check: what to do with it. */
    MMKVRecoverStrategic c(String mmapId);

    /** A store file has a wrong length: what to do with it. */
    MMKVRecoverStrategic d(String mmapId);
}

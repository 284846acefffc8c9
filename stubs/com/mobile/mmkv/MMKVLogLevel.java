package com.mobile.mmkv;

/** Part of the key-value store stand-in (see MMKV): log levels of the store's own log lines. */
public enum MMKVLogLevel {
    LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}

package com.mobile.mmkv;

/** Part of the key-value store stand-in (see MMKV): what to do with a damaged store file. */
public enum MMKVRecoverStrategic {
    OnErrorDiscard, OnErrorRecover
}

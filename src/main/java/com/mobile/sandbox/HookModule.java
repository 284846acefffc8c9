/*
 * Defines the hook module choices and turns one into the text config that SandboxSDK keeps as its
 * custom hook module setting. SandboxSDK.setCustomHookModule and the HookModule overload of
 * initSandboxSDK call toConfigString and pass its string on. A single module or ALL becomes its
 * constant name, and a pair becomes two names joined by a separator string.
 */
package com.mobile.sandbox;

import app.hook.log.LogUtil;
import com.talmeto.reflect.Entry;

public enum HookModule {
    /** 未知的hookModule **/
    UNKNOWN,
    /****************************
     * HOOK全部的系统模块 *
     ****************************/
    ALL,
    /****************************
     * 只HOOK网络相关的操作 *
     ****************************/
    HOOK_NET,
    /****************************
     * 只HOOK IO相关的操作 *
     ****************************/
    HOOK_IO,
    /****************************
     * 只HOOK反射相关的操作 *
     ****************************/
    HOOK_SYS_REFLECT,
    /****************************
     * 只HOOK IO、网络相关的操作 *
     ****************************/
    HOOK_IO_NET,
    /****************************
     * 只HOOK网络、反射相关的操作 *
     ****************************/
    HOOK_NET_SYS_REFLECT,
    /****************************
     * 只HOOK IO、反射相关的操作 *
     ****************************/
    HOOK_IO_SYS_REFLECT;

    /**
     * Builds the config text for one constant. Paired constants become the two single-module names
     * joined by the string from Entry.decryptString("0b1e"). UNKNOWN is rejected with an
     * IllegalArgumentException.
     */
    public static String toConfigString(HookModule customHookModule) {
        String config;
        // A null argument fails here with a NullPointerException, because Java switches on an enum
        // by calling ordinal().
        switch (customHookModule) {
            case HOOK_IO_NET:
                // Example: HOOK_IO_NET gives "HOOK_IO", then the separator, then "HOOK_NET". The
                // pair is never sent as its own name.
                config = LogUtil.newBuilder(HOOK_IO.name()).append(Entry.decryptString("0b1e")).append(HOOK_NET.name()).toString();
                break;
            case HOOK_IO_SYS_REFLECT:
                config = LogUtil.newBuilder(HOOK_IO.name()).append(Entry.decryptString("0b1e")).append(HOOK_SYS_REFLECT.name()).toString();
                break;
            case HOOK_NET_SYS_REFLECT:
                config = LogUtil.newBuilder(HOOK_NET.name()).append(Entry.decryptString("0b1e")).append(HOOK_SYS_REFLECT.name()).toString();
                break;
            case ALL:
            case HOOK_IO:
            case HOOK_NET:
            case HOOK_SYS_REFLECT:
                try {
                    config = customHookModule.name();
                    break;
                } catch (Exception e) {
                    Entry.decryptString("2401091559281f346116183369322a2760");
                    String errorMessage = Entry.decryptString("13050c1c572e350b63106950") + e;
                    config = "";
                    break;
                }
            // Only UNKNOWN reaches this branch. It throws, so callers never get a config string
            // for it.
            default:
                String message = Entry.decryptString("2210041b5c40154c661614191e39141f5019165c") + customHookModule;
                Entry.decryptString("2401091559281f346116183369322a2760");
                Entry.decryptString("07011d08560914116538140c533a1a466a1b19132a642e");
                throw new IllegalArgumentException(message);
        }
        return config;
    }
}

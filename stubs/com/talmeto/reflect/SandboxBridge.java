package com.talmeto.reflect;

/**
 * Stand-in for the native sandbox bridge (outside code: the sandbox's hook engine lives in a native library that
 * cannot load on a JVM). It keeps the switches it is given; the generic native call has no native side to answer
 * it and returns null.
 */
public final class SandboxBridge {

    public static volatile boolean verbose;
    public static volatile boolean trace;
    public static volatile boolean dump;
    public static volatile String logLevel;

    private SandboxBridge() {
    }

    public static String callSandbox(String key, int i, String params) {
        return null;
    }

    public static void setVerbose(boolean enabled) {
        verbose = enabled;
    }

    public static void setTrace(boolean enabled) {
        trace = enabled;
    }

    public static void setDump(boolean enabled) {
        dump = enabled;
    }

    public static void logMessage(String levelName) {
        logLevel = levelName;
    }
}

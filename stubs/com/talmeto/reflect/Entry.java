package com.talmeto.reflect;

import android.app.Application;

import com.mobile.sandbox.policy.IOfflinePolicyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the shell's native "Entry" library (outside code, a JNI bridge that cannot load on a JVM).
 * The four string methods hand back their argument unchanged: the code's hidden strings stay hidden and
 * nothing here decodes them. The native_* calls keep the values they are given, so that the program's
 * own getters (and tests) can read back what the policy code told the native side.
 * native_checkFileStatus answers from the path: FILE_STATUS_NOT_FOUND for a path that is no file, else
 * FILE_STATUS_UNENCRYPTED (the S stand-in's encFile leaves files plain).
 */
public final class Entry {

    /** Package that the shell's own intents and provider authorities are sent to. */
    public static String channelName = "com.mobile.emm.fenranex";
    /** Permission that senders of the login and Wi-Fi broadcasts must hold (declared in the manifest). */
    public static String broadcastPermission = "com.iflytek.moap.permission.SHELL_BROADCAST";

    /** Every native call received, as "name(args)", oldest first. */
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public static volatile int inetPolicyState;
    public static volatile String inetPolicyAddresses;
    public static volatile String whitelistPath;
    public static volatile int locationDisabled;
    public static volatile int notificationDisabled;
    public static volatile int recorderBanned;
    public static volatile int socketBanFirst;
    public static volatile int socketBanSecond;
    public static volatile int connectHookProxyChannel;
    public static volatile int hookVpnProxyPort;

    private Entry() {
    }

    public static String decryptString(String s) {
        return s;
    }

    public static String f(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decryptID(String s) {
        return s;
    }

    /** The token's own bytes (key material); not a decoder. */
    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] decodeBytes(String s) {
        return toBytes(s);
    }

    public static List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    private static void record(String call) {
        calls.add(call);
    }

    public static void rqq(Application app) {
        record("rqq(" + app.getPackageName() + ")");
    }

    public static int native_checkFileStatus(String path) {
        record("native_checkFileStatus(" + path + ")");
        return path != null && new File(path).isFile()
                ? IOfflinePolicyManager.FILE_STATUS_UNENCRYPTED : IOfflinePolicyManager.FILE_STATUS_NOT_FOUND;
    }

    public static void native_inet_policy(int state, String addresses) {
        inetPolicyState = state;
        inetPolicyAddresses = addresses;
        record("native_inet_policy(" + state + "," + addresses + ")");
    }

    public static void native_set_whitelist_path(String path) {
        whitelistPath = path;
        record("native_set_whitelist_path(" + path + ")");
    }

    public static void native_disable_location(int disabled) {
        locationDisabled = disabled;
        record("native_disable_location(" + disabled + ")");
    }

    public static void native_disable_notification(int disabled) {
        notificationDisabled = disabled;
        record("native_disable_notification(" + disabled + ")");
    }

    public static void native_recoder_banned(int banned) {
        recorderBanned = banned;
        record("native_recoder_banned(" + banned + ")");
    }

    public static void native_socket_banned(int first, int second) {
        socketBanFirst = first;
        socketBanSecond = second;
        record("native_socket_banned(" + first + "," + second + ")");
    }

    public static void native_mediaCacheClear() {
        record("native_mediaCacheClear()");
    }

    public static void native_setConnectHookProxyChannel(int channel) {
        connectHookProxyChannel = channel;
        record("native_setConnectHookProxyChannel(" + channel + ")");
    }

    public static void native_setHookVpnProxyPort(int port) {
        hookVpnProxyPort = port;
        record("native_setHookVpnProxyPort(" + port + ")");
    }
}

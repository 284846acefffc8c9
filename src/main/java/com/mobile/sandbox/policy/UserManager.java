/*
 * Keeps sign-in state in a key-value store and drives policy loading from it. In the main process,
 * the constructor either refreshes settings for a stored user or, after a 2-second delay, attempts
 * an automatic login and a stored-credential retry. Login methods pack their arguments into a
 * Bundle and send it through LoginClient. On status 0 they store the user info, clear the retry
 * entry and refresh settings; a failed username login saves a retry entry. Whether stored user
 * info is empty decides what loadPolicy and setPolicyEnable do.
 */
package com.mobile.sandbox.policy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.mobile.mmkv.MMKV;
import com.mobile.sandbox.hook.pm.PackageUtil;
import com.mobile.sandbox.sensitive.ChannelChecker;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;
import com.tencent.qax.xlog.Log;

import java.util.Map;

import t.j.s.s.d.k.login.LoginClient;
import t.j.s.s.d.k.media.SandboxStore;
import app.policy.net.PortalProxy;
import app.hook.log.LogUtil;
import app.log.report.DialogUtil;
import app.log.report.MainThread;

public class UserManager implements IUserManager {

    private static final String TAG = Entry.decryptString("24351c16490606125f0e0a22");

    /**
     * Joins username, password and otp into the retry entry and splits them apart in
     * retryUserLogin. A field that contains this separator makes the entry split into more than
     * three parts.
     */
    private static final String KEY_DIVIDER = Entry.decryptString("03209101aaafffd1dbf3ed8bc7009cdd9a2b1d");
    private static final String KEY_CURRENT_UESR_INFO = Entry.decryptString("14151d0756271b414b1a0a22793515216a");
    private static final String KEY_RETRY_LOGIN_INFO = Entry.decryptString("05051f075218131159141545673c1d2a");

    private final Context mContext;
    private final MMKV mKv;
    /**
     * One LoginClient shared by every login, settings and logout call.
     */
    private final LoginClient shellEncapExchange;

    public UserManager(Context context) {
        mContext =  context;
        // mkvEncode logs and returns when this store is null.
        mKv = SandboxStore.getTertiaryStore();
        shellEncapExchange = new LoginClient(mContext);

        // Other processes only set up the fields; login and settings refresh run in the main
        // process alone.
        if (!PackageUtil.isMainProcess(mContext)) {
            return;
        }

        // A stored user means settings are refreshed at once and no login is attempted.
        if (!TextUtils.isEmpty(currentUserInfo())) {
            getUesSettings();
            return;
        }
        DialogUtil.prepareLogin();
        // Both attempts wait 2000 ms on the main thread, tryAutoLogin first. At most one goes
        // further, because tryAutoLogin needs single-app login mode and retryUserLogin returns
        // early in that mode.
        MainThread.postDelayed(new Runnable(){
            @Override
            public void run() {
                tryAutoLogin();
                retryUserLogin();
            }
        }, 2000);
    }

    private void clearPolicy() {
        PortalProxy.instance.stopPolicy();
    }

    private void getUesSettings() {
        // Reuses LoginClient.login to fetch settings. Only status 0 with a non-empty message equal
        // to one of two Entry.decryptString values changes SandboxPolicy: one value enables it,
        // the other disables it. Any other reply leaves it as is.
        shellEncapExchange.login(new LoginCallbacks() {
            @Override
            public void onResponse(int status, String msg) {
                if (status == 0 && !TextUtils.isEmpty(msg)) {
                    if (msg.equals(Entry.decryptString("0401091559281f3d7a32"))) {
                        SandboxPolicy.getInstance().setPolicyEnable(true);
                    } else if (msg.equals(Entry.decryptString("1a01091a542e1207601f3f145f421d2a571a"))) {
                        SandboxPolicy.getInstance().setPolicyEnable(false);
                    }
                }
            }
        });
    }

    /**
     * Stores String.valueOf(value), so non-String values are kept as their text. Passing null
     * removes the key, which is how the user and retry entries are cleared.
     */
    private void mkvEncode(String key, Object value) {
        if (mKv == null) {
            Log.e(TAG, Entry.decryptString("1a0b21365d3414085b4b0a224c6e1a1f6c21202e653063551d5d8c"));
            return;
        }

        if (value != null) {
            mKv.h(key, String.valueOf(value));
        } else {
            mKv.remove(key);
        }
    }

    private void retryUserLogin() {
        if (DialogUtil.isSingleAppLoginMode(mContext)) return;
        String userInfo = mKv.e(KEY_RETRY_LOGIN_INFO, null);
        Log.d(TAG, Entry.decryptString("05051f07521e18074c37140d673c572c6b13206665") + !TextUtils.isEmpty(userInfo));
        if (TextUtils.isEmpty(userInfo)) {
            return;
        }

        // The entry must split into exactly three parts (username, password, otp), or the retry is
        // dropped without notice.
        String[] userInfoSplit = userInfo.split(KEY_DIVIDER);
        if (userInfoSplit.length != 3) {
            return;
        }

        // Calls the level-taking overload directly with no listener, so the empty-field check of
        // the four-argument method does not run. A failure stores the entry again.
        loginWithUsernameAndPassword(userInfoSplit[0], userInfoSplit[1],
                userInfoSplit[2], LauncherIntents.MODE_LEVEL_TWO, null);
    }

    private void tryAutoLogin()
    {
        if (!DialogUtil.isSingleAppLoginMode(mContext)) {
            return;
        }

        // Build the server URL from the TS server and port settings
        Map<?, ?> config = DialogUtil.getServerConfig(mContext);
        String server;
        // A missing or empty config leaves server null, which ends the attempt.
        if (config != null && config.size() != 0) {
            String host = (String) config.get("TS_SERVER");
            String port = (String) config.get("TS_PORT");
            if (host != null && !TextUtils.isEmpty(port) && !port.equals("null") && !port.equals("NULL")) {
                host = host + ":" + port;
            }
            server = "";
            if (host != null) {
                server = host.trim();
                if (!server.equals("")) {
                    if (!server.startsWith("http") && !server.startsWith("HTTP")) {
                        server = LogUtil.concat("https://", server);
                    }
                    if (!server.endsWith("/")) {
                        server = LogUtil.concat(server, "/");
                    }
                }
            }
            Log.i("DialogUtil", "ts url:" + server);
        } else {
            server = null;
        }
        if (TextUtils.isEmpty(server)) return;
        // The lower-cased server string is compared with one Entry.decryptString value; a match
        // stops the attempt.
        if (server.toLowerCase().equals(Entry.decryptString("1915071d"))) {
            return;
        }

        // The built server URL goes in the username slot, at MODE_LEVEL_ONE, with no listener.
        loginWithUsernameAndPassword(server, Entry.decryptString("1610081b522614174d"),
                Entry.decryptString("38121c4a0984464b1f"), LauncherIntents.MODE_LEVEL_ONE, null);
    }

    @Override
    public String currentUserInfo() {
        // The constructor, loadPolicy and setPolicyEnable all branch on whether this is empty.
        return mKv.d(KEY_CURRENT_UESR_INFO);
    }

    @Override
    public void loadPolicy() {
        Log.i(TAG, Entry.decryptString("1b0f0a156b2813135d244f19508857") + mKv);
        // With a user stored, the portal service is bound before it is asked to load the policy.
        // Without one, the switches are reset through PolicyHelper.
        if (!TextUtils.isEmpty(currentUserInfo())) {
            PortalProxy.instance.bindService(mContext);
            PortalProxy.instance.loadPolicy();
            return;
        }
        PolicyHelper.resetPolicy(mContext);
    }

    void loginWithBundle(Bundle args, LoginCallbacks listener) {
        // When ChannelChecker finds the primary marker, only a toast is shown and the listener is
        // never called, so a caller waiting on it gets no response.
        if (ChannelChecker.containsPrimaryMarker(mContext)) {
            PolicyHelper.showToast(mContext, Entry.decryptString("1b0f10225d"));
            return;
        }
        // Every login Bundle gets this fixed string entry before it is sent to LoginClient.
        args.putString(Entry.decryptString("16031f225c27"), Entry.decryptString("0401091559281f525f0a1b17693c55276a141a1a"));
        shellEncapExchange.loginWithBundle(args, listener);
    }

    @Override
    public void loginWithThirdBindUidAndMobile(String bind_uid, String mobile, String password,
                                               String otp, LoginCallbacks listener) {

        // All four fields must be non-empty. Otherwise the listener gets status -1 with a fixed
        // message and nothing is sent.
        if (TextUtils.isEmpty(bind_uid) || TextUtils.isEmpty(mobile)
                || TextUtils.isEmpty(password) || TextUtils.isEmpty(otp)) {
            if (listener != null) {
                listener.onResponse(-1, Entry.decryptString("1e10211a5f2a0b4c4e0c210f6b312b2057"));
            }
            return;
        }

        Bundle args = new Bundle();
        args.putInt(Entry.decryptString("1b0f10225d1d1e1c5b"), LauncherIntents.MODE_THIRD_BAND);
        args.putString(Entry.decryptString("02090f"), password);
        args.putString(Entry.decryptString("02130e077d321207"), mobile);
        args.putString(Entry.decryptString("1a0f0d225f2e"), otp);
        args.putString(Entry.decryptString("1b0f10225d1e1910"), bind_uid);
        loginWithBundle(args, new LoginCallbacks() {
            @Override
            public void onResponse(int status, String msg) {

                // On success, the retry entry is cleared and the user info is set to
                // LogUtil.appendDecoded's output for bind_uid and "0b", followed by mobile.
                // Settings are then refreshed.
                if (status == 0) {
                    mkvEncode(KEY_RETRY_LOGIN_INFO, null);
                    StringBuilder builder = new StringBuilder();
                    LogUtil.appendDecoded(builder, bind_uid, "0b");
                    mkvEncode(KEY_CURRENT_UESR_INFO, builder.append(mobile).toString());
                    getUesSettings();
                }

                // The caller's listener runs after the stored state is updated, so it already sees
                // the new user info.
                if (listener != null) {
                    listener.onResponse(status, msg);
                }
            }
        });
    }

    @Override
    public void loginWithUsernameAndPassword(String username, String password, String otp,
                                             LoginCallbacks listener) {
        // Same empty-field rule as the bind-uid path; valid input continues at MODE_LEVEL_TWO.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(otp)) {
            if (listener != null) {
                listener.onResponse(-1, Entry.decryptString("1e10211a5f2a0b4c4e0c210f6b312b2057"));
            }
            return;
        }
        loginWithUsernameAndPassword(username, password, otp, LauncherIntents.MODE_LEVEL_TWO, listener);
    }

    /**
     * Used by the public method, by retryUserLogin and by tryAutoLogin; it does no empty-field
     * check of its own.
     */
    public void loginWithUsernameAndPassword(String username, String password,
                                             String otp, int level, LoginCallbacks listener) {
        Bundle args = new Bundle();
        args.putInt(Entry.decryptString("1b0f10225d1d1e1c5b"), level);
        args.putString(Entry.decryptString("02130e077d321207"), password);
        args.putString(Entry.decryptString("07011c0844281908"), otp);
        args.putString(Entry.decryptString("1b0f10225d1e1910"), username);
        loginWithBundle(args, new LoginCallbacks() {
            @Override
            public void onResponse(int status, String msg) {
                if (status == 0) {
                    mkvEncode(KEY_RETRY_LOGIN_INFO, null);
                    StringBuilder builder = new StringBuilder();
                    LogUtil.appendDecoded(builder, username, "0b");
                    mkvEncode(KEY_CURRENT_UESR_INFO, builder.toString());
                    getUesSettings();
                } else {
                    // A failed login stores username, password and otp joined by KEY_DIVIDER,
                    // which retryUserLogin reads on a later start. A later success or a logout
                    // clears it.
                    mkvEncode(KEY_RETRY_LOGIN_INFO, username + KEY_DIVIDER + password + KEY_DIVIDER + otp);
                }
                if (listener != null) {
                    listener.onResponse(status, msg);
                }
            }
        });
    }

    @Override
    public void logout(LoginCallbacks listener) {
        Log.i(TAG, Entry.decryptString("1b0f101c463d"));
        // As in loginWithBundle, the marker only shows a toast, and the listener is not called.
        if (ChannelChecker.containsPrimaryMarker(mContext)) {
            PolicyHelper.showToast(mContext, Entry.decryptString("1b0f101c463d"));
            return;
        }
        // The retry entry is cleared before the request is sent, whatever the outcome.
        mkvEncode(KEY_RETRY_LOGIN_INFO, null);
        shellEncapExchange.register(new LoginCallbacks() {
            @Override
            public void onResponse(int status, String msg) {
                // Only status 0 removes the user info. setPolicyEnable(false) then sees no user
                // and turns the portal policy off, stopPolicy follows, and SandboxPolicy is
                // switched on.
                if (status == 0) {
                    mkvEncode(KEY_CURRENT_UESR_INFO, null);
                    setPolicyEnable(false);
                    clearPolicy();
                    SandboxPolicy.getInstance().setPolicyEnable(true);
                }

                if (listener != null) {
                    listener.onResponse(status, msg);
                }
            }
        });
    }

    @Override
    public void setPolicyEnable(boolean enable) {
        // Without a stored user, the portal policy is turned off whatever enable says.
        if (TextUtils.isEmpty(currentUserInfo())) {
            PortalProxy.instance.setPolicyEnabled(false);
            return;
        }

        PortalProxy.instance.setPolicyEnabled(enable);
    }
}

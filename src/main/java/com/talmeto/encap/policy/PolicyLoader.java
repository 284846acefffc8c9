/*
 * Applies a JSON policy config to the wifi restriction held by EncapPolicyManager, and offers two
 * other actions on that manager. update stores the config and parses it at once. When both switch
 * values equal a fixed string and wifi is not already disabled, the list mode picks one of two
 * user arrays, and the current user's membership decides the wifi flag. applyStorageWhite shows a
 * message and ends the app's processes while the manager reports a busy policy. setEnabled sets
 * three disable flags together.
 */
package com.talmeto.encap.policy;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.hook.text.Messages;
import app.hook.user.UserInfo;
import app.log.report.MainThread;

public class PolicyLoader {
    private static final String TAG = Entry.decryptString("270f0722583a2a24");
    /**
     * Set only through update. While it is null, parseConfig does nothing except log.
     */
    private JSONObject config;

    public PolicyLoader(Context context) {
        new HashSet();
    }

    public void applyStorageWhite(Context context) {
        // Nothing happens unless the manager reports that the policy is busy.
        if (EncapPolicyManager.getInstance().isPolicyBusy()) {
            // The toast is only queued on the main thread; the kills below run at once on the
            // calling thread.
            MainThread.post(new Runnable() {
                public void run() {
                    Toast.makeText(context, Messages.getMessage(Entry.decryptString("13091c1a59250a414d1f0e22524127")), Toast.LENGTH_SHORT).show();
                }
            });

            // Each listed process other than the current one is killed first. The current process
            // is ended after the loop, because killing it earlier would stop the loop.
            for(ActivityManager.RunningAppProcessInfo info : ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                if (info.pid != Process.myPid()) {
                    Process.killProcess(info.pid);
                }
            }

            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Parsing happens immediately, so the config takes effect before update returns; a null config
     * only logs a warning.
     */
    public void update(JSONObject config) {
        this.config = config;
        this.parseConfig();
    }

    /**
     * One flag drives the screenshot, record and sensitive settings together: true sets all three
     * and false clears all three.
     */
    public void setEnabled(boolean enabled) {
        EncapPolicyManager.getInstance().setScreenshotDisabled(enabled);
        EncapPolicyManager.getInstance().setRecordDisabled(enabled);
        EncapPolicyManager.getInstance().setSensitiveDisabled(enabled);
    }

    public void parseConfig() {
        if (this.config == null) {
            Log.w(TAG, Entry.decryptString("14010c21562d3c13581433174d42572c5655212f312e1c836f7487"));
        } else {
            try {
                // getString throws JSONException when a key is missing. Control then drops to the
                // catch below, and the wifi setting is left untouched.
                String primarySwitch = this.config.getString(Entry.decryptString("000911226c400f134a1044126a2d182e7a191a2d197073532020592829"));
                String secondarySwitch = this.config.getString(Entry.decryptString("000911226c400f134a1044126a2d182e7a191a2d19707341241f403728"));
                String listMode = this.config.getString(Entry.decryptString("000911226c400f134a1044126a2d182e7a191a2d197062423119"));
                // A null or empty user id becomes the empty string. That skips the membership test
                // and leads to setWifiDisabled(false) in either list mode.
                String rawUserId = UserInfo.getCurrentUserId();
                String userId;
                if (TextUtils.isEmpty(rawUserId)) {
                    userId = "";
                } else {
                    userId = rawUserId;
                }

                // Quotes are stripped only when the id starts with one, and then every quote is
                // removed; for example, the quoted id "1001" becomes 1001.
                if (userId.startsWith("\"")) {
                    userId = userId.replace("\"", "");
                }

                // Both switches must equal the same fixed value; any other combination only logs
                // and leaves wifi as it is.
                if (Entry.decryptString("46").equals(primarySwitch) && Entry.decryptString("46").equals(secondarySwitch)) {
                    // With wifi already disabled, the wifi state is left unchanged.
                    if (EncapPolicyManager.getInstance().isWifiDisabled()) {
                        ;
                    } else if (Entry.decryptString("150e0a1860250e1d4a").equals(listMode)) {
                        // getJSONArray and getJSONObject throw JSONException on a missing key or a
                        // non-object element, which ends the parse without changing wifi.
                        JSONArray userArray = this.config.getJSONArray(Entry.decryptString("000911226c33130b5d124414673f2b69521e1913422e673835"));
                        ArrayList<String> users = new ArrayList<>();

                        for(int i = 0; i < userArray.length(); ++i) {
                            JSONObject item = userArray.getJSONObject(i);
                            // Each array element must be an object holding the user key, and the
                            // string value of that key is collected.
                            String user = item.getString(Entry.decryptString("04130215"));
                            users.add(user);
                        }

                        Log.d(TAG, Entry.decryptString("04130215dcf501") + userId + Entry.decryptString("5704071a582c33134d1f6950") + users);
                        // An id that contains a fixed marker substring skips the membership test
                        // and enables wifi, the same as an empty id.
                        if (!userId.isEmpty() && !userId.contains(Entry.decryptString("4b1509205d281c121e1a2017628c"))) {
                            Log.w(
                                TAG,
                                Entry.decryptString("000911226c33130b5d124414673f2b63611e241b272e731c181c54452c5a1e26784a273f676a3c3b29863073")
                                    + users
                                    + Entry.decryptString("5a604b3456270a1e5f17410b5d310e116027612d1631727f")
                                    + UserInfo.getCurrentUserId()
                            );
                            // Matching is exact string equality after quote stripping. For
                            // example, id 1001 against users [1001, 1002] disables wifi, while id
                            // 1003 enables it.
                            if (users.contains(userId)) {
                                Log.d(TAG, Entry.decryptString("150e0a1860250e1d4a4b0a165f301320"));
                                EncapPolicyManager.getInstance().setWifiDisabled(true);
                                return;
                            }

                            EncapPolicyManager.getInstance().setWifiDisabled(false);
                            return;
                        }

                        EncapPolicyManager.getInstance().setWifiDisabled(false);
                        return;
                    } else {
                        // Every other list mode value lands here and reads the user array under a
                        // different key.
                        JSONArray userArray = this.config.getJSONArray(Entry.decryptString("000911226c400f134a104414673f2b69521e1913422e673835"));
                        ArrayList<String> users = new ArrayList<>();

                        for(int i = 0; i < userArray.length(); ++i) {
                            JSONObject item = userArray.getJSONObject(i);
                            String user = item.getString(Entry.decryptString("04130215"));
                            users.add(user);
                        }

                        Log.d(TAG, Entry.decryptString("041302151b") + userId + Entry.decryptString("57170322472e33134d1f6950") + users);
                        if (!userId.isEmpty() && !userId.contains(Entry.decryptString("4b1509205d281c121e1a2017628c"))) {
                            Log.i(
                                TAG,
                                Entry.decryptString("000911226c400f134a104414673f2b63611e241b272e731c181c54452c5a1e26784a273f676a3c3b29863073")
                                    + users
                                    + Entry.decryptString("5a604b3456270a1e5f17410b5d310e116027612d1631727f")
                                    + userId
                            );
                            // Here membership is the exemption. For example, id 1001 in [1001]
                            // keeps wifi enabled, while id 1003 falls through and has wifi
                            // disabled.
                            if (users.contains(userId)) {
                                EncapPolicyManager.getInstance().setWifiDisabled(false);
                                return;
                            }

                            Log.d(TAG, Entry.decryptString("000a020556250e1d4a4b0a165f301320"));
                            EncapPolicyManager.getInstance().setWifiDisabled(true);
                            return;
                        }

                        // An empty or marked id enables wifi in this mode too, so only a named,
                        // unmarked and unlisted user loses wifi here.
                        EncapPolicyManager.getInstance().setWifiDisabled(false);
                        return;
                    }
                } else {
                    Log.d(TAG, Entry.decryptString("190f4b1b562e0b4c5b230a111e430e216c551f131616"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, Entry.decryptString("1401071d1b400e0a673b1414672f1e6363161a18736a"), e);
            }
        }
    }
}

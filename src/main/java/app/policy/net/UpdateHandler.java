package app.policy.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.talmeto.common.ActivityLifecycleAdapter;
import com.talmeto.common.ActivityTracker;
import com.talmeto.common.AppContext;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.sandbox.chooser.ChooserManager;
import app.log.report.DialogUtil;
import app.hook.log.LogUtil;
import app.media.monitor.ThreadPools;
import com.talmeto.common.FileUtils2;

/**
 * Process-wide singleton that handles update-check replies and, from the version and
 * packaging-time comparison, either shows a prompt or hands over to another package.
 */
public class UpdateHandler extends DataCallback.DataCallbackStub {
    private static final String TAG = Entry.decryptString("22051c3a4b413a1c5a0c1b0b8b2d1524621225");
    private static volatile UpdateHandler INSTANCE;
    private Dialog dialog = null;
    private boolean dismissed = false;

    private UpdateHandler() {
    }

    /**
     * Blocks its thread, so it must run off the UI thread. After an initial 7 s wait it polls up
     * to 100 rounds for a live activity. Each round sleeps 500 ms when no activity is tracked and
     * 1 s when the newest reference was cleared, so it gives up after roughly 50 to 100 s more.
     */
    private void showWhenForeground(final JSONObject object, final boolean isLauncher) {
        try {
            Thread.sleep(7000L);
        } catch (InterruptedException ignored) {
        }
        final List<WeakReference<Activity>> activities = ActivityTracker.getInstance().getActivities();

        for (int i = 0; i < 100; i++) {
            if (activities.isEmpty()) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ignored) {
                }
            } else {
                // Only the newest tracked activity is tried; if it has been collected the loop
                // waits and retries instead of falling back to older entries.
                WeakReference<Activity> last = activities.get(activities.size() - 1);

                final Activity activity = last.get();
                if (activity != null) {
                    activity.getApplication();
                    activity.runOnUiThread(() -> showDialog(object, isLauncher, activity));
                    // Activities created later show the prompt again, until dismissed is set and
                    // showDialog returns early.
                    AppContext.getInstance().getOriginApp().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                        @Override
                        public void onActivityCreated(Activity act, Bundle savedInstanceState) {
                            activity.getApplication();
                            act.runOnUiThread(() -> showDialog(object, isLauncher, act));
                        }
                    });
                    return;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Double-checked locking; INSTANCE is volatile so other threads never see a partly built
     * instance.
     */
    public static UpdateHandler getInstance() {
        if (INSTANCE == null) {
            synchronized (UpdateHandler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UpdateHandler();
                }
            }
        }
        return INSTANCE;
    }

    private void launchMainActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName(Entry.decryptString("140f065b5e2809136210550b6b39550f57222430161a6f4824"), Entry.decryptString("140f065b5e2809136210550b6b39552455252430321c7393402e3d36392239238525303f8531263760813c42705448363239473e45ae434c397e76474c"));
        intent.putExtra(Entry.decryptString("16121b295a34100b5910350f6b31"), context.getPackageName());
        intent.putExtra(ChooserManager.EXTRA_MARK, ChooserManager.EXTRA_MARK);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(final String action, final byte[] response) {
        // Binder callbacks arrive on a binder thread; the work moves to the pool because
        // handleResponse can block for many seconds.
        ThreadPools.execute(() -> {
            final Context context = AppContext.getInstance().getShellApp();
            handleResponse(context, response);
        });

    }

    /**
     * Must run on the UI thread. Any earlier dialog is closed first, so at most one is on screen.
     * After dismissed is set, no prompt is shown again in this process.
     */
    public void showDialog(JSONObject object, boolean isLauncher, final Activity activity) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (dismissed) {
            return;
        }
        // An action of 1 makes the launcher prompt mandatory: no negative button, not cancelable,
        // and confirming does not set dismissed, so it returns in later activities.
        final int action = object.optInt(Entry.decryptString("1a280807582e3a1c5a0c1b0b"));
        String msgContent;
        String title;
        String positiveButtonText;
        String negativeButtonText;
        if (isLauncher) {
            msgContent = FileUtils2.getText(Entry.decryptString("16121b2c46410b0b4a1044134d33"));
        } else {
            msgContent = FileUtils2.getText(Entry.decryptString("16121b2c57281c127118200d"));
        }
        String tip = FileUtils2.getText(Entry.decryptString("1905202c452e191d671615"));
        title = isLauncher ? tip : null;
        positiveButtonText = isLauncher ? FileUtils2.getText(Entry.decryptString("02120f1a472e")) : FileUtils2.getText(Entry.decryptString("0210021b483d061062"));

        negativeButtonText = FileUtils2.getText(Entry.decryptString("140109185625"));
        Log.w(TAG, Entry.decryptString("1a211b0982270d1114") + object);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msgContent);

        if (isLauncher) {
            builder.setPositiveButton(positiveButtonText, (dialogInterface, which) -> {
                dialogInterface.dismiss();
                if (action != 1) {
                    dismissed = true;
                }
                launchMainActivity(activity);
            });
            if (action != 1) {
                builder.setNegativeButton(negativeButtonText, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    dismissed = true;
                });
                builder.setOnDismissListener(dialogInterface -> dismissed = true);
            } else builder.setCancelable(false);
        } else {
            // The non-launcher prompt has no buttons and cannot be cancelled.
            builder.setCancelable(false);
        }
        dialog = builder.show();
    }

    /**
     * The response must be non-null, because the conversion happens before the try; bytes are
     * decoded with the platform default charset. Any later parse failure is logged and swallowed.
     */
    public void handleResponse(Context context, byte[] response) {
        final String content = new String(response);
        LogUtil.appendDecodedAndLogInfo("110909224829470a5b1f1018793f2720661e1913263f6f39315354212b2271", new StringBuilder(), content, TAG);
        Log.i(TAG, (new StringBuilder()).append(Entry.decryptString("1e134b225d71120b67154f1c66401a24616f")).append(Looper.getMainLooper() == Looper.myLooper()).toString());

        try {
            JSONObject resultObj = new JSONObject(content);
            String data = resultObj.optString(Entry.decryptString("13011f1a"));
            // An empty inner payload, a nonzero error code or a missing or empty array each end
            // handling without a prompt.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            JSONObject object = new JSONObject(data);
            Log.d(TAG, Entry.decryptString("13011f1a7c331166") + object);
            int errCode = object.getInt(Entry.decryptString("12141d385c2d0a"));
            if (errCode != 0) {
                Log.i(TAG, Entry.decryptString("11051f186318181c5b0a160e672f44245525501333286d7f61193b3546222b232c") + errCode + Entry.decryptString("57080e055829470b4e1b4f176834146363161a1873"));
                return;
            }
            Log.i(TAG, Entry.decryptString("12141d385c2d0a66") + errCode);

            JSONArray array = object.optJSONArray(Entry.decryptString("16121b425d2f14"));
            if (array == null || array.length() == 0) {
                return;
            }
            // First pass: an entry for the fixed package with its launcher flag set to 1 starts
            // that package and then exits this process, so the version check below never runs.
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                if (Entry.decryptString("140f065b5e2809136210550b6b39550f57222430161a6f4824").equals(entry.optString(Entry.decryptString("16121b295a34100b5910350f6b31")))) {
                    // Missing flags default to 0, so only an explicit 1 triggers the hand-over.
                    int toLauncher = entry.optInt(Entry.decryptString("021210075a2d0a414e161f45633c1625691217"), 0);
                    int toRestart = entry.optInt(Entry.decryptString("110f1d18562d"), 0);
                    Log.i(TAG, Entry.decryptString("021210075a2d0a414e161f45633c162569121767") + toLauncher);
                    if (toLauncher == 1) {
                        Intent intentCheck = new Intent();
                        intentCheck.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName componentName = new ComponentName(Entry.decryptString("140f065b5e2809136210550b6b39550f57222430161a6f4824"), Entry.decryptString("140f065b5e2809136210550b6b39550f57222430161a6f4824643924382128287438"));
                        intentCheck.setComponent(componentName);
                        intentCheck.putExtra(Entry.decryptString("02120f1a472e441d67170a16522b2b2c554c121d19316d53"), false);
                        intentCheck.putExtra(Entry.decryptString("02120f1a472e440a6119100b622b1626511e201a"), toRestart == 1);
                        intentCheck.putExtra(Entry.decryptString("02120f1a472e440d661010196332442466211a1933"), toLauncher == 1);
                        intentCheck.putExtra(Entry.decryptString("1b011e1b58290a1e710d130f61"), 0);
                        intentCheck.putExtra(Entry.decryptString("1b011e1b58290a1e710c101c673b15"), 0);
                        intentCheck.putExtra(ChooserManager.EXTRA_MARK, ChooserManager.EXTRA_MARK);
                        try {
                            // The 10 s wait plus the 2 s wait after launching hold the pool thread
                            // for 12 s before System.exit.
                            Thread.sleep(10000L);
                        } catch (InterruptedException ignored) {
                        }
                        context.startActivity(intentCheck);
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException ignored) {
                        }
                        System.exit(0);
                    }
                }
            }
            JSONObject appInfo = null;
            // Second pass takes the first entry whose package matches this app; with no match
            // there is nothing to compare.
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                Log.d(TAG, Entry.decryptString("11051f186318181c5b0a160e672f44245525501333286d7f611d3d333c212d2d2b") + array);
                if (context.getPackageName().equals(entry.optString(Entry.decryptString("16121b295a34100b5910350f6b31")))) {
                    appInfo = entry;
                    break;
                }
            }
            if (appInfo == null) {
                return;
            }
            // getInt throws when the version is missing, which ends handling in the catch below.
            int version = appInfo.getInt(Entry.decryptString("16121b2356431813611530156231"));
            int currentVer = 0;
            try {
                currentVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // A missing update time defaults to Long.MAX_VALUE, which then compares as later than
            // any packaging time.
            final long updateTime = appInfo.optLong(Entry.decryptString("1515021d57181b136310201c5f3927"), Long.MAX_VALUE);
            final long encapTime = DialogUtil.getEncapTime(context);
            Log.i(TAG, Entry.decryptString("02120f1a472e3d074c1a1615680f141f606f") + version + Entry.decryptString("57031e07652e191d6716153169321a5d") + currentVer);
            Log.i(TAG, Entry.decryptString("14151d285a270b0e61233d0b4c3f0e2a6b3820202864") + encapTime + Entry.decryptString("57151b155a3d0a3d5f150b1269464d2057281a19334b6d4d2478") + updateTime);
            // currentVer stays 0 when the package lookup failed; either sentinel stops the
            // comparison.
            if (currentVer == 0 || encapTime == Long.MAX_VALUE) {
                Log.i(TAG, Entry.decryptString("140a0e1860711d074c1a1615686e182a6112532224316a93"));
                return;
            } else if (version == currentVer && (updateTime == encapTime || updateTime == 0)) {
                Log.i(TAG, Entry.decryptString("190f4b1b562e0b4c4b1b0c225f321a69"));
                return;
            } else if (version < currentVer || (version == currentVer && updateTime < encapTime)) {
                Log.i(TAG, Entry.decryptString("16121b5957281c1259190e0c637c"));
                showWhenForeground(appInfo, false);
            } else if (version > currentVer || updateTime > encapTime) {
                Log.i(TAG, Entry.decryptString("16121b5946410c1e5f0f0a56"));
                showWhenForeground(appInfo, true);
            }
        } catch (Exception e) {
            Log.e(TAG, Entry.decryptString("07011d0856710d074a0a17454d3e1a266c131a1d42295e394e255729226739236236252468256b2831794387"), e);
        }
    }


}

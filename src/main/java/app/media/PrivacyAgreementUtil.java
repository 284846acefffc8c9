package app.media;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.talmeto.common.AppContext;
import com.talmeto.common.ActivityLifecycleAdapter;
import com.tencent.qax.xlog.Log;

import java.io.InputStream;

import t.j.s.s.d.k.media.SandboxStore;

// 单例
public class PrivacyAgreementUtil {
    /**
     * Cached after the first call to getEntranceActivity, including the empty value stored on a
     * read failure, so the asset is read at most once per instance.
     */
    private String entranceActivity;

    PrivacyAgreementUtil() {
    }

    public static PrivacyAgreementUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        private static final PrivacyAgreementUtil INSTANCE = new PrivacyAgreementUtil();

    }

    // 第一次启动的activity
    public String getEntranceActivity(Context context) {
        if (entranceActivity != null) {
            return entranceActivity;
        }
        // The asset is decoded with the platform default charset and trimmed. If the asset is
        // missing, the cache holds an empty string.
        try (InputStream is = context.getAssets().open("privacy_agreement_entrance_activity")) {
            byte[] buffer = new byte[1024];
            int len;
            StringBuilder sb = new StringBuilder();
            while ((len = is.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, len));
            }
            entranceActivity = sb.toString()
                    .trim();

        } catch (Exception e) {
            Log.d("PrivacyAgreementUtil", "getPrivacyAgreementEntranceActivity exception: ", e);
            entranceActivity = "";
        }

        return entranceActivity;
    }

    /**
     * 是否已经点击了授权
     */
    public boolean isAuthorization(Context context) {
        String entranceActivity = getEntranceActivity(context);
        Log.d("PrivacyAgreementUtil", "isAuthorization entranceActivity: " + entranceActivity);
        // A value of "null" in any letter case, or an empty value, means no entrance activity is
        // configured, so the check always passes.
        if (entranceActivity != null && entranceActivity.equalsIgnoreCase("null")) {
            return true;
        }
        if (TextUtils.isEmpty(entranceActivity)) {
            return true;
        }

        // Otherwise authorization is the stored flag. It stays false until the entrance activity
        // has been created once.
        return SandboxStore.getDefaultStore()
                .getBoolean("PRIVACY_AUTHORIZATION", false);
    }

    public void registerActivityCallbacks() {
        Application app = AppContext.getInstance().getOriginApp();
        Log.i("PrivacyAgreementUtil", "register context: " + app);
        if (app == null) {
            return;
        }
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                String name = activity.getClass()
                        .getCanonicalName();
                Log.d("PrivacyAgreementUtil", "OnCreated: " + name + ": " + activity);
                String entranceActivity = getEntranceActivity(activity);
                Log.d("PrivacyAgreementUtil", "OnCreated entranceActivity: " + entranceActivity);
                if (TextUtils.isEmpty(entranceActivity)) {
                    return;
                }
                // Exact, case-sensitive match against the canonical class name. Once set, the flag
                // is never cleared here.
                if (entranceActivity.equals(name)) {
                    SandboxStore.getDefaultStore()
                            .putBoolean("PRIVACY_AUTHORIZATION", true);
                }
            }
        });
    }


}

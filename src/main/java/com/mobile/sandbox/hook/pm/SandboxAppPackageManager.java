/*
 * Package manager subclass that answers getText for the host app's own package from a Resources
 * object it builds itself, and passes every other package to ApplicationPackageManager. The
 * context given to the most recent constructor is kept in a static field and decides which package
 * counts as the host's.
 */
package com.mobile.sandbox.hook.pm;

import android.app.ApplicationPackageManager;
import android.app.ContextImpl;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mobile.sandbox.SandboxSDKImpl;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.Reflection;
import com.tencent.qax.xlog.Log;
import app.hook.log.LogUtil;

public class SandboxAppPackageManager extends ApplicationPackageManager {
    private static final String logTag = Entry.decryptString("24211b096b262f15");
    /**
     * Static and overwritten by each new instance, so every instance uses the context of the last
     * one constructed.
     */
    private static Context sAppContext = null;

    public SandboxAppPackageManager(ContextImpl context, IPackageManager pm) {
        super(context, pm);
        sAppContext = context;
    }

    public static void clearState() {


    }

    @Nullable
    @Override
    public CharSequence getText(@NonNull String packageName,
                                int resId,
                                @Nullable ApplicationInfo appInfo) {
        if (sAppContext != null && packageName.equals(sAppContext.getPackageName())) {
            // Masking an int with 0xFFFFFFFF keeps all 32 bits, so maskedResId equals resId; it is
            // used only in the formatted log line.
            int maskedResId = (resId & 0xFFFFFFFF);
            Log.d(logTag, Entry.decryptString("10051f2556391b4c4c102017628857") + resId + Entry.decryptString("574d4b") + String.format(Entry.decryptString("471a4e491339"), maskedResId));
            Log.d(logTag, Entry.decryptString("10051f2556391b4c5f1b1f376834145d25") + appInfo);
            Context application = SandboxSDKImpl.getInstance().getApplication();
            Resources myResources = application.getResources();
            try {
                Object newAssetManagerObj = null;
                // Builds a fresh asset manager of a class named by a decrypted string and gives it
                // a path made from a decrypted prefix plus the application's package resource
                // path. It then constructs Resources over that asset manager with the current
                // display metrics and configuration.
                Reflection newAssetManagerCls = Reflection.forClass(Class.forName(Entry.decryptString("16100f075c2a0b525d16151c633c2b695712245a441b614e35414c21242a2a32")));
                newAssetManagerObj = newAssetManagerCls.newInstance2().unwrap();
                String mAppSourceDir = application.getPackageResourcePath();
                String pathArgument = Entry.decryptString("580513055643150b62461422612b2724511d") + mAppSourceDir;
                Reflection.wrap(newAssetManagerObj).callMethod(Entry.decryptString("16060f3a48440a186e0c1b18"), pathArgument);
                Reflection newResourceCls = Reflection.forClass(Class.forName(Entry.decryptString("16100f075c2a0b525d16151c633c2b695712245a3725615434304a2836")));
                myResources = (Resources) newResourceCls.newInstance2(newAssetManagerObj, myResources.getDisplayMetrics(), myResources.getConfiguration()).unwrap();
            } catch (Exception e) {
                // If any step fails, myResources stays the application's own Resources, so the
                // lookup below still runs.
                Log.e(logTag, Entry.decryptString("10051f36533d39074d161a225d316163") + e.getMessage());
            }
            CharSequence ret = null;
            try {
                ret = myResources.getText(resId);
            } catch (Exception e) {
                LogUtil.appendErrorAndLog("121a4b07564414174c0a0a211e331a0f71122b30652560376b5e", new StringBuilder(), e, logTag);
            }
            Log.e(logTag, Entry.decryptString("321a1f27564414174c0a0a5052311f0f1f55") + ret);
            // Null or empty text, including the result of a failed lookup, falls through to the
            // framework's getText with the same arguments.
            if (!TextUtils.isEmpty(ret)) {
                return ret;
            }
            ret = super.getText(packageName, resId, appInfo);
            Log.e(logTag, Entry.decryptString("04151b16497119074a614f") + ret);
            return ret;
        }
        return super.getText(packageName, resId, appInfo);
    }
}

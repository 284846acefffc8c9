/*
 * Holds the Application passed to init. SandboxManager reads it when it is created.
 * update_mApplication reflects into ActivityThread.sCurrentActivityThread, then its
 * mBoundApplication, then that object's info. If the info object has no mApplication, it sets it
 * to the stored Application. An existing value is left as it is.
 */
package com.mobile.sandbox;

import android.app.Application;

import app.hook.log.LogUtil;
import com.talmeto.reflect.Reflection;

public class SandboxSDKImpl {
    private static final String TAG = "SandboxSDKIM";

    Application mApplication;

    /**
     * Double-checked lazy singleton. The backing field is declared below.
     */
    public static SandboxSDKImpl getInstance() {
        if (sandboxSDKImpl == null) {
            synchronized (SandboxSDKImpl.class) {
                if (sandboxSDKImpl == null) {
                    sandboxSDKImpl = new SandboxSDKImpl();
                }
            }
        }
        return sandboxSDKImpl;
    }

    private static SandboxSDKImpl sandboxSDKImpl;

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Only stores the Application and always reports 0.
     */
    public int init(Application app) {
        mApplication = app;
        return 0;
    }


     public void update_mApplication(){
         // Does nothing until init has stored an Application.
         if(mApplication == null) return;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = Reflection.forClass(activityThreadClass).fieldOf("sCurrentActivityThread").unwrap();

            Object mBoundApplication = Reflection.wrap(activityThread).fieldOf("mBoundApplication").unwrap();
            Object loadedApkInfo = Reflection.wrap(mBoundApplication).fieldOf("info").unwrap();
            // This local shadows the field only inside the try block.
            Object mApplication  = Reflection.wrap(loadedApkInfo).fieldOf("mApplication").unwrap();

            // Fills the framework field only when it is empty, and never replaces an Application
            // already set there.
            if(mApplication == null){
                Reflection.wrap(loadedApkInfo).setField("mApplication",this.mApplication);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
         // Outside the try block, mApplication is the field again, which is non-null by the early
         // check.
         LogUtil.newBuilder("update_mApplication applicationContext: ").append(mApplication.getApplicationContext()).toString();
    }



}

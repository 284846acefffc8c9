/*
 * Acts as the Application that starts a wrapping shell around an inner app. attachBaseContext
 * loads native libraries, prepares the data directory and sandbox stores, and creates an S
 * instance. onCreate then runs S.onCreate and, only on a zero result, injects a plugin dex into
 * the origin application, hooks its logging and activities, attaches sandbox policy listeners and
 * binds sandbox services. Later steps branch on the process name, a remote entry-mode setting and
 * DialogUtil checks, so each process of the package does different work. onCreate depends on
 * shellApp having been set in attachBaseContext.
 */
package cn.talmeto.mam.shellframe;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobile.sandbox.SandboxManager;
import com.mobile.sandbox.SandboxSDKImpl;
import com.mobile.sandbox.SandboxServiceConnector;
import com.mobile.sandbox.SandboxSettings;
import com.mobile.sandbox.hook.pm.PackageUtil;
import com.mobile.sandbox.policy.OfflinePolicyImpl;
import com.mobile.sandbox.sensitive.SensitiveRecorder;
import com.mobile.sandbox.sensitive.ChannelChecker;
import com.talmeto.common.FileUtils2;
import com.talmeto.common.ActivityTracker;
import com.talmeto.common.AppContext;
import com.talmeto.common.HostUtils;
import com.talmeto.common.ShakeDetector;
import com.talmeto.common.SoLoaderHelper;
import com.talmeto.encap.policy.EncapPolicyManager;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import app.activitymonitor.ActivityMonitor;
import safe.file.SafeFiles;
import app.log.report.DialogUtil;
import app.hook.log.LogUtil;
import app.policy.net.PortalProxy;
import app.media.PrivacyAgreementUtil;
import app.process.ProcessKiller;
import app.remote.RemoteServiceManager;
import app.media.monitor.ScreenShootManager;
import app.storage.StoragePaths;
import t.j.s.s.d.k.media.SandboxStore;
import app.watermark2.WatermarkManager;
import app.renvotec.hook.ActivityHooker;
import app.permission.KillSelfReceiver;
import app.process.SecureWindowController;

/**
 * 带壳的应用Application父类，完成壳和壳里应用加固文件的加载，以及壳和壳里应用的Application加载、监听。
 */
public class SApp extends Application {
    public static final String TAG = "SApp";
    public static boolean debugConfig = false;
    /**
     * Set at the start of onCreate, before the native result is checked, so it is assigned even
     * when startup stops early.
     */
    static SApp sapp;
    /**
     * Created in attachBaseContext; onCreate dereferences it, so onCreate must not run before
     * attachBaseContext.
     */
    S shellApp = null;
    /**
     * Stays 0 unless S.onCreate returns a nonzero code, which is stored here and read through
     * getAppOnCreateError.
     */
    private int appOnCreateError = 0;


    /**
     * Writes the app label to files/shellencap/.app_name, but only in the main process; an
     * IOException is logged and swallowed, so a failed write does not stop startup.
     */
    private void initAppName() {
        if (!PackageUtil.isMainProcess(this)) {
            return;
        }
        Log.i(TAG, "initAppName： In Main Process");
        String mainAppName = ActivityMonitor.getAppLabel(this);
        File nameFile = new File(getFilesDir() + "/shellencap/.app_name");

        try {
            FileUtils2.writeText(nameFile, mainAppName);
            Log.i(TAG, "initAppName：" + mainAppName);
        } catch (IOException e) {
            Log.w(TAG, "initAppName failed：" + e);
            e.printStackTrace();
        }
    }



    /**
     * The logging library is always loaded first; then exactly one of the two BYOD libraries is
     * chosen by a substring test on CPU_ABI, e.g. "arm64-v8a" loads byod64 while "armeabi-v7a"
     * loads byod32.
     */
    private void loadso() {
        //device support arm64
        System.loadLibrary("qaxlog");
        if (Build.CPU_ABI.contains("arm64-v8a")) {
            System.loadLibrary("byod64");
        } else {
            System.loadLibrary("byod32");
        }
    }
    /**
     * LocalBroadcastManager delivers only broadcasts sent within this process, so the receiver
     * reacts to killSelfAction sent from inside this app alone.
     */
    private void registerKillSelf(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LauncherIntents.killSelfAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(new KillSelfReceiver(), intentFilter);
    }

	private void setUpMiap(Application originApp) {
		try {
			// contains() matches both ":shellencap_multi" and ":shellencap_multi_2", so both of
			// those processes get the log proxy.
			if(AppContext.getProcessName().contains("shellencap_multi")) {
				// The implementation interface is looked up without initializing it, while Log
				// itself is initialized so its static impl field holds a value to wrap.
				Class<?> logImpClass = Class.forName("com.tencent.qax.xlog.Log$LogImp0", false, originApp.getClassLoader());
				Class<?> logClass = Class.forName("com.tencent.qax.xlog.Log", true, originApp.getClassLoader());
				Field implField = logClass.getDeclaredField("impl");
				Object oldImpl = implField.get(null);
				// Every Log level call in the origin app's class loader now passes through
				// LogProxyHandler, and the old implementation serves every other method.
				implField.set(null, Proxy.newProxyInstance(
						originApp.getClassLoader(), new Class[] {logImpClass}, new LogProxyHandler(oldImpl)));
			}
		} catch (Exception e) {
			// Any reflection failure is logged and ignored; logging then keeps its existing
			// implementation.
			Log.e(TAG, LogUtil.newBuilder("set up miap log fail msg:").append(e.getMessage()).toString());
		}
	}

	public void preRqq() {
	}

	private void soHideProc() {
        // Registers this object as the shell app in AppContext before any library is loaded.
        AppContext.getInstance().setShellApp(this);

        //preLoad
        final ArrayList<String> configList = new ArrayList<>();
        boolean isSoHideEnable = SoLoaderHelper.isEnabled();
        Log.i(TAG, "isSoHideEnable=" + isSoHideEnable);
        // Only when the helper is enabled are the six listed libraries preloaded through
        // SoLoaderHelper; loadso still runs in both cases.
        if (isSoHideEnable) {
            configList.add("libsohidehelper.so");
            configList.add("libqaxlog.so");
            configList.add("libbyod64.so");
            configList.add("libbyod32.so");
            configList.add("libmobile_mmkv.so");
            configList.add("libqax_dumper.so");
            Log.w(TAG, "preLoad:" + configList);
            SoLoaderHelper.preLoadSo(this, configList);
        }
        loadso();
    }

    /**
     * 壳基础环境已经就绪，这里可以做壳的初始化操作
     */
    @Override
    public void attachBaseContext(Context base) {
        // The base context must be attached first, since every following step uses this
        // Application or base.
        super.attachBaseContext(base);

        soHideProc();

        String dataDirPath = StoragePaths.getDataDirPath(base);
        // Every occurrence of launchTarget is removed from the path, and the resulting directory
        // is created if missing; the result of mkdirs is not checked.
        dataDirPath = dataDirPath.replace(LauncherIntents.launchTarget, "");
        final File file = new File(dataDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        SensitiveRecorder.init(base, 1);

        // Entry.rqq runs before SandboxStore and the SDK are initialized, and S is created and
        // attached last with the same base context.
        Entry.rqq(this);
        SandboxStore.init(base);
        SandboxSDKImpl.getInstance().init(this);

        shellApp = new S(this);
        shellApp.attachBaseContext(base);
        Log.i(TAG, "attachBaseContext: Finished");
    }

    public int getAppOnCreateError() {
        return appOnCreateError;
    }

    /**
     * 壳环境就绪，这里做壳业务的初始化操作
     * 不能在attachBaseContext()回调之前调用
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate: Starting");
        sapp = this;
        // A nonzero native result ends onCreate here, before super.onCreate and before any hook,
        // listener or service is set up.
        int ret = shellApp.onCreate();
        if (0 != ret) {
            Log.e(TAG, "onCreate: Ended for failed native onCreate result code=" + ret);
            appOnCreateError = ret;
            return;
        }
        // The plugin is extracted before the origin app is cached, and injectDex then adds it to
        // that app.
        File pluginApk = HostUtils.extractPlugin(this);

        //cache org app
        AppContext.getInstance().initOriginApp();
        Application originApp = AppContext.getInstance().getOriginApp();

        HostUtils.injectDex(originApp, pluginApk);
        setUpMiap(originApp);

		ActivityTracker.getInstance().register(originApp);

		/*
		 * Initialization the sandbox policy.
		 */
		SandboxPolicy.getInstance();
        boolean isDemoVersion = ChannelChecker.containsPrimaryMarker(this);
        // When the primary marker is present the watermark, secure-window and process-killer
        // listeners are never attached.
        if (!isDemoVersion) {
            SandboxPolicy.getInstance().addListener(WatermarkManager.getInstance());
            SandboxPolicy.getInstance().addScreenshotListener(new SecureWindowController());
            SandboxPolicy.getInstance().addObserver(new ProcessKiller());
        }
		ActivityHooker.getInstance().register(originApp);

		/*
		 * Connect to the sandbox service.
		 */
		SandboxServiceConnector.getInstance().bindSandboxService(this);
		
		Log.i(TAG,"onCreate isInMainProcess = " + PackageUtil.isMainProcess(this));
		// The value may be null when the key is absent, and the condition below treats null like
		// "ORG_ENTRY".
		String entryMode = DialogUtil.getNetConfig(this).get("MIAP_MAIN_ENTRY_MODE");
		
		/*
		 * Reset ACTIVITY_RESUME_COUNT to 0.
		 */
		if((PackageUtil.isMainProcess(this) && (entryMode == null || entryMode.equals("ORG_ENTRY"))) ||
				(PackageUtil.getProcessName().equals(this.getPackageName() + ":shellencap_multi") && (entryMode != null && entryMode.equals("MAIN_ENTRY")))) {
			Log.i(TAG, "onCreate revert ACTIVITY_RESUME_COUNT = 0 ");	
			SandboxStore.getDefaultStore().putInt(LauncherIntents.activityResumeCountKey,0);
		}
		
		
		/*
		 * Gives this process its own WebView data directory suffix.
		 */
		if(PackageUtil.getProcessName().equals(this.getPackageName() + ":shellencap_multi_2")) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {	//目标支持 android 9.0
				WebView.setDataDirectorySuffix(PackageUtil.getProcessName());
			}
		}
		
		if(PackageUtil.isMainProcess(this)) {
			// Read-then-write increment of the launch counter, e.g. a stored 4 becomes 5; it runs
			// only in the main process.
			int appLaunchCount = SandboxStore.getDefaultStore().getInt(LauncherIntents.appLaunchCountKey);
			SandboxStore.getDefaultStore().putInt(LauncherIntents.appLaunchCountKey, appLaunchCount + 1);

            // The flag is set before registration so that registerSensor sees it when privacy
            // consent has been given.
            if (SandboxSettings.advancedDebugSensorDisabled()) {
                /*
                 * Sensor disabled by the advanced debug settings.
                 */
                ShakeDetector.disabled = true;
            }
			if(PrivacyAgreementUtil.getInstance().isAuthorization(this)) {
				ShakeDetector.getInstance().registerSensor();
			}
			((OfflinePolicyImpl)SandboxManager.getOfflinePolicyManager()).applyAdvancedDebugSettings();

			// Launch state and flag are cleared on each main-process start.
			SandboxStore.getDefaultStore().putInt(LauncherIntents.launchStateKey,0);
			SandboxStore.getDefaultStore().putInt(LauncherIntents.launchFlagKey,0);

            // The remote service is bound only for a shell TS app that is not UES and whose
            // package differs from shellPackageName.
            if (DialogUtil.isShellTsApp()) {
                if (!(DialogUtil.isUes(this)) && !LauncherIntents.shellPackageName.equals(this.getPackageName())) {
                    RemoteServiceManager.getInstance().bind(this);
                }
            }
        }
        /*
         * 零信任业务
         */
        if (DialogUtil.isRenvotecCurrent()) {
            // 通讯业务
            com.talmeto.reflect.Entry.native_setConnectHookProxyChannel(1);
        }

        //UES 平台业务
        if (DialogUtil.isUes(this)) {
            Log.i(TAG, "==isUESWrap==");
            ActivityMonitor.listener = new ScreenShootManager(this);

			// Without the primary marker the portal service is bound and the policy marker file is
			// looked up; the result is only logged, and any exception is ignored.
			if (!ChannelChecker.containsPrimaryMarker(this)) {
                PortalProxy.instance.bindService(this);
                try {
                    File needShow = SafeFiles.resolveChild(getExternalCacheDir(), "need_show_policy.tmp");
                    if (needShow.exists()) {
                        Log.d("DialogUtil", "found need_show_policy.tmp file");

                    } else {
                        Log.d("DialogUtil", "not found need_show_policy.tmp file");
                    }
                } catch (Exception e) {
                }
			}


			// Registration happens in every UES case; initAppName itself writes only in the main
			// process.
			PortalProxy.instance.register(this);
			initAppName();
			
			// Encap policy is initialized before the sandbox manager loads its policy.
			EncapPolicyManager.init(this);
			SandboxManager.getInstance().loadPolicy();

        } else {
            Log.d(TAG, "oncreate isUESWrap not");
        }

        PrivacyAgreementUtil.getInstance().registerActivityCallbacks();

        registerKillSelf();
        // Reached only on the success path, after all shell setup.
        super.onCreate();

        Log.i(TAG, "onCreate: Finished");
        // Flushes the log appender so startup lines are written out.
        Log.appenderFlush();
    }
}

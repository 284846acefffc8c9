package app.policy.net;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import app.activitymonitor.ActivityMonitor;
import app.info.AppInfo;
import app.log.report.DialogUtil;
import app.permission.WifiStateReceiver;
import t.j.s.s.d.k.media.SandboxStore;
import com.mobile.sandbox.hook.pm.PackageUtil;
import com.talmeto.encap.policy.EncapPolicyManager;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;
import com.talmeto.ues.audit.AuditUtils;
import com.tencent.qax.xlog.Log;

public class PortalProxy extends BroadcastReceiver implements ServiceConnection {

    public static final String TAG = "UesPortalProxy";
    /**
     * This is the shared instance. Call register() before bindService() or any broadcast arrives,
     * because appContext and policyManager are only set there.
     */
    public static final PortalProxy instance = new PortalProxy();
    Context appContext;
    PortalService uesService;
    private PortalClient session;
    private PolicyConfigHandler policyManager;
    Handler handler = new Handler(Looper.getMainLooper());
    private boolean policyEnabled = true;
    String policy = "";
    private boolean policyApplied = false;
    private boolean mainProcess = false;
    private boolean loggedIn = false;
    private final PortalClient.Listener policyListener = new PortalClient.Listener() {
        @Override
        public void onNewPolicy(String policy) {
            Log.i(TAG, "onNewPolicy: " + policy);
            // The policy is stored before the login check, so a later loadPolicy() call still has
            // it even when this callback returns early.
            PortalProxy.this.policy = policy;
            //登录
            if (!PortalProxy.this.loggedIn) {
                AppInfo appInfo = session.fetchConfig();
                Log.i(TAG, "onNewPolicy loginState is false fetchLoginInfo info: " + appInfo);
                if (appInfo != null) {
                    if (!appInfo.enabled) {
                        Log.w(TAG, "onNewPolicy isLogin is false, will return");
                        return;
                    } else {
                        PortalProxy.this.loggedIn = true;
                        PortalProxy.this.policyManager.setSettings(appInfo);
                    }
                }
            }

            PortalProxy.this.loadPolicy();
            setStoragePolicyWhite(appContext);

            // The audit upload happens at most once per proxy and only in the main process. In
            // other processes policyApplied never becomes true. The check and the set are one
            // step, as the policy and report callbacks can arrive together on two threads.
            synchronized (PortalProxy.this) {
                if (!policyApplied) {
                    if (mainProcess) {
                        AuditUtils.uploadAuditData(appContext);
                        policyApplied = true;
                    }
                }
            }
        }
    };

    /**
     * Package choice: the shell case uses the fixed package, the encap-not-ext case uses this
     * app's own package, and every other case uses the main package.
     */
    private boolean bindUesService(Context context) {
        String packageName;
        if (!DialogUtil.isShellTs(context)) {
            if (DialogUtil.isEncapModeNotExt(context)) {
                packageName = context.getPackageName();
            } else {
                packageName = DialogUtil.getMainPackageName(context);
            }
        } else {
            packageName = "com.mobile.emm.fenranex";
        }

        Log.i(TAG, "bindUesService packageName: " + packageName);
        Intent uesPortalService = new Intent();
        uesPortalService.setClassName(packageName, "com.talmeto.ues.server.service.UesPortalService");
        uesPortalService.putExtra("client_app_id", context.getPackageName());
        uesPortalService.putExtra("remark", "UesPortalConnection");
        return context.bindService(uesPortalService, this, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Returns early only once a connection exists. A failed bind is retried once after 3 seconds,
     * and the retry's result is only logged.
     */
    public void bindService(final Context context) {
        if (uesService != null) {
            return;
        }
        boolean bindResult = bindUesService(context);
        Log.i(TAG, "bindService result:" + bindResult);
        if (!bindResult) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean retryResult = bindUesService(context);
                    Log.i(TAG, "bindService result2:" + retryResult);
                }
            }, 3000);
        }
    }

    public void stopPolicy() {
        policyManager.clearCache();
    }
    
    /**
     * Only the login-success action is handled. The user fields are filled from the intent extras,
     * and the report is requested only while a session exists.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "receive a login success broadcast " + action);
        if ("com.talmeto.ues.server.action_login_success".equals(action)) {
            Log.i(TAG, "receive a login success broadcast. pull policy");
            AppInfo info = new AppInfo();
            info.enabled = true;
            info.path = intent.getStringExtra("email");
            info.url = intent.getStringExtra("mobile");
            info.id = intent.getStringExtra("real_name");
            info.name = intent.getStringExtra("user_name");
            Log.i(TAG, "info: " + info);
            loggedIn = true;
            policyManager.setSettings(info);//登录
            if (session != null) {
                session.requestReport();
            }
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "Ues Server connected success.");
        // This is set before the session starts, so policy callbacks from the session already see
        // the right process flag.
        mainProcess = PackageUtil.isMainProcess(appContext);
        // A successful connect resets the death counter, so the rebind backoff in
        // ServiceDeathRecipient starts again from its shortest delay.
        SandboxStore.getDefaultStore().putInt(LauncherIntents.uesDiedCountKey, 0);
        try {
            service.linkToDeath(new ServiceDeathRecipient(this, service), 0);
        } catch (RemoteException e) {
            // If linking fails, the connection still proceeds, but a later service death will not
            // trigger an automatic rebind.
            Log.e(TAG, "call service.linkToDeath fail", e);
        }
        uesService = PortalService.PortalServiceStub.asInterface(service);
        session = new PortalClient(appContext, uesService);
        session.setListener(policyListener);
        session.init();
        AppInfo info = session.fetchConfig();
        Log.i(TAG, "info: " + info);
        // Login is marked only for an enabled config. Otherwise the policy listener fetches the
        // config again on each new policy.
        if (info != null && info.enabled) {
            //登录
            loggedIn = info.enabled;
            policyManager.setSettings(info);
            session.requestReport();
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName name) {
        // Clearing uesService lets a later bindService() call bind again instead of returning
        // early.
        uesService = null;
        if (session != null) {
            session.detach();
        }
        session = null;
    }

    public PortalService getUesService() {
        return uesService;
    }

    public String getPolicy() {
        return policy;
    }

    /**
     * An empty policy loads nothing. A disabled policy clears the cached settings instead of
     * applying them. The activity monitor is notified on the main looper, and only in the main
     * process.
     */
    public void loadPolicy() {
        if (TextUtils.isEmpty(policy)) {
            Log.i(TAG, "loadPolicy err policy empty!");
            return;
        }
        if (!policyEnabled) {
            Log.i(TAG, "loadPolicy policy disabled!");
            policyManager.clearCache();
            return;
        }
        if (TextUtils.isEmpty(policy)) {
            policyManager.handleResponse("{\"data\":\"{\\\"policy_item_count\\\":0}\"}");
        } else {
            policyManager.handleResponse(policy);
        }
        if (mainProcess) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityMonitor.listener.onPolicyLoaded(appContext);
                }
            });
        }
    }

    public void register(Context context) {
        appContext = context.getApplicationContext();
        policyManager = new PolicyConfigHandler(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talmeto.ues.server.action_login_success");
        // Only senders holding Entry.broadcastPermission can deliver the login broadcast to this
        // receiver.
        context.registerReceiver(this, filter, Entry.broadcastPermission, null);

        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(new WifiStateReceiver(context.getApplicationContext()), wifiFilter, Entry.broadcastPermission, null);
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setPolicyEnabled(boolean policyEnabled) {
        this.policyEnabled = policyEnabled;
    }

    private void setStoragePolicyWhite(Context context) {
        // The storage whitelist is not applied when running as this package.
        if (context.getPackageName().equals("com.mobile.emm.fenranex")) return;

        EncapPolicyManager.getStoragePolicy().applyStorageWhite(context);
    }
}

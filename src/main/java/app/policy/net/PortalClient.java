package app.policy.net;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.sandbox.hook.pm.PackageUtil;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.report.DialogUtil;
import app.hook.log.LogUtil;
import app.info.AppInfo;

/**
 * Wraps a PortalService connection; fetchConfig returns null once detach() has cleared it.
 */
public class PortalClient {
    static final String TAG =  Entry.decryptString("22051c295c250e0d572d0a1c5d361a15");
    static final String REPORT_ACTION = Entry.decryptString("10051f2c5a41174163140e20793e14276c182a");
    private static final String POLICY_ACTION =Entry.decryptString("10051f2c462e18416216100f6a2b1613554c1e13241a7d391e2254262c");
    static final String CONFIG_ACTION =  Entry.decryptString("07151c216c3e0a1d711714115f3a4424552550172c295e243123591c2630");
    private static final String QUERY_KEY =  Entry.decryptString("1c05122c5f280c1360461616603b");
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    PortalService remoteService;
    long startTime;
    private final DataCallback.DataCallbackStub reportCallback = new DataCallback.DataCallbackStub() {
        @Override
        public void onReceive(String action, byte[] data) {
            Log.i(TAG,  Entry.decryptString("10051f3a4b4132135f1b3f156a35181c2522241f39316b4e61718d") + (System.currentTimeMillis() - startTime));
            final String result = new String(data);
            if (listener != null) {
                listener.onNewPolicy(result);
            }
        }
    };
    private final DataCallback.DataCallbackStub policyCallback = new DataCallback.DataCallbackStub() {
        @Override
        public void onReceive(String action, byte[] data) {
            Log.d(TAG,  Entry.decryptString("05050c16623f0a4c4b1020505d2d182b6055251f161a6d533219"));
            final String result = new String(data);
            if (listener != null) {
                Log.i(PortalProxy.TAG, "onLocalPolicy: " + result);
                // The policy text is stored on the proxy before the refresh so the refresh reads
                // the new value.
                listener.onNewPolicy(result);
            }
        }
    };
    Context context;
    Listener listener;
    /**
     * ControlCallbackStub casts itself to ControlStub, so this must remain the concrete type.
     */
    final ControlCallback.ControlCallbackStub controlCallback = new ControlStub();

    public PortalClient(Context context, PortalService service) {
        this.context = context;
        this.remoteService = service;
    }

    /**
     * Returns null when detached or on any failure, and an AppInfo with enabled false when the
     * service has no value.
     */
    public AppInfo fetchConfig() {
        if (remoteService == null) {
            return null;
        }
        try {
            String pkgName;
            // In shell mode the query is made under a fixed package name instead of this app's
            // own.
            if (DialogUtil.isShellTs(context)) {
                pkgName =  Entry.decryptString("140f065b5e2809136210550b6b39550f57222430161a6f4824");
            } else {
                pkgName = context.getPackageName();
            }
            String value = remoteService.queryValue(pkgName,
                    QUERY_KEY);
            Log.d(TAG,  Entry.decryptString("0101070656710e1d1e") + value);
            if (TextUtils.isEmpty(value)) {
                Log.e(TAG,  Entry.decryptString("10051f595d3e13101e1d0e1453315569"));
            }
            JSONObject config = null;
            if (!TextUtils.isEmpty(value)) {
                config = new JSONObject(value);
            }
            boolean enabled = false;
            if (config != null) {
                // getBoolean throws when the flag is absent, which makes the whole call return
                // null.
                enabled = config.getBoolean(Entry.decryptString("1b0f10225d1818185f1f0a"));
            }

            Log.d(TAG, Entry.decryptString("1b0f10225d241b0b4a106950") + enabled);
            AppInfo info = new AppInfo();
            info.enabled = enabled;
            // When enabled, all four fields are required; a missing one also makes the call return
            // null.
            if (enabled) {
                info.path = config.getString(Entry.decryptString("120d0a225f"));
                info.url = config.getString(Entry.decryptString("1a0f0d225f2e"));
                info.name = config.getString(Entry.decryptString("02130e076c27060f5b"));
                info.id = config.getString(Entry.decryptString("05050a1d6c27060f5b"));
                Log.d(TAG, Entry.decryptString("1e10111c1171") + info);
            }
            return info;
        } catch (Exception e) {
            LogUtil.appendErrorAndLog("1401071d1b3e0a1d6e16211c5f3a55226021491b31157389271d541f63", new StringBuilder(), e, TAG);
            return null;
        }
    }

    public void requestReport() {
        // Sent on the shared cached pool so the binder call never blocks the caller; the reply
        // goes to reportCallback.
        EXECUTOR.execute(new SendTask(this, REPORT_ACTION, null, reportCallback));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The tasks go to a cached pool and run in parallel, so the order they are queued in does not
     * order their replies.
     */
    public void init() {
        EXECUTOR.execute(new HeartbeatTask(this));
        EXECUTOR.execute(new SendTask(this, POLICY_ACTION, null, policyCallback));
        final UpdateHandler handler = UpdateHandler.getInstance();
        final Context context = this.context;
        // Only the main process runs the update check, so the prompt and a possible process exit
        // happen once per app.
        boolean checkUpdate = !DialogUtil.isUesAppUpdateDisabled() && DialogUtil.isShellTsApp() &&
                DialogUtil.getEncapMode(context).equals( Entry.decryptString("323a3f")) &&
                PackageUtil.isMainProcess(context);
        if (checkUpdate) {
            final String action =  Entry.decryptString("11051f186318181c5b0a160e672f44245525501333286d");
            String data = "";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put( Entry.decryptString("07010c205a300a41600c120b"), context.getPackageName());
                jsonObject.put( Entry.decryptString("05051a0656441b414a14120b"), System.currentTimeMillis());
                jsonObject.put( Entry.decryptString("121a1f075a"), "");
                data = jsonObject.toString();
            } catch (JSONException ignored) {

            }
            // The UpdateHandler singleton receives the reply and decides whether to prompt.
            EXECUTOR.execute(new SendTask(this, action, data, handler));

        }
    }

    public void detach() {
        remoteService = null;
    }

    public interface Listener {
        void onNewPolicy(String policy);
    }

    final class ControlStub extends ControlCallback.ControlCallbackStub {
        // Lets the stub's transaction handling reach the owning client.
        PortalClient getClient() {
            return PortalClient.this;
        }
    }
}

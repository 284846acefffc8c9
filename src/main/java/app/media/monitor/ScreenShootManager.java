package app.media.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.sandbox.hook.pm.PackageUtil;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import org.json.JSONObject;

import app.activitymonitor.ActivityMonitor;
import com.talmeto.common.FileUtils2;
import app.log.report.DialogUtil;

public class ScreenShootManager extends ScreenShootDialog.Stub implements ActivityMonitor.Listener {

    static final String TAG = Entry.decryptString("24031d165627381461161b385f3c1b276027");

    /**
     * These are static, so one monitor is shared per process across all manager instances.
     */
    private static boolean isStarted = false;
    private static ImageMonitor monitor;


    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application appContext;
    /**
     * Set by transaction 2 and read by scheduleReport on the main thread. It is null until a
     * callback registers.
     */
    public ResultCallback dialogCallback;


    public ScreenShootManager(Application application) {
        appContext = application;
        SandboxTrigger.INSTANCE.init(application);
    }


    public void sendDeviceInfo(ResultCallback callback) {
        try {
            JSONObject request = new JSONObject();
            request.put(Entry.decryptString("27010c205a300a325f180a"), appContext.getPackageName());
            request.put(Entry.decryptString("36121b3b5a260a"), FileUtils2.getSandboxId(appContext));
            request.put(Entry.decryptString("01051d08622815"), FileUtils2.getSandboxKey(appContext));
            // Seconds since the epoch: 1700000000123 ms becomes 1700000000.
            request.put(Entry.decryptString("350e0818601d0e0f5b"), System.currentTimeMillis() / 1000); // 当前时间（单位：秒）
            request.put(Entry.decryptString("350e081860241b0b4a2020"), 1);
            Log.d(TAG, Entry.decryptString("07011d1a5e0b181160614f") + request);
            // With no callback, the request is only logged. Any failure, including a
            // RemoteException, is logged and not rethrown.
            if (callback != null) {
                callback.onResult(request.toString()); // 调用回调函数发送数据
            }
        } catch (Exception ex) {
            Log.e(TAG, Entry.decryptString("14140e1a472e2910610a180b620d2713251312133170"), ex); // 出现异常记录到日志
        }
    }

    public void onActivityStarted(Activity activity, String filePath) {
        Log.d(TAG, Entry.decryptString("24031d165627381461161b385f3c1b276027531b2616673b182a445528363a2b74806e") + filePath);
        // Only the main process records the start time and may post the show task.
        if (!PackageUtil.isMainProcess(activity)) {
            // 非主进程不处理
            Log.i(TAG, Entry.decryptString("18102a18472a1d134a24410b4d411220251b2030654d6f521f4e3b22262c38313d662423676a312935867f498b3f4a323b67454a3492366938955b"));
            return;
        }
        ImageMonitor.startTime = System.currentTimeMillis();
        Log.d(TAG, Entry.decryptString("02120f1a472e38185f191b34673f2b206b411a172864") + ImageMonitor.startTime);

        // PostShowTask runs on the main thread.
        if (DialogUtil.isUes(appContext)) {
            mainHandler.post(new PostShowTask(this, filePath, activity));
        }
    }

    public void scheduleReport() {
        mainHandler.post(new Runnable() { // 任务放入mainhandler队列
            @Override
            public void run() {
                try {
                    SandboxTrigger trigger = SandboxTrigger.INSTANCE;
                    Context context = appContext;
                    // The callback is read when the posted task runs, not when scheduleReport is
                    // called, so a callback registered in between is the one used.
                    ResultCallback callback = dialogCallback;
                    String packageName = context.getPackageName();
                    String versionInfo = FileUtils2.getSandboxKey(context);
                    // The network request runs on the thread pool, keeping it off the main thread.
                    ThreadPools.execute(new ReportTask(trigger, packageName, versionInfo, context, callback));
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onPolicyLoaded(Context context) {
        updateSandboxState(context);
    }

    public void updateSandboxState(Context context) {
        boolean show = SandboxPolicy.getInstance().isHidden();
        Log.d(TAG, Entry.decryptString("1e13231a4824081e5b101541663b2b476c28271f3325607f61") + isStarted + Entry.decryptString("57421c18492e0a126d13141c6c31272a5721361a242c6a4e61718d") + show);
        // The monitor runs while isHidden returns true. Repeated calls with an unchanged state do
        // nothing.
        if (show) {
            if (!isStarted) {
                Log.d(TAG, Entry.decryptString("04160a074724081e5b101541663b2b476c28271f33"));
                monitor = new ImageMonitor(context.getApplicationContext(), ScreenShootManager.this);
                monitor.setListener(new ManagerCallback(this, context));
                monitor.start();
                isStarted = true;
            }
        } else {
            Log.d(TAG, Entry.decryptString("04160809683419075b1540186942332c5621161a55"));
            Log.d(TAG, Entry.decryptString("1e13231a4824081e5b101541663b2b476c28271f3325607f") + isStarted);
            Log.d(TAG, Entry.decryptString("04031d1656273814611f33174d421a298816211b2a2560896c718d2138232360") + (monitor == null));
            // The stopped monitor object is kept. A later start builds a new one.
            if (isStarted && monitor != null) {
                monitor.stop();
                isStarted = false;
            }
        }
    }

}

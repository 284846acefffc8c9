package app.media.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;
import com.tencent.qax.xlog.Log;

import org.json.JSONObject;

import app.policy.net.DataCallback;
import app.policy.net.PortalProxy;

/**
 * Runs on a pool thread. It sends the package name and sandbox key, then reacts to the returned
 * status.
 */
class ReportTask implements Runnable {
    final Context context;

    final ResultCallback callback;

    final SandboxTrigger trigger;

    final String versionInfo;

    final String packageName;

    ReportTask(SandboxTrigger trigger, String packageName, String versionInfo, Context context, ResultCallback callback) {
        this.trigger = trigger;
        this.packageName = packageName;
        this.versionInfo = versionInfo;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Log.d(SandboxTrigger.logTag, Entry.decryptString("070f1c05683419075b154018693b2b365116272f16702c935f649761"));
            JSONObject data = new JSONObject();
            data.put(Entry.decryptString("27010c205a300a325f180a"), packageName);
            data.put(Entry.decryptString("01051d08622815"), versionInfo);
            final String TAG_REPORT = Entry.decryptString("10051f2c5925140d65100b455f3e273a56211230181b");
            PortalProxy.instance.getUesService().upload(context.getPackageName(), TAG_REPORT, Entry.decryptString("16121b1d6234061867161555643f1429"), data.toString()
                    .getBytes(), new DataCallback.DataCallbackStub() {
                @Override
                public void onReceive(String action, byte[] response) {
                    String result = new String(response);
                    Log.i(SandboxTrigger.logTag, Entry.decryptString("0505110756440f3d4a0c1b1b4d6e29205625201a1625924a351d8d7065") + result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            // The response is JSON whose field named by LauncherIntents.reportResultKey holds
                            // another JSON string, so it is parsed twice.
                            JSONObject object = new JSONObject(new JSONObject(result).optString(LauncherIntents.reportResultKey));
                            int status = object.optInt(Entry.decryptString("04160a054644"));
                            Log.i(SandboxTrigger.logTag, Entry.decryptString("0505110756440f3d4a0c1b1b4d6e280f6421262d655d2e") + status);
                            // Any status other than 1 resets the trigger and signals onFinished.
                            // This includes a missing field, which optInt reads as 0. Status 1
                            // leaves the state unchanged.
                            if (status != 1) {
                                SandboxTrigger.reset(trigger);
                                callback.onFinished();
                            }
                        } catch (Exception e) {
                            // Parse or callback failures are only logged.
                            Log.w(SandboxTrigger.logTag, Entry.decryptString("0505110756440f3d4a0c1b1b4d6e14297712242c3230614e6119452628373b277e2c7872") + e.getMessage());
                        }
                    }

                }
            });
        } catch (Exception ex) {
            Log.e(SandboxTrigger.logTag, Entry.decryptString("070f1c05683419075b154018693b2b365116272f166a744a182297"), ex); // 日志显示发生异常
        }
    }
}

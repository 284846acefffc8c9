package app.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.tencent.qax.xlog.Log;

/**
 * Local receiver of the kill-self action (registered by the Application's registerKillSelf):
 * ends the app's own process.
 */
public class KillSelfReceiver extends BroadcastReceiver {
    private static final String TAG = "KillSelfReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(TAG, "onReceive: killing own process, action=" + (intent == null ? null : intent.getAction()));
        Log.appenderFlush();
        Process.killProcess(Process.myPid());
    }
}

package app.policy.net;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talmeto.reflect.LauncherIntents;

final class BroadcastSender implements Runnable {
    final Context context;

    BroadcastSender(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.setAction(LauncherIntents.localBroadcastAction);
        // sendBroadcastSync runs every matching local receiver before returning, so run() blocks
        // until all of them have finished.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }
}

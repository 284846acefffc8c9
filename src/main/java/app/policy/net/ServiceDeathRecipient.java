package app.policy.net;

import android.os.Handler;
import android.os.IBinder;

import t.j.s.s.d.k.media.SandboxStore;
import com.talmeto.reflect.LauncherIntents;
import com.tencent.qax.xlog.Log;

class ServiceDeathRecipient implements IBinder.DeathRecipient {

    final PortalProxy owner;
    final IBinder binder;

    ServiceDeathRecipient(PortalProxy owner, IBinder binder) {
        this.owner = owner;
        this.binder = binder;
    }

    @Override
    public void binderDied() {
        // The death count is persisted and only increases when a rebind actually runs. The delay
        // is (count + 1)² × 5 s: count 0 waits 5 s, count 2 waits 45 s, count 5 waits 180 s.
        int count = SandboxStore.getDefaultStore().getInt(LauncherIntents.uesDiedCountKey);
        Log.i(PortalProxy.TAG, "serviceLinkToDeath uesServerDiedCount " + count);
        // After more than five deaths, the recipient stops watching and clears the service
        // reference, so rebinding stops.
        if (count > 5) {
            Log.w(PortalProxy.TAG, "serviceLinkToDeath uesServerDiedCount > 5");
            binder.unlinkToDeath(this, 0);
            owner.uesService = null;
        } else {
            Handler handler = owner.handler;
            final int attempt = count;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Log.i(PortalProxy.TAG, "serviceLinkToDeath  reBindService");
                    SandboxStore.getDefaultStore().putInt(LauncherIntents.uesDiedCountKey, attempt + 1);
                    owner.bindService(owner.appContext);
                }
            };
            count++;
            handler.postDelayed(r, count * count * 5 * 1000);
        }
    }
}

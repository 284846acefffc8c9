package app.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.fenranex.bridge.BridgeInterface;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;
import com.tencent.qax.xlog.Log;

public class RemoteServiceManager {

    private static volatile RemoteServiceManager instance;
    private BridgeInterface remote;
    private Context context;
    private static String TAG = Entry.decryptString("23332d07622d0c07830c150f613129");

    public static RemoteServiceManager getInstance() {
        if (instance == null) {
            synchronized (RemoteServiceManager.class) {
                if (instance == null) {
                    instance = new RemoteServiceManager();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled(){
        // Without a bound service the check passes.
        boolean ret = true;
        if (remote != null) {
            Bundle bundle = new Bundle();
            bundle.putString(Entry.decryptString("16121b295a34100b5910350f6b31"), context.getPackageName());
            try {
                ret = remote.transferBundle(bundle);
                Log.i(TAG, Entry.decryptString("140a0e186012171c6d1f0e22526e18246b48271b17162e8661") + ret);
            } catch (RemoteException re) {
                throw new RuntimeException(re);
            }
        }
        return ret;
    }


    public void bind(Context context) {
        Log.i(TAG, Entry.decryptString("1e100205782815125b0a1b"));

        this.context = context;
        if (remote != null) {
            return;
        }

        Intent intent = new Intent();
        ComponentName component = new ComponentName(LauncherIntents.hostPackage, Entry.decryptString("140f065b5e2809136210550b6b39550f57222430161a6f4824644b351c2b2c233f473b3f672f2e4c42793b407f5f3b43433d4533"));
        intent.setComponent(component);
        boolean res = context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, Entry.decryptString("1e100205782815125b0a1b50693c482057231a1d284b6d531f194a37282b"));
                remote = BridgeInterface.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, Entry.decryptString("1e100205782815125b0a1b50693c482057231a1d284667382223572128263b2375"));
                remote = null;
            }
        }, Context.BIND_AUTO_CREATE);
        Log.i(TAG, Entry.decryptString("1e100205782815125b0a1b505c35151f761225322c2b738933193a38213b677b31") + res);
    }

    public void openSettings(Context context) {
        Log.i(TAG, Entry.decryptString("04160a07471d18305f201511663129"));
        Intent intent = new Intent();
        intent.setClassName(LauncherIntents.hostPackage,
                Entry.decryptString("140f065b5e2809136210550b6b39550f57222430161a6f4824643924382128287438"));
        intent.putExtra(Entry.decryptString("140a0e186018061c4e46201c5f402b3a63191221"), 1);
        intent.putExtra(Entry.decryptString("140a0e186018061c4e46201c5f402b3a55161415242773241f1d5828"), context.getPackageName());
        intent.putExtra(LauncherIntents.launchExtraKey, LauncherIntents.launchExtraValue);
        context.startActivity(intent);
    }
}

package standin.host;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host app's bridge service (another program, package LauncherIntents.hostPackage,
 * reached by RemoteServiceManager through app.fenranex.bridge.BridgeInterface). It serves transaction 1
 * of that interface: it reads the Bundle, looks up the package name under the bridge's key and answers
 * whether that package was set enabled with {@link #setEnabled(String, boolean)} (a package it was not
 * told about is not enabled). The Bundle goes back unchanged. Every Bundle received is kept.
 *
 * Register it with Robolectric before the app binds:
 * {@code shadowOf(app).setComponentNameAndServiceForBindService(HostBridgeStandIn.componentName(), standIn)}.
 */
public class HostBridgeStandIn extends Binder {

    /** Descriptor written by BridgeInterface's proxy. */
    public static final String DESCRIPTOR = "com.mobile.emm.fenranex.bridge.aidl.IBridgeInterface";
    public static final int TRANSACTION_TRANSFER_BUNDLE = 1;
    /** Bundle key of the package name (the same token RemoteServiceManager.isEnabled writes). */
    public static final String PACKAGE_KEY = Entry.decryptString("16121b295a34100b5910350f6b31");
    /** Service class in the host package (the same token RemoteServiceManager.bind names). */
    public static final String SERVICE_CLASS = Entry.decryptString("140f065b5e2809136210550b6b39550f57222430161a6f4824644b351c2b2c233f473b3f672f2e4c42793b407f5f3b43433d4533");

    private final Map<String, Boolean> enabled = new ConcurrentHashMap<>();
    private final List<Bundle> received = Collections.synchronizedList(new ArrayList<>());

    public static ComponentName componentName() {
        return new ComponentName(LauncherIntents.hostPackage, SERVICE_CLASS);
    }

    /** What the host answers for the given package from now on. */
    public void setEnabled(String packageName, boolean isEnabled) {
        enabled.put(packageName, isEnabled);
    }

    public List<Bundle> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code != TRANSACTION_TRANSFER_BUNDLE) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        String packageName = null;
        if (bundle != null) {
            received.add(bundle);
            packageName = bundle.getString(PACKAGE_KEY);
        }
        boolean result = packageName != null && Boolean.TRUE.equals(enabled.get(packageName));
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        // 0: the Bundle was not changed, so the caller does not read it back.
        reply.writeInt(0);
        return true;
    }
}

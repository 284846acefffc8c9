package standin.renvotec;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.talmeto.reflect.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the zero-trust (Renvotec) engine service (another program: a service in the app's
 * own package that SandboxPolicyManager binds by action and class name; it is not in this tree).
 * A plain Binder that reads the IRenvoTecApi calls from the parcels it is sent (codes 1, 4, 6, 7):
 * it keeps the registered observers, answers queryStatus and isEnabled from the state it was
 * given, and records stop. {@link #pushPolicy(String)} sends a policy JSON to every observer the
 * way the engine does (IRenvoTecPolicyObserver code 1).
 *
 * Register it with Robolectric before the backend binds:
 * {@code shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
 *     RenvoTecEngineStandIn.bindIntent(app), RenvoTecEngineStandIn.componentName(app), standIn)}.
 */
public class RenvoTecEngineStandIn extends Binder {
    public static final String DESCRIPTOR = "com.talmeto.renvotec.IRenvoTecApi";
    public static final String OBSERVER_DESCRIPTOR = "com.talmeto.renvotec.IRenvoTecPolicyObserver";
    /** Action and class name SandboxPolicyManager binds (the same tokens). */
    public static final String ACTION = Entry.f("140f065b4a321f5263140e2028481a156a21252f16162c18553d1b57525c57");
    public static final String CLASS_NAME = Entry.f("140f065b4a321f525410211552402a16515b4d1f172f8237342f4156392839346436612d6938263c");

    private final List<IBinder> observers = Collections.synchronizedList(new ArrayList<IBinder>());
    private final Map<String, Integer> statuses = new HashMap<>();
    private volatile boolean enabled;
    private volatile int stopCount;

    public static ComponentName componentName(Context context) {
        return new ComponentName(context.getPackageName(), CLASS_NAME);
    }

    public static Intent bindIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.setComponent(componentName(context));
        return intent;
    }

    /** The answer of isEnabled. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The answer of queryStatus(pkg, user); 0 until set. */
    public synchronized void setStatus(String pkg, int user, int status) {
        statuses.put(pkg + "/" + user, status);
    }

    public List<IBinder> getObservers() {
        return new ArrayList<>(observers);
    }

    public int getStopCount() {
        return stopCount;
    }

    /** Sends the policy JSON to every registered observer. */
    public void pushPolicy(String json) throws RemoteException {
        for (IBinder observer : getObservers()) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(OBSERVER_DESCRIPTOR);
                data.writeString(json);
                observer.transact(1, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1: {
                data.enforceInterface(DESCRIPTOR);
                IBinder observer = data.readStrongBinder();
                if (observer != null && !observers.contains(observer)) {
                    observers.add(observer);
                }
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface(DESCRIPTOR);
                String pkg = data.readString();
                int user = data.readInt();
                Integer status;
                synchronized (this) {
                    status = statuses.get(pkg + "/" + user);
                }
                reply.writeNoException();
                reply.writeInt(status == null ? 0 : status);
                return true;
            }
            case 6:
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeInt(enabled ? 1 : 0);
                return true;
            case 7:
                data.enforceInterface(DESCRIPTOR);
                enabled = false;
                stopCount++;
                reply.writeNoException();
                return true;
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}

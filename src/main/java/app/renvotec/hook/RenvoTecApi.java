package app.renvotec.hook;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The proxy sends codes 1, 4, 6 and 7 with this descriptor as token. The receiver must use the
 * same codes and the same descriptor.
 */
public interface RenvoTecApi extends IInterface {
    int queryStatus(String pkg, int user) throws RemoteException;

    void registerObserver(RenvoTecPolicyObserver observer) throws RemoteException;

    void stop() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    abstract class Stub extends Binder implements RenvoTecApi {
        public static RenvoTecApi asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface("com.talmeto.renvotec.IRenvoTecApi");
            return local != null && local instanceof RenvoTecApi ? (RenvoTecApi)local : new Proxy(binder);
        }

        private static class Proxy implements RenvoTecApi {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerObserver(RenvoTecPolicyObserver observer) {
                // registerObserver declares no RemoteException, so any failure, RemoteException
                // from transact included, is rethrown unchecked through sneakyThrow.
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.talmeto.renvotec.IRenvoTecApi");
                        // A null observer sends a null binder instead of failing here.
                        data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                        remote.transact(1, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talmeto.renvotec.IRenvoTecApi");
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                    // Any nonzero int reads as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryStatus(String pkg, int user) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talmeto.renvotec.IRenvoTecApi");
                    // pkg then user, the order the receiver must read them in.
                    data.writeString(pkg);
                    data.writeInt(user);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talmeto.renvotec.IRenvoTecApi");
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Rethrows any throwable, checked ones included, without declaring it
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // T is erased at run time, so this cast never fails. The return type only lets
                // callers write "throw sneakyThrow(...)".
                throw (T) thrown;
            }
        }
    }
}

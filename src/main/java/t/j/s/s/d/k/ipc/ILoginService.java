package t.j.s.s.d.k.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the app's login service (another program, bound by action in the own package).
 * One call carries a request Bundle, whose action key selects the operation, and the callback that
 * receives the result. LoginClient and SandboxServiceConnector both use it.
 */
public interface ILoginService extends IInterface {
    String DESCRIPTOR = "t.j.s.s.d.k.ipc.ILoginService";
    int TRANSACTION_loginRemote = IBinder.FIRST_CALL_TRANSACTION;

    void loginRemote(Bundle params, ILoginCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ILoginService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process and implements the
         * interface, otherwise a proxy. A null binder gives null.
         */
        public static ILoginService asInterface(IBinder binder) {
            if (binder == null) return null;

            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            return iInterface != null && iInterface instanceof ILoginService ? (ILoginService) iInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_loginRemote) {
                data.enforceInterface(DESCRIPTOR);
                // A leading 0 stands for a null bundle, a 1 for a bundle that follows.
                Bundle params = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                ILoginCallback callback = ILoginCallback.Stub.asInterface(data.readStrongBinder());
                loginRemote(params, callback);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILoginService {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void loginRemote(Bundle params, ILoginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_loginRemote, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

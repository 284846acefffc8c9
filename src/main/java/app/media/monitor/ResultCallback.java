package app.media.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the callback. The descriptor string and transaction codes must match the
 * peer exactly, or enforceInterface on the receiving side fails.
 */
public interface ResultCallback extends IInterface {
    abstract class Stub extends Binder implements ResultCallback {

        /**
         * A null binder gives null. A binder in this process returns its local object directly.
         * Anything else is wrapped in a Proxy.
         */
        public static ResultCallback asInterface(IBinder binder) {
            if (binder != null) {
                IInterface local = binder.queryLocalInterface("com.mobile.emm.app3.IResultCallback");
                if (local == null || !(local instanceof ResultCallback)) {
                    return new Proxy(binder);
                }
                return (ResultCallback) local;
            }
            return null;
        }

        private static class Proxy implements ResultCallback {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            public void onFinished() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.mobile.emm.app3.IResultCallback");
                    // Code 1 is onFinished and code 2 is onResult. Flags 0 makes the call
                    // synchronous, and readException rethrows any exception raised on the remote
                    // side.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels are recycled even when the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onResult(String json) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.mobile.emm.app3.IResultCallback");
                    _data.writeString(json);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onFinished() throws RemoteException;

    /**
     * 回传JSON字符串结果
     */
    void onResult(String json) throws RemoteException;
}

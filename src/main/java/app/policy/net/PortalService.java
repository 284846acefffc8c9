package app.policy.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talmeto.reflect.Entry;

/**
 * Client side of the portal's binder interface; the remote implementation must agree on
 * DESCRIPTOR, the transaction codes and the argument order of every call.
 */
public interface PortalService extends IInterface {
    String queryValue(String packageName, String key) throws RemoteException;

    void registerCallback(String packageName, ControlCallback callback) throws RemoteException;

    void subscribe(String packageName, String request, DataCallback callback) throws RemoteException;

    void upload(String packageName, String action, String contentType, byte[] content, DataCallback callback) throws RemoteException;

    abstract class PortalServiceStub extends Binder implements PortalService {
        private static final String DESCRIPTOR = Entry.decryptString("140f065b4a321f524b1020564d3129116027611b2c266a933849503655223934702a");

        /**
         * Codes are neither contiguous nor in declaration order (+1 and +2 are unused), so
         * renumbering any of them breaks calls to an existing server.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_subscribe = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_upload = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_queryValue = IBinder.FIRST_CALL_TRANSACTION + 4;

        /**
         * A null binder gives null. A binder from this process is returned as-is, which skips
         * parceling. Any other binder is wrapped in a proxy.
         */
        public static PortalService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PortalService))) {
                return ((PortalService) iin);
            }
            return new PortalService.PortalServiceStub.PortalServiceProxy(obj);
        }


        private static class PortalServiceProxy implements PortalService {
            private IBinder remote;

            PortalServiceProxy(IBinder remote) {
                this.remote = remote;
            }


            public IBinder asBinder() {
                return remote;
            }

            public String queryValue(String pkgName, String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    // The interface token goes first so the server's enforceInterface check
                    // passes; the strings follow in the order the server reads them.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeString(key);
                    remote.transact(TRANSACTION_queryValue, data, reply, 0);
                    // Rethrows an exception the server wrote into the reply before the result is
                    // read.
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void registerCallback(String pkgName, ControlCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    // A null callback is sent as a null binder rather than failing on this side.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void subscribe(String packageName, String request, DataCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(request);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_subscribe, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void upload(String pkgName, String action, String contentType, byte[] content, DataCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeString(action);
                    _data.writeString(contentType);
                    // writeByteArray writes the length before the bytes, so a null array stays
                    // distinguishable from an empty one.
                    _data.writeByteArray(content);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_upload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }


}

package app.fenranex.bridge;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BridgeInterface extends IInterface {
    boolean transferBundle(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements BridgeInterface {
        /**
         * Returns the object itself when the binder lives in this process and implements the
         * interface, otherwise a proxy. A null binder gives null.
         */
        public static BridgeInterface asInterface(IBinder binder) {
            if (binder == null) return null;

            IInterface iInterface = binder.queryLocalInterface("com.mobile.emm.fenranex.bridge.aidl.IBridgeInterface");
            return iInterface != null && iInterface instanceof BridgeInterface ? (BridgeInterface)iInterface : new Proxy(binder);
        }

        private static class Proxy implements BridgeInterface {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean transferBundle(Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.mobile.emm.fenranex.bridge.aidl.IBridgeInterface");
                    // The 1 tells the receiver a bundle follows. extras must not be null, since
                    // writeToParcel is called on it directly.
                    data.writeInt(1);
                    extras.writeToParcel(data, 0);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                    // The reply holds the result, then a flag. When the flag is nonzero, the
                    // bundle as edited by the receiver is read back into extras in place.
                    boolean result = reply.readInt() != 0;
                    if (reply.readInt() != 0) {
                        extras.readFromParcel(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

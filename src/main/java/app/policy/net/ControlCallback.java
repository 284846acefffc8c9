package app.policy.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

/**
 * Declares no methods of its own; both transactions are handled directly in the stub's onTransact.
 */
public interface ControlCallback extends IInterface {
    abstract class ControlCallbackStub extends Binder implements ControlCallback {
        private static final String DESCRIPTOR = Entry.decryptString("140f065b4a321f524b1020564d3129116027611b2c266a93384950364628232c73253127");

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must match the sending side exactly.
         */
        static final int TRANSACTION_onReceive = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_callControl = IBinder.FIRST_CALL_TRANSACTION + 1;

        public ControlCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_onReceive: {
                    data.enforceInterface(descriptor);
                    String action = data.readString();
                    String content = data.readString();
                    // This cast only succeeds when the stub is a PortalClient.ControlStub; any
                    // other subclass throws ClassCastException here.
                    PortalClient.ControlStub stub = (PortalClient.ControlStub) this;
                    Log.d(PortalClient.TAG, Entry.decryptString("18103d16582e0e1a5b380a214d2d1c202521202c2c2b1889") + action + Entry.decryptString("57420c1c5d3d0a124a614f") + content);
                    if (PortalClient.CONFIG_ACTION.equals(action)) {
                        // A config result is dropped when no listener has been set.
                        if (stub.getClient().listener != null) {
                            stub.getClient().listener.onNewPolicy(content);
                        }
                    } else if (com.talmeto.reflect.LauncherIntents.requestReportAction.equals(action)) {
                        Log.d(PortalClient.TAG, Entry.decryptString("18103d16582e0e1a5b380a214d2d1c202541404c4c4b7d353e3b344152565a419241615f3b3a36322c422f488635394e"));
                        stub.getClient().requestReport();
                    }
                    // The reply is written even when the action matches neither branch, so the
                    // caller never sees an error for unknown actions.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_callControl: {
                    data.enforceInterface(descriptor);
                    String action = data.readString();
                    int len = data.readInt();
                    // A negative length replies with a null array; otherwise the reply holds an
                    // array of the requested length.
                    byte[] ret = len < 0 ? null : new byte[len];
                    reply.writeNoException();
                    reply.writeByteArray(ret);
                    return true;
                }

            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}

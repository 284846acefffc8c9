package app.policy.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talmeto.reflect.Entry;

/**
 * Binder callback that carries an action name and a raw byte payload to the receiving side.
 */
public interface DataCallback extends IInterface {
    void onReceive(String action, byte[] data);

    abstract class DataCallbackStub extends Binder implements DataCallback {

        private static final String DESCRIPTOR = Entry.decryptString("140f065b4a321f524b1020564d3129116027611b2c266a93385050363522253174472f267f2c2a2b2b");

        static final int TRANSACTION_onReceive = IBinder.FIRST_CALL_TRANSACTION;

        public DataCallbackStub() {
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
                    // Parcels whose interface token does not match DESCRIPTOR are rejected here,
                    // before any argument is read.
                    data.enforceInterface(descriptor);
                    String action = data.readString();
                    // Arguments must be read in the order the sender wrote them: string first,
                    // then the byte array.
                    byte[] bytes = data.createByteArray();
                    this.onReceive(action, bytes);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}

package app.renvotec.hook;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RenvoTecPolicyObserver extends IInterface {
    void onPolicyChanged(String policyJson);

    abstract class Stub extends Binder implements RenvoTecPolicyObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Once attached, queryLocalInterface in the same process returns this object, so calls
            // skip parceling.
            attachInterface(this, "com.talmeto.renvotec.IRenvoTecPolicyObserver");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // A caller whose token differs is rejected before the string is read.
                    data.enforceInterface("com.talmeto.renvotec.IRenvoTecPolicyObserver");
                    onPolicyChanged(data.readString());
                    reply.writeNoException();
                    return true;
                // It answers with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.talmeto.renvotec.IRenvoTecPolicyObserver");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

/*
 * Receives Binder calls for the chooser proxy interface and passes them to the subclass, which
 * every handled call casts to ShareHandler, so any other subclass fails with a ClassCastException.
 * Code 1 reads an optional Bundle for onBinderReceived, 3 calls onCancel, 6 calls unregister, and
 * 7 reads a request code, a result code and an optional Intent for onActivityResult. Codes 2, 4
 * and 5 only check the interface token and reply with no exception. Any other code falls back to
 * Binder's default handling.
 */
package app.sandbox.chooser;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ChooserActivityProxyStub extends Binder implements IInterface {
    public ChooserActivityProxyStub() {
        // Attaching the descriptor lets queryLocalInterface in this process return this object
        // itself. The same string must be what callers write as their interface token, since every
        // case checks it with enforceInterface.
        this.attachInterface(this, "com.talmeto.sharecontrol.IChooserActivityProxy");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.talmeto.sharecontrol.IChooserActivityProxy");
                return true;
            case 1:
                data.enforceInterface("com.talmeto.sharecontrol.IChooserActivityProxy");
                Bundle bundle = null;
                // The sender writes a nonzero int before a parcelled Bundle and zero for null.
                // Reading this flag first keeps the read position aligned with what was written.
                if (0 != data.readInt())
                    bundle = Bundle.CREATOR.createFromParcel(data);
                ((ShareHandler) this).onBinderReceived(bundle);
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("com.talmeto.sharecontrol.IChooserActivityProxy");
                ((ShareHandler) this).onCancel();
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("com.talmeto.sharecontrol.IChooserActivityProxy");
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("com.talmeto.sharecontrol.IChooserActivityProxy");
                ((ShareHandler) this).unregister();
                reply.writeNoException();
                return true;
            case 5:
                data.enforceInterface("com.talmeto.sharecontrol.IChooserActivityProxy");
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface("com.talmeto.sharecontrol.IChooserActivityProxy");
                reply.writeNoException();
                return true;
            case 7:
                data.enforceInterface("com.talmeto.sharecontrol.IChooserActivityProxy");
                // The read order must match the writer: request code, result code, then a presence
                // flag and, if nonzero, the Intent.
                int requestCode = data.readInt();
                int resultCode = data.readInt();
                Intent resultData;
                if (0 != data.readInt()) {
                    resultData = Intent.CREATOR.createFromParcel(data);
                } else {
                    resultData = null;
                }
                ((ShareHandler) this).onActivityResult(requestCode, resultCode, resultData);
                reply.writeNoException();
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}

/*
 * Binder interface whose Stub receives two calls from a chooser dialog and forwards them to the
 * ShareHandler.ShareCallback that the stub is cast to, so every concrete stub must be one. Code 1
 * reads a selection index and a result code and posts onSelectResult to the owner's mainHandler.
 * Code 2 calls the owner's service.onDismiss. Other codes go to Binder's default handling, apart
 * from the descriptor query.
 */
package app.sandbox.chooser;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IChooserDialogSelectResultCallback extends IInterface {
    abstract class Stub extends Binder implements IChooserDialogSelectResultCallback {
        public Stub() {
            // The descriptor must equal the interface token callers write, since both cases check
            // it with enforceInterface.
            this.attachInterface(this, "com.talmeto.sharecontrol.IChooserDialogSelectResultCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case Stub.INTERFACE_TRANSACTION:
                    reply.writeString("com.talmeto.sharecontrol.IChooserDialogSelectResultCallback");
                    return true;
                case 1:
                    data.enforceInterface("com.talmeto.sharecontrol.IChooserDialogSelectResultCallback");
                    ShareHandler.ShareCallback shareCallback = (ShareHandler.ShareCallback) this;
                    // The writer must send which first, then resultCode.
                    int which = data.readInt();
                    int resultCode = data.readInt();
                    // Deliver the selection on the owner's handler thread
                    shareCallback.owner.mainHandler.post(() -> shareCallback.onSelectResult(which, resultCode));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.talmeto.sharecontrol.IChooserDialogSelectResultCallback");
                    ShareHandler.ShareCallback cb = (ShareHandler.ShareCallback) this;
                    // Unlike case 1, this runs on the Binder thread and finishes before the reply
                    // is written.
                    cb.owner.service.onDismiss();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

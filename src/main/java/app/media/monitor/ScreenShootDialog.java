package app.media.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ScreenShootDialog extends IInterface{
    abstract class Stub extends Binder implements ScreenShootDialog {
        public IBinder asBinder() {
            return this;
        }

        /**
         * Attaching the descriptor lets queryLocalInterface return this object to callers in the
         * same process.
         */
        public Stub() {
            attachInterface(this, "com.mobile.emm.app3.IScreenShootDialogCompact");
        }

        /**
         * This casts itself to ScreenShootManager, so that is the only valid subclass. Any other
         * subclass fails with ClassCastException.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.mobile.emm.app3.IScreenShootDialogCompact");
                    ((ScreenShootManager) this).scheduleReport();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.mobile.emm.app3.IScreenShootDialogCompact");
                    final ResultCallback callback = ResultCallback.Stub.asInterface(data.readStrongBinder());
                    final ScreenShootManager manager = (ScreenShootManager) this;
                    // A new registration replaces the previous callback.
                    manager.dialogCallback = callback;
                    SandboxTrigger trigger = SandboxTrigger.INSTANCE;
                    // 标记只消费一次
                    if (trigger.pendingDeviceInfo) {
                        trigger.pendingDeviceInfo = false;
                        Runnable task = new Runnable() {
                            public void run() {
                                manager.sendDeviceInfo(callback);
                            }
                        };
                        ThreadPools.execute(task);
                    }
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.mobile.emm.app3.IScreenShootDialogCompact");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

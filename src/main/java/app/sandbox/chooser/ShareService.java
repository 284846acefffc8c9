package app.sandbox.chooser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Served by the chooser proxy screen. ShareHandler receives its binder (code 1 of
 * ChooserActivityProxyStub) and drives the dialog, the launch and the result through it.
 */
public interface ShareService extends IInterface {
    String DESCRIPTOR = "app.sandbox.chooser.ShareService";

    int TRANSACTION_showChooserDialog = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_showError = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_dismiss = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_onDismiss = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_startDirectly = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_startActivityForResult = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_sendResult = IBinder.FIRST_CALL_TRANSACTION + 6;
    int TRANSACTION_grantUriPermission = IBinder.FIRST_CALL_TRANSACTION + 7;

    /**
     * Shows the candidates; the user's choice comes back through callback (code 1: which, button;
     * code 2: dismissed).
     */
    void showChooserDialog(String title, List<String> labels, List<Bitmap> icons,
                           IChooserDialogSelectResultCallback callback, List<String> usableLabels)
            throws RemoteException;

    void showError(String text) throws RemoteException;

    void dismiss() throws RemoteException;

    void onDismiss() throws RemoteException;

    void startDirectly(Intent intent) throws RemoteException;

    void startActivityForResult(Intent intent, int requestCode) throws RemoteException;

    void sendResult(int resultCode, Intent data) throws RemoteException;

    /**
     * Called from ShareHandler.copyUriToCache, which declares only IOException: a binder failure
     * is thrown unchecked.
     */
    void grantUriPermission(String packageName, Uri uri, int modeFlags);

    abstract class Stub extends Binder implements ShareService {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ShareService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ShareService) {
                return (ShareService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_showChooserDialog: {
                    data.enforceInterface(DESCRIPTOR);
                    String title = data.readString();
                    List<String> labels = data.createStringArrayList();
                    List<Bitmap> icons = data.createTypedArrayList(Bitmap.CREATOR);
                    IChooserDialogSelectResultCallback callback = callbackOf(data.readStrongBinder());
                    List<String> usableLabels = data.createStringArrayList();
                    showChooserDialog(title, labels, icons, callback, usableLabels);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showError:
                    data.enforceInterface(DESCRIPTOR);
                    showError(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_dismiss:
                    data.enforceInterface(DESCRIPTOR);
                    dismiss();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDismiss:
                    data.enforceInterface(DESCRIPTOR);
                    onDismiss();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startDirectly:
                    data.enforceInterface(DESCRIPTOR);
                    startDirectly(readIntent(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startActivityForResult: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = readIntent(data);
                    int requestCode = data.readInt();
                    startActivityForResult(intent, requestCode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendResult: {
                    data.enforceInterface(DESCRIPTOR);
                    int resultCode = data.readInt();
                    Intent intent = readIntent(data);
                    sendResult(resultCode, intent);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_grantUriPermission: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    Uri uri = 0 != data.readInt() ? Uri.CREATOR.createFromParcel(data) : null;
                    int modeFlags = data.readInt();
                    grantUriPermission(packageName, uri, modeFlags);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The callback interface declares no methods: the screen answers by transacting on its
         * binder, so a remote callback only needs to hand that binder back.
         */
        private static IChooserDialogSelectResultCallback callbackOf(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.talmeto.sharecontrol.IChooserDialogSelectResultCallback");
            if (local instanceof IChooserDialogSelectResultCallback) {
                return (IChooserDialogSelectResultCallback) local;
            }
            return new IChooserDialogSelectResultCallback() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        private static Intent readIntent(Parcel data) {
            return 0 != data.readInt() ? Intent.CREATOR.createFromParcel(data) : null;
        }

        private static class Proxy implements ShareService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void showChooserDialog(String title, List<String> labels, List<Bitmap> icons,
                                          IChooserDialogSelectResultCallback callback,
                                          List<String> usableLabels) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(title);
                data.writeStringList(labels);
                data.writeTypedList(icons);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeStringList(usableLabels);
                call(TRANSACTION_showChooserDialog, data);
            }

            @Override
            public void showError(String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(text);
                call(TRANSACTION_showError, data);
            }

            @Override
            public void dismiss() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(TRANSACTION_dismiss, data);
            }

            @Override
            public void onDismiss() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(TRANSACTION_onDismiss, data);
            }

            @Override
            public void startDirectly(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                writeIntent(data, intent);
                call(TRANSACTION_startDirectly, data);
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                writeIntent(data, intent);
                data.writeInt(requestCode);
                call(TRANSACTION_startActivityForResult, data);
            }

            @Override
            public void sendResult(int resultCode, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(resultCode);
                writeIntent(data, intent);
                call(TRANSACTION_sendResult, data);
            }

            @Override
            public void grantUriPermission(String packageName, Uri uri, int modeFlags) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                if (uri != null) {
                    data.writeInt(1);
                    uri.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeInt(modeFlags);
                try {
                    call(TRANSACTION_grantUriPermission, data);
                } catch (RemoteException e) {
                    throw e.rethrowAsRuntimeException();
                }
            }

            private static void writeIntent(Parcel data, Intent intent) {
                if (intent != null) {
                    data.writeInt(1);
                    intent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            /** Sends data, reads the reply's exception, and recycles both parcels. */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

package standin.screenshot;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.media.monitor.SandboxTrigger;

/**
 * Stand-in for the screenshot dialog of the UES client app (another program, reached over binder).
 * Opened with the intent the shell starts it with, it takes the shell's binder from the extras and
 * makes the calls the dialog makes: on opening it registers its result callback (transaction 2 of
 * IScreenShootDialogCompact), on confirm it asks for the report (transaction 1). What the shell sends
 * back through the callback (IResultCallback: 1 onFinished, 2 onResult) is kept for the test.
 *
 * A test drives it with the intent the shell started:
 * {@code d = ScreenShootDialogStandIn.open(shadowOf(activity).getNextStartedActivity());
 * d.awaitResult(ms)} (device info), then {@code d.confirm()}, idle the main looper (the report is
 * posted there, then sent from the pool), and {@code d.awaitFinished(ms)} after the portal answered
 * with a status other than 1.
 */
public class ScreenShootDialogStandIn {

    static final String DIALOG_DESCRIPTOR = "com.mobile.emm.app3.IScreenShootDialogCompact";
    static final String CALLBACK_DESCRIPTOR = "com.mobile.emm.app3.IResultCallback";

    private final IBinder shell;
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final CountDownLatch finished = new CountDownLatch(1);

    // No local interface is attached, so the shell reaches it through its own proxy and a parcel
    private final Binder callback = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(CALLBACK_DESCRIPTOR);
                    finished.countDown();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(CALLBACK_DESCRIPTOR);
                    results.add(String.valueOf(data.readString()));
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(CALLBACK_DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    };

    private ScreenShootDialogStandIn(IBinder shell) {
        this.shell = shell;
    }

    /**
     * The dialog starting from the shell's intent: it registers its callback at once. Throws
     * IllegalArgumentException when the intent carries no binder.
     */
    public static ScreenShootDialogStandIn open(Intent intent) throws RemoteException {
        Bundle args = intent == null ? null : intent.getBundleExtra(SandboxTrigger.EXTRA_ARGS);
        IBinder shell = args == null ? null : args.getBinder(SandboxTrigger.EXTRA_BINDER);
        if (shell == null) {
            throw new IllegalArgumentException("no screenshot binder in " + intent);
        }
        ScreenShootDialogStandIn app = new ScreenShootDialogStandIn(shell);
        app.call(2, true);
        return app;
    }

    /** The user confirms: the shell is asked to send the report. */
    public void confirm() throws RemoteException {
        call(1, false);
    }

    /** The next onResult text from the shell, or null when none comes within the time. */
    public String awaitResult(long timeoutMs) throws InterruptedException {
        return results.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** True once the shell has called onFinished, waiting up to the time. */
    public boolean awaitFinished(long timeoutMs) throws InterruptedException {
        return finished.await(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private void call(int code, boolean withCallback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DIALOG_DESCRIPTOR);
            if (withCallback) {
                data.writeStrongBinder(callback);
            }
            shell.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

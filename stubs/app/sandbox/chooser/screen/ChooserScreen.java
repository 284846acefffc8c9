package app.sandbox.chooser.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.talmeto.reflect.Entry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.sandbox.chooser.IChooserDialogSelectResultCallback;
import app.sandbox.chooser.ShareService;

/**
 * Stand-in for the shell's chooser proxy screen (outside code: an activity of the own package whose
 * class name is a hidden token, see ChooserManager.createBaseIntent, so it cannot be started here).
 * It plays that screen's side of the binder exchange with ShareHandler:
 * <ul>
 * <li>{@link #open} takes the intent that ChooserManager.dispatch returned. With the tip extra it
 * shows the tip ({@link #tip}). With the callback bundle it sends its ShareService binder to the
 * ShareHandler (code 1), as the screen does when it is created.</li>
 * <li>Every ShareService call is recorded in {@link #calls} and carried out as the screen would:
 * the dialog state is kept, targets are started on the context, URI grants go to the context, a
 * result or a dismissal finishes the screen (which sends code 6, as its onDestroy does).</li>
 * <li>The user's answers go through the dialog callback: {@link #select}, {@link #pickOnce},
 * {@link #pickAlways}, {@link #cancel} (code 1: which, button) and {@link #dismissDialog} (code 2).
 * The target's result comes back with {@link #deliverResult} (code 7); {@link #cancelScreen} sends
 * code 3.</li>
 * </ul>
 * ShareHandler posts the dialog and the selection to the main looper: idle it after open and after
 * each answer.
 */
public class ChooserScreen extends ShareService.Stub {

    private static final String PROXY_DESCRIPTOR = "com.talmeto.sharecontrol.IChooserActivityProxy";
    private static final String CALLBACK_DESCRIPTOR = "com.talmeto.sharecontrol.IChooserDialogSelectResultCallback";

    // Extras of the screen's intent and the key of the bundle sent with code 1 (the same tokens as
    // ChooserManager and ShareHandler use)
    private static final String EXTRA_CALLBACK_BUNDLE = Entry.decryptString("06011336533d190b7c20150c6a31");
    private static final String EXTRA_CALLBACK_BINDER = Entry.decryptString("340a081c482e192b5d1f161e67421e33571c2b23");
    private static final String EXTRA_DATA_PATH = Entry.decryptString("040a08047e2e181d5f0e0a2f68323d2c6b1e2414");
    private static final String KEY_SERVICE = Entry.decryptString("340f09054928132d5f1713125f2f10");

    /** One ShareService call as received. */
    public static final class Call {
        public final String method;
        public final List<Object> args;

        Call(String method, Object... args) {
            this.method = method;
            this.args = Collections.unmodifiableList(Arrays.asList(args));
        }

        @Override
        public String toString() {
            return method + args;
        }
    }

    private final Context context;
    private final IBinder handler;

    /** The tip text the screen shows (a blocked camera or recorder), or null. */
    public final String tip;

    /** ShareService calls in the order received. */
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    // The latest chooser dialog
    public volatile String dialogTitle;
    public volatile List<String> dialogLabels;
    public volatile List<Bitmap> dialogIcons;
    public volatile List<String> dialogUsableLabels;
    public volatile IChooserDialogSelectResultCallback dialogCallback;
    public volatile boolean dialogShowing;

    /** The text of showError, or null. */
    public volatile String error;

    /** The request code of the last startActivityForResult, or -1. */
    public volatile int pendingRequestCode = -1;

    // What the screen set as its own result (sendResult), and whether it has finished
    public volatile Integer resultCode;
    public volatile Intent resultData;
    public volatile boolean finished;

    private ChooserScreen(Context context, Intent intent) {
        this.context = context;
        this.tip = intent.getStringExtra(EXTRA_DATA_PATH);
        Bundle bundle = intent.getBundleExtra(EXTRA_CALLBACK_BUNDLE);
        this.handler = bundle == null ? null : bundle.getBinder(EXTRA_CALLBACK_BINDER);
    }

    /**
     * Creates the screen for intent: shows the tip, or hands its ShareService binder to the
     * ShareHandler in the intent's bundle (code 1). With neither, the screen finishes at once.
     */
    public static ChooserScreen open(Context context, Intent intent) throws RemoteException {
        ChooserScreen screen = new ChooserScreen(context, intent);
        if (screen.tip == null) {
            if (screen.handler == null) {
                screen.finished = true;
            } else {
                Bundle bundle = new Bundle();
                bundle.putBinder(KEY_SERVICE, screen);
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(PROXY_DESCRIPTOR);
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
                screen.transact(screen.handler, 1, data);
            }
        }
        return screen;
    }

    // ---- the user

    /** The user picks entry which with button (an AlertDialog.BUTTON_* value). */
    public void select(int which, int button) throws RemoteException {
        IChooserDialogSelectResultCallback callback = dialogCallback;
        if (callback == null) {
            throw new IllegalStateException("no chooser dialog shown");
        }
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
        data.writeInt(which);
        data.writeInt(button);
        transact(callback.asBinder(), 1, data);
    }

    /** "Just once" on entry which. */
    public void pickOnce(int which) throws RemoteException {
        select(which, AlertDialog.BUTTON_NEUTRAL);
    }

    /** "Always" on entry which. */
    public void pickAlways(int which) throws RemoteException {
        select(which, AlertDialog.BUTTON_POSITIVE);
    }

    /** "Cancel": no entry is picked. */
    public void cancel() throws RemoteException {
        select(-1, AlertDialog.BUTTON_NEGATIVE);
    }

    /** The user dismisses the dialog without a button (back, outside touch): code 2. */
    public void dismissDialog() throws RemoteException {
        IChooserDialogSelectResultCallback callback = dialogCallback;
        if (callback == null) {
            throw new IllegalStateException("no chooser dialog shown");
        }
        dialogShowing = false;
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
        transact(callback.asBinder(), 2, data);
    }

    // ---- the screen's own events

    /** The target started for a result has answered: code 7 with the pending request code. */
    public void deliverResult(int resultCode, Intent data) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(PROXY_DESCRIPTOR);
        parcel.writeInt(pendingRequestCode);
        parcel.writeInt(resultCode);
        if (data != null) {
            parcel.writeInt(1);
            data.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
        transact(handler, 7, parcel);
    }

    /** The screen is cancelled: code 3. */
    public void cancelScreen() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(PROXY_DESCRIPTOR);
        transact(handler, 3, data);
    }

    // ---- ShareService

    @Override
    public void showChooserDialog(String title, List<String> labels, List<Bitmap> icons,
                                  IChooserDialogSelectResultCallback callback, List<String> usableLabels) {
        calls.add(new Call("showChooserDialog", title, labels, icons, callback, usableLabels));
        dialogTitle = title;
        dialogLabels = labels;
        dialogIcons = icons;
        dialogUsableLabels = usableLabels;
        dialogCallback = callback;
        dialogShowing = true;
    }

    @Override
    public void showError(String text) {
        calls.add(new Call("showError", text));
        error = text;
    }

    @Override
    public void dismiss() throws RemoteException {
        calls.add(new Call("dismiss"));
        dialogShowing = false;
        finish();
    }

    @Override
    public void onDismiss() throws RemoteException {
        calls.add(new Call("onDismiss"));
        dialogShowing = false;
        finish();
    }

    @Override
    public void startDirectly(Intent intent) {
        calls.add(new Call("startDirectly", intent));
        start(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        calls.add(new Call("startActivityForResult", intent, requestCode));
        pendingRequestCode = requestCode;
        start(intent);
    }

    @Override
    public void sendResult(int resultCode, Intent data) throws RemoteException {
        calls.add(new Call("sendResult", resultCode, data));
        this.resultCode = resultCode;
        this.resultData = data;
        finish();
    }

    @Override
    public void grantUriPermission(String packageName, Uri uri, int modeFlags) {
        calls.add(new Call("grantUriPermission", packageName, uri, modeFlags));
        context.grantUriPermission(packageName, uri, modeFlags);
    }

    // ---- helpers

    /** The recorded method names, in order. */
    public List<String> methods() {
        List<String> names = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                names.add(call.method);
            }
        }
        return names;
    }

    /** The last recorded call of method, or null. */
    public Call last(String method) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).method.equals(method)) {
                    return calls.get(i);
                }
            }
        }
        return null;
    }

    /** Starts the target from this screen's context; outside an activity that needs a new task. */
    private void start(Intent intent) {
        Intent launch = new Intent(intent);
        if (!(context instanceof Activity)) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(launch);
    }

    /** The screen finishes once; its onDestroy tells the handler (code 6). */
    private void finish() throws RemoteException {
        if (finished) {
            return;
        }
        finished = true;
        if (handler != null) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(PROXY_DESCRIPTOR);
            transact(handler, 6, data);
        }
    }

    private void transact(IBinder binder, int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

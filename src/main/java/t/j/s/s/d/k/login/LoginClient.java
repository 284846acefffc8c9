/*
 * Binds to a login service inside the app's own package by action and sends a request bundle
 * through an ILoginService proxy. The error code and token from the reply go to an
 * IUserManager.LoginCallbacks listener. login and register each build a request with a single
 * string entry, and loginWithBundle forwards the caller's bundle. All three share
 * bindLoginService, which owns the connection and releases it once the exchange ends.
 */
package t.j.s.s.d.k.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.mobile.sandbox.policy.IUserManager;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import t.j.s.s.d.k.ipc.ILoginCallback;
import t.j.s.s.d.k.ipc.ILoginService;

/**
 * Starts this package's own login service and passes its result bundle to an
 * IUserManager.LoginCallbacks listener. Each call binds anew with a fresh ServiceConnection, which
 * is unbound once the request is answered or its sending fails.
 */
public class LoginClient {
    private static final String TAG = Entry.decryptString("240a0e1d5f0e150d5f1b2a285d3616296212");

    /**
     * Used for binding, unbinding and the package name, and held for the client's lifetime.
     */
    private final Context context;

    public LoginClient(Context context) {
        this.context = context;
    }

    /**
     * Returns right after the bind is requested, and the result arrives later through callback. If
     * the bind never connects, callback is never invoked.
     */
    private void bindLoginService(final Bundle params, final ILoginCallback callback) {
        Log.i(TAG, Entry.decryptString("121a0c215a270c077a0c1b0f1e2f16276917121d2e6a1b89") + callback);
        // Start time for the connect latency logged in onServiceConnected.
        final long startTime = System.currentTimeMillis();
        Intent loginServiceIntent = new Intent();
        loginServiceIntent.setAction(Entry.decryptString("140f065b483215085c1627566346182b641b181f421b733737254a28"));
        // Setting the package limits the action-based intent to a service in this app.
        loginServiceIntent.setPackage(context.getPackageName());
        context.bindService(loginServiceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, Entry.decryptString("121a0c215a270c077a0c1b0f1e3b153660272913262591541f245026392c2b6064372b5e822d266e7d42")
                        + (System.currentTimeMillis() - startTime));
                ILoginService loginService = ILoginService.Stub.asInterface(service);
                // Inside the inner Stub, this refers to the callback, so the connection is
                // captured here for unbinding.
                final ServiceConnection connection = this;
                try {
                    loginService.loginRemote(params, new ILoginCallback.Stub() {
                        @Override
                        public void onResult(Bundle result) throws RemoteException {
                            // Unbinding comes before forwarding, so the connection is already
                            // released even if callback.onResult throws.
                            context.unbindService(connection);
                            callback.onResult(result);
                        }
                    });
                } catch (RemoteException e) {
                    Log.e(TAG, Entry.decryptString("121a0c215a270c077a0c1b0f1e201a286a21163f1d2b733935255621657467") + e.getMessage());
                    e.printStackTrace();
                    // A failed send means no reply will come, so the connection is released here
                    // and callback is never called.
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only logs. The pending request is neither retried nor reported here.
                Log.i(TAG, Entry.decryptString("121a0c215a270c077a0c1b0f1e3b15366027291326259252321f5621232c28347422"));
            }
        }, Context.BIND_AUTO_CREATE);
    }


    /**
     * Sends a one-entry request. A null result bundle is dropped silently, and a null listener
     * only suppresses the callback, not the request.
     */
    public void login(final IUserManager.LoginCallbacks listener) {

        Bundle params = new Bundle();
        params.putString(Entry.decryptString("16031f225c27"), Entry.decryptString("0401091559281f525f0a1b17693c55226021502d281662521f1b3a"));
        bindLoginService(params, new ILoginCallback.Stub() {
            @Override
            public void onResult(Bundle result) {
                if (result == null) {
                    return;
                }
                // getInt yields 0 when the key is absent, so a missing error code reads as 0, and
                // token is null when absent.
                int error = result.getInt(Entry.decryptString("140f0f16"));
                String token = result.getString(Entry.decryptString("1a1310"));
                Log.i(TAG, Entry.decryptString("10051f26564438074a1f1616613f57156028531d322673896c5e") + error
                        + Entry.decryptString("574206085471624c") + token);
                if (listener == null) {
                    return;
                }
                listener.onResponse(error, token);
            }
        });

    }

    /**
     * Same reply handling as login, but params is sent as given, with no entry added.
     */
    public void loginWithBundle(final Bundle params, final IUserManager.LoginCallbacks listener) {

        bindLoginService(params, new ILoginCallback.Stub() {
            @Override
            public void onResult(Bundle result) {
                if (result == null) {
                    return;
                }
                int error = result.getInt(Entry.decryptString("140f0f16"));
                String token = result.getString(Entry.decryptString("1a1310"));
                Log.i(TAG, Entry.decryptString("1b0f10225d7119074d4b10156231575825") + error
                        + Entry.decryptString("574206085471624c") + token);
                if (listener == null) {
                    return;
                }
                listener.onResponse(error, token);
            }
        });
    }

    /**
     * Same flow as login, with a different value under the same request key.
     */
    public void register(final IUserManager.LoginCallbacks listener) {
        Bundle params = new Bundle();
        params.putString(Entry.decryptString("16031f225c27"), Entry.decryptString("0401091559281f525f0a1b17693c55276a14202f19"));
        bindLoginService(params, new ILoginCallback.Stub() {
            @Override
            public void onResult(Bundle result) {
                if (result == null) {
                    return;
                }
                int error = result.getInt(Entry.decryptString("140f0f16"));
                String token = result.getString(Entry.decryptString("1a1310"));
                Log.i(TAG, Entry.decryptString("1b0f101c463d471e5b1a4f1169321a631855") + error
                        + Entry.decryptString("574206085471624c") + token);
                if (listener == null) {
                    return;
                }
                listener.onResponse(error, token);
            }
        });
    }

}

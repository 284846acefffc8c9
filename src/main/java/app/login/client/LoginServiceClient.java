/*
 * Sends login and verify requests to a service in the app's own package and passes each reply to a
 * caller's callback. Each public method hands a Bundle and a result handler to bindAndSend.
 * bindAndSend binds, forwards the Bundle once connected, and unbinds when the reply or a send
 * failure arrives. All three handlers read the same integer code and message keys from the reply
 * and pass them to IUserManager.LoginCallbacks. Requests share nothing but the Context.
 */
package app.login.client;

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

import app.login.remote.ILoginRemote;
import app.login.remote.RemoteCallbacks;

/**
 * Client for a login service in this same package. Each request binds to the service and forwards
 * a Bundle over ILoginRemote, and the result comes back asynchronously. The binding is released once
 * the request is answered or its sending fails.
 */
public class LoginServiceClient {
    private static final String logTag = Entry.f("240a0e1d5f0e150d5f1b2a285d3616296212");
    /**
     * Every request binds and unbinds on this same Context, so the unbind in the reply handler
     * matches the bind that created the connection.
     */
    private final Context context;

    public LoginServiceClient(Context ctx) {
        this.context = ctx;
    }

    private void bindAndSend(final Bundle bundle, final RemoteCallbacks callbacks) {
        Log.i(LoginServiceClient.logTag, "" + Entry.f("121a0c215a270c077a0c1b0f1e2f16276917121d2e6a1b89") + callbacks);
        // Used only to log how long the connection took to arrive.
        final long startTime = System.currentTimeMillis();
        Intent intent = new Intent();
        intent.setAction(Entry.f("140f065b483215085c1627566346182b641b181f421b733737254a28"));
        // Limiting the intent to this app's package means only a service declared in this app can
        // resolve the action.
        intent.setPackage(this.context.getPackageName());
        // Flag value 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not already
        // running.
        this.context.bindService(intent, new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(LoginServiceClient.logTag, "" + Entry.f("121a0c215a270c077a0c1b0f1e3b153660272913262591541f245026392c2b6064372b5e822d266e7d42") + (System.currentTimeMillis() - startTime));
                ILoginRemote icp = ILoginRemote.RemoteStubFactory.asInterface(service);
                // Inside the anonymous receiver below, "this" would mean the receiver, so the
                // connection is captured here to let the reply handler unbind exactly this
                // binding.
                final ServiceConnection connection = this;
                try {
                    icp.send(bundle, new RemoteCallbacks.ResultReceiver() {
                        @Override
                        public void onResult(Bundle result) throws RemoteException {
                            // Unbinding before forwarding releases the binding even if
                            // callbacks.onResult throws.
                            LoginServiceClient.this.context.unbindService(connection);
                            callbacks.onResult(result);
                        }
                    });
                } catch (RemoteException e) {
                    Log.e(LoginServiceClient.logTag, "" + Entry.f("121a0c215a270c077a0c1b0f1e201a286a21163f1d2b733935255621657467") + e.getMessage());
                    e.printStackTrace();
                    // The send failed, so no reply will come. The binding is released here, and
                    // the caller's callbacks are not invoked on this path.
                    LoginServiceClient.this.context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only logs. Releasing the binding is left to the reply and send-failure paths
                // above.
                Log.i(LoginServiceClient.logTag, Entry.f("121a0c215a270c077a0c1b0f1e3b15366027291326259252321f5621232c28347422"));
            }
        }, 1);
    }

    /**
     * Builds a one-entry request Bundle with a fixed key and value, then reports the reply's code
     * and message.
     */
    public void requestLogin(final IUserManager.LoginCallbacks loginCallbacks) {
        Bundle bundle1 = new Bundle();
        bundle1.putString(Entry.f("16031f225c27"), Entry.f("0401091559281f525f0a1b17693c55226021502d281662521f1b3a"));
        this.bindAndSend(bundle1, new RemoteCallbacks.ResultReceiver() {
            @Override
            public void onResult(Bundle bundle) {
                // A null reply is dropped, and the caller is not told.
                if (bundle == null) {
                    return;
                }
                // Bundle.getInt returns 0 when the key is absent, so a reply without a code reads
                // as code 0.
                int code = bundle.getInt(Entry.f("140f0f16"));
                String msg = bundle.getString(Entry.f("1a1310"));
                Log.i(LoginServiceClient.logTag, Entry.f("10051f26564438074a1f1616613f57156028531d322673896c5e") + code + Entry.f("574206085471624c") + msg);
                IUserManager.LoginCallbacks callbacks = loginCallbacks;
                // Null callbacks are accepted; the reply is then only logged.
                if (callbacks == null) {
                    return;
                }
                callbacks.onResponse(code, msg);
            }
        });
    }

    /**
     * Forwards the caller's Bundle unchanged, with no request entry added. Reply handling matches
     * requestLogin.
     */
    public void requestLoginWithBundle(final Bundle bundle, final IUserManager.LoginCallbacks loginCallbacks) {
        this.bindAndSend(bundle, new RemoteCallbacks.ResultReceiver() {
            @Override
            public void onResult(Bundle resultBundle) {
                if (resultBundle == null) {
                    return;
                }
                int code = resultBundle.getInt(Entry.f("140f0f16"));
                String msg = resultBundle.getString(Entry.f("1a1310"));
                Log.i(LoginServiceClient.logTag, Entry.f("1b0f10225d7119074d4b10156231575825") + code + Entry.f("574206085471624c") + msg);
                IUserManager.LoginCallbacks callbacks = loginCallbacks;
                if (callbacks == null) {
                    return;
                }
                callbacks.onResponse(code, msg);
            }
        });
    }

    /**
     * Same flow as requestLogin; only the request value under the shared key differs.
     */
    public void requestVerify(final IUserManager.LoginCallbacks loginCallbacks) {
        Bundle bundle1 = new Bundle();
        bundle1.putString(Entry.f("16031f225c27"), Entry.f("0401091559281f525f0a1b17693c55276a14202f19"));
        this.bindAndSend(bundle1, new RemoteCallbacks.ResultReceiver() {
            @Override
            public void onResult(Bundle bundle) {
                if (bundle == null) {
                    return;
                }
                int code = bundle.getInt(Entry.f("140f0f16"));
                String msg = bundle.getString(Entry.f("1a1310"));
                Log.i(LoginServiceClient.logTag, Entry.f("1b0f101c463d471e5b1a4f1169321a631855") + code + Entry.f("574206085471624c") + msg);
                IUserManager.LoginCallbacks callbacks = loginCallbacks;
                if (callbacks == null) {
                    return;
                }
                callbacks.onResponse(code, msg);
            }
        });
    }
}

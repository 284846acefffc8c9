package standin.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.talmeto.reflect.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t.j.s.s.d.k.ipc.ILoginCallback;
import t.j.s.s.d.k.ipc.ILoginService;

/**
 * Stand-in for the app's login service (another program: a service in the app's own package, bound
 * by action from LoginClient and SandboxServiceConnector; it is not in this tree). It answers nothing
 * by itself: it keeps every request (the Bundle and the callback it was sent), and a test answers a
 * request by sending a result Bundle through its callback with {@link #sendResult(Bundle)}.
 *
 * Register it with Robolectric before the app binds:
 * {@code shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
 *     LoginServiceStandIn.bindIntent(app), LoginServiceStandIn.componentName(app), standIn)}.
 */
public class LoginServiceStandIn extends ILoginService.Stub {

    /** Action the clients bind (the same token as LoginClient and SandboxServiceConnector use). */
    public static final String ACTION = Entry.decryptString("140f065b483215085c1627566346182b641b181f421b733737254a28");

    /** One request as received. */
    public static final class Request {
        public final Bundle params;
        public final ILoginCallback callback;

        Request(Bundle params, ILoginCallback callback) {
            this.params = params;
            this.callback = callback;
        }
    }

    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    /** The intent the clients bind with: the action, limited to the app's own package. */
    public static Intent bindIntent(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(ACTION);
        return intent;
    }

    /** A component name for the service in the app's own package (the real class is not in the tree). */
    public static ComponentName componentName(Context context) {
        return new ComponentName(context.getPackageName(), LoginServiceStandIn.class.getName());
    }

    @Override
    public void loginRemote(Bundle params, ILoginCallback callback) {
        requests.add(new Request(params == null ? null : new Bundle(params), callback));
    }

    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The latest request, or null when none came. */
    public Request getLastRequest() {
        synchronized (requests) {
            return requests.isEmpty() ? null : requests.get(requests.size() - 1);
        }
    }

    /**
     * Sends a result through the callback of the latest request. Returns false when no request (or
     * no callback) came.
     */
    public boolean sendResult(Bundle result) throws RemoteException {
        Request last = getLastRequest();
        if (last == null || last.callback == null) {
            return false;
        }
        last.callback.onResult(result);
        return true;
    }
}

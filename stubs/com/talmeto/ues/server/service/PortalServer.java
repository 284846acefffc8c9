package com.talmeto.ues.server.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;
import com.talmeto.reflect.ReflectStrings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.policy.net.ControlCallback;
import app.policy.net.DataCallback;
import app.policy.net.PortalService;

/**
 * Stand-in for the management portal app (another program): the binder that the portal's service
 * {@code com.talmeto.ues.server.service.UesPortalService} hands to a client that binds it.
 * <p>
 * It speaks the wire protocol of {@link PortalService} (interface token, transaction codes
 * FIRST+0/3/4/5, argument order) and calls the client's {@link DataCallback} and
 * {@link ControlCallback} binders back by transaction. It attaches no local interface, so the
 * client uses its own proxy and every call goes through a Parcel.
 * <p>
 * It answers from what it is given and sent: the login state and the policy a test hands it,
 * the app versions it knows, and errno 0 (or the errno set) for every upload, which it keeps.
 * Replies are sent synchronously, on the calling thread, before the call returns.
 * <p>
 * Register it under Robolectric with
 * {@code shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PortalServer.bindIntent(pkg),
 * PortalServer.componentName(pkg), server)}, where pkg is the package PortalProxy binds.
 */
public class PortalServer extends Binder implements PortalService {

    /** Class name of the portal's bound service (PortalProxy.bindUesService). */
    public static final String SERVICE_CLASS = "com.talmeto.ues.server.service.UesPortalService";
    /** The portal's login-success broadcast (PortalProxy.onReceive). */
    public static final String ACTION_LOGIN_SUCCESS = "com.talmeto.ues.server.action_login_success";

    // Wire contract with app.policy.net: interface tokens and transaction codes.
    static final String DESCRIPTOR = "140f065b4a321f524b1020564d3129116027611b2c266a933849503655223934702a";
    static final String DATA_CALLBACK_DESCRIPTOR = "140f065b4a321f524b1020564d3129116027611b2c266a93385050363522253174472f267f2c2a2b2b";
    static final String CONTROL_CALLBACK_DESCRIPTOR = "140f065b4a321f524b1020564d3129116027611b2c266a93384950364628232c73253127";
    static final int TX_REGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION;
    static final int TX_SUBSCRIBE = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TX_QUERY_VALUE = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TX_UPLOAD = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TX_CALLBACK_RECEIVE = IBinder.FIRST_CALL_TRANSACTION;
    static final int TX_CONTROL_PROBE = IBinder.FIRST_CALL_TRANSACTION + 1;

    // Actions and keys of the client (PortalClient, UpdateHandler, ReportTask).
    /** Policy request sent when a session starts. */
    public static final String POLICY_ACTION = "10051f2c462e18416216100f6a2b1613554c1e13241a7d391e2254262c";
    /** Policy request sent after login. */
    public static final String REPORT_ACTION = "10051f2c5a41174163140e20793e14276c182a";
    /** Push action that carries a new policy to the client. */
    public static final String CONFIG_ACTION = "07151c216c3e0a1d711714115f3a4424552550172c295e243123591c2630";
    /** App update check. */
    public static final String UPDATE_ACTION = "11051f186318181c5b0a160e672f44245525501333286d";
    /** Screenshot trigger report (ReportTask). */
    public static final String SCREEN_TRIGGER_ACTION = "10051f2c5925140d65100b455f3e273a56211230181b";
    /** queryValue key of the login state. */
    public static final String LOGIN_QUERY_KEY = "1c05122c5f280c1360461616603b";

    static final String KEY_POLICY_HEADER = "140f061e5c2739074d1b14164d31";
    static final String KEY_POLICY_ERRCODE = "12141d1c492714";
    static final String KEY_POLICY_WATERMARK = "140e02165d3d2e28";
    static final String KEY_DATA = "13011f1a";
    static final String KEY_LOGIN_ENABLED = "1b0f10225d1818185f1f0a";
    static final String KEY_LOGIN_PATH = "120d0a225f";
    static final String KEY_LOGIN_URL = "1a0f0d225f2e";
    static final String KEY_LOGIN_NAME = "02130e076c27060f5b";
    static final String KEY_LOGIN_ID = "05050a1d6c27060f5b";
    static final String KEY_UPDATE_ERRCODE = "12141d385c2d0a";
    static final String KEY_UPDATE_LIST = "16121b425d2f14";
    static final String KEY_APP_PACKAGE = "16121b295a34100b5910350f6b31";
    static final String KEY_APP_VERSION = "16121b2356431813611530156231";
    static final String KEY_APP_UPDATE_TIME = "1515021d57181b136310201c5f3927";
    static final String KEY_APP_FORCED = "1a280807582e3a1c5a0c1b0b";
    static final String KEY_TRIGGER_STATUS = "04160a054644";

    /** Error code of a policy answer while no policy is held. */
    public static final int ERRNO_NO_POLICY = 1;

    /** One call the portal received. */
    public static final class Request {
        /** "registerCallback", "queryValue", "upload" or "subscribe". */
        public final String method;
        public final String packageName;
        /** The action (upload, subscribe: from the JSON request) or the queried key. */
        public final String action;
        public final String contentType;
        /** upload: the body as text (null if none); subscribe: the JSON request's data. */
        public final String body;

        Request(String method, String packageName, String action, String contentType, String body) {
            this.method = method;
            this.packageName = packageName;
            this.action = action;
            this.contentType = contentType;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + "(" + packageName + ", " + action + ", " + contentType + ", " + body + ")";
        }
    }

    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<IBinder> controlCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private final List<JSONObject> appVersions = new CopyOnWriteArrayList<>();
    private volatile String policyReply;
    private volatile int uploadErrno = 0;
    private volatile int triggerStatus = 0;

    public static ComponentName componentName(String packageName) {
        return new ComponentName(packageName, SERVICE_CLASS);
    }

    /** The Intent PortalProxy binds (extras do not take part in matching). */
    public static Intent bindIntent(String packageName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, SERVICE_CLASS);
        return intent;
    }

    // ---- state handed in by a test --------------------------------------------------------

    /** A user is logged in at the portal: the login query answers these fields. */
    public void setLoginUser(String path, String url, String name, String id) {
        try {
            JSONObject login = new JSONObject();
            login.put(KEY_LOGIN_ENABLED, true);
            login.put(KEY_LOGIN_PATH, path);
            login.put(KEY_LOGIN_URL, url);
            login.put(KEY_LOGIN_NAME, name);
            login.put(KEY_LOGIN_ID, id);
            values.put(LOGIN_QUERY_KEY, login.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** No user is logged in: the login query answers enabled=false. */
    public void setLoggedOut() {
        values.put(LOGIN_QUERY_KEY, "{\"" + KEY_LOGIN_ENABLED + "\":false}");
    }

    /** Logs the user in and sends the portal's login-success broadcast with its permission. */
    public void sendLoginSuccess(Context context, String path, String url, String name, String id) {
        setLoginUser(path, url, name, id);
        Intent intent = new Intent(ACTION_LOGIN_SUCCESS);
        intent.putExtra("email", path);
        intent.putExtra("mobile", url);
        intent.putExtra("real_name", id);
        intent.putExtra("user_name", name);
        context.sendBroadcast(intent, Entry.broadcastPermission);
    }

    /** Any other value the portal answers to queryValue(pkg, key). */
    public void putValue(String key, String value) {
        values.put(key, value);
    }

    /** The policy the portal holds for the app: config is the policy JSON text. */
    public void setPolicy(String watermark, String config) {
        setPolicy(0, watermark, config);
    }

    public void setPolicy(int errcode, String watermark, String config) {
        try {
            JSONObject header = new JSONObject();
            header.put(KEY_POLICY_ERRCODE, errcode);
            if (watermark != null) {
                header.put(KEY_POLICY_WATERMARK, watermark);
            }
            JSONObject root = new JSONObject();
            root.put(KEY_POLICY_HEADER, header);
            if (config != null) {
                root.put(KEY_DATA, config);
            }
            policyReply = root.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** An app version the portal knows (answered to every update check). */
    public void addAppVersion(String packageName, int versionCode, long updateTime, int forced) {
        try {
            JSONObject app = new JSONObject();
            app.put(KEY_APP_PACKAGE, packageName);
            app.put(KEY_APP_VERSION, versionCode);
            app.put(KEY_APP_UPDATE_TIME, updateTime);
            app.put(KEY_APP_FORCED, forced);
            appVersions.add(app);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** errno answered to uploads and reports (0 = accepted). */
    public void setUploadErrno(int errno) {
        uploadErrno = errno;
    }

    /** Status answered to a screenshot trigger report. */
    public void setTriggerStatus(int status) {
        triggerStatus = status;
    }

    // ---- what the portal received --------------------------------------------------------

    public List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The last request with this action (or queried key), or null. */
    public Request lastRequest(String action) {
        Request found = null;
        for (Request r : requests) {
            if (action.equals(r.action)) {
                found = r;
            }
        }
        return found;
    }

    public int getControlCallbackCount() {
        return controlCallbacks.size();
    }

    // ---- what the portal sends on its own --------------------------------------------------

    /** Pushes (action, content) to every registered client; returns how many were reached. */
    public int push(String action, String content) throws RemoteException {
        int count = 0;
        for (IBinder callback : controlCallbacks) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(CONTROL_CALLBACK_DESCRIPTOR);
                data.writeString(action);
                data.writeString(content);
                callback.transact(TX_CALLBACK_RECEIVE, data, reply, 0);
                reply.readException();
                count++;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
        return count;
    }

    /** Pushes the held policy to every registered client. */
    public int pushPolicy() throws RemoteException {
        return push(CONFIG_ACTION, policyAnswer());
    }

    /** Liveness probe of the first registered client: its answer to (action, len). */
    public byte[] probe(String action, int len) throws RemoteException {
        if (controlCallbacks.isEmpty()) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CONTROL_CALLBACK_DESCRIPTOR);
            data.writeString(action);
            data.writeInt(len);
            controlCallbacks.get(0).transact(TX_CONTROL_PROBE, data, reply, 0);
            reply.readException();
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    // ---- PortalService -------------------------------------------------------------------

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public String queryValue(String packageName, String key) {
        requests.add(new Request("queryValue", packageName, key, null, null));
        return values.get(key);
    }

    @Override
    public void registerCallback(String packageName, ControlCallback callback) {
        onRegister(packageName, callback == null ? null : callback.asBinder());
    }

    @Override
    public void subscribe(String packageName, String json, DataCallback callback) throws RemoteException {
        onSubscribe(packageName, json, callback == null ? null : callback.asBinder());
    }

    @Override
    public void upload(String packageName, String action, String contentType, byte[] body, DataCallback callback)
            throws RemoteException {
        onUpload(packageName, action, contentType, body, callback == null ? null : callback.asBinder());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TX_REGISTER_CALLBACK: {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                IBinder callback = data.readStrongBinder();
                onRegister(packageName, callback);
                reply.writeNoException();
                return true;
            }
            case TX_SUBSCRIBE: {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                String json = data.readString();
                IBinder callback = data.readStrongBinder();
                onSubscribe(packageName, json, callback);
                reply.writeNoException();
                return true;
            }
            case TX_QUERY_VALUE: {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                String key = data.readString();
                String value = queryValue(packageName, key);
                reply.writeNoException();
                reply.writeString(value);
                return true;
            }
            case TX_UPLOAD: {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                String action = data.readString();
                String contentType = data.readString();
                byte[] body = data.createByteArray();
                IBinder callback = data.readStrongBinder();
                onUpload(packageName, action, contentType, body, callback);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    // ---- handling --------------------------------------------------------------------------

    private void onRegister(String packageName, IBinder callback) {
        requests.add(new Request("registerCallback", packageName, null, null, null));
        if (callback != null && !controlCallbacks.contains(callback)) {
            controlCallbacks.add(callback);
        }
    }

    /** A JSON request (JsonRequest: package_name, action, content_type, data): kept and acknowledged. */
    private void onSubscribe(String packageName, String json, IBinder callback) throws RemoteException {
        String action = null;
        String contentType = null;
        String body = json;
        try {
            JSONObject request = new JSONObject(json);
            action = request.optString("action", null);
            contentType = request.optString("content_type", null);
            body = request.optString("data", null);
        } catch (JSONException | NullPointerException e) {
            // Not a JSON request: kept as it came.
        }
        requests.add(new Request("subscribe", packageName, action, contentType, body));
        sendToCallback(callback, action, acknowledgement().toString());
    }

    private void onUpload(String packageName, String action, String contentType, byte[] body, IBinder callback)
            throws RemoteException {
        String text = body == null ? null : new String(body);
        requests.add(new Request("upload", packageName, action, contentType, text));
        String answer;
        if (POLICY_ACTION.equals(action) || REPORT_ACTION.equals(action)) {
            answer = policyAnswer();
        } else if (UPDATE_ACTION.equals(action)) {
            answer = updateAnswer();
        } else {
            answer = uploadAnswer(action, text).toString();
        }
        sendToCallback(callback, action, answer);
    }

    private String policyAnswer() {
        String policy = policyReply;
        if (policy != null) {
            return policy;
        }
        return "{\"" + KEY_POLICY_HEADER + "\":{\"" + KEY_POLICY_ERRCODE + "\":" + ERRNO_NO_POLICY + "}}";
    }

    private String updateAnswer() {
        try {
            JSONObject data = new JSONObject();
            data.put(KEY_UPDATE_ERRCODE, 0);
            data.put(KEY_UPDATE_LIST, new JSONArray(appVersions));
            JSONObject root = new JSONObject();
            root.put(KEY_DATA, data.toString());
            return root.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {KEY_RESPONSE_HEADER: {KEY_ERROR_NO: errno}} (AuditUtils.getErrorNoFromResponse). */
    private JSONObject acknowledgement() {
        try {
            JSONObject header = new JSONObject();
            header.put(ReflectStrings.KEY_ERROR_NO, uploadErrno);
            JSONObject root = new JSONObject();
            root.put(ReflectStrings.KEY_RESPONSE_HEADER, header);
            return root;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The acknowledgement, plus the stored file's address or the trigger status where asked for. */
    private JSONObject uploadAnswer(String action, String body) {
        JSONObject root = acknowledgement();
        try {
            if (uploadErrno == 0 && ReflectStrings.ACTION_UPLOAD_SCREEN.equals(action) && body != null) {
                String path = new JSONObject(body).optString(ReflectStrings.KEY_SCREEN_FILE);
                JSONObject data = new JSONObject();
                data.put("download_url", "portal://uploads/" + requests.size() + "/" + new File(path).getName());
                root.put("data", data.toString());
            } else if (SCREEN_TRIGGER_ACTION.equals(action)) {
                JSONObject result = new JSONObject();
                result.put(KEY_TRIGGER_STATUS, triggerStatus);
                root.put(LauncherIntents.reportResultKey, result.toString());
            }
        } catch (JSONException e) {
            // A body that is not JSON gets the plain acknowledgement.
        }
        return root;
    }

    private static void sendToCallback(IBinder callback, String action, String answer) throws RemoteException {
        if (callback == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DATA_CALLBACK_DESCRIPTOR);
            data.writeString(action);
            data.writeByteArray(answer.getBytes());
            callback.transact(TX_CALLBACK_RECEIVE, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

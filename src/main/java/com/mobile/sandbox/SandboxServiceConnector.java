/*
 * Binds, from the main process only, to a service in the app's own package and runs a remote login
 * through the AIDL ILoginService. When connected, it sends a Bundle carrying an action value under
 * the action key and registers resultCallback. Each result is routed by the action string it
 * carries. One value posts message 2 to reset the watermark overlay on the main thread and marks
 * PortalProxy as logged out. actionValue carries a port for SandboxSDK.setSandboxHookVpnProxyPort.
 * remoteService holds the binder proxy between connect and disconnect.
 */
package com.mobile.sandbox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.mobile.sandbox.hook.pm.PackageUtil;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import t.j.s.s.d.k.ipc.ILoginCallback;
import t.j.s.s.d.k.ipc.ILoginService;
import app.policy.net.PortalProxy;
import app.watermark.OverlayManager;

public class SandboxServiceConnector {

    private  static SandboxServiceConnector instance;

    private static final String logTag = Entry.decryptString("2401091559281f27560a170f68331a48641b181f17");

    private SandboxServiceConnector(){

    }

    /**
     * Lazy singleton with a double check under the class lock.
     */
    public static SandboxServiceConnector getInstance(){
        if(instance==null){
            synchronized (SandboxServiceConnector.class){
                if(instance==null){
                    instance = new SandboxServiceConnector();
                }
            }
        }
        return instance;
    }


    public static final String actionValue = Entry.decryptString("0401091559281f525f0a1b17693c55368041504d445092273e56263b4242405d875644538b5c5066598f5b5e8e4d");
    public static final String portKey = Entry.decryptString("0112092c4b43142457461f154c42");
    /**
     * Set in onServiceConnected and cleared to null in onServiceDisconnected.
     */
    private ILoginService remoteService=null;

    /**
     * Bound to the main looper, so OverlayManager.reset runs on the UI thread even though results
     * arrive on a binder thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only what == 2 is acted on. Other messages fall through to the default handling.
            if(msg.what == 2){
                OverlayManager.getInstance().reset();
            }
        }
    };

    private ILoginCallback resultCallback = new ILoginCallback.Stub(){

        @Override
        public void onResult(Bundle bundle) {
            // A null result bundle is ignored.
            if(bundle!=null){
                String actionKey = Entry.decryptString("16031f225c27");


                String actionResult = bundle.getString(actionKey);
                Log.i(logTag,Entry.decryptString("18102c1a5f25090b5d124f0f5d420e2a6b6f53")+actionResult);

                // The overlay reset is queued for the main thread, while the logged-out flag is
                // set at once on the callback thread.
                if(Entry.decryptString("0401091559281f525f0a1b17693c55276a14202f19").equals(actionResult)){
                    Message msg = new Message();
                    msg.what = 2;
                    mainHandler.sendMessage(msg);
                    PortalProxy.instance.setLoggedIn(false);
                }else if(actionValue.equals(actionResult)){
                    // A missing port key yields -1 and is skipped. Port 0 passes the check.
                    int port = bundle.getInt(portKey,-1);
                    Log.i(logTag,Entry.decryptString("18102c1a5f25090b5d1269506c3118206c23162065185e534e2e3b222d3054307e383a75")+port);
                    if(port>=0){
                        Log.i(logTag,Entry.decryptString("18102c1a5f25090b5d1269504d312b6356162120272f56891923561e6539372e3136402373416b3e2f742b7a")+port);
                        SandboxSDK.setSandboxHookVpnProxyPort(port);
                    }
                }
            }
        }
    };


    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.d(logTag,Entry.decryptString("18103c16493f0e0d5b2a14166831180f6011"));

            // Wraps the binder in a local or proxy ILoginService implementation.
            remoteService = ILoginService.Stub.asInterface(service);

            Bundle bundle = new Bundle();
            bundle.putString(Entry.decryptString("16031f225c27"),Entry.decryptString("0401091559281f525f0a1b17693c552c6b21162e33296a"));
            try{
                remoteService.loginRemote(bundle,resultCallback);
            }catch (RemoteException e){
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(logTag,Entry.decryptString("18103c16493f0e0d5b2f16215d3b15296018271f29"));
            remoteService = null;
        }
    };


    public void bindSandboxService(Context context){
        // Other processes never bind, so they never receive login results or port updates.
        if(PackageUtil.isMainProcess(context)){
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(Entry.decryptString("140f065b483215085c1627566346182b641b181f421b733737254a28"));
            // BIND_AUTO_CREATE starts the service if it is not already running.
            context.bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }


}

/*
 * Connects a SandboxPolicyManager to a remote service. On connect it stores the binder interface
 * in the manager's engine field, registers the manager as an observer, and then runs
 * waitForActivity on a thread pool. When the binding dies it unbinds and binds again with the same
 * intent.
 */
package com.talmeto.encap.policy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.media.monitor.ThreadPools;
import app.renvotec.hook.RenvoTecApi;

import com.tencent.qax.xlog.Log;

class RemoteServiceConnection implements ServiceConnection {

        final Context context;
        /**
         * Kept so onBindingDied can rebind with the exact intent used for the first bind.
         */
        final Intent intent;
        final SandboxPolicyManager service;

        RemoteServiceConnection(SandboxPolicyManager service, Context context, Intent intent) {
            this.service = service;
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.e(SandboxPolicyManager.TAG, com.talmeto.reflect.Entry.decryptString("2d051d1c67431a1d4a3a1b0f4c422a1376122532281c2e471824511c232a672478212a64"));
            // Unbinds before binding again, so this connection is registered only once with the
            // context.
            context.unbindService(this);
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(SandboxPolicyManager.TAG, com.talmeto.reflect.Entry.decryptString("2d051d1c67431a1d4a3a1b0f4c422a1376122532281c2e481e245728263b2a24"));
            // Assigned before registration; if registerObserver throws RemoteException the engine
            // stays set and waitForActivity still runs.
            service.engine = RenvoTecApi.Stub.asInterface(binder);
            try {
                service.engine.registerObserver(service);
            } catch (RemoteException e) {
                Log.e(SandboxPolicyManager.TAG, com.talmeto.reflect.Entry.decryptString("0d051d1c67431a1d4a2c1f17283f1a0f8a17241f17187337611c4c1c2168"), e);
            }
            ThreadPools.execute(service::waitForActivity);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs: engine keeps its old reference and no rebind is started here.
            Log.e(SandboxPolicyManager.TAG, com.talmeto.reflect.Entry.decryptString("2d051d1c67431a1d4a3a1b0f4c422a1376122532281c2e4d182f4a2223212a2165"));
        }
    }

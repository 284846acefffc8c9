/*
 * Stores a policy Bundle and tells in-process receivers that a change happened. setPolicy shares
 * the same Bundle reference with ActivityHookManager. apply posts a local broadcast to the main
 * thread, using OverlayManager.actionPrimary as the action. The Intent carries no extras, so the
 * Bundle is not delivered with the broadcast.
 */
package com.talmeto.encap.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import app.watermark.OverlayManager;
import app.hook2.ActivityHookManager;
import app.log.report.MainThread;

public class PolicyBroadcaster {
    private Bundle extras;
    private Context context;

    /**
     * The context is held for this object's lifetime and is used to reach LocalBroadcastManager.
     */
    public PolicyBroadcaster(Context context) {
        this.context = context;
    }

    /**
     * Returns null until setPolicy has been called.
     */
    public Bundle getPolicy() {
        return this.extras;
    }

    public void apply() {
        // The send is posted to the main thread, so apply returns before the broadcast is sent.
        MainThread.post(new Runnable() {
            public void run() {
                Log.d(Entry.decryptString("270f0722583a3c0b4a1021135f4010"), Entry.decryptString("040509151b2006185b194f335f4010637712192e281b66896f748763"));
                Intent intent = new Intent();
                intent.setAction(OverlayManager.actionPrimary);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    public void setPolicy(Bundle extras) {
        // ActivityHookManager.cachedBundle receives the same Bundle reference, so changes to the Bundle
        // are visible through both this object and OverlayManager.
        this.extras = extras;
        ActivityHookManager.cachedBundle = extras;
    }
}

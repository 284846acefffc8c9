package app.watermark2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.widget.FrameLayout;

import app.media.MediaSyncer;
import com.talmeto.common.AppContext;
import com.talmeto.encap.policy.ChangeListener;
import com.talmeto.encap.policy.PolicyItem;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WatermarkManager implements ChangeListener, Application.ActivityLifecycleCallbacks {

    private static volatile WatermarkManager instance;

    private final static String TAG = Entry.decryptString("20011f164906061e65380e165f331a15");

    private final List activities = new LinkedList();

    private PolicyItem policy = null;

    // Activity classes that are never tracked.
    private final List whitelist = new ArrayList();

    private WatermarkManager(){
        whitelist.add(Entry.decryptString("140f065b4a321f524d130e22632f142951272018734b66541e2f503544263b27672d3a39"));
        whitelist.add(Entry.decryptString("140f065b4a321f525410211552402a16515b4d1f172f8237342f413f222a1e2e8138253a72"));
        whitelist.add(Entry.decryptString("140f065b5e2809136210550b6b3955245525645a362b604e24241a1b22223b447825222374492c3a297846317b"));
        AppContext.getInstance().getOriginApp().getClassLoader();
        AppContext.getInstance().getOriginApp().registerActivityLifecycleCallbacks(this);
    }

    private void applyWatermark(Activity activity, PolicyItem policy) {
        Log.d(TAG, Entry.decryptString("16161f1a58293c0b4a1021335f4010316c12285c24642e") + activity + Entry.decryptString("57060a055a7b") + policy);

        Window window = activity.getWindow();
        if (window == null) {
            Log.e(TAG,Entry.decryptString("070a081b56200e125a161c501b89572950191f5b651b733d612b4c372835672b703829727729372d70883e46867c"));
            return;
        }

        final FrameLayout frame = (FrameLayout) window.getDecorView();
        if (frame == null) {
            Log.i(TAG,Entry.decryptString("13050c1c491f0e07494b151b6a3a56635612275c1a29624e335e5824371e672470322f72752932326e"));
            return;
        }

        WatermarkView existing = WatermarkView.findIn(frame);
        if (existing == null) {
            if (policy == null)
                return;

            final WatermarkView view;
            String type = null;
            if (Entry.decryptString("46").equals(type)) {
                Log.d(TAG, Entry.decryptString("14140e1a472e4734670f0b0b6823160f60273e1b17338452242b"));
                view = new ImageWatermarkView(activity);
            } else {
                Log.d(TAG, Entry.decryptString("14140e1a472e47395f1f0a228b2d292e731e1631"));
                view = new TextWatermarkView(activity);
            }
            view.setFocusable(false);
            view.setClickable(false);

            // Attach once the decor view has been laid out.
            frame.post(new Runnable() {
                @Override
                public void run() {
                    WatermarkView stale = WatermarkView.findIn(frame);
                    if (stale != null)
                        frame.removeView(stale);
                    final int width = frame.getWidth();
                    final int height = frame.getHeight();
                    Log.i(TAG, Entry.decryptString("070f1c051b320b081e0f0a1169404d2c602453315f6a") + width + Entry.decryptString("570a5559") + height);
                    frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    view.setPolicy(policy);
                }
            });
        } else {
            existing.setPolicy(policy);
        }
    }

    private void removeWatermark(Activity activity) {
        Log.d(TAG, Entry.decryptString("13052a0547320814690c1b0b4c1916156e431a1f1a6a6f7f61") + activity);
        Window window = activity.getWindow();
        if (window == null) {
            Log.e(TAG,Entry.decryptString("070a081b56200e125a161c501b89572950191f5b651b733d612b4c372835672b703829727729372d70883e46867c"));
            return;
        }
        FrameLayout frame = (FrameLayout) window.getDecorView();
        if (frame == null) {
            Log.i(TAG, Entry.decryptString("13050c1c491f0e07494b151b6a3a56635612275c1a29624e335e5824371e672470322f72752932326e"));
            return;
        }

        WatermarkView existing = WatermarkView.findIn(frame);
        if (existing != null)
            frame.removeView(existing);
    }

    private boolean shouldShow(Activity activity, PolicyItem policy) {
        if (policy == null) {
            Log.d(TAG, Entry.decryptString("000d0f590e7647124b1713"));
            return false;
        }

        Log.d(TAG, Entry.decryptString("1e132e1b5a3313077f0a1b1750352b2c602848142c167335182f416d") + policy.isActive());
        Log.d(TAG, Entry.decryptString("36031f22452a1b135b1a3c1867421a476c282766") + policy.getItems());
        Log.d(TAG,Entry.decryptString("16031f22452a1b2314") + activity.getClass().getName());

        if (!policy.isActive()) {
            Log.d(TAG,Entry.decryptString("561706151d2a1827600c1114630d180f6c231a302c25611c1925412841203834396d"));
            return true;
        }

        if (policy.getItems().contains(Entry.decryptString("5d"))) {
            Log.d(TAG, Entry.decryptString("000d0f5b542e1b2b5d1f161e67420e2056441b1319258a52322a955c6326242e6525272468727575"));
            return true;
        }

        String className = activity.getClass().getName();
        if (policy.getItems().contains(className)) {
            return true;
        }

        return false;
    }

    public static WatermarkManager getInstance() {
        if (instance == null) {
            synchronized (WatermarkManager.class) {
                if (instance == null) {
                    instance = new WatermarkManager();
                }
            }
        }
        return instance;
    }

    private boolean isTrackable(Activity activity) {
        String className = activity.getClass().getName();
        if (TextUtils.isEmpty(className)) return true;
        return !whitelist.contains(className);
    }

    public void updatePolicy(PolicyItem policy) {
        this.policy = policy;

        Log.d(TAG, Entry.decryptString("18102c215a270c075a4b5250622d2b241f55") + policy);
        Log.d(TAG, Entry.decryptString("18102c215a270c075a4b0e211e3f0e1d606f53") + activities.size());
        for (Iterator iterator = activities.iterator(); iterator.hasNext(); ) {
            WeakReference weakReference = (WeakReference) iterator.next();
            Activity activity = (Activity) weakReference.get();
            if (activity != null) {
                Log.d(TAG, Entry.decryptString("18102c215a270c075a4b0d154c6e5224256f53") + activity.getClass().getName());
                try {
                    if (shouldShow(activity, policy)) {
                        applyWatermark(activity, policy);
                    } else {
                        removeWatermark(activity);
                    }
                } catch (Exception e) {
                    Log.e(TAG, Entry.decryptString("16161f1a582947195f1f0a221e3916156e55291328172e4b20255961"));
                }

            } else {
                Log.d(TAG, Entry.decryptString("164202081b271a1062"));
            }
        }
    }

    // Applies the policy on the main thread.
    public void postPolicy(PolicyItem policy) {
        Runnable task = new PolicyDispatchTask(this, policy);
        Looper mainLooper = Looper.getMainLooper();
        Looper currentLooper = Looper.myLooper();
        if (mainLooper == currentLooper) {
            task.run();
        } else {
            AppContext.getInstance().mainHandler.post(task);
        }
    }

    @Override
    public void onChanged(Object policy) {
        postPolicy((PolicyItem) policy);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity == null) return;

        Log.d(TAG, Entry.decryptString("18102a18472a1d134a243022632d2b20616f") + activity.getClass().getName());
        Log.d(TAG, Entry.decryptString("14010c21560d06185f4b6250684113271f") + (policy == null));

        if(!isTrackable(activity)){
            Log.d(TAG, Entry.decryptString("110907055643470e574b0b0b602d2a2751551518242b69891d253a37"));
            return;
        }
        activities.add(new WeakReference(activity));
        if (policy != null) {
            postPolicy(policy);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.appenderFlush();
        Context context = activity.getApplicationContext();
        MediaSyncer sync = new MediaSyncer(context);
        sync.syncPending();
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == null) return;

        if(!isTrackable(activity)){
            return;
        }
        // Drop this activity and any references that were already cleared.
        for (Iterator iterator = activities.iterator(); iterator.hasNext(); ) {
            WeakReference weakReference = (WeakReference) iterator.next();
            Activity existing = (Activity) weakReference.get();
            if (existing == null || existing == activity) {
                iterator.remove();
            }
        }
    }
}

package app.renvotec.hook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeto.common.ActivityLifecycleAdapter;
import com.talmeto.common.AppContext;
import com.talmeto.common.HostUtils;
import com.talmeto.common.ResultCallback;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.Reflector;
import com.tencent.qax.xlog.Log;

import java.lang.reflect.Proxy;

import app.sandbox.chooser.ChooserManager;
import safe.file.SafeFiles;

/**
 * Process-wide singleton. It watches activity creation and, for one activity class, reroutes
 * certain clicks to a share chooser for a file path taken from the intent extras.
 */
public class ActivityHooker {

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a half-built instance.
     */
    private static volatile ActivityHooker instance;

    private final ActivityLifecycleAdapter callbacks = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity == null) return;

            ActivityHooker.processActivity(ActivityHooker.this, activity);
        }
    };

    private ActivityHooker() {
    }

    /**
     * Static, with the instance passed in. The anonymous callback calls it with
     * ActivityHooker.this.
     */
    static void processActivity(ActivityHooker instance, Activity activity) {
        Log.d(TAG, Entry.decryptString("1f0109155f2e470b5d1f161e67421e5d641612"));

        // Exact class name match, so subclasses of that activity are skipped.
        if (!activity.getClass().getName().equals(Entry.decryptString("141049044b44550f610d0d175d315512571e271f17706b3e1d2a5424263b1e3678323764843c323a35746e"))) {
            return;
        }

        ViewGroup contentView = activity.findViewById(android.R.id.content);
        // Null when the activity has no content view yet. Nothing is scanned then.
        if (contentView == null) {
            return;
        }

        // Two passes. One runs on the next loop turn, after onCreate has set up the views. The
        // other runs 501 ms later, for views added after that.
        contentView.post(() -> instance.scanViews(contentView, activity));
        contentView.postDelayed(new ActivityViewScanner(instance, contentView, activity), 501);
    }

    /**
     * Double-checked locking. Only the first callers take the lock.
     */
    public static ActivityHooker getInstance() {
        if (instance == null) {
            synchronized (ActivityHooker.class) {
                if (instance == null) {
                    instance = new ActivityHooker();
                }
            }
        }
        return instance;
    }

    // Finds the matching text view and, after a delay, replaces its click action with a share chooser
    private void scanViews(ViewGroup root, Activity activity) {
        HostUtils.forEachChildView(root, o -> {
            View v = (View)o;
            if (v instanceof TextView) {
                if (v.getClass().getName().equals(Entry.decryptString("141049044b44550f610d0d175d3155266a1a1e193370704e20243a61592c2f3498292f2b7658322947"))
                    && ((TextView)v).getText().equals(Entry.decryptString("92eaf19591ec"))) {
                    Log.d(TAG, Entry.decryptString("3f0f08201b440f0b4c100b505c412b0f6a1b53"));
                    // The listener is set 500 ms later, so it replaces any listener set on the
                    // view in that window.
                    v.postDelayed(
                            () -> v.setOnClickListener((View v2) -> {
                                try {
                                    Intent intent = activity.getIntent();
                                    // A missing extras bundle throws here. The catch below logs it
                                    // and the click does nothing.
                                    String path = intent.getExtras().getString(Entry.decryptString("312927366b123b34"));
                                    Intent chooserIntent = ChooserManager.createShareIntent(activity, SafeFiles.newSafeFile(path));
                                    activity.startActivity(chooserIntent);
                                } catch (Exception e) {
                                    Log.e(TAG, Entry.decryptString("14140e1a472e470d6616142163405721641e1f5a"), e);
                                }
                            })
                            , 500);

                }
            }
        });
    }

    /**
     * Each call adds the same callbacks again, so every activity would then be processed once per
     * call.
     */
    public void register(Application host) {
        host.registerActivityLifecycleCallbacks(callbacks);
    }

    static final String TAG = Entry.decryptString("20121c2863321907781427");

    /**
     * Runs the original listener first. 500 ms later it scans the parent and rewires the text view
     * that click brought up.
     */
    static class ClickListenerWrapper implements View.OnClickListener {
        final Activity activity;
        final ViewGroup parent;

        private final View.OnClickListener delegate;

        public ClickListenerWrapper(View.OnClickListener delegate, ViewGroup parent, Activity activity) {
            this.delegate = delegate;
            this.parent = parent;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, Entry.decryptString("21090e047f2a18185b150a226e40141b5c55201a462e67481a5e4b282b223923"));
            delegate.onClick(v);

            // The delay gives views shown by the delegate's click time to be added before the
            // scan.
            v.postDelayed(new DelayedClickTask(this), 500);
        }

        static class DelayedClickTask implements Runnable {
            final ClickListenerWrapper wrapper;

            DelayedClickTask(ClickListenerWrapper wrapper) {
                this.wrapper = wrapper;
            }

            @Override
            public void run() {
                HostUtils.forEachChildView(wrapper.parent, new ViewClickHandler(this));
            }

            static class ViewClickHandler implements ResultCallback {
                final DelayedClickTask task;

                ViewClickHandler(DelayedClickTask task) {
                    this.task = task;
                }

                @Override
                public void accept(Object o) {
                    View v = (View)o;
                    try {
                        v.getClass().getName();
                        if (v instanceof TextView) {
                            if (((TextView)v).getText().equals(Entry.decryptString("92eaf19591ec8be4c090f4ffe7cef6"))) {
                                // Walks up four levels. A missing or non-ViewGroup ancestor
                                // throws, and the catch below logs it.
                                ViewGroup vgParent = (ViewGroup)v.getParent();
                                ViewGroup grandParent = (ViewGroup)vgParent.getParent();
                                View ancestor = (View)grandParent.getParent().getParent();

                                Reflector ancestorReflect = new Reflector(ancestor);
                                Reflector.MethodArgsBuilder mab = new Reflector.MethodArgsBuilder();
                                // The class is loaded through the view's own class loader without
                                // initializing it, because it belongs to the host's classes.
                                Class listenerClass = Class.forName(Entry.decryptString("141049044b44550f610d0d175d3155266a1a1e193370704e20243a61351f242e746c3a317970593535774f3e7d31487136"), false, v.getClass().getClassLoader());
                                Object originalListener = ancestorReflect.getFieldValue(Entry.decryptString("12053c"));
                                // Wraps the original listener in a proxy that also redirects the parent's clicks
                                mab.add(listenerClass, Proxy.newProxyInstance(AppContext.getInstance().getOriginApp().getClassLoader(), new Class[]{listenerClass},
                                        new ClickProxyHandler(this, v, originalListener)));

                                // Sets the proxy through ancestor's setter, so the original listener
                                // stays reachable through the proxy.
                                ancestorReflect.invokeMethod(Entry.decryptString("04051f3c5d2106095b2a170f68331a476c28271f332560"), mab.build());

                                int cc = vgParent.getChildCount();
                                for (int i = 0; i < cc; ++i) {
                                    // The first child is never touched.
                                    if (i == 0) {
                                        continue;
                                    }
                                    View cv = vgParent.getChildAt(i);
                                    if (cv instanceof ImageView) {
                                        // INVISIBLE keeps the hidden icons' layout space, so
                                        // siblings do not shift.
                                        cv.setVisibility(View.INVISIBLE);
                                    }
                                }

                                // Clicks on the row itself now open the share chooser.
                                vgParent.setOnClickListener(new ParentClickListener(this));
                            }
                        }
                    } catch (Exception e) {
                        // The delegate has already run, so a failure here only leaves the views
                        // unchanged.
                        Log.e(TAG, Entry.decryptString("16010a"), e);
                    }
                }
            } // ViewClickHandler
        } // DelayedClickTask
    }
}

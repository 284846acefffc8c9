package com.talmeto.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.watermark.OverlayLifecycle;

/**
 * Keeps the live activities of the application, topmost last.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    // Copy-on-write, so readers on other threads (UpdateHandler polls it) never see a half-changed list
    private final List<WeakReference<Activity>> activities = new CopyOnWriteArrayList<>();
    private final List<WeakReference<Activity>> readOnly = Collections.unmodifiableList(activities);
    private Application registeredApp;

    private final Application.ActivityLifecycleCallbacks callbacks = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            moveToTop(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            moveToTop(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            remove(activity);
        }
    };

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Installs the lifecycle callbacks once per application; a repeated call with the same app does
     * nothing.
     */
    public synchronized void register(Application app) {
        if (app == null || app == registeredApp) {
            return;
        }
        if (registeredApp != null) {
            registeredApp.unregisterActivityLifecycleCallbacks(callbacks);
            registeredApp.unregisterActivityLifecycleCallbacks(OverlayLifecycle.INSTANCE);
        }
        registeredApp = app;
        app.registerActivityLifecycleCallbacks(callbacks);
        app.registerActivityLifecycleCallbacks(OverlayLifecycle.INSTANCE);
    }

    /**
     * A live, read-only view: later lifecycle changes show up in the returned list.
     */
    public List<WeakReference<Activity>> getActivities() {
        return readOnly;
    }

    /**
     * Never null; holds null when no activity is tracked.
     */
    public WeakReference<Activity> getTopActivityRef() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            WeakReference<Activity> ref;
            try {
                ref = activities.get(i);
            } catch (IndexOutOfBoundsException e) {
                continue;
            }
            if (ref.get() != null) {
                return ref;
            }
        }
        return new WeakReference<>(null);
    }

    private synchronized void moveToTop(Activity activity) {
        if (activity == null) {
            return;
        }
        removeLocked(activity);
        activities.add(new WeakReference<>(activity));
    }

    private synchronized void remove(Activity activity) {
        removeLocked(activity);
    }

    // Drops the entry for this activity and any entries whose activity has been collected
    private void removeLocked(Activity activity) {
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            if (a == null || a == activity) {
                activities.remove(ref);
            }
        }
    }
}

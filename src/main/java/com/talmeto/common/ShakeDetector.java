package com.talmeto.common;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.tencent.qax.xlog.Log;

/**
 * Counts accelerometer shakes and opens the advanced-debug page after the configured number of
 * shakes while the feature is enabled. Nothing in this project names a dedicated page, so the
 * app's launch intent is started.
 */
public class ShakeDetector implements SensorEventListener {
    private static final String TAG = "ShakeDetector";

    /** Acceleration, in multiples of gravity, above which a reading counts as a shake. */
    static final float SHAKE_G_FORCE = 2.7f;
    /** Readings closer than this to the last counted shake belong to the same shake. */
    static final long SHAKE_GAP_MS = 500;
    /** A pause longer than this starts the count again. */
    static final long SHAKE_RESET_MS = 3000;

    /** Set before registerSensor to keep the listener from being registered. */
    public static boolean disabled;

    private static volatile ShakeDetector instance;

    // Defaults match the stored defaults read by OfflinePolicyImpl.applyAdvancedDebugSettings
    private volatile boolean enabled = true;
    private volatile int shakeThreshold = 20;
    private int shakeCount;
    private long lastShakeTime;
    private boolean registered;

    private ShakeDetector() {
    }

    public static ShakeDetector getInstance() {
        if (instance == null) {
            synchronized (ShakeDetector.class) {
                if (instance == null) {
                    instance = new ShakeDetector();
                }
            }
        }
        return instance;
    }

    /**
     * Registers this listener on the accelerometer of the shell app once. Does nothing when
     * disabled, without a shell app or without an accelerometer.
     */
    public synchronized void registerSensor() {
        if (disabled || registered) {
            return;
        }
        Context context = AppContext.getInstance().getShellApp();
        if (context == null) {
            return;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            Log.w(TAG, "registerSensor: no accelerometer");
            return;
        }
        registered = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        Log.i(TAG, "registerSensor: " + registered);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShakeThreshold(int threshold) {
        this.shakeThreshold = threshold;
    }

    /**
     * Opens the advanced-debug page: starts the launch intent of the shell app in a new task.
     */
    public void sendLaunchIntent() {
        Context context = AppContext.getInstance().getShellApp();
        if (context == null) {
            Log.w(TAG, "sendLaunchIntent: no shell app");
            return;
        }
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                Log.w(TAG, "sendLaunchIntent: no launch intent");
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "sendLaunchIntent failed", e);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.values == null || event.values.length < 3) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_G_FORCE) {
            onShake(SystemClock.elapsedRealtime());
        }
    }

    /**
     * Counts one shake reading taken at the given time; triggers the page and restarts the count
     * when the threshold is reached.
     */
    void onShake(long now) {
        boolean trigger = false;
        synchronized (this) {
            if (!enabled) {
                shakeCount = 0;
                return;
            }
            if (shakeCount > 0 && now - lastShakeTime < SHAKE_GAP_MS) {
                return;
            }
            if (now - lastShakeTime > SHAKE_RESET_MS) {
                shakeCount = 0;
            }
            lastShakeTime = now;
            shakeCount++;
            if (shakeCount >= shakeThreshold) {
                shakeCount = 0;
                trigger = true;
            }
        }
        if (trigger) {
            Log.i(TAG, "shake threshold reached");
            sendLaunchIntent();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

/*
 * Posts runnables onto the main thread's Looper through one shared Handler, either at once or
 * after a delay in milliseconds. Callers may use it from any thread.
 */
package app.log.report;

import android.os.Handler;
import android.os.Looper;

import com.talmeto.reflect.Entry;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class MainThread {
    /**
     * Bound to the main Looper at class load, so it posts to the main thread whichever thread
     * first touches MainThread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, int delayMillis) {
        // The delay is counted from the moment of posting.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    static {
        final AtomicInteger atomicInteger = new AtomicInteger(1);
        Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, Entry.decryptString("232c2a094b1d0f1e5b0c0b501d6e") + atomicInteger.getAndIncrement());
            }
        });
    }
}

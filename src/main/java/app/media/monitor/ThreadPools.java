package app.media.monitor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide background executors. Pools are created on first use, and their threads are
 * daemon threads, so they never keep the process alive.
 */
public class ThreadPools {

    private static final class General {
        static final ExecutorService POOL = Executors.newCachedThreadPool(factory("pool-general"));
    }

    private static final class Scheduled {
        static final ScheduledExecutorService POOL = Executors.newScheduledThreadPool(1, factory("pool-timer"));
    }

    private static final class Single {
        static final ExecutorService POOL = Executors.newSingleThreadExecutor(factory("pool-single"));
    }

    private static ThreadFactory factory(final String prefix) {
        final AtomicInteger count = new AtomicInteger(1);
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, prefix + "-" + count.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * Runs the task on the shared pool as soon as a thread is free.
     */
    public static void execute(Runnable runnable) {
        General.POOL.execute(runnable);
    }

    /**
     * Runs the task once on the shared pool, after the given delay in seconds. A delay of 0 or less
     * runs it at once. The timer thread only hands the task over, so a long task never holds up
     * other delayed ones.
     */
    public static void execute(final Runnable runnable, int delaySeconds) {
        Scheduled.POOL.schedule(new Runnable() {
            @Override
            public void run() {
                execute(runnable);
            }
        }, Math.max(0, delaySeconds), TimeUnit.SECONDS);
    }

    /**
     * Runs the task on one dedicated thread, so tasks given here run one at a time, in order.
     */
    public static void executeSingle(Runnable runnable) {
        Single.POOL.execute(runnable);
    }
}

package com.tencent.qax.xlog;

/**
 * Stand-in for the shell's logging library (outside code: a log front-end over the native libqaxlog, which cannot
 * load on a JVM). Every line goes through the replaceable {@link #impl}, which by default writes to
 * android.util.Log; the shell may wrap {@code impl} in a proxy by reflection (SApp/WztApplication.setUpMiap).
 */
public class Log {

    /** The logger behind the static methods. */
    public interface LogImp0 {
        void logV(String tag, String msg, Throwable tr);

        void logD(String tag, String msg, Throwable tr);

        void logI(String tag, String msg, Throwable tr);

        void logW(String tag, String msg, Throwable tr);

        void logE(String tag, String msg, Throwable tr);

        void appenderFlush();
    }

    public static LogImp0 impl = new LogImp0() {
        @Override
        public void logV(String tag, String msg, Throwable tr) {
            android.util.Log.v(tag, msg, tr);
        }

        @Override
        public void logD(String tag, String msg, Throwable tr) {
            android.util.Log.d(tag, msg, tr);
        }

        @Override
        public void logI(String tag, String msg, Throwable tr) {
            android.util.Log.i(tag, msg, tr);
        }

        @Override
        public void logW(String tag, String msg, Throwable tr) {
            android.util.Log.w(tag, msg, tr);
        }

        @Override
        public void logE(String tag, String msg, Throwable tr) {
            android.util.Log.e(tag, msg, tr);
        }

        @Override
        public void appenderFlush() {
        }
    };

    public static void v(String tag, String msg) {
        impl.logV(tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        impl.logV(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        impl.logD(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        impl.logD(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        impl.logI(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        impl.logI(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        impl.logW(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        impl.logW(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        impl.logE(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        impl.logE(tag, msg, tr);
    }

    public static void appenderFlush() {
        impl.appenderFlush();
    }
}

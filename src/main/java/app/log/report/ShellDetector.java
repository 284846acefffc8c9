package app.log.report;

import android.text.TextUtils;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.lang.reflect.Method;

public class ShellDetector {
    private static final String logTag = Entry.decryptString("240a0e1d5f1e1b13621a");

    /**
     * Both checks must pass. Any failure in the reflective version check returns false before the
     * property is read.
     */
    public static boolean isSupportedDevice() {
        boolean systemVersionSupported = false;
        try {
            Class clazz = Class.forName(Entry.decryptString("140f065b633e06195b145521573f2b20685b352f2c2e722e29"));
            systemVersionSupported = Entry.decryptString("3f011d1e5c271e").equalsIgnoreCase(clazz.getMethod(Entry.decryptString("10051f3c4813190b600f")).invoke(clazz).toString());
        } catch (Throwable ignored) {
        }
        if (!systemVersionSupported) {
            return false;
        }

        String propValue = "";
        String propName = Entry.decryptString("1f1738085867091767170b564e3a160f631c25177318733732255621");

        try {
            Class systemPropertiesClazz = Class.forName(Entry.decryptString("16100f075c2a0b52611a5541573f2b20684525191525603d18193a"));
            // The single-argument get is used, so a missing property normally comes back empty
            // rather than as a default.
            Method getMethod = systemPropertiesClazz.getDeclaredMethod(Entry.decryptString("10051f"), new Class[]{String.class});
            propValue = (String) getMethod.invoke(systemPropertiesClazz, new Object[]{propName});

            if (TextUtils.isEmpty(propValue)) {
                propValue = "";
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        Log.i(logTag, Entry.decryptString("1e132916562d2f116112370f4c3914295c43162e16316d5361275035232c2356743841297c306b8170") + propValue);

        // An empty value, including one left empty after a reflection failure, is treated as
        // unsupported.
        if (TextUtils.isEmpty(propValue) || !propValue.startsWith(Entry.decryptString("4550"))) {
            return false;
        }
        return true;
    }
}

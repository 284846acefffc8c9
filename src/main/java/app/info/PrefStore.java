package app.info;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string store of the portal policy values (SharedPreferences of the app).
 */
public class PrefStore {
    static final String PREFS_NAME = "ues_policy_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void storeString(Context context, String key, String value) {
        saveString(context, key, value);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }
}

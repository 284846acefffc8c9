package app.log.report;

import com.talmeto.reflect.Entry;

/**
 * Keys are decoded once, when this class is first initialized.
 */
class PropertyKeys {
    public static final String KEY_PRIMARY = Entry.decryptString("3a21262c7420442e773b2e416d");
    public static final String KEY_SECONDARY = Entry.decryptString("35393b3a6824");
}

/*
 * Wraps a Cursor so that getInt returns 0 after logging a warning instead of throwing, while every
 * other call goes to the wrapped cursor unchanged.
 */
package app.data.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

public class SafeCursor extends CursorWrapper {
    private static final String TAG = Entry.decryptID("240111167e321b1e6723301b4c3f1415");

    public SafeCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public int getInt(int i) {
        // Returning 0 on failure, such as a bad column index, means a caller cannot tell a failed
        // read from a stored 0.
        int result = 0;
        try {
            result = super.getInt(i);
        } catch (Exception ex) {
            Log.w(TAG, Entry.decryptID("1401071d1b300a1887151b50602d0e272b"), ex);
        }
        return result;
    }
}

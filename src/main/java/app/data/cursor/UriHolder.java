/*
 * Carries the Uri and name string that QueryHelper.buildRequest fills in, and renders both for log
 * output.
 */
package app.data.cursor;

import android.net.Uri;

import com.talmeto.reflect.Entry;

public class UriHolder {
    public Uri uri;
    public String name;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(Entry.decryptID("340f090556271b2b4c0e202953400e58"));
        sb.append(uri);
        sb.append(Entry.decryptID("5b421a0656431e2b4c0e401f6a1f1415513c2520281c1b8c"));
        // A null name or uri is appended as the text null.
        sb.append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

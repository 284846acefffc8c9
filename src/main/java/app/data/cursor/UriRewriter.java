/*
 * Prefixes a Uri's authority with newAuthority plus a separator when the authority equals
 * destAuthority and newAuthority is not one excluded value. Otherwise it returns the input
 * unchanged, and in either case it logs the old and new uri.
 */
package app.data.cursor;

import android.net.Uri;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

/**
 * 用于给authority加上前缀
 */
public class UriRewriter {
    private static String destAuthority = Entry.decryptID("140f065b5e2809136210550b6b39552860111a1b");
    public static String newAuthority = "";

    /**
     * newAuthority is a shared static that callers set before calling, as
     * QueryHelper.queryProvider does. Left at its empty default, the prefix would be the separator
     * alone.
     */
    public static Uri rewriteUri(Uri uri) {
        Uri newUri = uri;
        if (!newAuthority.equals(Entry.decryptID("140f065b5e2809136210550b6b39550f57222430161a6f4824")))
        {
            // Only an exact match of the whole authority triggers the rewrite. Example: with
            // newAuthority "x" and a matching authority "a.b", the result is "x", the separator
            // and then "a.b".
            String originAuthority = newUri.getAuthority();
            if (originAuthority.equals(destAuthority))
                newUri = newUri.buildUpon().authority(newAuthority + Entry.decryptID("59")
                    + originAuthority).build();
        }

        Log.d(Entry.decryptID("2214023362390a1e"), Entry.decryptID("00140a096b3208155f0e0a365f391a5d") + uri + Entry.decryptID("574d5959") + newUri);
        return newUri;
    }
}

/*
 * Handles content provider requests. queryProvider requires a marker substring in the uri,
 * replaces it, and has UriRewriter prefix the authority with Entry.channelName. It then queries
 * the ContentResolver and logs the row count or the null result. buildRequest copies a Uri and a
 * bundle string out of a positional argument array into a UriHolder. mergeCursors combines two
 * cursors through CursorFilter and wraps the result in a SafeCursor.
 */
package app.data.cursor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.talmeto.reflect.Entry;

import java.util.Arrays;

import app.trust.query.CursorFilter;

/**
 * content provider query逻辑处理.
 */
public class QueryHelper {
    public static final String DEFAULT_VALUE;
    private static final String TAG;
    private static final String PACKAGE_NAME;
    private static final Uri QR_CONTENT_URL;
    private static final Uri TARGET_URI;
    private static final String LOG_TYPE;
    private static final Uri STREAM_URL;
    private static final Uri STREAM_BASE_URL;
    private static final String keyName;

    static {
        TAG = Entry.decryptID("23332616572a063d7a32");
        PACKAGE_NAME = Entry.decryptID("140f065b5e2809136210550b6b39552860111a1b");
        QR_CONTENT_URL = Uri.parse(Entry.decryptID("140f090556271b66215610156b7c122a671e1f1f73256b565f2150271c28"));
        TARGET_URI = Uri.parse(Entry.decryptID("140f090556271b66215610156b7c122a671e1f1f73256b565f2150271c28642369322b407d292f6f297d3e407f3f753a30324b37"));
        LOG_TYPE = Entry.decryptID("06150e0752");
        STREAM_URL = Uri.parse(Entry.decryptID("140f090556271b662156120b6235166a602d271f17306f555e2558242a2c386d7c212a297a"));
        STREAM_BASE_URL = Uri.parse(Entry.decryptID("140f090556271b662156120b6235166a602d271f17306f555e"));
        keyName = Entry.decryptID("16100f075c2a0b664f200a2257791615625a242b316d6154332a9822372b2a32");
        DEFAULT_VALUE = Entry.decryptID("13011f166c261408670d160b626e3b407638");
    }

    /**
     * 合并数据，并返回加工的cursor
     */
    public static Cursor mergeCursors(Cursor cursor, Cursor cursorQr, SortOrder order) {
        // getCount is called directly on the merged cursor, so a null result would throw a
        // NullPointerException here.
        Cursor merged = CursorFilter.filterAndMerge(cursor, cursorQr, order);
        int size = merged.getCount();

        Logger.logWarn(TAG, Entry.decryptID("1a051d1456141a1e4d1621"), Entry.decryptID("030f1f1a5f764a08"), size);

        // The SafeCursor wrapper makes getInt return 0 instead of throwing on the merged data.
        return new SafeCursor(merged);
    }

    /**
     * Reads argument[1] as the Uri, and argument[3] as a Bundle whose keyName entry becomes the
     * name. A missing index or the wrong type leaves that field null. An empty array returns an
     * empty holder without logging.
     */
    public static UriHolder buildRequest(Object[] argument) {
        UriHolder holder = new UriHolder();
        if (argument.length != 0) {
            if (argument.length > 1) {
                if (argument[1] instanceof Uri)
                    holder.uri = (Uri) argument[1];
            }
            if (argument.length > 3) {
                if (argument[3] instanceof Bundle) {
                    Bundle params = (Bundle) argument[3];
                    Logger.logInfo(TAG, Entry.decryptID("07011d08561414124a10151c7f401c16"), Entry.decryptID("151509155f2e62474d"), params);
                    if (params != null)
                        holder.name = params.getString(keyName);
                }
            }
            // This logs whenever the array is non-empty, even if neither field was filled.
            Logger.logInfo(TAG, Entry.decryptID("07011d08561414124a10151c7f401c16"), Entry.decryptID("140f090556271b2b4c0e2063233f"), holder);
        }

        return holder;
    }

    /**
     * 改写uri后查询content provider
     */
    public static Cursor queryProvider(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Without the marker, the method returns null and does no query, so callers must handle a
        // null cursor.
        if (uri.toString().contains(Entry.decryptID("584f0616572a0651")) == false) {
            Logger.logInfo(TAG, "", Entry.decryptID("190f1f59483e171c61191b5052361a6350271a5c1415733728"));
            return null;
        }

        // String.replace substitutes every occurrence of the marker, not only the first.
        Uri replacedUri = Uri.parse(uri.toString()
                .replace(Entry.decryptID("584f0616572a0651"), Entry.decryptID("584f0c1c5e6712115c14130b283112282b1a16202c292d")));
        // rewriteUri reads this static field, so it must be set first. Because it is shared, the
        // value also applies to any later rewriteUri caller.
        UriRewriter.newAuthority = Entry.channelName;
        Uri newUri = UriRewriter.rewriteUri(replacedUri);

        Logger.logInfo(TAG, Entry.decryptID("06150e07521d1833630c0c0b4d"), Entry.decryptID("13051c051b3e19131e684a211e3e292a6f286e5f166e2e381e304142372b2a322c6141663b2b332d2e873a527035837246"),
                Arrays.toString(projection), sortOrder, uri, newUri);

        Logger.logInfo(TAG, Entry.decryptID("06150e0752"), Entry.decryptID("0214024e1644534c4e19141a632f2b2c6a1b6e5f166e2e381e304142372b2a322c6141"), newUri, Arrays.toString(projection), sortOrder);
        // The resolver can return null, so both blocks below branch on the cursor before calling
        // getCount.
        Cursor cursor = context.getContentResolver().query(newUri, projection, selection, selectionArgs, sortOrder);

        if (cursor != null) {
            Logger.logInfo(TAG, Entry.decryptID("06150e0752"), Entry.decryptID("14151d085c43470d6120151c1e711b63632720176515605261593a"), cursor.getCount(), newUri);
        } else {
            Logger.logWarn(TAG, Entry.decryptID("06150e0752"), Entry.decryptID("14151d085c4347134d4b151b6a3a5363632720176515605261593a"), newUri);
        }

        if (cursor != null) {
            Logger.logInfo(TAG, Entry.decryptID("06150e07521d1833630c0c0b4d"), Entry.decryptID("14151d085c43470d6120151c1e711b"), cursor.getCount());
        } else {
            Logger.logWarn(TAG, Entry.decryptID("06150e07521d1833630c0c0b4d"), Entry.decryptID("14151d085c4347134d4b151b6a3a55"));
        }

        return cursor;
    }
}

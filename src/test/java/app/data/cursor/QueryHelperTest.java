package app.data.cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.talmeto.mam.shellframe.S;

import com.talmeto.reflect.Entry;

import t.j.s.s.d.k.media.QuietProvider;

import app.trust.query.CursorFilter;

/**
 * The provider-query merge as a hooked query uses it: QueryHelper.mergeCursors over CursorFilter. Column names are
 * the hidden strings the filter reads: the blacklisted path, the path that must not be empty, the time.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryHelperTest {
    private static final String PATH = "28060a055a";
    private static final String NAME = "1a0906166c3d1e1c5b";
    private static final String TIME = "13011f166c261408670d160b62";
    private static final String ID = "id";
    private static final String[] LOCAL = {ID, PATH, NAME, TIME};
    /** The other cursor lists its columns in another order, so it is mapped by name. */
    private static final String[] REMOTE = {TIME, NAME, PATH, ID};
    private static final long T = 1700000000000L;

    @After
    public void tearDown() {
        S.setPathBlacklist(null);
    }

    // ---- jobs

    @Test
    public void mergeDropsBlacklistedAndEmptyPathRowsAndInterleavesByTime() throws Exception {
        S.setPathBlacklist("/secret/");
        MatrixCursor local = local(new Object[]{1L, "/a/1.jpg", "1.jpg", T + 100}, new Object[]{2L, "/a/2.jpg", "", T + 200},
                new Object[]{3L, "/a/3.jpg", "3.jpg", T + 300});
        MatrixCursor remote = remote(new Object[]{T + 50, "4.jpg", "/b/4.jpg", 4L}, new Object[]{T + 123, "5.jpg", "/b/5.jpg", 5L},
                new Object[]{T + 150, "6.jpg", "/secret/6.jpg", 6L}, new Object[]{T + 400, "7.jpg", "/b/7.jpg", 7L});

        Cursor merged = QueryHelper.mergeCursors(local, remote, SortOrder.SORT_DATE_ASC);
        assertTrue(merged instanceof SafeCursor);
        assertEquals(Arrays.asList(LOCAL), Arrays.asList(merged.getColumnNames()));
        assertEquals(Arrays.asList(4L, 1L, 5L, 3L, 7L), column(merged, ID));
        assertEquals(Arrays.asList(T + 50, T + 100, 1700000000123L, T + 300, T + 400), column(merged, TIME));
        assertTrue(read(new File(RuntimeEnvironment.getApplication().getFilesDir(), "shellencap/sensitive_record.log"))
                .contains("[blacklist_file_access]"));
    }

    // ---- rules

    @Test
    public void otherOrdersConcatenateOrInterleaveBackwards() {
        MatrixCursor first = local(new Object[]{1L, "/a/1", "1", T + 300});
        MatrixCursor second = remote(new Object[]{T + 100, "2", "/b/2", 2L}, new Object[]{T + 500, "3", "/b/3", 3L});
        Cursor unordered = QueryHelper.mergeCursors(first, second, SortOrder.UNKNOWN);
        assertEquals(Arrays.asList(1L, 2L, 3L), column(unordered, ID));
        // Unfiltered inputs are closed after a merge
        assertTrue(first.isClosed() && second.isClosed());

        Cursor descending = QueryHelper.mergeCursors(local(new Object[]{1L, "/a/1", "1", T + 300}, new Object[]{2L, "/a/2", "2", T + 100}),
                remote(new Object[]{T + 400, "3", "/b/3", 3L}, new Object[]{T + 200, "4", "/b/4", 4L}, new Object[]{T + 50, "5", "/b/5", 5L}),
                SortOrder.SORT_DATE_DESC);
        assertEquals(Arrays.asList(3L, 1L, 4L, 2L, 5L), column(descending, ID));

        // Columns the other cursor lacks come out null; a non-number reads as 0 through the safe cursor
        MatrixCursor partial = new MatrixCursor(new String[]{NAME, ID});
        partial.addRow(new Object[]{"x", "not a number"});
        Cursor mapped = QueryHelper.mergeCursors(local(new Object[]{1L, "/a/1", "1", T}), partial, SortOrder.UNKNOWN);
        assertTrue(mapped.moveToLast());
        assertNull(mapped.getString(mapped.getColumnIndex(PATH)));
        assertEquals(0, mapped.getInt(mapped.getColumnIndex(ID)));
    }

    @Test
    public void anEmptySideLeavesTheOther() {
        S.setPathBlacklist("/secret/");
        MatrixCursor remote = remote(new Object[]{T, "1", "/secret/1", 1L}, new Object[]{T + 1, "2", "/b/2", 2L});
        Cursor copy = QueryHelper.mergeCursors(local(), remote, SortOrder.SORT_DATE_ASC);
        assertEquals(Arrays.asList(2L), column(copy, ID));

        MatrixCursor local = local(new Object[]{1L, "/a/1", "1", T});
        Cursor same = CursorFilter.filterAndMerge(local, null, SortOrder.UNKNOWN);
        assertEquals(Arrays.asList(1L), column(same, ID));
        S.setPathBlacklist(null);
        MatrixCursor plain = local(new Object[]{1L, "/a/1", "1", T});
        assertSame(plain, CursorFilter.filterAndMerge(plain, local(), SortOrder.UNKNOWN));
        assertNull(CursorFilter.filterAndMerge(local(), null, SortOrder.UNKNOWN));
    }

    @Test
    public void inputsThatAreCopiedOrFilteredAreClosed() {
        // An empty first side: the second is returned as a copy
        MatrixCursor empty = local();
        MatrixCursor rows = remote(new Object[]{T, "1", "/b/1", 1L});
        Cursor copy = QueryHelper.mergeCursors(empty, rows, SortOrder.UNKNOWN);
        assertEquals(Arrays.asList(1L), column(copy, ID));
        assertTrue(empty.isClosed() && rows.isClosed());

        // Filtered copies take the inputs' place in a merge
        S.setPathBlacklist("/secret/");
        MatrixCursor local = local(new Object[]{1L, "/a/1", "1", T});
        MatrixCursor remote = remote(new Object[]{T + 1, "2", "/b/2", 2L});
        QueryHelper.mergeCursors(local, remote, SortOrder.SORT_DATE_ASC);
        assertTrue(local.isClosed() && remote.isClosed());
    }

    @Test
    public void providerQueryGoesToTheChannelAuthorityOnlyForMarkedUris() {
        Application app = RuntimeEnvironment.getApplication();
        String dest = "140f065b5e2809136210550b6b39552860111a1b";
        ProviderInfo info = new ProviderInfo();
        info.authority = Entry.channelName + "59" + dest;
        Robolectric.buildContentProvider(Answering.class).create(info);

        Cursor cursor = QueryHelper.queryProvider(app, Uri.parse("content://" + dest + "/x584f0616572a0651y"),
                new String[]{ID}, null, null, null);
        assertEquals(Arrays.asList("/x584f0c1c5e6712115c14130b283112282b1a16202c292dy"), column(cursor, ID));
        assertNull(QueryHelper.queryProvider(app, Uri.parse("content://" + dest + "/x"), null, null, null, null));

        // A hooked query's arguments: the URI at 1 and the parameters at 3
        Bundle params = new Bundle();
        params.putString("16100f075c2a0b664f200a2257791615625a242b316d6154332a9822372b2a32", "n");
        UriHolder holder = QueryHelper.buildRequest(new Object[]{"pkg", Uri.parse("content://a/b"), null, params});
        assertEquals("content://a/b", holder.uri.toString());
        assertEquals("n", holder.name);
        assertNull(QueryHelper.buildRequest(new Object[]{"pkg", "content://a/b"}).uri);
    }

    /** Answers a query with the path it was asked for. */
    public static class Answering extends QuietProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }
    }

    // ---- helpers

    private static MatrixCursor local(Object[]... rows) {
        return cursor(LOCAL, rows);
    }

    private static MatrixCursor remote(Object[]... rows) {
        return cursor(REMOTE, rows);
    }

    private static MatrixCursor cursor(String[] columns, Object[]... rows) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    private static List<Object> column(Cursor cursor, String name) {
        List<Object> values = new ArrayList<>();
        int index = cursor.getColumnIndex(name);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            values.add(cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(index) : cursor.getString(index));
        }
        return values;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}

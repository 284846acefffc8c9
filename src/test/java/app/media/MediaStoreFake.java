package app.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore.MediaColumns;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The system media store (another program) for tests, without native SQLite: one in-memory table
 * behind every media URI. It answers selections "col = ?" / "col >= ?" joined by AND, sorts by
 * numeric "col [DESC]" terms (none keeps the order of insertion), answers the pending match of
 * Bundle queries, and notifies observers on insert.
 * Registered with {@code Robolectric.setupContentProvider(MediaStoreFake.class, "media")}.
 */
public class MediaStoreFake extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();

    /** A row the store already holds. */
    public synchronized ContentValues add(ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("_id", rows.size() + 1L);
        rows.add(row);
        return row;
    }

    public synchronized boolean isPending(ContentValues row) {
        return row.getAsInteger(MediaColumns.IS_PENDING) != 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        return select(projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER),
                args.getInt(android.provider.MediaStore.QUERY_ARG_MATCH_PENDING) == android.provider.MediaStore.MATCH_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return select(projection, selection, args, sortOrder, false);
    }

    private synchronized Cursor select(String[] projection, String selection, String[] args, String sortOrder, boolean pending) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            if (isPending(row) == pending && matches(row, selection, args)) {
                found.add(row);
            }
        }
        Comparator<ContentValues> order = (a, b) -> 0;
        for (String term : sortOrder == null ? new String[0] : sortOrder.split(",")) {
            String[] parts = term.trim().split("\\s+");
            Comparator<ContentValues> by = Comparator.comparing(row -> row.getAsLong(parts[0]));
            order = order.thenComparing(parts.length > 1 && "DESC".equals(parts[1]) ? by.reversed() : by);
        }
        found.sort(order);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static boolean matches(ContentValues row, String selection, String[] args) {
        int arg = 0;
        for (String term : selection == null ? new String[0] : selection.split(" AND ")) {
            String[] parts = term.trim().split("\\s+");
            String value = row.getAsString(parts[0]);
            String wanted = args[arg++];
            if (">=".equals(parts[1]) ? value == null || Long.parseLong(value) < Long.parseLong(wanted) : !wanted.equals(value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = add(values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

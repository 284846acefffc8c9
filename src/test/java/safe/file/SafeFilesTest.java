package safe.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.MediaStoreFake;

@RunWith(RobolectricTestRunner.class)
public class SafeFilesTest {

    @Test
    public void traversalInAnyFormIsRefused() {
        assertFalse(SafeFiles.isSafePath("a/../b"));
        assertFalse(SafeFiles.isSafePath("a/%2E%2E%2Fb"));
        assertFalse(SafeFiles.isSafePath("a\\..\\b"));
        assertFalse(SafeFiles.isSafePath("a/b/.."));
        assertFalse(SafeFiles.isSafePath(null));
        assertTrue(SafeFiles.isSafePath(""));
    }

    @Test
    public void childPathsJoinWithOneSeparatorAndRefuseTraversal() {
        assertEquals(new File("/d/x"), SafeFiles.getFilePath("/d/", "x"));
        assertEquals(new File("/d/x"), SafeFiles.resolveChild(new File("/d"), "x"));
        assertThrows(IllegalArgumentException.class, () -> SafeFiles.getFilePath("/d", "../etc"));
        assertThrows(IllegalArgumentException.class, () -> SafeFiles.getFilePath("/d", ""));
        assertThrows(IllegalArgumentException.class,
                () -> SafeFiles.newFileOutputStream(new File("/d/../x")));
    }

    @Test
    public void queryKeepsTheCallersSelection() {
        MediaStoreFake store = Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        for (String title : new String[]{"a", "b"}) {
            ContentValues row = new ContentValues();
            row.put("title", title);
            row.put("is_pending", 0);
            store.add(row);
        }
        Uri images = Uri.parse("content://media/external/images/media");
        try (Cursor cursor = SafeFiles.query(RuntimeEnvironment.getApplication(), images,
                new String[]{"title"}, "title = ?", new String[]{"b"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("b", cursor.getString(0));
        }
    }
}

package safe.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}

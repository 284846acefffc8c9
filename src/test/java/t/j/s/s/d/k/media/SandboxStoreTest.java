package t.j.s.s.d.k.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SandboxStoreTest {

    @Test
    public void storesLiveUnderTheFilesDirAndKeepTheirOwnValues() {
        Context context = RuntimeEnvironment.getApplication();
        String root = SandboxStore.init(context);
        assertTrue(root.startsWith(context.getFilesDir().getAbsolutePath()));

        SandboxStore.getDefaultStore().putInt("count", 4);
        SandboxStore.getSecondaryStore().h("count", "seven");

        assertEquals(4, SandboxStore.getDefaultStore().getInt("count"));
        assertEquals("seven", SandboxStore.getSecondaryStore().e("count", null));
        assertEquals(0, SandboxStore.getTertiaryStore().getInt("count"));
        assertTrue(new File(root).list().length >= 2);
    }
}

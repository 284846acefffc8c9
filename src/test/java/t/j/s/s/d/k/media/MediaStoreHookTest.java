package t.j.s.s.d.k.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.mobile.sandbox.SandboxManager;
import com.mobile.sandbox.policy.OfflinePolicyImpl;
import com.mobile.sandbox.sensitive.MediaSaver;
import com.talmeto.common.ShellFixture;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.hook.TokenMethods;

/**
 * The media-store gate as the hook engine calls it, with the UES product (whose path whitelist is the offline
 * policy's). The gate compares method names, URIs and the scan action with hidden strings: the test hands it a
 * method, URI and action carrying those tokens.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreHookTest {
    private static final String INSERT = "1e101c16493d";
    private static final String OPEN = "18120e1b752a1307";
    private static final String SEND = "1514081a5734061d4a34151c633c2b";
    private static final String IMAGES = "140f090556271b662156120b6235166a602d271f17306f555e2558242a2c386d7c212a297a";
    private static final String SCAN = "16100f075c2a0b5267151b0b6842552466211a1933708b2e45452c525646464e9f416053884b4a505fa866699f";

    private static Method insert;
    private Application app;

    /**
     * The media provider with the hook in front of its inserts: the gate gets the call's own values, and for the
     * collection the URI token it compares with (URIs are compared as strings; a real URI never equals a token).
     */
    public static class HookedMediaProvider extends QuietProvider {
        static Boolean decision;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            decision = MediaStoreHook.checkContentAccess(insert, new Object[]{Uri.parse(IMAGES), values});
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SandboxPolicy.class, "instance", null);
        MediaStoreHook.pendingUris.clear();
        HookedMediaProvider.decision = null;
        insert = TokenMethods.method(TokenMethods.define(INSERT), INSERT);
        ShellFixture.config(app, "UES");
        whitelist((String[]) null);
    }

    @After
    public void tearDown() {
        whitelist((String[]) null);
    }

    // ---- jobs

    @Test
    public void insertIsRefusedUntilThePolicyWhitelistsItsPath() throws Exception {
        assertFalse(inserts(insert, Uri.parse(IMAGES), "relative_path", "DCIM/Work/"));
        whitelist("DCIM/Work");
        assertTrue(inserts(insert, Uri.parse(IMAGES), "relative_path", "DCIM/Work/"));
        assertTrue(read(new File(app.getFilesDir(), "shellencap/sensitive_record.log")).contains("[media_insert]"));
        whitelist("Pictures");
        assertFalse(inserts(insert, Uri.parse(IMAGES), "relative_path", "DCIM/Work/"));
    }

    @Test
    public void offlinePolicyExportsAreLetThrough() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(HookedMediaProvider.class).create(info);
        File image = new File(app.getFilesDir(), "photo.jpg");
        write(image, "jpeg");

        OfflinePolicyImpl offline = (OfflinePolicyImpl) SandboxManager.getOfflinePolicyManager();
        offline.secureExportImageToSystemAlbum(image.getPath(), "photo.jpg", "d", "image/jpeg");
        assertEquals(Boolean.TRUE, HookedMediaProvider.decision);

        // The export's own values from anywhere else are decided by the (empty) whitelist
        assertFalse(inserts(insert, Uri.parse(IMAGES), "relative_path", "DCIM", "description", MediaSaver.DESCRIPTION));
    }

    // ---- rules

    @Test
    public void insertNeedsTheGatedUriAPathAndAWhitelistEntryInIt() throws Exception {
        Uri images = Uri.parse(IMAGES);
        whitelist("", "Work");
        assertTrue(inserts(insert, images, "_data", "/sdcard/Work/a.jpg"));
        assertFalse(inserts(insert, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/Work/a.jpg"));
        assertFalse(inserts(insert, images, "title", "Work"));
        assertFalse(inserts(insert, images, "relative_path", "", "_data", ""));
        assertFalse(inserts(insert, images, "relative_path", "DCIM"));
        assertFalse(inserts(TokenMethods.method(TokenMethods.define("update"), "update"), images, "_data", "/sdcard/Work/a.jpg"));
        assertFalse(MediaStoreHook.checkContentAccess(insert, null));
    }

    @Test
    public void opensPassOnlyForAddedUris() throws Exception {
        Method open = TokenMethods.method(TokenMethods.define(OPEN), OPEN);
        Uri added = Uri.parse("content://media/external/images/media/7");
        assertFalse(MediaStoreHook.checkContentAccess(open, new Object[]{"pkg", added}));
        MediaStoreHook.addUri(added);
        assertTrue(MediaStoreHook.checkContentAccess(open, new Object[]{"pkg", Uri.parse(added.toString())}));
        assertFalse(MediaStoreHook.checkContentAccess(open, new Object[]{"pkg", Uri.withAppendedPath(added, "8")}));
    }

    @Test
    public void scanIntentsPassForWhitelistedPaths() throws Exception {
        Method send = TokenMethods.method(TokenMethods.define(SEND), SEND);
        whitelist("DCIM/Work");
        Intent scan = new Intent(SCAN, Uri.parse("file:///sdcard/DCIM/Work/a.jpg"));
        assertTrue(MediaStoreHook.checkIntentAccess(send, new Object[]{null, scan}));
        assertFalse(MediaStoreHook.checkIntentAccess(send, new Object[]{null, new Intent(SCAN, Uri.parse("file:///sdcard/a.jpg"))}));
        assertFalse(MediaStoreHook.checkIntentAccess(send, new Object[]{null, new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getData())}));
        assertFalse(MediaStoreHook.checkIntentAccess(send, new Object[]{null, new Intent(SCAN)}));
        assertFalse(MediaStoreHook.checkIntentAccess(send, new Object[0]));
        assertFalse(MediaStoreHook.checkIntentAccess(insert, new Object[]{null, scan}));
        // The description marks only exports made by the offline policy
        scan.putExtra("description", MediaSaver.DESCRIPTION);
        whitelist((String[]) null);
        assertFalse(MediaStoreHook.checkIntentAccess(send, new Object[]{null, scan}));
    }

    @Test
    public void whitelistEntriesCoverOnlyTheirOwnFolders() throws Exception {
        Uri images = Uri.parse(IMAGES);
        Method send = TokenMethods.method(TokenMethods.define(SEND), SEND);
        whitelist("DCIM/Work");
        assertFalse(inserts(insert, images, "relative_path", "Download/DCIM/Work/"));
        assertFalse(inserts(insert, images, "_data", "/sdcard/DCIM/Workshop/a.jpg"));
        // A scan names a file: a content uri with a whitelisted-looking path is no such file
        assertFalse(MediaStoreHook.checkIntentAccess(send, new Object[]{null, new Intent(SCAN, Uri.parse("file:///sdcard/DCIM/Workshop/a.jpg"))}));
        assertFalse(MediaStoreHook.checkIntentAccess(send, new Object[]{null, new Intent(SCAN, Uri.parse("content://com.other.files/DCIM/Work/a.jpg"))}));
    }

    // ---- helpers

    private static void whitelist(String... paths) {
        SandboxManager.getOfflinePolicyManager().setMediaStorePathWhitelist(paths);
    }

    private static boolean inserts(Method method, Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return MediaStoreHook.checkContentAccess(method, new Object[]{"pkg", uri, values});
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}

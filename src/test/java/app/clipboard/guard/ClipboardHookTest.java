package app.clipboard.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import com.talmeto.common.ShellFixture;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.hook.IServiceStubAsinterfaceProxy;
import com.talmeto.reflect.hook.ServiceHookFramework;
import com.talmeto.reflect.hook.TokenMethods;

import app.log.report.DialogUtil;

/**
 * The clipboard hooks installed by the service-hook framework (stand-in) in front of a recording service, behind the
 * licence check, with the MIAP-Pro product reading the copy and audit switches from the safe-policy file.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardHookTest {
    // Hidden strings are their own tokens: ClipboardSyncProxy's read and write gates, its cache file (no storage
    // permission), the line end writeCache appends and the cipher-text prefix.
    private static final String READ = "10051f29492a120b4c243014673e";
    private static final String WRITE = "04051f29492a120b4c243014673e";
    private static final String CACHE = "590307224b33140b4c0f200f503129";
    private static final String LINE_END = "2b14371b";
    private static final String PREFIX = "4a24121c5776";
    private static final String ON = "1810";

    /** A clipboard-like service interface with plain names: no gate names it. */
    public interface Service {
        Object getText(Object a, Object b);
    }

    private Application app;
    private final List<String> calls = new ArrayList<>();
    private String serviceText = "";

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SandboxPolicy.class, "instance", null);
        ReflectionHelpers.setStaticField(DialogUtil.class, "cachedConfig", null);
        ReflectionHelpers.setStaticField(ClipboardSyncProxy.class, "cacheFile", null);
        ReflectionHelpers.setStaticField(ClipboardSyncProxy.class, "sandboxActive", false);
        ServiceHookFramework.setPackageManager(null);
    }

    // ---- jobs

    @Test
    public void installedHooksPassOtherCallsToTheService() throws Exception {
        Service base = (a, b) -> {
            calls.add(a + "," + b);
            return "answer";
        };
        for (IServiceStubAsinterfaceProxy hook : Arrays.asList(new ClipboardSyncProxy(app), new ClipboardGuard(app),
                new ClipboardTextProxy(app))) {
            Service hooked = ServiceHookFramework.install("clipboard", Service.class, base, hook);
            assertEquals("answer", hooked.getText("x", 1));
        }
        assertEquals(Arrays.asList("x,1", "x,1", "x,1"), calls);
    }

    @Test
    public void copyPolicyKeepsCopiedTextFromTheClipboardAndCountsTheCopy() throws Exception {
        product("disableWorkspaceToPersonalCopy=" + ON, "sensitiveAction=" + ON);
        Class<?> type = TokenMethods.define(READ, WRITE);
        Object clipboard = install(type);

        TokenMethods.method(type, WRITE).invoke(clipboard, ClipData.newPlainText(null, "secret"), null);
        // The service gets an empty clip; the hidden cipher name is no JCE transformation, so the encryption
        // yields nothing and the cache holds the cipher-text prefix alone, never the plain text.
        assertEquals(Arrays.asList(WRITE + ":"), calls);
        assertEquals(PREFIX + LINE_END, cache());
        assertTrue(read(new File(app.getFilesDir(), "shellencap/.sensitiveInfo")).startsWith("CLIPBOARD_READ_RECORD:"));

        // A read of the emptied clipboard goes to the cache, whose text carries no readable prefix
        ClipData answer = (ClipData) TokenMethods.method(type, READ).invoke(clipboard, null, null);
        assertEquals("", answer.getItemAt(0).getText().toString());
        assertEquals(PREFIX + LINE_END, cache());
    }

    // ---- rules

    @Test
    public void withoutTheCopyPolicyTheCacheFollowsThePlainText() throws Exception {
        product();
        Class<?> type = TokenMethods.define(READ, WRITE);
        Object clipboard = install(type);
        Method read = TokenMethods.method(type, READ);

        TokenMethods.method(type, WRITE).invoke(clipboard, ClipData.newPlainText(null, "hello"), null);
        assertEquals(Arrays.asList(WRITE + ":hello"), calls);
        assertEquals("hello" + LINE_END, cache());
        assertFalse(new File(app.getFilesDir(), "shellencap/.sensitiveInfo").exists());

        serviceText = "other";
        assertEquals("other", ((ClipData) read.invoke(clipboard, null, null)).getItemAt(0).getText().toString());
        assertEquals("other" + LINE_END, cache());
        serviceText = "";
        read.invoke(clipboard, null, null);
        assertEquals(LINE_END, cache());

        // With the policy on, a read of text copied outside the sandbox keeps it in the cache as it is
        product("disableWorkspaceToPersonalCopy=" + ON);
        ReflectionHelpers.setStaticField(SandboxPolicy.class, "instance", null);
        serviceText = "outside";
        assertEquals("outside", ((ClipData) read.invoke(clipboard, null, null)).getItemAt(0).getText().toString());
        assertEquals("outside" + LINE_END, cache());
    }

    @Test
    public void cacheRoundTripKeepsOneLineCipherText() throws Exception {
        // A real transformation handed in by the test: the code's own is a hidden string
        SecretKeySpec key = new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES");
        String text = String.join("", java.util.Collections.nCopies(20, "clipboard text "));
        byte[] cipher = ClipboardSyncProxy.encrypt(text.getBytes(StandardCharsets.UTF_8), key, "AES/ECB/PKCS5Padding");
        String line = PREFIX + Base64.encodeToString(cipher, Base64.NO_WRAP);
        File given = new File(app.getFilesDir(), "given");

        ClipboardSyncProxy.writeCache(app, given, line);
        // Without the storage permission the cache lives in filesDir under its own name, not in the given file
        assertFalse(given.exists());
        String back = ClipboardSyncProxy.readCache(app, given);
        assertEquals(line + LINE_END, back);
        byte[] decoded = Base64.decode(back.substring(PREFIX.length(), back.length() - LINE_END.length()), Base64.NO_WRAP);
        assertEquals(text, new String(ClipboardSyncProxy.decrypt(decoded, key, "AES/ECB/PKCS5Padding"), StandardCharsets.UTF_8));

        // The reader takes the first line only: wrapped Base64 would come back cut
        ClipboardSyncProxy.writeCache(app, given, PREFIX + Base64.encodeToString(cipher, Base64.DEFAULT));
        assertTrue(ClipboardSyncProxy.readCache(app, given).length() < line.length());

        // With the permission the given file is used; a missing file reads as empty
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("", ClipboardSyncProxy.readCache(app, given));
        ClipboardSyncProxy.writeCache(app, given, "x");
        assertEquals("x" + LINE_END, read(given));
    }

    // ---- helpers

    /** The hook in front of a recording service whose reads answer serviceText. */
    @SuppressWarnings("unchecked")
    private Object install(Class<?> type) {
        Object base = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            ClipData clip = args[0] instanceof ClipData ? (ClipData) args[0] : null;
            calls.add(method.getName() + ":" + (clip == null ? "" : clip.getItemAt(0).getText()));
            return method.getName().equals(READ) ? ClipData.newPlainText(null, serviceText) : null;
        });
        calls.clear();
        return ServiceHookFramework.install("clipboard", (Class<Object>) type, base, new ClipboardSyncProxy(app));
    }

    /** The MIAP-Pro product with the given safe-policy lines. */
    private void product(String... safePolicy) throws Exception {
        ShellFixture.config(app, "MIAP_PRO");
        write(DialogUtil.getThirdAppSafePolicyFile(app), String.join("\n", safePolicy));
    }

    private String cache() throws Exception {
        return read(new File(app.getFilesDir(), CACHE));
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

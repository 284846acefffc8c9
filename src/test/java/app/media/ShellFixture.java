package app.media;

import android.app.ActivityThread;
import android.content.Context;

import com.mobile.sandbox.SandboxManager;
import com.talmeto.encap.policy.EncapPolicyManager;
import com.talmeto.encap.policy.SandboxPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.log.report.DialogUtil;

/** Device and product state the shell starts from, set up for the issue 6 tests. */
public final class ShellFixture {
    private static Object thread;

    /** The product configuration (net config) with the given components; no policy built yet. */
    public static void product(Context context, String encapId) throws Exception {
        File config = new File(context.getFilesDir(), "shellencap/net_config.properties");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("ENCAP_ID=" + encapId + "\n").getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setStaticField(DialogUtil.class, "cachedConfig", null);
        ReflectionHelpers.setStaticField(SandboxPolicy.class, "instance", null);
        ReflectionHelpers.setStaticField(SandboxManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(ShellFixture.class.getClassLoader(),
                "com.talmeto.encap.policy.LocalPolicy"), "instance", null);
        for (String field : new String[]{"instance", "storagePolicy", "policyStore", "fileStore", "pathRestrictions"}) {
            ReflectionHelpers.setStaticField(EncapPolicyManager.class, field, null);
        }
    }

    /** The process has its name, as on a device (the field is null under Robolectric); undone by restore. */
    public static void mainProcess() {
        thread = ReflectionHelpers.getStaticField(ActivityThread.class, "sCurrentActivityThread");
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", RuntimeEnvironment.getActivityThread());
    }

    public static void restore() {
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", thread);
    }

    /** An asset packaged with the app. */
    public static void asset(Context context, String name, String text) throws Exception {
        File apk = new File(context.getCacheDir(), name + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        ReflectionHelpers.callInstanceMethod(context.getAssets(), "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
    }
}

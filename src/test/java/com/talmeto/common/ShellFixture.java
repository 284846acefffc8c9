package com.talmeto.common;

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

/** Device and product state the shell starts from, shared by the tests. */
public final class ShellFixture {
    private static Object thread;

    /**
     * The product configuration the shell reads (filesDir/shellencap/net_config.properties, see DialogUtil):
     * ENCAP_ID, then the given lines. DialogUtil's cached copy is dropped; no policy is reset.
     */
    public static void config(Context context, String encapId, String... lines) throws Exception {
        File config = new File(context.getFilesDir(), "shellencap/net_config.properties");
        config.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder("ENCAP_ID=").append(encapId).append('\n');
        for (String line : lines) {
            text.append(line).append('\n');
        }
        Files.write(config.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setStaticField(DialogUtil.class, "cachedConfig", null);
    }

    /** The product configuration with the given components; no policy built yet. */
    public static void product(Context context, String encapId) throws Exception {
        config(context, encapId);
        resetPolicies();
    }

    /** No policy singleton built yet: the facade, SandboxManager, the local policy and the UES backend. */
    public static void resetPolicies() {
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

    /** The field as mainProcess found it. */
    public static void restore() {
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", thread);
    }

    /** The field null, as Robolectric leaves it: no process name is read. */
    public static void clearProcess() {
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", null);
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

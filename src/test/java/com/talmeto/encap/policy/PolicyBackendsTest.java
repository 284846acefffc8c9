package com.talmeto.encap.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mobile.sandbox.SandboxManager;
import com.mobile.sandbox.policy.IOfflinePolicyManager;
import com.talmeto.common.ActivityTracker;
import com.talmeto.common.AppContext;
import com.talmeto.common.ShellFixture;
import com.talmeto.reflect.Entry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.log.report.DialogUtil;
import app.process.ProcessKiller;
import app.process.SecureWindowController;
import app.security.root.RootDetector;
import app.watermark2.WatermarkManager;
import app.watermark2.WatermarkView;
import standin.renvotec.RenvoTecEngineStandIn;
import t.j.s.s.d.k.media.ProviderCaller;

/**
 * The policy facade and its backends, started as WztApplication.onCreate does after the licence
 * gate: SandboxPolicy.getInstance() with the product configuration the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyBackendsTest {
    /** Net-config value that leaves a restriction off; any other value turns it on. */
    private static final String OFF = "2230273c780c";
    /** Per-app policy value that turns a restriction on for every app. */
    private static final String ALL = "1810";

    private Application app;
    private String pkg;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        ShellFixture.resetPolicies();
        ReflectionHelpers.setStaticField(WatermarkManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ProviderCaller.class, "providerState", -1);
        ShellFixture.mainProcess();
        AppContext.getInstance().initOriginApp();
    }

    private void writeFile(String name, String... lines) throws Exception {
        File file = new File(app.getFilesDir(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setStaticField(DialogUtil.class, "cachedConfig", null);
    }

    private void writeSafePolicy(String... lines) throws Exception {
        writeFile("0601132c5e2a061c711b1414672f1e", lines);
    }

    @Test
    public void uesStartLoadsTheLocalSwitchesAndDrivesTheSocketBan() throws Exception {
        ShellFixture.config(app, "UES", "disableCamera=1", "disableLocation=" + OFF, "disableWifi=" + OFF,
                "disableCellular=1", "disableRecord=1", "disableScreenshot=1", "hideNotification=" + OFF,
                "sensitiveAction=1");

        SandboxPolicy policy = SandboxPolicy.getInstance();

        assertSame(EncapPolicyManager.getInstance(), policy.delegate);
        assertTrue(policy.isCameraDisabled());
        assertFalse(policy.isLocationDisabled());
        assertTrue(policy.isRecordDisabled());
        assertTrue(policy.isScreenshotDisabled());
        assertFalse(policy.isNotificationHidden());
        assertFalse(policy.isSensitiveActionEnabled());
        assertFalse(policy.isWifiDisabled());
        assertTrue(policy.isCellularDisabled());
        // Wi-Fi allowed, cellular banned: the cellular listener tells the native side last
        assertEquals(0, Entry.socketBanFirst);
        assertEquals(1, Entry.socketBanSecond);
        assertEquals(1, Entry.recorderBanned);

        // The storage policy takes the screen-capture trio and tells the screenshot listeners
        final Object[] told = new Object[1];
        policy.delegate.addScreenshotListener(value -> told[0] = value);
        EncapPolicyManager.getStoragePolicy().setEnabled(false);
        assertFalse(policy.isScreenshotDisabled());
        assertEquals(Boolean.FALSE, told[0]);
    }

    @Test
    public void backendFollowsTheProductModeAndAnUnknownProductIsRefused() throws Exception {
        ShellFixture.config(app, "RENVOTEC,UES");
        assertTrue(SandboxPolicy.getInstance().delegate instanceof EncapPolicyManager);

        ReflectionHelpers.setStaticField(SandboxPolicy.class, "instance", null);
        ShellFixture.config(app, "SHELL_TS");
        assertTrue(SandboxPolicy.getInstance().delegate instanceof DevicePolicyImpl);

        ReflectionHelpers.setStaticField(SandboxPolicy.class, "instance", null);
        ShellFixture.config(app, "MIAP_PRO");
        assertTrue(SandboxPolicy.getInstance().delegate instanceof PolicyControllerImpl);

        ReflectionHelpers.setStaticField(SandboxPolicy.class, "instance", null);
        ShellFixture.config(app, "RPLUS");
        assertThrows(RuntimeException.class, SandboxPolicy::getInstance);
        // Nothing is kept, so every later call is refused again
        assertThrows(RuntimeException.class, SandboxPolicy::getInstance);
    }

    @Test
    public void offlineModeAnswersFromTheOfflinePolicy() throws Exception {
        ShellFixture.config(app, "UES", "sensitiveAction=" + OFF);
        SandboxPolicy policy = SandboxPolicy.getInstance();
        EncapPolicyManager encap = EncapPolicyManager.getInstance();
        IOfflinePolicyManager offline = SandboxManager.getOfflinePolicyManager();

        policy.setPolicyEnable(true);
        assertTrue(policy.isOfflineMode());
        // What the backend holds (a portal push, say) no longer answers
        encap.setCameraDisabled(true);
        encap.setWifiDisabled(true);
        EncapPolicyManager.getPolicyStore().setHideAppList(Arrays.asList("com.x"));
        assertFalse(policy.isCameraDisabled());
        assertFalse(policy.isWifiDisabled());
        assertFalse(policy.buildPolicy().enabled);
        offline.setShareControlPkgNames(new String[]{"com.a"});
        EncapPolicyManager.getPolicyStore().setHideAppList(Arrays.asList("com.x"));
        assertEquals(Arrays.asList("com.a"), policy.buildPolicy().paths);
        // No offline override for the sensitive action
        assertTrue(policy.isSensitiveActionEnabled());

        offline.setCameraDisabledState(true);
        policy.setPolicyEnable(false);
        // Online again: the backend answers, its restrictions cleared by the switch
        assertFalse(policy.isOfflineMode());
        assertTrue(offline.getCameraDisabledState());
        assertFalse(policy.isCameraDisabled());
        EncapPolicyManager.getPolicyStore().setHideAppList(Arrays.asList("com.x"));
        assertEquals(Arrays.asList("com.x"), policy.buildPolicy().paths);
    }

    @Test
    public void shareRestrictionsComeBackWholeFromABundle() throws Exception {
        ShellFixture.config(app, "UES");
        SandboxPolicy policy = SandboxPolicy.getInstance();
        EncapPolicyManager.getPolicyStore().setHideAppList(Arrays.asList("com.a"));
        EncapPolicyManager.getPolicyStore().setToastAppList(Arrays.asList("com.b"));

        // Handed to another process in a Bundle, as a Parcelable is
        Bundle sent = new Bundle();
        sent.putParcelable("policy", policy.buildPolicy());
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle received = parcel.readBundle(PathRestrictions.class.getClassLoader());
        parcel.recycle();

        PathRestrictions back = received.getParcelable("policy", PathRestrictions.class);
        assertTrue(back.enabled);
        assertEquals(Arrays.asList("com.a"), back.paths);
        assertTrue(back.restricted);
        assertEquals(Arrays.asList("com.b"), back.allowList);
    }

    @Test
    public void shellTsBackendAnswersFromItsPolicyFiles() throws Exception {
        ShellFixture.config(app, "SHELL_TS");
        writeFile("third_app_policy.properties", "disableScreenshot=com.other," + pkg,
                "hideNotification=" + ALL, "disableWorkspaceToPersonalCopy=0");
        writeSafePolicy("disableCamera=" + ALL, "disableRecord=com.other", "disablePrint=" + pkg,
                "sensitiveAction=" + ALL, "disableMediaStore=" + ALL);

        SandboxPolicy policy = SandboxPolicy.getInstance();

        assertTrue(policy.isScreenshotDisabled());
        assertTrue(policy.isNotificationHidden());
        assertFalse(policy.isWorkspaceCopyDisabled());
        assertTrue(policy.isCameraDisabled());
        assertFalse(policy.isRecordDisabled());
        assertTrue(policy.isPrintDisabled());
        assertTrue(policy.isSensitiveActionEnabled());
        assertTrue(policy.isMediaStoreDisabled());
        // No share snapshot from the host: empty restrictions, never null
        assertFalse(policy.buildPolicy().enabled);
    }

    @Test
    public void miapProBackendAnswersFromNetConfigOrItsSafeFile() throws Exception {
        ShellFixture.config(app, "MIAP_PRO", "disableScreenshot=" + ALL, "APP_ISOLATION=" + OFF);
        writeSafePolicy("disableCamera=" + pkg, "hideNotification=" + ALL, "sharePackageList=com.s1, com.s2");

        SandboxPolicy policy = SandboxPolicy.getInstance();

        assertTrue(policy.isScreenshotDisabled());
        assertTrue(policy.isCameraDisabled());
        assertTrue(policy.isNotificationHidden());
        PathRestrictions share = policy.buildPolicy();
        assertTrue(share.enabled);
        assertEquals(Arrays.asList("5d", "com.s1", "com.s2"), share.paths);

        // The switch makes the screenshot answer come from the safe file, re-read only when it changed
        DialogUtil.getShareManagementPrefs(app).edit().putBoolean("0715071d562d", true).commit();
        assertFalse(policy.isScreenshotDisabled());
        File safe = DialogUtil.getThirdAppSafePolicyFile(app);
        writeSafePolicy("disableScreenshot=" + ALL);
        safe.setLastModified(System.currentTimeMillis() - 60_000);
        assertFalse(policy.isScreenshotDisabled());
        safe.setLastModified(System.currentTimeMillis() + 60_000);
        assertTrue(policy.isScreenshotDisabled());
    }

    @Test
    public void listenersRegisteredAtStartReceiveTheirParts() throws Exception {
        ShellFixture.config(app, "RENVOTEC");
        RenvoTecEngineStandIn engine = new RenvoTecEngineStandIn();
        engine.setEnabled(true);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                RenvoTecEngineStandIn.bindIntent(app), RenvoTecEngineStandIn.componentName(app), engine);
        ActivityTracker.getInstance().register(AppContext.getInstance().getOriginApp());

        // WztApplication.onCreate after the licence gate, no demo marker
        SandboxPolicy policy = SandboxPolicy.getInstance();
        policy.addListener(WatermarkManager.getInstance());
        policy.addScreenshotListener(new SecureWindowController());
        policy.addObserver(new ProcessKiller());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(policy.delegate instanceof SandboxPolicyManager);
        assertEquals(1, engine.getObservers().size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo rootTool = new PackageInfo();
        rootTool.packageName = RootDetector.rootPackages[0];
        shadowOf(app.getPackageManager()).installPackage(rootTool);
        ShadowProcess.clearKilledProcesses();

        JSONObject fileRules = new JSONObject().put("04120a1862270c", 1.0).put("110f09056c440e265b", 1)
                .put("110f09056c3414106119", "l").put("1e100c1d62270618671615", "16");
        JSONObject network = new JSONObject().put("12100a175f2e0b", "46");
        JSONObject restrictions = new JSONObject()
                .put("04191c055626441e61161b566a35280f", new JSONArray().put("13091c1a59250a3d4a0c211c533e"));
        JSONObject inner = new JSONObject()
                .put("18120e075a3d0e1259460a1650", restrictions)
                .put("07010c205a300a08710c1f207943160f60271e1b1733", fileRules)
                .put("130e1b", new JSONObject().put(
                        "130e1b5b4b3208155f0e0a0c792d27137a1716142418675433534a22233b392d7d", network));
        engine.pushPolicy(new JSONObject().put("13011f1a", inner.toString()).toString());
        shadowOf(Looper.getMainLooper()).idle();

        // SecureWindowController: the screenshot flag secures the tracked window
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // WatermarkManager: the watermark item is drawn over the activity
        assertNotNull(WatermarkView.findIn((FrameLayout) activity.getWindow().getDecorView()));
        // ProcessKiller: the third risk switch is on and a root tool is installed
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

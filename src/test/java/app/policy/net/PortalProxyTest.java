package app.policy.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.talmeto.common.ActivityTracker;
import com.talmeto.common.ShellFixture;
import com.talmeto.encap.policy.EncapPolicyManager;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.LauncherIntents;
import com.talmeto.reflect.ReflectStrings;
import com.talmeto.ues.audit.AuditUtils;
import com.talmeto.ues.server.service.PortalServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import app.activitymonitor.ActivityMonitor;
import app.media.monitor.ScreenShootManager;
import t.j.s.s.d.k.media.SandboxStore;

/**
 * The portal connection as WztApplication.onCreate starts it in UES mode (behind the licence
 * check), against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalProxyTest {
    // Policy sections (keys are the code's own tokens): the watermark/scan bundle with the
    // settings.id bind id, the working-mode switch (screenshot monitor), the notification switch.
    static final String BUNDLE_SECTION = "\"07010c205a300a08710c1f207943160f60271e1b1733\":{\"04120a1862270c\":1.5,"
            + "\"110f09056c440e265b\":7,\"11625ff55cb709e50cfc\":\"lic\",\"1e100c1d62270618671615\":\"ext\","
            + "\"15140214633d440d61151b0b684255276c2827\":[\"05050a1d7d321207\"]}";
    static final String MODE_SECTION = "\"16121b2c592e0f0b48141422792d2a1f6c21\":{\"04031d1656271814611f4422633e1415515b161a242c6a4e25\":\"46\"}";
    static final String HIDE_NOTIFICATIONS = "\"130e1b\":{\"130e1b5b4b3208155f0e0a0c792d27137a1716142418675433534a22233b392d7d\":"
            + "{\"12100a175f2e0b\":\"46\",\"190f1f22552a080b4a141416793016157a1a162d1629754e5f194528263c3b23\":\"47\"}}";
    static final String POLICY = "{" + BUNDLE_SECTION + "," + MODE_SECTION + "," + HIDE_NOTIFICATIONS + "}";
    /** Watermark header: the part before the delimiter token "5a" is the bundle's key. */
    static final String WATERMARK = "wmkey5aAlice";
    static final String KEY_WATERMARK = "13598761dceb96a7ba8141e41c551464850e3109";
    static final String KEY_USER_ID = "13091c095f321e41600c120b";
    static final String KEY_LICENSE = "140f071c49";

    Application app;
    PortalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShellFixture.mainProcess();
        ShellFixture.config(app, "UES");
        ReflectionHelpers.setStaticField(EncapPolicyManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SandboxPolicy.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenShootManager.class, "isStarted", false);
        ReflectionHelpers.setStaticField(UpdateHandler.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(AuditUtils.class, "hasPatched", false);
        PortalProxy p = PortalProxy.instance;
        p.appContext = null;
        p.uesService = null;
        p.policy = "";
        p.handler = new Handler(Looper.getMainLooper());
        ReflectionHelpers.setField(p, "session", null);
        ReflectionHelpers.setField(p, "policyManager", null);
        ReflectionHelpers.setField(p, "policyEnabled", true);
        ReflectionHelpers.setField(p, "policyApplied", false);
        ReflectionHelpers.setField(p, "mainProcess", false);
        ReflectionHelpers.setField(p, "loggedIn", false);
        dropDelayedAudit();
        server = new PortalServer();
        server.setPolicy(WATERMARK, POLICY);
    }

    @After
    public void tearDown() throws Exception {
        // Replies still in flight must not reach the next test.
        settle();
        dropDelayedAudit();
        PortalProxy.instance.onServiceDisconnected(null);
        ActivityMonitor.listener = null;
        ReflectionHelpers.setStaticField(ScreenShootManager.class, "isStarted", false);
        ShellFixture.restore();
    }

    /** The audit cycle waits on the shared timer; one left there must not reach another portal. */
    static void dropDelayedAudit() {
        ScheduledThreadPoolExecutor timer = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                PortalProxyTest.class.getClassLoader(), "app.media.monitor.ThreadPools$Scheduled"), "POOL");
        timer.getQueue().clear();
    }

    /** Waits until the session's requests have had their replies handled. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor session = ReflectionHelpers.getStaticField(PortalClient.class, "EXECUTOR");
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                PortalProxyTest.class.getClassLoader(), "app.media.monitor.ThreadPools$General"), "POOL");
        await("session threads", 10000, () -> session.getActiveCount() == 0 && pool.getActiveCount() == 0);
    }

    File writeReinforceRecords() throws IOException {
        File file = new File(app.getFilesDir(), "shellencap/.reportinfo");
        try (FileWriter w = new FileWriter(file)) {
            w.write("DYNAMIC_DEBUG_RECORD:1000\nLOAD_ATTACK_RECORD:2000\nPROCESS_INJECT_RECORD:3000\n");
        }
        return file;
    }

    /** The first report of an audit request (its data is {"data": "[reports]"}). */
    JSONObject report(String action) throws Exception {
        String data = new JSONObject(server.lastRequest(action).body).getString("data");
        return new JSONArray(data).getJSONObject(0);
    }

    /** WztApplication.onCreate in UES mode, after the licence gate, with the portal at pkg. */
    void start(String pkg) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PortalServer.bindIntent(pkg),
                PortalServer.componentName(pkg), server);
        SandboxPolicy.getInstance();
        ActivityMonitor.listener = new ScreenShootManager(app);
        PortalProxy.instance.register(app);
        PortalProxy.instance.bindService(app);
        idle();
    }

    void start() {
        start(app.getPackageName());
    }

    /**
     * Starts with the portal logged out (its policy reply is held back), then the user logs in:
     * one policy reply is applied, so one audit cycle starts.
     */
    void startAndLogIn() throws InterruptedException {
        server.setLoggedOut();
        start();
        await("held policy", 5000, () -> count("queryValue", null) >= 2);
        settle();
        server.sendLoginSuccess(app, "mail", "phone", "Alice", "u-7");
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for replies that arrive on pool threads, running the main looper meanwhile. */
    static void await(String what, long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static Bundle bundle() {
        return EncapPolicyManager.getFileStore().getPolicy();
    }

    int count(String method, String action) {
        int n = 0;
        for (PortalServer.Request r : server.getRequests()) {
            if (r.method.equals(method) && (action == null || action.equals(r.action))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void sessionPullsAndAppliesThePolicyAndHandsItOn() throws Exception {
        server.setLoginUser("mail", "phone", "Alice", "u-7");
        start();
        await("policy", 5000, () -> bundle() != null && EncapPolicyManager.getInstance().isNotificationHidden());
        settle();

        assertNotNull(PortalProxy.instance.getUesService());
        // The heartbeat registered the control callback.
        assertEquals(1, server.getControlCallbackCount());
        assertEquals(1, count("upload", PortalServer.POLICY_ACTION));
        Bundle b = bundle();
        assertEquals("wmkey", b.getString(KEY_WATERMARK));
        assertEquals("u-7", b.getString(KEY_USER_ID));
        assertEquals("lic", b.getString(KEY_LICENSE));
        assertTrue(EncapPolicyManager.getInstance().isNotificationHidden());
        // Handed on: the screenshot manager starts watching the image store.
        await("screenshot monitor", 2000, () -> !shadowOf(app.getContentResolver())
                .getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }

    @Test
    public void watermarkWithoutTheDelimiterIsAllKey() throws Exception {
        server.setLoginUser("mail", "phone", "Alice", "u-7");
        server.setPolicy("wmkey", POLICY);
        start();
        await("policy", 5000, () -> bundle() != null && EncapPolicyManager.getInstance().isNotificationHidden());
        assertEquals("wmkey", bundle().getString(KEY_WATERMARK));
    }

    @Test
    public void loginBroadcastPullsThePolicy() throws Exception {
        startAndLogIn();
        await("policy after login", 5000, () -> EncapPolicyManager.getInstance().isNotificationHidden());
        assertEquals(1, count("upload", PortalServer.REPORT_ACTION));
        assertEquals("u-7", bundle().getString(KEY_USER_ID));
    }

    @Test
    public void serverPushAppliesPolicyAndAnswersProbes() throws Exception {
        server.setLoginUser("mail", "phone", "Alice", "u-7");
        server.setPolicy(WATERMARK, "{" + BUNDLE_SECTION + "}");
        start();
        await("first policy", 5000, () -> bundle() != null && count("upload", PortalServer.REPORT_ACTION) == 1
                && server.getControlCallbackCount() == 1);
        settle();
        assertFalse(EncapPolicyManager.getInstance().isNotificationHidden());

        server.setPolicy("next5a", POLICY);
        assertEquals(1, server.pushPolicy());
        idle();
        assertTrue(EncapPolicyManager.getInstance().isNotificationHidden());
        assertEquals("next", bundle().getString(KEY_WATERMARK));

        // A report request pushed by the portal pulls the policy again.
        server.setPolicy("third5a", POLICY);
        server.push(LauncherIntents.requestReportAction, "");
        await("report", 5000, () -> "third".equals(bundle().getString(KEY_WATERMARK)));
        assertEquals(2, count("upload", PortalServer.REPORT_ACTION));
        // Liveness probe: answered with the length asked for, null for a negative one.
        assertArrayEquals(new byte[4], server.probe("ping", 4));
        assertNull(server.probe("ping", -1));
    }

    @Test
    public void updateCheckPromptsForANewerVersion() throws Exception {
        // The update check runs for the shell product in token mode; the portal is then the
        // fixed host package.
        ShellFixture.config(app, "SHELL_TS,UES", "ENCAP_MODE=323a3f", "ENCAP_TIME=1000");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        server.addAppVersion(app.getPackageName(), 4, 1000, 0);
        ActivityTracker.getInstance().register(app);
        Robolectric.buildActivity(Activity.class).setup();
        start("com.mobile.emm.fenranex");
        await("update check", 5000, () -> count("upload", "11051f186318181c5b0a160e672f44245525501333286d") == 1);
        assertTrue(server.lastRequest("11051f186318181c5b0a160e672f44245525501333286d").body.contains(app.getPackageName()));

        // The prompt waits 7 s for the app to come to the foreground.
        await("prompt", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("16121b2c46410b0b4a1044134d33", shadowOf(dialog).getMessage().toString());
        assertEquals("02120f1a472e", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void updateCheckWithoutPackagingTimeStopsAtTheUnknownTime() throws Exception {
        // No ENCAP_TIME: the portal's update time for the installed version is not taken as newer.
        ShellFixture.config(app, "SHELL_TS,UES", "ENCAP_MODE=323a3f");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        server.addAppVersion(app.getPackageName(), 3, 1000, 0);
        start("com.mobile.emm.fenranex");
        await("the stop on the unknown time", 5000, () -> ShadowLog.getLogs().stream()
                .anyMatch(log -> "140a0e1860711d074c1a1615686e182a6112532224316a93".equals(log.msg)));
    }

    @Test
    public void deadPortalIsReboundWithBackoffAndGivenUpAfterFiveDeaths() throws Exception {
        final List<IBinder.DeathRecipient> recipients = new ArrayList<>();
        server = new PortalServer() {
            @Override
            public void linkToDeath(DeathRecipient recipient, int flags) {
                recipients.add(recipient);
            }
        };
        server.setLoggedOut();
        start();
        assertEquals(1, recipients.size());

        // Two earlier deaths are on record: the portal dies, the system disconnects, the driver
        // reports the death, and the rebind waits (2+1)^2 x 5 s.
        SandboxStore.getDefaultStore().putInt(LauncherIntents.uesDiedCountKey, 2);
        PortalProxy.instance.onServiceDisconnected(PortalServer.componentName(app.getPackageName()));
        recipients.get(0).binderDied();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(44900));
        assertNull(PortalProxy.instance.getUesService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idle();
        assertNotNull(PortalProxy.instance.getUesService());
        assertEquals(2, recipients.size());
        // The new connection resets the death count.
        assertEquals(0, SandboxStore.getDefaultStore().getInt(LauncherIntents.uesDiedCountKey));

        // More than five deaths in a row: no rebind.
        SandboxStore.getDefaultStore().putInt(LauncherIntents.uesDiedCountKey, 6);
        recipients.get(1).binderDied();
        assertNull(PortalProxy.instance.getUesService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertNull(PortalProxy.instance.getUesService());
        assertEquals(2, recipients.size());
    }

    @Test
    public void policyHeldWhileLoggedOutAppliesWithoutSettings() throws Exception {
        // The bundle also binds the install count, which sits beside the login url.
        String policy = POLICY.replace("[\"05050a1d7d321207\"]", "[\"05050a1d7d321207\",\"070a081b5605061d4a2f160d674228\"],"
                + "\"15140214633d440d61151b0b684255136d1c211f422e6f383553511c2a203b31\":\"9\"");
        server.setPolicy(WATERMARK, policy);
        server.setLoggedOut();
        start();
        await("policy reply", 5000, () -> count("queryValue", null) >= 2);
        assertNull(bundle());
        assertEquals(policy, new JSONObject(PortalProxy.instance.getPolicy()).getString("13011f1a"));

        // UserManager.loadPolicy (an own-app user) loads the held policy before any portal login:
        // the user id is empty, the install count is kept, and the sections after the bundle are
        // applied too.
        PortalProxy.instance.loadPolicy();
        assertEquals("", bundle().getString(KEY_USER_ID));
        assertEquals(9, bundle().getInt("070a081b56181b0b671744116941150f"));
        assertEquals("wmkey", bundle().getString(KEY_WATERMARK));
        assertTrue(EncapPolicyManager.getInstance().isNotificationHidden());
    }

    @Test
    public void auditCycleSendsTheReinforceReportAndDeletesItsRecords() throws Exception {
        File records = writeReinforceRecords();
        SandboxStore.getDefaultStore().putInt(LauncherIntents.appLaunchCountKey, 3);
        startAndLogIn();
        // The cycle starts 5 s after the first policy.
        await("audit cycle", 10000, () -> SandboxStore.getDefaultStore().getLong(ReflectStrings.KEY_FIRST_LAUNCH_TIME) != 0);
        settle();

        JSONObject report = report(ReflectStrings.ACTION_REINFORCE_REPORT);
        assertEquals(1, report.getInt("dynamic_debug_count"));
        assertEquals(1, report.getInt("load_attack_count"));
        assertEquals(1, report.getInt("process_inject_count"));
        assertEquals(3000000000L, report.getLong("create_time"));
        assertEquals(app.getPackageName(), report.getString("app_package_name"));
        // Accepted (errno 0): the records are deleted and the risk fields patched.
        assertFalse(records.exists());
        assertEquals(1, count("upload", "patch_client_ext_fields"));
        // First day: nothing but the reinforce report.
        assertEquals(1, count("subscribe", null));
    }

    @Test
    public void usageIsReportedFromTheSecondDay() throws Exception {
        SandboxStore.getDefaultStore().putLong(ReflectStrings.KEY_FIRST_LAUNCH_TIME,
                System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        SandboxStore.getDefaultStore().putInt(LauncherIntents.appLaunchCountKey, 3);
        startAndLogIn();
        await("usage reply", 10000, () -> SandboxStore.getDefaultStore().getInt(LauncherIntents.usageUploadedKey) == 1);
        settle();

        JSONObject report = report(ReflectStrings.ACTION_APP_USAGE_REPORT);
        assertEquals(2, report.getInt("startup_count"));
        assertEquals(0, report.getInt("usage_duration"));
        assertTrue(SandboxStore.getDefaultStore().getLong(LauncherIntents.usageUploadTimeKey) > 0);
        // No records, no reinforce report.
        assertEquals(1, count("subscribe", null));
    }

    @Test
    public void rejectedReportsKeepTheirRecords() throws Exception {
        server.setUploadErrno(7);
        File records = writeReinforceRecords();
        SandboxStore.getDefaultStore().putLong(ReflectStrings.KEY_FIRST_LAUNCH_TIME,
                System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        SandboxStore.getDefaultStore().putInt(LauncherIntents.appLaunchCountKey, 3);
        startAndLogIn();
        await("usage report", 10000, () -> count("subscribe", ReflectStrings.ACTION_APP_USAGE_REPORT) == 1);
        settle();

        assertEquals(1, count("subscribe", ReflectStrings.ACTION_REINFORCE_REPORT));
        assertTrue(records.exists());
        assertEquals(0, count("upload", "patch_client_ext_fields"));
        assertEquals(0, SandboxStore.getDefaultStore().getInt(LauncherIntents.usageUploadedKey));
    }
}

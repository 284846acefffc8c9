package app.media.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.talmeto.common.ActivityTracker;
import com.talmeto.common.AppContext;
import com.talmeto.common.ShellFixture;
import com.talmeto.encap.policy.EncapPolicyManager;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.ues.server.service.PortalServer;

import java.time.Duration;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.activitymonitor.ActivityMonitor;
import app.media.MediaStoreFake;
import app.policy.net.PortalProxy;
import standin.screenshot.ScreenShootDialogStandIn;

/**
 * The screenshot monitor of the UES product as WztApplication.onCreate starts it after the licence
 * gate (ActivityMonitor.listener, then the portal bound and registered), against the portal and
 * screenshot-dialog stand-ins, with new images arriving in the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShootManagerTest {
    /** The portal policy's app section with the working-mode switch that starts the monitor. */
    static final String WORKING_MODE = "04031d1656271814611f4422633e1415515b161a242c6a4e25";
    static final String POLICY = "{\"16121b2c592e0f0b48141422792d2a1f6c21\":{\"" + WORKING_MODE + "\":\"46\"}}";
    /** Marker PostShowTask skips in a path. */
    static final String MARKER = "24031d165627381461161b2c672d132a623614302c18673d28";
    static final String PACKAGE_KEY = "27010c205a300a325f180a";

    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShellFixture.mainProcess();
        ShellFixture.product(app, "UES");
        ReflectionHelpers.setStaticField(ScreenShootManager.class, "isStarted", false);
        SandboxTrigger.reset(SandboxTrigger.INSTANCE);
        for (String field : new String[]{"appContext", "uesService", "session", "policyManager"}) {
            ReflectionHelpers.setField(PortalProxy.instance, field, null);
        }
        for (String field : new String[]{"loggedIn", "policyApplied", "mainProcess"}) {
            ReflectionHelpers.setField(PortalProxy.instance, field, false);
        }
        ReflectionHelpers.setField(PortalProxy.instance, "policy", "");
        ReflectionHelpers.setField(PortalProxy.instance, "policyEnabled", true);
        ReflectionHelpers.setField(PortalProxy.instance, "handler", new Handler(Looper.getMainLooper()));
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        AppContext.getInstance().initOriginApp();
        ActivityTracker.getInstance().register(AppContext.getInstance().getOriginApp());
    }

    @After
    public void tearDown() {
        ShellFixture.restore();
        SandboxTrigger.reset(SandboxTrigger.INSTANCE);
        // Delayed audit cycles of this test must not reach another test's portal
        ScheduledThreadPoolExecutor timer = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "app.media.monitor.ThreadPools$Scheduled"), "POOL");
        timer.getQueue().clear();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Waits for work on pool threads, running the main looper meanwhile. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The media store adds an image; it notifies its observers. */
    void addImage(String path, long addedSeconds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DATE_ADDED, addedSeconds);
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        settle();
    }

    boolean watching() {
        return !shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty();
    }

    @Test
    public void aNewScreenshotOpensTheDialogWhoseConfirmationReportsToThePortal() throws Exception {
        String pkg = app.getPackageName();
        PortalServer server = new PortalServer();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PortalServer.bindIntent(pkg),
                PortalServer.componentName(pkg), server);
        server.setLoginUser("mail", "phone", "Alice", "u-7");
        server.setPolicy(null, POLICY);
        // WztApplication.onCreate, UES branch
        SandboxPolicy.getInstance();
        ActivityMonitor.listener = new ScreenShootManager(app);
        PortalProxy.instance.bindService(app);
        PortalProxy.instance.register(app);
        await("the policy to start the monitor", this::watching);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        long added = System.currentTimeMillis() / 1000 + 1;
        addImage("/storage/emulated/0/Pictures/Screenshots/Screenshot_20250101-101010.png", added);

        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(pkg, SandboxTrigger.DIALOG_ACTIVITY), dialog.getComponent());
        ScreenShootDialogStandIn dialogApp = ScreenShootDialogStandIn.open(dialog);
        String deviceInfo = dialogApp.awaitResult(5000);
        assertNotNull(deviceInfo);
        assertEquals(pkg, new JSONObject(deviceInfo).getString(PACKAGE_KEY));

        dialogApp.confirm();
        await("the report", () -> server.lastRequest(PortalServer.SCREEN_TRIGGER_ACTION) != null);
        PortalServer.Request report = server.lastRequest(PortalServer.SCREEN_TRIGGER_ACTION);
        assertEquals("upload", report.method);
        assertEquals(pkg, new JSONObject(report.body).getString(PACKAGE_KEY));
        // The portal answered status 0: the dialog is finished and the next screenshot, taken in
        // the same second, may open one
        assertTrue(dialogApp.awaitFinished(5000));
        addImage("/storage/emulated/0/Pictures/Screenshots/Screenshot_20250101-101011.png", added);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onlyNewScreenshotsOutsideTheMarkerOpenOneDialogAtATime() throws Exception {
        // The policy as PolicyConfigHandler applies it, handed on as PortalProxy.loadPolicy does
        SandboxPolicy.getInstance();
        EncapPolicyManager.applyRemoteConfig(null, new JSONObject(POLICY).getJSONObject("16121b2c592e0f0b48141422792d2a1f6c21"), null);
        ScreenShootManager manager = new ScreenShootManager(app);
        manager.onPolicyLoaded(app);
        assertTrue(watching());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long now = System.currentTimeMillis() / 1000;
        String dir = "/storage/emulated/0/Pictures/Screenshots/";

        addImage(dir + "Screenshot_old.png", now - 120);
        addImage("/storage/emulated/0/DCIM/Camera/IMG_1.jpg", now + 1);
        addImage(dir + MARKER + ".png", now + 2);
        assertNull(shadowOf(activity).getNextStartedActivity());

        addImage(dir + "Screenshot_1.png", now + 3);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // While that dialog is open a second screenshot opens none
        addImage(dir + "Screenshot_2.png", now + 4);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A policy without the switch stops the monitor
        EncapPolicyManager.applyRemoteConfig(null, new JSONObject().put(WORKING_MODE, "47"), null);
        manager.onPolicyLoaded(app);
        assertFalse(watching());
    }
}

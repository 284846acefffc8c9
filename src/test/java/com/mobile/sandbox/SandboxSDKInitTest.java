package com.mobile.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Instrumentation;

import com.mobile.sandbox.hook.Instrumentation.SandboxInstrumentation;
import com.talmeto.common.ShellFixture;
import com.talmeto.encap.policy.SandboxSdkPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * SDK mode: SandboxSDK.init -> SandboxInstrumentation.attach -> SApp, whose start stops at the
 * licence check (stand-in: -130).
 */
@RunWith(RobolectricTestRunner.class)
public class SandboxSDKInitTest {

    private static final String REFUSED = "onCreate: Ended for failed native onCreate result code=-130";
    private static final String NO_LICENCE_TOAST = "未添加授权文件，使用安全沙箱SDK前请添加正确的授权文件";

    private Application app;
    private Object thread;
    private Instrumentation instrumentation;
    private Object boundApp;
    private String processName;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SandboxSDK.class, "sInitStatus", -1);
        ReflectionHelpers.setStaticField(SandboxSDK.class, "sCustomHookModuleConfig", "ALL");
        SandboxSdkPolicy.setHookVpnMode(SandboxSdkPolicy.DEFAULT_HOOK_MODE);
        SandboxSettings.setSandboxControlProcessNames(null);
        thread = RuntimeEnvironment.getActivityThread();
        instrumentation = ReflectionHelpers.getField(thread, "mInstrumentation");
        boundApp = ReflectionHelpers.getField(thread, "mBoundApplication");
        processName = ReflectionHelpers.getField(boundApp, "processName");
    }

    @After
    public void tearDown() {
        SandboxSettings.setSandboxControlProcessNames(null);
        ReflectionHelpers.setField(thread, "mInstrumentation", instrumentation);
        ReflectionHelpers.setField(boundApp, "processName", processName);
        ShellFixture.clearProcess();
    }

    private int refusals() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SApp")) {
            if (REFUSED.equals(item.msg)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void initIsRefusedByTheLicenceCheckWithItsToast() {
        int before = refusals();

        assertEquals(-130, SandboxSDK.init(app));

        assertEquals(before + 1, refusals());
        assertEquals(-130, SandboxSDK.getInitStatus());
        assertFalse(SandboxSDK.isInitSuccess());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(NO_LICENCE_TOAST, ShadowToast.getTextOfLatestToast());
        assertEquals(HookVpnMode.HOOK_PROXY, SandboxSdkPolicy.getHookVpnMode());
        assertEquals("ALL", SandboxSDK.getCustomHookModuleConfig());
    }

    @Test
    public void modeAndModuleConfigAreKeptAndOnlyControlProcessesRunTheShell() {
        assertEquals(-130, SandboxSDK.init(app, "NC", "HOOK_NET"));
        assertEquals(HookVpnMode.VPN_NC, SandboxSdkPolicy.getHookVpnMode());
        assertEquals("HOOK_NET", SandboxSDK.getCustomHookModuleConfig());
        // an unknown mode name does not fail init; no module config keeps the stored one
        assertEquals(-130, SandboxSDK.init(app, "junk"));
        assertEquals(HookVpnMode.UNKNOWN, SandboxSdkPolicy.getHookVpnMode());
        assertEquals("HOOK_NET", SandboxSDK.getCustomHookModuleConfig());

        ReflectionHelpers.setStaticField(SandboxSDK.class, "sInitStatus", -1);
        int before = refusals();
        SandboxSettings.setSandboxControlProcessNames(new String[] {"other.process"});
        assertEquals(0, SandboxSDK.init(app, "HOOK", "HOOK_IO"));
        assertEquals(-1, SandboxSDK.getInitStatus());
        assertEquals(HookVpnMode.UNKNOWN, SandboxSdkPolicy.getHookVpnMode());
        assertEquals("HOOK_NET", SandboxSDK.getCustomHookModuleConfig());
        assertEquals(before, refusals());

        SandboxSettings.setSandboxControlProcessNames(new String[] {"other.process", app.getPackageName()});
        assertEquals(-130, SandboxSDK.init(app, "HOOK"));
        assertEquals(HookVpnMode.HOOK_PROXY, SandboxSdkPolicy.getHookVpnMode());
    }

    @Test
    public void multiProcessModeDefersTheShellToCallApplicationOnCreate() {
        ShellFixture.mainProcess();
        ReflectionHelpers.setField(boundApp, "processName", app.getPackageName() + ":shellencap_multi");
        int before = refusals();

        // the code is read before SApp.onCreate ran: 0 and no toast
        assertEquals(0, SandboxSDK.init(app));
        assertEquals(before, refusals());
        assertEquals(0, ShadowToast.shownToastCount());
        Instrumentation installed = ReflectionHelpers.getField(thread, "mInstrumentation");
        assertTrue(installed instanceof SandboxInstrumentation);
        Object mThread = ReflectionHelpers.getField(instrumentation, "mThread");
        assertNotNull(mThread);
        assertEquals(mThread, ReflectionHelpers.getField(installed, "mThread"));

        installed.callApplicationOnCreate(app);
        // SApp's start and the application's own onCreate both stop at the licence check
        assertEquals(before + 2, refusals());
        Instrumentation reinstalled = ReflectionHelpers.getField(thread, "mInstrumentation");
        assertTrue(reinstalled instanceof SandboxInstrumentation);
        assertNotSame(installed, reinstalled);
    }
}

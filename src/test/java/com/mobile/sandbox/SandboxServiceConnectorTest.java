package com.mobile.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.talmeto.common.ShellFixture;
import com.talmeto.reflect.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.hook2.ActivityHookManager;
import app.policy.net.PortalProxy;
import standin.login.LoginServiceStandIn;

/**
 * The login session of the main process: SandboxServiceConnector binds the app's login service
 * (stand-in), sends its login request and handles the results.
 */
@RunWith(RobolectricTestRunner.class)
public class SandboxServiceConnectorTest {

    private static final String ACTION_KEY = "16031f225c27";
    private static final String LOGGED_OUT = "0401091559281f525f0a1b17693c55276a14202f19";

    private Application app;
    private LoginServiceStandIn service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShellFixture.mainProcess();
        ReflectionHelpers.setStaticField(SandboxServiceConnector.class, "instance", null);
        Entry.native_setHookVpnProxyPort(-7);
        service = new LoginServiceStandIn();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                LoginServiceStandIn.bindIntent(app), LoginServiceStandIn.componentName(app), service);
    }

    @After
    public void tearDown() {
        ShellFixture.clearProcess();
        ActivityHookManager.cachedBundle = null;
    }

    private static Bundle result(String action) {
        Bundle b = new Bundle();
        b.putString(ACTION_KEY, action);
        return b;
    }

    private boolean loggedIn() {
        return ReflectionHelpers.getField(PortalProxy.instance, "loggedIn");
    }

    @Test
    public void loginServiceResultsSetThePortOrEndTheSession() throws Exception {
        SandboxServiceConnector.getInstance().bindSandboxService(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0401091559281f525f0a1b17693c552c6b21162e33296a",
                service.getLastRequest().params.getString(ACTION_KEY));

        Bundle port = result(SandboxServiceConnector.actionValue);
        port.putInt(SandboxServiceConnector.portKey, 8080);
        service.sendResult(port);
        assertEquals(8080, Entry.hookVpnProxyPort);

        PortalProxy.instance.setLoggedIn(true);
        ActivityHookManager.cachedBundle = new Bundle();
        service.sendResult(result(LOGGED_OUT));
        assertFalse(loggedIn());
        shadowOf(Looper.getMainLooper()).idle();
        // the watermark overlay is reset on the main thread
        assertNull(ActivityHookManager.cachedBundle);
    }

    @Test
    public void otherProcessesAndOtherResultsChangeNothing() throws Exception {
        ShellFixture.clearProcess();
        SandboxServiceConnector.getInstance().bindSandboxService(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.getLastRequest());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        ShellFixture.mainProcess();
        SandboxServiceConnector.getInstance().bindSandboxService(app);
        shadowOf(Looper.getMainLooper()).idle();
        PortalProxy.instance.setLoggedIn(true);
        Bundle kept = new Bundle();
        ActivityHookManager.cachedBundle = kept;

        service.sendResult(result(SandboxServiceConnector.actionValue)); // no port: -1 is ignored
        assertEquals(-7, Entry.hookVpnProxyPort);
        Bundle zero = result(SandboxServiceConnector.actionValue);
        zero.putInt(SandboxServiceConnector.portKey, 0);
        service.sendResult(zero);
        assertEquals(0, Entry.hookVpnProxyPort);

        Bundle other = result("other");
        other.putInt(SandboxServiceConnector.portKey, 9090);
        service.sendResult(other);
        service.sendResult(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Entry.hookVpnProxyPort);
        assertTrue(loggedIn());
        assertSame(kept, ActivityHookManager.cachedBundle);
    }
}

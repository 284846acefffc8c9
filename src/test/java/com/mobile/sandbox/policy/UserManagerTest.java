package com.mobile.sandbox.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.mobile.sandbox.SandboxManager;
import com.talmeto.common.ShellFixture;
import com.talmeto.encap.policy.EncapPolicyManager;
import com.talmeto.encap.policy.SandboxPolicy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.policy.net.PortalProxy;
import standin.login.LoginServiceStandIn;
import t.j.s.s.d.k.media.SandboxStore;

/**
 * The user session of SandboxManager's UserManager (UES product, main process): restore at start,
 * log in and log out through LoginClient and the login service (stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    private static final String ACTION_KEY = "16031f225c27";
    private static final String SETTINGS = "0401091559281f525f0a1b17693c55226021502d281662521f1b3a";
    private static final String LOGIN = "0401091559281f525f0a1b17693c55276a141a1a";
    private static final String LOGOUT = "0401091559281f525f0a1b17693c55276a14202f19";
    private static final String USER_INFO = "14151d0756271b414b1a0a22793515216a";
    private static final String RETRY_INFO = "05051f075218131159141545673c1d2a";
    private static final String DIVIDER = "03209101aaafffd1dbf3ed8bc7009cdd9a2b1d";

    private Application app;
    private LoginServiceStandIn service;
    private final List<String> responses = new ArrayList<>();
    private final IUserManager.LoginCallbacks callback = (status, msg) -> responses.add(status + ":" + msg);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShellFixture.mainProcess();
        ShellFixture.config(app, "UES");
        ReflectionHelpers.setStaticField(SandboxPolicy.class, "instance", null);
        ReflectionHelpers.setStaticField(EncapPolicyManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SandboxManager.class, "mInstance", null);
        PortalProxy.instance.register(app);
        PortalProxy.instance.setPolicyEnabled(true);
        service = new LoginServiceStandIn();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                LoginServiceStandIn.bindIntent(app), LoginServiceStandIn.componentName(app), service);
    }

    @After
    public void tearDown() {
        ShellFixture.clearProcess();
        ReflectionHelpers.setStaticField(SandboxManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SandboxPolicy.class, "instance", null);
        ReflectionHelpers.setStaticField(EncapPolicyManager.class, "instance", null);
    }

    private static Bundle result(int error, String token) {
        Bundle b = new Bundle();
        b.putInt("140f0f16", error);
        b.putString("1a1310", token);
        return b;
    }

    /** Lets the bind reach the stand-in and returns the request it got. */
    private Bundle request() {
        shadowOf(Looper.getMainLooper()).idle();
        return service.getLastRequest().params;
    }

    private boolean offline() {
        return SandboxManager.getOfflinePolicyManager().isOfflineMode();
    }

    @Test
    public void storedSessionIsRestoredAtStart() throws Exception {
        SandboxStore.getTertiaryStore().h(USER_INFO, "alice0bpw");
        SandboxManager.getUserManager();
        assertEquals(SETTINGS, request().getString(ACTION_KEY));

        service.sendResult(result(0, "0401091559281f3d7a32"));
        assertTrue(offline());
        service.sendResult(result(0, "1a01091a542e1207601f3f145f421d2a571a"));
        assertFalse(offline());
    }

    @Test
    public void loginStoresTheSessionAndLogoutEndsIt() throws Exception {
        IUserManager users = SandboxManager.getUserManager();

        users.loginWithUsernameAndPassword("alice", "pw", "123456", callback);
        Bundle login = request();
        assertEquals(LOGIN, login.getString(ACTION_KEY));
        assertEquals(2, login.getInt("1b0f10225d1d1e1c5b"));
        assertEquals("alice", login.getString("1b0f10225d1e1910"));
        assertEquals("pw", login.getString("02130e077d321207"));
        assertEquals("123456", login.getString("07011c0844281908"));
        service.sendResult(result(0, "tk"));
        assertEquals("[0:tk]", responses.toString());
        assertEquals("alice0b", users.currentUserInfo()); // the user, not the password
        assertEquals(SETTINGS, request().getString(ACTION_KEY)); // the session's settings are fetched

        users.logout(callback);
        assertEquals(LOGOUT, request().getString(ACTION_KEY));
        service.sendResult(result(0, "bye"));
        assertEquals("[0:tk, 0:bye]", responses.toString());
        assertTrue(TextUtils.isEmpty(users.currentUserInfo()));
        assertFalse((Boolean) ReflectionHelpers.getField(PortalProxy.instance, "policyEnabled"));
        assertTrue(offline());
    }

    @Test
    public void failedLoginIsRetriedAtTheNextStart() throws Exception {
        IUserManager users = SandboxManager.getUserManager();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // nothing kept to retry
        users.loginWithUsernameAndPassword("alice", "", "123456", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.getLastRequest());
        assertEquals("[-1:1e10211a5f2a0b4c4e0c210f6b312b2057]", responses.toString());

        users.loginWithUsernameAndPassword("alice", "pw", "123456", callback);
        request();
        service.sendResult(result(5, "denied"));
        assertTrue(TextUtils.isEmpty(users.currentUserInfo()));
        assertEquals("alice" + DIVIDER + "pw" + DIVIDER + "123456",
                SandboxStore.getTertiaryStore().e(RETRY_INFO, null));

        // the next start in the main process logs in again with the kept values, after 2 s
        int sent = service.getRequests().size();
        ReflectionHelpers.setStaticField(SandboxManager.class, "mInstance", null);
        SandboxManager.getUserManager();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, service.getRequests().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Bundle retry = request();
        assertEquals(sent + 1, service.getRequests().size());
        assertEquals(LOGIN, retry.getString(ACTION_KEY));
        assertEquals("alice", retry.getString("1b0f10225d1e1910"));
        assertEquals("pw", retry.getString("02130e077d321207"));
        assertEquals("123456", retry.getString("07011c0844281908"));
    }

    @Test
    public void answeredRequestReleasesItsBinding() throws Exception {
        IUserManager users = SandboxManager.getUserManager();
        users.loginWithUsernameAndPassword("alice", "pw", "123456", callback);
        request();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        service.sendResult(result(5, "denied"));
        assertEquals("[5:denied]", responses.toString());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}

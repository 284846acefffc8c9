package t.j.s.s.d.k.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.talmeto.common.ShellFixture;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.encap.policy.SandboxSdkPolicy;

/**
 * Calls to the policy and trust providers. The provider URI starts with a hidden string (its scheme), so the URI has
 * no authority and no provider is reached: every call answers null, whatever is registered.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderCallerTest {
    private static final String URI_PREFIX = "140f090556271b662156";
    private static final String SHELL_PACKAGE = "140f065b5e2809136210550b6b39550f57222430161a6f4824";

    private Application app;

    /** A provider that records every call and answers it. */
    public static class RecordingProvider extends QuietProvider {
        static final List<String> calls = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            calls.add(method);
            Bundle answer = new Bundle();
            answer.putInt("proxy_port", 8080);
            return answer;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ProviderCaller.class, "providerState", -1);
        ReflectionHelpers.setStaticField(SandboxPolicy.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SandboxSdkPolicy.class, "sCacheMap")).clear();
        SandboxSdkPolicy.setHookVpnMode(SandboxSdkPolicy.DEFAULT_HOOK_MODE);
        RecordingProvider.calls.clear();
        ShellFixture.config(app, "MIAP_PRO");
    }

    // ---- jobs

    @Test
    public void policyCallFindsTheProviderButReachesNone() {
        register(app.getPackageName() + SandboxPolicy.providerAuthority);
        Bundle data = new Bundle();
        data.putString("k", "v");

        assertNull(SandboxPolicy.callProvider("get_policy", 7, "com.caller", data));
        assertEquals(1, (int) ReflectionHelpers.getStaticField(ProviderCaller.class, "providerState"));
        assertTrue(RecordingProvider.calls.isEmpty());
        assertEquals(URI_PREFIX + app.getPackageName() + SandboxPolicy.providerAuthority,
                ProviderCaller.buildProviderUri(app, SandboxPolicy.providerAuthority).toString());
    }

    // ---- rules

    @Test
    public void providerCheckIsMadeOnceAndOnlyForThePolicyAuthority() throws Exception {
        assertNull(ProviderCaller.callProvider(app, "m", SandboxPolicy.providerAuthority, null));
        assertEquals(0, (int) ReflectionHelpers.getStaticField(ProviderCaller.class, "providerState"));
        // Registered later, it stays unseen for the process
        register(app.getPackageName() + SandboxPolicy.providerAuthority);
        assertNull(ProviderCaller.callProvider(app, "m", SandboxPolicy.providerAuthority, null));
        assertEquals(0, (int) ReflectionHelpers.getStaticField(ProviderCaller.class, "providerState"));

        ReflectionHelpers.setStaticField(ProviderCaller.class, "providerState", -1);
        assertNull(ProviderCaller.callProvider(app, "m", SandboxSdkPolicy.ZT_PROVIDER_NAME, null));
        assertEquals(-1, (int) ReflectionHelpers.getStaticField(ProviderCaller.class, "providerState"));
        assertNull(ProviderCaller.callProvider(null, "m", SandboxPolicy.providerAuthority, null));

        // The TS shell addresses the fixed package's provider
        ShellFixture.config(app, "SHELL_TS");
        assertEquals(URI_PREFIX + SHELL_PACKAGE + SandboxSdkPolicy.ZT_PROVIDER_NAME,
                ProviderCaller.buildProviderUri(app, SandboxSdkPolicy.ZT_PROVIDER_NAME).toString());
        assertTrue(RecordingProvider.calls.isEmpty());
    }

    @Test
    public void proxyPortComesFromTheCacheForThirtySecondsElseFromTheProvider() throws Exception {
        register(app.getPackageName() + SandboxSdkPolicy.ZT_PROVIDER_NAME);
        assertEquals(0, SandboxSdkPolicy.getHookProxyPort());
        assertNull(SandboxSdkPolicy.remoteProcessCall(new byte[]{1}));

        SandboxSdkPolicy.setHookProxyPort(8443);
        assertEquals(8443, SandboxSdkPolicy.getHookProxyPort());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, SandboxSdkPolicy.getHookProxyPort());
        SandboxSdkPolicy.setHookProxyPort(-1);
        assertEquals(0, SandboxSdkPolicy.getHookProxyPort());

        // The shell wrapping TS, UES and zero trust asks the trust provider (through the cache)
        SandboxSdkPolicy.setHookProxyPort(9000);
        ShellFixture.config(app, "SHELL_TS,UES,RENVOTEC");
        assertEquals(9000, SandboxPolicy.getProxyPort());
        // Without zero trust and without the hook proxy there is no port
        ShellFixture.config(app, "MIAP_PRO");
        SandboxSdkPolicy.setHookVpnMode(com.mobile.sandbox.HookVpnMode.VPN_NC);
        assertEquals(0, SandboxPolicy.getProxyPort());
        assertEquals(0, SandboxPolicy.invokeHookPort("port", 1));
        assertTrue(RecordingProvider.calls.isEmpty());
    }

    // ---- helpers

    private void register(String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.name = RecordingProvider.class.getName();
        info.packageName = app.getPackageName();
        Robolectric.buildContentProvider(RecordingProvider.class).create(info);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
    }
}

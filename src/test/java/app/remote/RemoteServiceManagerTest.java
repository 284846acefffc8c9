package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talmeto.reflect.LauncherIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.host.HostBridgeStandIn;

/**
 * The host bridge (ShellTs): RemoteServiceManager binds the host app's bridge service (stand-in)
 * and asks it whether this app is enabled; openSettings opens the host's settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceManagerTest {

    private Application app;
    private HostBridgeStandIn host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(RemoteServiceManager.class, "instance", null);
        host = new HostBridgeStandIn();
        shadowOf(app).setComponentNameAndServiceForBindService(HostBridgeStandIn.componentName(), host);
    }

    @Test
    public void boundBridgeAnswersWhetherThisAppIsEnabled() {
        RemoteServiceManager bridge = RemoteServiceManager.getInstance();
        bridge.bind(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(bridge.isEnabled());
        host.setEnabled(app.getPackageName(), true);
        assertTrue(bridge.isEnabled());
        assertEquals(app.getPackageName(), host.getReceived().get(0).getString(HostBridgeStandIn.PACKAGE_KEY));
    }

    @Test
    public void unboundBridgePassesAndSettingsOpenInTheHost() {
        RemoteServiceManager bridge = RemoteServiceManager.getInstance();
        assertTrue(bridge.isEnabled());
        assertTrue(host.getReceived().isEmpty());

        // a connected bridge is not bound again
        bridge.bind(app);
        shadowOf(Looper.getMainLooper()).idle();
        bridge.bind(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // from a screen of this app (no caller in the tree; an application context needs NEW_TASK)
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        bridge.openSettings(screen);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(LauncherIntents.hostPackage, settings.getComponent().getPackageName());
        assertEquals("140f065b5e2809136210550b6b39550f57222430161a6f4824643924382128287438",
                settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra("140a0e186018061c4e46201c5f402b3a63191221", 0));
        assertEquals(app.getPackageName(),
                settings.getStringExtra("140a0e186018061c4e46201c5f402b3a55161415242773241f1d5828"));
        assertEquals(LauncherIntents.launchExtraValue, settings.getStringExtra(LauncherIntents.launchExtraKey));
    }
}

package app.security.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.talmeto.reflect.LauncherIntents;

import app.media.PrivacyAgreementUtil;
import app.policy.net.PolicyConfigHandler;

/**
 * Root, emulator and tamper checks on Robolectric's device, started from the portal policy's permission-check section.
 * The device lookups name hidden system classes and properties, so none of them answers here.
 */
@RunWith(RobolectricTestRunner.class)
public class RootCheckTest {
    private static final String MARKER = "13091c1a59250a3d4a0c211c533e";
    private static final String ROOT_WARNING = "04191c05562644136010121b6a2d2b2a57";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // No entrance activity: the privacy agreement counts as accepted
        ReflectionHelpers.setField(PrivacyAgreementUtil.getInstance(), "entranceActivity", "");
    }

    // ---- jobs

    @Test
    public void portalPolicyWarnsOfTheChecksItListsThatHit() throws Exception {
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(LauncherIntents.localBroadcastAction));
        JSONObject checks = new JSONObject()
                .put("0515092c46270b074c460a13533a160f6a2761182c1b62", new JSONArray().put(MARKER))
                .put("04191c055626441e61161b566a35280f", new JSONArray().put(MARKER));
        JSONObject config = new JSONObject().put("18120e075a3d0e1259460a1650", checks);
        JSONObject policy = new JSONObject()
                .put("140f061e5c2739074d1b14164d31", new JSONObject().put("12141d1c492714", 0))
                .put("13011f1a", config.toString());
        try {
            new PolicyConfigHandler(app).handleResponse(policy.toString());
            shadowOf(Looper.getMainLooper()).idle();
            // The device check scores this device as suspicious; the emulator check finds nothing
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(ROOT_WARNING, ShadowToast.getTextOfLatestToast());
            assertEquals(Build.FINGERPRINT, app.getSharedPreferences("04191c055626441d4a0c1b1b4d", 0).getString("110909145643171e67151b", null));
            assertTrue(received.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(1, received.size());
        } finally {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
    }

    // ---- rules

    @Test
    public void rootPackagesCountOnlyAfterThePrivacyAgreement() {
        assertFalse(RootDetector.isRootedByChecks(app));
        install(RootDetector.rootPackages[0]);
        assertTrue(RootDetector.isRootedByChecks(app));

        ReflectionHelpers.setField(PrivacyAgreementUtil.getInstance(), "entranceActivity", "com.example.Welcome");
        assertFalse(RootDetector.isRootedByChecks(app));
        assertFalse(RootDetector.hasSuspiciousProcess(app));
    }

    @Test
    public void deviceCheckScoresMissingLookupsAndFailedCommands() {
        assertNull(DeviceChecker.lookupValue("ro.product.model"));
        assertNull(DeviceChecker.runCommand("ls"));
        assertTrue(RootDetector.isRootedDevice(app));
        // Without the agreement the sensor and command points are not scored; the lookups alone exceed 3
        ReflectionHelpers.setField(PrivacyAgreementUtil.getInstance(), "entranceActivity", "com.example.Welcome");
        assertTrue(DeviceChecker.isDeviceSuspicious(app));
        try {
            DeviceChecker.isDeviceSuspicious(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}

package com.talmeto.ues.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.talmeto.reflect.ReflectStrings;
import com.talmeto.ues.server.service.PortalServer;

import app.media.PrivacyAgreementUtil;
import app.policy.net.PortalProxy;
import app.security.root.RootDetector;

/**
 * The audit's run-environment report, which carries the root and tamper checks, sent to the portal stand-in that
 * PortalProxy binds, and its screenshot upload.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditEnvReportTest {
    private Application app;
    private final PortalServer portal = new PortalServer();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setField(PrivacyAgreementUtil.getInstance(), "entranceActivity", "");
        ReflectionHelpers.setField(PortalProxy.instance, "uesService", null);
        PortalProxy.instance.setLoggedIn(false);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PortalServer.bindIntent(app.getPackageName()),
                PortalServer.componentName(app.getPackageName()), portal);
        PortalProxy.instance.register(app);
        PortalProxy.instance.bindService(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setField(PortalProxy.instance, "uesService", null);
    }

    @Test
    public void rootedDeviceIsReportedAndACleanOneIsNot() throws Exception {
        AuditUtils.uploadEnvData(app);
        assertNull(portal.lastRequest(ReflectStrings.ACTION_RUN_ENV_REPORT));

        PackageInfo root = new PackageInfo();
        root.packageName = RootDetector.rootPackages[0];
        root.applicationInfo = new ApplicationInfo();
        root.applicationInfo.packageName = root.packageName;
        shadowOf(app.getPackageManager()).installPackage(root);
        AuditUtils.uploadEnvData(app);
        PortalServer.Request request = portal.lastRequest(ReflectStrings.ACTION_RUN_ENV_REPORT);
        assertNotNull(request);
        JSONObject report = new JSONArray(new JSONObject(request.body).getString("data")).getJSONObject(0);
        assertEquals(2, report.getInt("root_status"));
        assertEquals(1, report.getInt("tamper_status"));
        assertEquals(app.getPackageName(), report.getString("app_package_name"));
    }

    @Test
    public void screenshotUploadBeforeThePortalIsBoundSendsNothing() {
        ReflectionHelpers.setField(PortalProxy.instance, "uesService", null);
        AuditUtils.uploadScreen(app.getFilesDir() + "/shot.png", app);
        assertNull(portal.lastRequest(ReflectStrings.ACTION_UPLOAD_SCREEN));
    }
}

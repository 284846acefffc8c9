package app.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.talmeto.common.AppContext;
import com.talmeto.common.ShellFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import t.j.s.s.d.k.media.SandboxStore;

/**
 * The privacy-agreement gate as WztApplication.onCreate uses it after the licence gate: asked at
 * start (:279), then its created-callback on the origin app (:333).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreementUtilTest {

    public static class Entrance extends Activity {
    }

    Application app;
    PrivacyAgreementUtil util;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().initOriginApp();
        util = PrivacyAgreementUtil.getInstance();
        ReflectionHelpers.setField(util, "entranceActivity", null);
        SandboxStore.getDefaultStore().putBoolean("PRIVACY_AUTHORIZATION", false);
    }

    @Test
    public void creatingTheEntranceActivityAuthorises() throws Exception {
        ShellFixture.asset(app, "privacy_agreement_entrance_activity", Entrance.class.getCanonicalName() + "\n");
        assertFalse(util.isAuthorization(app));
        util.registerActivityCallbacks();

        Robolectric.buildActivity(Activity.class).create();
        assertFalse(util.isAuthorization(app));

        Robolectric.buildActivity(Entrance.class).create();
        assertTrue(util.isAuthorization(app));
    }

    @Test
    public void withoutAnEntranceActivityTheAppIsAuthorised() throws Exception {
        assertTrue(util.isAuthorization(app));

        ReflectionHelpers.setField(util, "entranceActivity", null);
        ShellFixture.asset(app, "privacy_agreement_entrance_activity", "NULL");
        assertTrue(util.isAuthorization(app));
    }
}

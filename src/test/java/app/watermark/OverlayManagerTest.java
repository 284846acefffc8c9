package app.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;

import com.talmeto.common.ActivityTracker;
import com.talmeto.common.AppContext;
import com.talmeto.common.ShellFixture;
import com.talmeto.encap.policy.SandboxPolicy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.hook2.ActivityHookManager;
import app.info.AppInfo;
import app.media.WaterMarkGenerator;
import app.policy.net.PolicyConfigHandler;

/**
 * The UES watermark: the portal's policy response goes through PolicyConfigHandler into the file
 * store, whose refresh broadcast and the origin app's activity lifecycle (ActivityTracker.register,
 * as WztApplication.onCreate calls it after the licence gate) make OverlayManager draw.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayManagerTest {
    static final String SECTION = "07010c205a300a08710c1f207943160f60271e1b1733";
    static final String APPS = "16121b1d52180811600d160d282d27137a191a2d19";
    /** Image switch of the section and the value that turns it on. */
    static final String IMAGE = "1a0f0f166c440a105b0a1b566b3b1b20";
    static final String IMAGE_ON = "13011d20";

    public static class Listed extends Activity {
    }

    Application app;
    /** The user fields PortalProxy hands to the policy handler (setSettings); none by default. */
    AppInfo user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShellFixture.mainProcess();
        ShellFixture.product(app, "UES");
        ReflectionHelpers.setStaticField(OverlayManager.class, "instance", null);
        ReflectionHelpers.setStaticField(OverlayManager.class, "pendingBundle", null);
        ActivityHookManager.cachedBundle = null;
        // WztApplication.onCreate after the gate: the tracker on the origin app, then the policy
        AppContext.getInstance().initOriginApp();
        ActivityTracker.getInstance().register(AppContext.getInstance().getOriginApp());
        SandboxPolicy.getInstance();
    }

    @After
    public void tearDown() {
        ShellFixture.restore();
    }

    static JSONObject section() throws Exception {
        return new JSONObject().put("04120a1862270c", 1.5).put("110f09056c440e265b", 14)
                .put("11625ff55cb709e50cfc", "lic").put("1e100c1d62270618671615", "30");
    }

    /** The portal's policy response, watermark header "wmkey" + delimiter + rest. */
    void receive(JSONObject section) throws Exception {
        JSONObject header = new JSONObject().put("12141d1c492714", 0).put("140e02165d3d2e28", "wmkey5aAlice");
        JSONObject data = new JSONObject().put(SECTION, section);
        PolicyConfigHandler handler = new PolicyConfigHandler(app);
        handler.setSettings(user);
        handler.handleResponse(
                new JSONObject().put("140f061e5c2739074d1b14164d31", header).put("13011f1a", data.toString()).toString());
        settle();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static Activity open(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        settle();
        return activity;
    }

    static WatermarkView overlay(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof WatermarkView) {
                return (WatermarkView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void thePolicyBundleAndItsRefreshDrawTheWatermarkAndResetRemovesIt() throws Exception {
        Activity first = open(Activity.class);
        assertNull(overlay(first));

        // The bundle is cached and its refresh broadcast reaches the activity in front
        receive(section());
        assertNotNull(overlay(first));

        // The next activity gets the bundle in force when it resumes
        Activity second = open(Activity.class);
        assertNotNull(overlay(second));

        OverlayManager.getInstance().reset();
        assertNull(overlay(second));
    }

    @Test
    public void aNumberShorterThanTheOrderIsShownWhole() throws Exception {
        open(Activity.class);
        user = new AppInfo();
        user.url = "7";
        // The bound number field with order 4
        receive(section().put("15140214633d440d61151b0b684255276c2827", new JSONArray().put("070a081b5605061d4a2f160d674228"))
                .put("15140214633d440d61151b0b684255136d1c211f422e6f383553511c2a203b31", "4"));

        List<WatermarkText> items = ReflectionHelpers.getField(OverlayManager.getInstance(), "items");
        // One joined item: the number, then the separator token
        assertEquals("7" + "57", items.get(0).text);
    }

    @Test
    public void aRefreshKeepsTheWatermarkOnlyOnTheListedActivities() throws Exception {
        receive(section());
        Activity plain = open(Activity.class);
        assertNotNull(overlay(plain));

        JSONArray apps = new JSONArray().put(new JSONObject().put("07010c205a300a41600c120b", app.getPackageName())
                .put("16031f22452a1b23711b0e0d63", "com.other.Main4c" + Listed.class.getName()));
        receive(section().put(APPS, apps));
        assertNull(overlay(plain));

        Activity listed = open(Listed.class);
        receive(section().put(APPS, apps));
        assertNotNull(overlay(listed));
        // The policy cached for the listed activity keeps the watermark enabled
        assertTrue(ActivityHookManager.cachedBundle.getBoolean("00011f164926061e65"));
    }

    @Test
    public void theImageWatermarkCarriesTheTextThePolicyWroteForIt() throws Exception {
        Activity activity = open(Activity.class);
        receive(section().put(IMAGE, IMAGE_ON));
        WatermarkView view = overlay(activity);

        // Drawing generates the image from the text the policy wrote under the key the view reads
        view.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));

        File image = WaterMarkGenerator.getWaterMarkFile(activity);
        assertTrue(image.exists());
        assertTrue(new String(Files.readAllBytes(image.toPath()), StandardCharsets.ISO_8859_1).contains("watermark\0\0\0\0\0wmkey"));
    }
}

package app.watermark2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import com.mobile.sandbox.sensitive.ChannelChecker;
import com.talmeto.common.AppContext;
import com.talmeto.common.ShellFixture;
import com.talmeto.encap.policy.SandboxPolicy;
import com.tencent.qax.xlog.Log;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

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

import app.media.MediaStoreFake;
import standin.renvotec.RenvoTecEngineStandIn;

/**
 * The zero-trust watermark as WztApplication.onCreate wires it after the licence gate, in the
 * Renvotec product: SandboxPolicy.addListener(WatermarkManager.getInstance()), fed by engine pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkManagerTest {
    // Keys of the engine's push (the code's own tokens)
    static final String SECTION = "07010c205a300a08710c1f207943160f60271e1b1733";
    static final String APPS = "16121b1d52180811600d160d282d27137a191a2d19";
    static final String FIELDS = "15140214633d440d61151b0b684255276c2827";
    static final String ORDER = "15140214633d440d61151b0b684255136d1c211f422e6f383553511c2a203b31";
    static final String DESCRIPTION = "15140214633d440d61151b0b6842552650282719303f644a1d2950";

    public static class Listed extends Activity {
    }

    Application app;
    RenvoTecEngineStandIn engine;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShellFixture.mainProcess();
        ShellFixture.product(app, "RENVOTEC");
        ReflectionHelpers.setStaticField(WatermarkManager.class, "instance", null);
        AppContext.getInstance().initOriginApp();
        engine = new RenvoTecEngineStandIn();
        engine.setEnabled(true);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                RenvoTecEngineStandIn.bindIntent(app), RenvoTecEngineStandIn.componentName(app), engine);
    }

    @After
    public void tearDown() {
        ShellFixture.restore();
    }

    void start() {
        // WztApplication.onCreate outside the demo channel
        if (!ChannelChecker.containsPrimaryMarker(app)) {
            SandboxPolicy.getInstance().addListener(WatermarkManager.getInstance());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject section() throws Exception {
        return new JSONObject().put("04120a1862270c", 1.0).put("110f09056c440e265b", 12)
                .put("110f09056c3414106119", "l").put("1e100c1d62270618671615", "30");
    }

    static JSONArray apps(String pkg, String activities) throws Exception {
        return new JSONArray().put(new JSONObject().put("07010c205a300a41600c120b", pkg).put("16031f22452a1b23711b0e0d63", activities));
    }

    /** The engine pushes a policy (order text "1a0f0d225f2e"); a null section carries no watermark. */
    void push(JSONObject section, String orderText) throws Exception {
        JSONObject inner = section == null ? new JSONObject() : new JSONObject().put(SECTION, section);
        engine.pushPolicy(new JSONObject().put("1a0f0d225f2e", orderText).put("13011f1a", inner.toString()).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WatermarkView overlay(Activity activity) {
        return WatermarkView.findIn((FrameLayout) activity.getWindow().getDecorView());
    }

    static Activity open(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void policyItemDrawsOverTrackedActivitiesAndNullRemovesIt() throws Exception {
        start();
        Activity first = open(Activity.class);
        push(section(), "");
        assertTrue(overlay(first) instanceof TextWatermarkView);
        // An activity created later gets the item in force
        Activity second = open(Listed.class);
        assertTrue(overlay(second) instanceof TextWatermarkView);

        push(null, "");
        assertNull(overlay(first));
        assertNull(overlay(second));
    }

    @Test
    public void thePackageEntryNamesTheActivitiesThatGetIt() throws Exception {
        start();
        Activity plain = open(Activity.class);
        Activity listed = open(Listed.class);

        push(section().put(APPS, apps(app.getPackageName(), "com.other.Main4c" + Listed.class.getName())), "");
        assertNull(overlay(plain));
        assertNotNull(overlay(listed));
        // The all-marker makes the item inactive: every activity
        push(section().put(APPS, apps(app.getPackageName(), "5d")), "");
        assertNotNull(overlay(plain));
        // No entry for this package: removed everywhere
        push(section().put(APPS, apps("com.other", Listed.class.getName())), "");
        assertNull(overlay(plain));
        assertNull(overlay(listed));
    }

    @Test
    public void theOrderKeepsTheTailOfTheTokenAndTheDescriptionWhole() throws Exception {
        start();
        Activity activity = open(Activity.class);
        // Fields: the order text and the description; mode: one line per field
        JSONObject policy = section().put(FIELDS, new JSONArray().put("070a081b5605061d4a2f160d674228").put("14151c055c263d0b62200a"))
                .put(ORDER, "4").put(DESCRIPTION, "visible description").put("0416121d56", "1a15070562411307");
        push(policy, "user-12345678");

        Object layout = ReflectionHelpers.getField(overlay(activity), "layout");
        assertEquals(Arrays.asList("visible description", "5678"), ReflectionHelpers.getField(layout, "lines"));
        // A token shorter than the order is kept whole
        push(policy, "7");
        layout = ReflectionHelpers.getField(overlay(activity), "layout");
        assertEquals(Arrays.asList("visible description", "7"), ReflectionHelpers.getField(layout, "lines"));
    }

    @Test
    public void theDemoChannelDrawsNoZeroTrustWatermark() throws Exception {
        ShellFixture.asset(app, "shellencap_demo_marker", "");
        start();
        Activity activity = open(Activity.class);
        push(section(), "");
        assertNull(overlay(activity));
    }

    @Test
    public void everyResumeFlushesTheLogAndPublishesThisAppsPendingMedia() throws Exception {
        MediaStoreFake store = Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        ContentValues own = store.add(pending(app.getPackageName()));
        ContentValues other = store.add(pending("com.other"));
        AtomicInteger flushes = new AtomicInteger();
        Log.LogImp0 logger = Log.impl;
        Log.impl = (Log.LogImp0) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Log.LogImp0.class},
                (proxy, method, args) -> method.getName().equals("appenderFlush") ? flushes.incrementAndGet() : null);
        try {
            WatermarkManager.getInstance();
            open(Activity.class);
        } finally {
            Log.impl = logger;
        }
        assertEquals(1, flushes.get());
        long end = System.currentTimeMillis() + 5000;
        while (store.isPending(own)) {
            if (System.currentTimeMillis() > end) {
                fail("pending item not published");
            }
            Thread.sleep(20);
        }
        assertTrue(store.isPending(other));
    }

    /** An item left pending by a save that was cut short. */
    static ContentValues pending(String owner) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, "/sdcard/Pictures/" + owner + ".jpg");
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, owner);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        return values;
    }
}

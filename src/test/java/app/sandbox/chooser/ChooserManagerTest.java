package app.sandbox.chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import com.talmeto.common.ActivityTracker;
import com.talmeto.common.ShellFixture;
import com.talmeto.encap.policy.PathRestrictions;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.LauncherIntents;

import app.log.report.DialogUtil;
import app.permission.PermissionReceiver;
import app.permission.ShareActions;
import app.sandbox.chooser.screen.ChooserScreen;

/**
 * The share chooser started as the shell's activity-start hook starts it: ChooserManager.dispatch
 * with the binder startActivity arguments, the chooser screen played by its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooserManagerTest {
    // Hidden strings are their own tokens (Entry hands them back unchanged)
    private static final String ON = "1810";
    private static final String LOCKED = "2230273c780c";
    private static final String CAMERA_TIP = "14010616493218414e19141867300e0f6011";
    private static final String RECORD_TIP = "05050c1c492d0e1259460b174d2d19276011";
    private static final String USABLE = "03141e16";
    private static final String UNUSABLE = "1101070856";
    private static final String FILE_SCHEME = "11090716:";
    private static final String REQUEST_PERMISSIONS = "16100f075c2a0b525d16151c633c2b69551a611b261667541f641b48545c4a51855b5e4d894d525b6399646791";
    private static final String EXTRA_PERMISSIONS = "16100f075c2a0b525d16151c633c2b69551a611f1d16604a5f503054584c58548e564b609e515c5b499f654c955c575a5067";
    private static final String NO_HOST_TOAST = "1a01021b6c4106095b461515522b1d2a501b17";
    private static final String MIAP_PRO = "MIAP_PRO";

    private Application app;
    private final List<File> strayFiles = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reset();
        ChooserManager.pendingCallbacks.clear();
        PermissionReceiver.request = null;
        // The reflective process-name lookup reads ActivityThread.sCurrentActivityThread, which Robolectric leaves unset
        ShellFixture.mainProcess();
    }

    @After
    public void tearDown() {
        ShellFixture.clearProcess();
        for (File file : strayFiles) {
            file.delete();
        }
    }

    // ---- jobs

    @Test
    public void shareOffersThePolicyAllowedAppsAndStartsThePick() throws Exception {
        ShellFixture.config(app, MIAP_PRO, "APP_ISOLATION=" + LOCKED);
        safePolicy("sharePackageList=com.allowed", "sensitiveAction=" + ON);
        addApp("com.allowed", Intent.ACTION_SEND);
        addApp("com.other", Intent.ACTION_SEND);
        addApp("com.trusted", Intent.ACTION_SEND, trustedAction());
        Intent share = Intent.createChooser(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hi"), "t");

        Intent result = dispatch(share);
        assertEquals(app.getPackageName(), result.getComponent().getPackageName());
        ChooserScreen screen = ChooserScreen.open(app, result);
        idle();
        assertEquals(Arrays.asList("com.trusted", "com.allowed"), screen.dialogLabels);
        assertEquals(Arrays.asList(USABLE, UNUSABLE), screen.dialogUsableLabels);

        screen.pickOnce(1);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.allowed", "com.allowed.Share"), started.getComponent());
        assertEquals("hi", started.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList("showChooserDialog", "startDirectly", "dismiss"), screen.methods());
        assertTrue(ChooserManager.pendingCallbacks.isEmpty());
        assertTrue(read(new File(app.getFilesDir(), "shellencap/.sensitiveInfo")).startsWith("SHARE_RECORD:"));
    }

    @Test
    public void blockedCameraGivesTheTip() throws Exception {
        ShellFixture.config(app, MIAP_PRO);
        safePolicy("disableCamera=" + ON);
        addApp("com.camera", MediaStore.ACTION_IMAGE_CAPTURE);

        Intent result = dispatch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        ChooserScreen screen = ChooserScreen.open(app, result);
        assertEquals(app.getPackageName(), result.getComponent().getPackageName());
        assertEquals(CAMERA_TIP, screen.tip);
        assertTrue(screen.calls.isEmpty());
    }

    @Test
    public void callsAndKnownViewIntentsPassThroughUnchanged() throws Exception {
        ShellFixture.config(app, MIAP_PRO);
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123"));
        assertSame(dial, dispatch(dial));
        assertNull(dial.getExtras());

        // Rules of IntentRouter and ComponentIntentHandler: no chooser, no shell extras
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("160e02095a3a161e:page"));
        Intent explicit = new Intent().setComponent(new ComponentName("com.other", "com.other.Main"));
        for (Intent intent : Arrays.asList(view, explicit)) {
            assertSame(intent, dispatch(intent));
            assertFalse(intent.hasExtra(LauncherIntents.fromShellExtraKey));
        }
    }

    @Test
    public void zeroTrustPermissionRequestIsAnsweredByTheMainApp() throws Exception {
        zeroTrustProduct(ON);
        addApp("com.main", ShareActions.permissionAction);
        ActivityTracker.getInstance().register(app);
        AskingActivity asking = Robolectric.buildActivity(AskingActivity.class).setup().get();
        String[] permissions = {"android.permission.CAMERA"};
        Intent request = new Intent(REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, permissions);

        Object[] args = {null, app.getPackageName(), request, null, null, null, 42, 0, null, null};
        assertNull(ChooserManager.getInstance(app).dispatch(request, app, args));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.main", "com.main.Share"), started.getComponent());
        assertEquals(ShareActions.permissionAction, started.getAction());
        assertTrue(Arrays.equals(permissions, started.getStringArrayExtra("07051d1e62441813611520")));
        assertEquals(app.getPackageName(), started.getStringExtra("07010c205a300a125f180a"));

        app.sendBroadcast(new Intent(ShareActions.permissionResultAction)
                .putExtra(ShareActions.extraGrantResults, new int[]{0}));
        idle();
        assertEquals(42, asking.requestCode);
        assertTrue(Arrays.equals(permissions, asking.permissions));
        assertTrue(Arrays.equals(new int[]{0}, asking.grantResults));
        assertNull(PermissionReceiver.request);
    }

    @Test
    public void shareThisFileCopiesItToTheShareCacheWhichTheNextStartClears() throws Exception {
        File file = new File(app.getFilesDir(), "report.pdf");
        write(file, "content");

        Intent chooser = ChooserManager.createShareIntent(app, file);
        File[] cached = ShareHandler.getShareCacheDir(app).listFiles();
        assertEquals(1, cached.length);
        assertEquals("content", read(cached[0]));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The provider URI carries the file name, as ShareHandler builds it for its own copies
        assertEquals(ShareHandler.buildProviderUri(app, cached[0].getName()), view.getData());
        assertNull(ChooserManager.createShareIntent(app, new File(app.getFilesDir(), "missing")));

        ChooserManager.getInstance(app);
        assertTrue(ShareHandler.getShareCacheDir(app).isDirectory());
        assertEquals(0, ShareHandler.getShareCacheDir(app).listFiles().length);
    }

    // ---- rules

    @Test
    public void recordSwitchAndWrappedCaptureAreChecked() throws Exception {
        ShellFixture.config(app, MIAP_PRO);
        safePolicy("disableRecord=" + ON);
        Intent record = dispatch(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
        assertEquals(RECORD_TIP, ChooserScreen.open(app, record).tip);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        assertSame(capture, dispatch(capture));

        reset();
        ShellFixture.config(app, MIAP_PRO);
        safePolicy("disableCamera=" + ON);
        Intent wrapped = dispatch(Intent.createChooser(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "t"));
        assertEquals(CAMERA_TIP, ChooserScreen.open(app, wrapped).tip);
    }

    @Test
    public void permissionRedirectNeedsTheZeroTrustSwitchesAndAHost() throws Exception {
        zeroTrustProduct(ON);
        Intent request = new Intent(REQUEST_PERMISSIONS);
        Object[] args = {null, app.getPackageName(), request, null, null, null, 7, 0, null, null};
        // No main-app screen: the request is consumed with a toast
        assertNull(ChooserManager.getInstance(app).dispatch(request, app, args));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(NO_HOST_TOAST, ShadowToast.getTextOfLatestToast());

        addApp("com.main", ShareActions.permissionAction);
        for (String switchValue : Arrays.asList("0", null)) {
            reset();
            if (switchValue == null) {
                ShellFixture.config(app, MIAP_PRO);
            } else {
                zeroTrustProduct(switchValue);
            }
            assertSame(request, ChooserManager.getInstance(app).dispatch(request, app, args));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void alwaysChoiceIsSavedPerKindAndOfferedAlone() throws Exception {
        ShellFixture.config(app, MIAP_PRO, "APP_ISOLATION=" + LOCKED);
        safePolicy("sharePackageList=com.a,com.b");
        addApp("com.a", Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE);
        addApp("com.b", Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE);

        ChooserScreen first = ChooserScreen.open(app, dispatch(new Intent(Intent.ACTION_SEND)));
        idle();
        assertEquals(2, first.dialogLabels.size());
        String chosen = first.dialogLabels.get(1);
        first.pickAlways(1);
        idle();
        assertEquals(chosen, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        ChooserScreen again = ChooserScreen.open(app, dispatch(new Intent(Intent.ACTION_SEND)));
        idle();
        assertEquals(Arrays.asList(chosen), again.dialogLabels);
        again.pickOnce(0);
        idle();
        assertEquals(chosen, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        ChooserScreen other = ChooserScreen.open(app, dispatch(new Intent(Intent.ACTION_SEND_MULTIPLE)));
        idle();
        assertEquals(2, other.dialogLabels.size());
    }

    @Test
    // ShareHandler is instrumented so that its clock is Robolectric's, which stands still: the
    // three copies of this share are made in one millisecond on every run
    @Config(instrumentedPackages = "app.sandbox.chooser.ShareHandler")
    public void dataOutputAndStreamAreEachCopiedForTheTargetAndBack() throws Exception {
        ShellFixture.config(app, MIAP_PRO, "APP_ISOLATION=" + LOCKED);
        safePolicy("sharePackageList=com.allowed");
        addApp("com.allowed");
        IntentFilter editsFiles = new IntentFilter(Intent.ACTION_EDIT);
        editsFiles.addDataScheme(Uri.parse(FILE_SCHEME).getScheme());
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.allowed", "com.allowed.Share"), editsFiles);
        File page = new File(app.getFilesDir(), "page59txt");
        File out = new File(app.getFilesDir(), "photo59txt");
        File in = new File(app.getFilesDir(), "doc59txt");
        write(page, "old page");
        write(out, "old photo");
        write(in, "old doc");
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse(FILE_SCHEME + page.getAbsolutePath()))
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(FILE_SCHEME + out.getAbsolutePath()))
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(FILE_SCHEME + in.getAbsolutePath()));

        // The filter the hook builds for a start that waits for a result
        Object[] args = {null, app.getPackageName(), edit, null, null, null, 5, 0, null, null};
        HandlerResult result = new SandboxChooserHandler().createHandler(new ResolveFilter(app, false), edit, args);
        ChooserScreen screen = ChooserScreen.open(app, result.intent);
        idle();
        screen.pickOnce(0);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        File pageCopy = new File(started.getData().getPath());
        File outCopy = new File(((Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        File inCopy = new File(((Uri) started.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        strayFiles.addAll(Arrays.asList(pageCopy, outCopy, inCopy));
        assertEquals("old page", read(pageCopy));
        assertEquals("old photo", read(outCopy));
        assertEquals("old doc", read(inCopy));
        assertEquals(6, countGrants(screen, "com.allowed"));

        // The target writes its copies, then answers
        write(pageCopy, "new page");
        write(outCopy, "new photo");
        write(inCopy, "new doc");
        screen.deliverResult(Activity.RESULT_OK, null);
        idle();
        assertEquals("new page", read(page));
        assertEquals("new photo", read(out));
        assertEquals("new doc", read(in));
        assertEquals(Integer.valueOf(Activity.RESULT_OK), screen.resultCode);
    }

    @Test
    public void streamReachesAnotherAppOnlyAsItsCopy() throws Exception {
        ShellFixture.config(app, MIAP_PRO, "APP_ISOLATION=" + LOCKED);
        safePolicy("sharePackageList=com.other");
        addApp("com.other", Intent.ACTION_SEND);
        File in = new File(app.getFilesDir(), "doc59pdf");
        write(in, "old doc");
        Uri stream = Uri.parse(FILE_SCHEME + in.getAbsolutePath());
        // The sender's startActivity has put the stream into the clip data as well
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, stream);
        send.setClipData(ClipData.newRawUri("", stream));

        ChooserScreen screen = ChooserScreen.open(app, dispatch(send));
        idle();
        screen.pickOnce(0);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        Uri copy = started.getParcelableExtra(Intent.EXTRA_STREAM);
        strayFiles.add(new File(copy.getPath()));
        assertFalse(stream.equals(copy));
        // The start moves the copy into the clip data in place of the original
        assertEquals(copy, started.getClipData().getItemAt(0).getUri());
    }

    @Test
    public void filterPutsTrustedFirstAndAppliesTheWhiteAndBlackLists() throws Exception {
        ShellFixture.config(app, MIAP_PRO);
        addApp("com.trusted", Intent.ACTION_SEND, trustedAction());
        addApp("com.white", Intent.ACTION_SEND);
        addApp("com.other", Intent.ACTION_SEND);
        addApp(app.getPackageName(), Intent.ACTION_SEND);
        addApp("com.guarded", Intent.ACTION_SEND).permission = "com.foreign.permission.SHARE";

        String own = app.getPackageName();
        assertKept(restrictions(true, false, "com.white"), "com.trusted", "com.white", own);
        assertKept(restrictions(true, false), "com.trusted", "com.white", "com.other", own);
        // Off: only this app and the trusted apps
        assertKept(restrictions(false, false), "com.trusted", own);
        // Blacklist: restricted with no names drops every trusted app, else only the named ones
        assertKept(restrictions(false, true), own);
        assertKept(restrictions(false, true, "com.trusted"), own);
        assertKept(restrictions(false, true, "com.x"), "com.trusted", own);
    }

    @Test
    public void singleOwnTargetIsStartedDirectlyExceptFromAChooser() throws Exception {
        ShellFixture.config(app, MIAP_PRO, "APP_ISOLATION=" + LOCKED);
        addApp(app.getPackageName(), Intent.ACTION_SEND);
        addApp("com.other", Intent.ACTION_SEND);

        Intent send = new Intent(Intent.ACTION_SEND);
        assertSame(send, dispatch(send));
        assertEquals(new ComponentName(app.getPackageName(), app.getPackageName() + ".Share"), send.getComponent());

        Intent chooser = dispatch(Intent.createChooser(new Intent(Intent.ACTION_SEND), "t"));
        ChooserScreen screen = ChooserScreen.open(app, chooser);
        idle();
        assertEquals(Arrays.asList(app.getPackageName()), screen.dialogLabels);
    }

    /** The activity that asked for runtime permissions. */
    public static class AskingActivity extends Activity {
        int requestCode = -1;
        String[] permissions;
        int[] grantResults;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }

    // ---- helpers

    private void reset() {
        ReflectionHelpers.setStaticField(ChooserManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SandboxPolicy.class, "instance", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.talmeto.encap.policy.LocalPolicy"), "instance", null);
        ReflectionHelpers.setStaticField(DialogUtil.class, "cachedConfig", null);
    }

    private void zeroTrustProduct(String sharedUserId) throws Exception {
        ShellFixture.config(app, "RENVOTEC", "ENCAP_MODE=3e303f", "SHARED_USER_ID=" + sharedUserId, "MAIN_PACKAGE_NAME=com.main");
    }

    /** The per-app policy file the MIAP-Pro backend reads. */
    private void safePolicy(String... lines) throws Exception {
        write(DialogUtil.getThirdAppSafePolicyFile(app), String.join("\n", lines));
    }

    private Intent dispatch(Intent intent) {
        Object[] args = {null, app.getPackageName(), intent, null, null, null, -1, 0, null, null};
        return ChooserManager.getInstance(app).dispatch(intent, app, args);
    }

    private String trustedAction() {
        return DialogUtil.getMainPackageName(app) + "59" + ResolveFilter.actionHost;
    }

    /** An app whose activity pkg.Share (label: the package) answers the actions. */
    private ActivityInfo addApp(String pkg, String... actions) {
        ComponentName component = new ComponentName(pkg, pkg + ".Share");
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        info.nonLocalizedLabel = pkg;
        info.exported = true;
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return info;
    }

    private static PathRestrictions restrictions(boolean enabled, boolean restricted, String... names) {
        PathRestrictions restrictions = new PathRestrictions();
        restrictions.enabled = enabled;
        restrictions.restricted = restricted;
        (enabled ? restrictions.paths : restrictions.allowList).addAll(Arrays.asList(names));
        return restrictions;
    }

    /** The filter keeps exactly the expected packages, the first of them in front. */
    private void assertKept(PathRestrictions restrictions, String... expected) {
        Intent send = new Intent(Intent.ACTION_SEND);
        List<ResolveInfo> all = app.getPackageManager().queryIntentActivities(send, 0);
        List<String> kept = new ArrayList<>();
        for (Object info : new ResolveFilter(app, true).filterResolves(restrictions, all, send)) {
            kept.add(((ResolveInfo) info).activityInfo.packageName);
        }
        assertEquals(expected.length, kept.size());
        assertEquals(expected[0], kept.get(0));
        assertEquals(new HashSet<>(Arrays.asList(expected)), new HashSet<>(kept));
    }

    private static int countGrants(ChooserScreen screen, String pkg) {
        int count = 0;
        for (ChooserScreen.Call call : new ArrayList<>(screen.calls)) {
            if (call.method.equals("grantUriPermission") && pkg.equals(call.args.get(0))) {
                count++;
            }
        }
        return count;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(File file, String text) throws Exception {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}

package com.mobile.sandbox.policy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.talmeto.mam.shellframe.S;

import com.mobile.sandbox.SandboxManager;
import com.mobile.sandbox.WaterMarkParam;
import com.mobile.sandbox.sensitive.MediaSaver;
import com.talmeto.common.AppContext;
import com.talmeto.common.ShellFixture;
import com.talmeto.encap.policy.EncapPolicyManager;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.hook2.ActivityHookManager;
import app.watermark.OverlayManager;

/**
 * The offline policy API as the wrapped app reaches it (SandboxManager.getOfflinePolicyManager()),
 * the online/offline switch and PolicyHelper.resetPolicy, in the UES product the test configures.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePolicyTest {
    private static final String OFF = "2230273c780c";
    private static final String TOAST_SUFFIX = "90c8ea939ef38fdcbd8efbd8e90af3abaae49bfbf9a7a100a6e40caa1509aa0fc9";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShellFixture.resetPolicies();
        ShellFixture.mainProcess();
        AppContext.getInstance().initOriginApp();
    }

    /** Product configuration, then the UES backend as WztApplication.onCreate starts it. */
    private EncapPolicyManager startUes(String... switches) throws Exception {
        ShellFixture.config(app, "UES", switches);
        SandboxPolicy.getInstance();
        return EncapPolicyManager.getInstance();
    }

    /** The app as a build that ships the named marker asset. */
    private Context withMarker(String marker) throws Exception {
        File apk = new File(app.getCacheDir(), marker + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + marker));
            zip.closeEntry();
        }
        final AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineApiAppliesThroughSandboxManager() throws Exception {
        EncapPolicyManager encap = startUes();
        IOfflinePolicyManager offline = SandboxManager.getOfflinePolicyManager();
        final List<Intent> refreshes = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter(OverlayManager.actionPrimary));

        offline.setCameraDisabledState(true);
        offline.setClipboardDisabledState(true);
        offline.setLocationDisabledState(true);
        assertTrue(offline.getCameraDisabledState());
        assertTrue(encap.isCameraDisabled());
        assertTrue(encap.isWorkspaceCopyDisabled());
        assertEquals(1, Entry.locationDisabled);
        String record = new String(Files.readAllBytes(new File(app.getFilesDir(), "shellencap/sensitive_record.log").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(record.contains("04051f385a260a1e5f2f16215f3013206148271b19252e38351d41286f67true"));

        offline.setWatermarkConfig(new WaterMarkParam.Builder().setContent("secret").build());
        assertEquals("secret", offline.getWatermarkConfig().watermarkBundle.getString("140f090556271b"));
        Bundle shown = EncapPolicyManager.getFileStore().getPolicy();
        assertTrue(shown.getBoolean("00011f164926061e65"));
        assertEquals("secret", shown.getString("140f090556271b"));
        idle();
        assertEquals(1, refreshes.size());

        offline.setEncryptPathWhitelist(new String[]{"/a", "/b"});
        offline.setMediaStorePathWhitelist(new String[]{"/m"});
        assertEquals("/a4c/b4c/m", S.getEncryptPathWhitelist());
        assertArrayEquals(new String[]{"/m"}, SandboxPolicy.getInstance().getMediaStorePathWhitelist());

        offline.setInetBlocker(2, new String[]{"1.1.1.1", "2.2.2.2"});
        assertEquals(2, Entry.inetPolicyState);
        assertEquals("1.1.1.14c2.2.2.2", Entry.inetPolicyAddresses);

        offline.setAdvancedDebugEnabled(true, 80);
        assertEquals(50, offline.getAdvancedDebugShakeCount());

        // The album (MediaStore) takes the copy under the marker its hook trusts
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[16]);
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), album);
        assertNotNull(offline.secureExportImageToSystemAlbum(photo.getPath(), "photo.jpg", "d", "image/jpeg"));
        assertEquals(16, album.size());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(MediaSaver.DESCRIPTION, inserts.get(inserts.size() - 1).getContentValues().getAsString("description"));

        offline.clearPolicy();
        assertFalse(offline.getCameraDisabledState());
        assertFalse(encap.isCameraDisabled());
        assertFalse(encap.isWorkspaceCopyDisabled());
        assertNull(offline.getWatermarkConfig());
        assertNull(EncapPolicyManager.getFileStore().getPolicy());
        assertNull(S.getEncryptPathWhitelist());
        assertEquals(0, Entry.inetPolicyState);
    }

    @Test
    public void switchingModeResetsEveryRestrictionOnlyWhenTheModeChanges() throws Exception {
        EncapPolicyManager encap = startUes("disableCamera=1", "disableRecord=1", "disableLocation=1", "disablePrint=1",
                "disableBluetooth=1", "hideNotification=1", "disableMediaStore=1", "disableWifi=1",
                "disableCellular=1", "disableScreenshot=1", "disableWorkspaceToPersonalCopy=1", "APP_ISOLATION=" + OFF);
        final List<Object> watermarkTold = new ArrayList<>();
        final List<Object> captureTold = new ArrayList<>();
        SandboxPolicy.getInstance().addListener(watermarkTold::add);
        SandboxPolicy.getInstance().addScreenshotListener(captureTold::add);
        EncapPolicyManager.getFileStore().setPolicy(new Bundle());
        EncapPolicyManager.getPolicyStore().setHideAppList(Arrays.asList("com.a"));
        S.setEncryptPathWhitelist("/x");
        Entry.native_inet_policy(1, "1.1.1.1");

        ((SandboxManager) SandboxManager.getInstance()).setOfflinePolicyEnabled(true);

        assertTrue(SandboxManager.getInstance().getOfflinePolicyEnabled());
        assertFalse(encap.isCameraDisabled() || encap.isRecordDisabled() || encap.isLocationDisabled()
                || encap.isPrintDisabled() || encap.isBluetoothDisabled() || encap.isNotificationHidden()
                || encap.isMediaStoreDisabled() || encap.isWifiDisabled() || encap.isCellularDisabled()
                || encap.isScreenshotDisabled() || encap.isWorkspaceCopyDisabled());
        assertEquals(0, Entry.locationDisabled);
        assertEquals(1, Entry.notificationDisabled);
        assertEquals(0, Entry.socketBanFirst + Entry.socketBanSecond);
        assertNull(EncapPolicyManager.getFileStore().getPolicy());
        assertNull(ActivityHookManager.cachedBundle);
        assertNull(S.getEncryptPathWhitelist());
        assertEquals(0, Entry.inetPolicyState);
        assertEquals(Arrays.asList("5d"), EncapPolicyManager.getPolicyStore().getRestrictions());
        assertEquals(Arrays.asList((Object) null), watermarkTold);
        assertEquals(Arrays.asList(false, false), captureTold);

        // The same mode again clears nothing
        encap.setCameraDisabled(true);
        ((SandboxManager) SandboxManager.getInstance()).setOfflinePolicyEnabled(true);
        assertTrue(encap.isCameraDisabled());
        assertEquals(1, watermarkTold.size());
    }

    @Test
    public void demoMarkerBlocksTheGuardedSettersAndApplySteps() throws Exception {
        EncapPolicyManager encap = startUes();
        OfflinePolicyImpl demo = new OfflinePolicyImpl(withMarker("shellencap_demo_marker"));

        demo.setCameraDisabledState(true);
        demo.setRecordDisabledState(true);
        demo.setCaptureDisabledState(true);
        demo.setWifiDisabledState(true);
        demo.setCellularDisabledState(true);
        demo.setLocationDisabledState(true);
        demo.setDebuggerDisabledState(true);
        demo.setInetBlocker(3, null);
        demo.setWatermarkConfig(new WaterMarkParam.Builder().build());
        demo.setEncryptPathWhitelist(new String[]{"/e"});
        assertFalse(demo.getCameraDisabledState() || demo.getRecordDisabledState() || demo.getCaptureDisabledState()
                || demo.getWifiDisabledState() || demo.getCellularDisabledState() || demo.getLocationDisabledState()
                || demo.getDebuggerDisabledState());
        assertEquals(0, demo.getInetBlockerState());
        assertNull(demo.getWatermarkConfig());
        assertNull(demo.getEncryptPathWhitelist());
        assertFalse(encap.isCameraDisabled() || encap.isRecordDisabled() || encap.isScreenshotDisabled());
        // Unguarded switches still apply
        demo.setBluetoothDisabledState(true);
        assertTrue(encap.isBluetoothDisabled());

        // On reload the camera step is skipped, the capture step is not
        IOfflinePolicyManager normal = SandboxManager.getOfflinePolicyManager();
        normal.setCameraDisabledState(true);
        normal.setCaptureDisabledState(true);
        PolicyHelper.resetPolicy(app);
        demo.loadPolicy();
        assertFalse(encap.isCameraDisabled());
        assertTrue(encap.isScreenshotDisabled());
    }

    @Test
    public void anyMarkerRefusesThePathWhitelistsWithAToast() throws Exception {
        startUes();
        IOfflinePolicyManager normal = SandboxManager.getOfflinePolicyManager();
        normal.setEncryptPathWhitelist(new String[]{"/e"});
        normal.setMediaStorePathWhitelist(new String[]{"/m"});
        OfflinePolicyImpl channel = new OfflinePolicyImpl(withMarker("shellencap_channel_marker"));

        channel.setMediaStorePathWhitelist(new String[]{"/x"});
        idle();
        assertEquals("04051f3e562d0e0b6d1f1422631e160f6d441b1319256a52322a" + TOAST_SUFFIX, ShadowToast.getTextOfLatestToast());
        channel.setEncryptPathWhitelist(new String[]{"/y"});
        idle();
        assertEquals("04051f365d3419234e1f3f0f52364c2b6c2116182c1b62" + TOAST_SUFFIX, ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"/m"}, normal.getMediaStorePathWhitelist());
        assertEquals("/e4c/m", S.getEncryptPathWhitelist());

        // A marked build wipes both stored lists when it loads the policy
        channel.loadPolicy();
        assertNull(normal.getEncryptPathWhitelist());
        assertNull(normal.getMediaStorePathWhitelist());
        assertNull(S.getEncryptPathWhitelist());
    }

    @Test
    public void shareListFileIsRewrittenOnlyWhenTheListChanges() throws Exception {
        startUes("APP_ISOLATION=" + OFF);
        IOfflinePolicyManager offline = SandboxManager.getOfflinePolicyManager();
        File file = new File(app.getFilesDir(), "593f1c2c5c441a1249461c14");

        offline.setShareControlPkgNames(new String[]{"com.a", "com.b"});
        assertEquals("com.a4ccom.b", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("com.a", "com.b"), EncapPolicyManager.getPolicyStore().getRestrictions());
        // The chooser's share whitelist (UES, online) is that list
        assertEquals(Arrays.asList("com.a", "com.b"), SandboxPolicy.getInstance().buildPolicy().paths);

        assertTrue(file.setLastModified(1_000_000L));
        offline.setShareControlPkgNames(new String[]{"com.a", "com.b"});
        assertEquals(1_000_000L, file.lastModified());
        offline.setShareControlPkgNames(new String[]{"com.b", "com.a"});
        assertEquals("com.b4ccom.a", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        offline.setShareControlPkgNames(null);
        assertFalse(file.exists());
        assertNull(offline.getShareControlPkgNames());
        assertEquals(Arrays.asList("5d"), EncapPolicyManager.getPolicyStore().getRestrictions());
    }
}

package com.iflytek.moap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talmeto.common.ShellFixture;
import com.talmeto.reflect.LauncherIntents;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Parts of WztApplication.onCreate behind the licence check, run directly as onCreate runs them
 * after the gate: the kill-self receiver, the app-name file and the multi-process log proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class WztApplicationGatedPartsTest {

    private Object boundApp;
    private String boundProcessName;
    private Log.LogImp0 savedImpl;

    @Before
    public void setUp() throws Exception {
        // Robolectric leaves ActivityThread.sCurrentActivityThread null; the process name is read from it.
        ShellFixture.mainProcess();
        Object thread = RuntimeEnvironment.getActivityThread();
        boundApp = ReflectionHelpers.getField(thread, "mBoundApplication");
        boundProcessName = ReflectionHelpers.getField(boundApp, "processName");
        savedImpl = Log.impl;
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setField(boundApp, "processName", boundProcessName);
        ShellFixture.clearProcess();
        Log.impl = savedImpl;
    }

    private WztApplication app() {
        return (WztApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void killSelfBroadcastEndsTheProcess() {
        WztApplication app = app();
        ReflectionHelpers.callInstanceMethod(app, "registerKillSelf");
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("other.action"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(LauncherIntents.killSelfAction));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void appNameFileIsWrittenByTheMainProcessOnly() throws Exception {
        WztApplication app = app();
        File nameFile = new File(app.getFilesDir(), "shellencap/.app_name");

        ReflectionHelpers.setField(boundApp, "processName", app.getPackageName() + ":shellencap_multi");
        ReflectionHelpers.callInstanceMethod(app, "initAppName");
        assertFalse(nameFile.exists());

        ReflectionHelpers.setField(boundApp, "processName", app.getPackageName());
        ReflectionHelpers.callInstanceMethod(app, "initAppName");
        String label = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
        assertEquals(label, new String(Files.readAllBytes(nameFile.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void multiProcessLogIsWrappedAndStillWrites() {
        WztApplication app = app();
        ClassParameter<Application> origin = ClassParameter.from(Application.class, app);

        // main process: the logger stays as it is
        ReflectionHelpers.callInstanceMethod(app, "setUpMiap", origin);
        assertSame(savedImpl, Log.impl);

        ReflectionHelpers.setField(boundApp, "processName", app.getPackageName() + ":shellencap_multi_2");
        ReflectionHelpers.callInstanceMethod(app, "setUpMiap", origin);
        assertNotSame(savedImpl, Log.impl);
        assertTrue(Proxy.isProxyClass(Log.impl.getClass()));

        Log.w("MiapProbe", "through the proxy");
        assertEquals("through the proxy", ShadowLog.getLogsForTag("MiapProbe").get(0).msg);
    }
}

package com.iflytek.moap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobile.sandbox.SandboxSDKImpl;
import com.mobile.sandbox.sensitive.SensitiveRecorder;
import com.talmeto.common.AppContext;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import t.j.s.s.d.k.media.SandboxStore;

/**
 * The program's start: Robolectric creates the manifest's Application and runs attachBaseContext and
 * onCreate before each test. This class is the README's start command; it prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class WztApplicationStartTest {

    private PrintStream previous;

    @Before
    public void printLog() {
        previous = ShadowLog.stream;
        if (previous == null) {
            // The start ran before @Before: print what it logged so far, then stream the rest.
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
            }
            ShadowLog.stream = System.out;
        }
    }

    @After
    public void stopPrinting() {
        ShadowLog.stream = previous;
    }

    @Test
    public void manifestApplicationStartsAndStopsAtTheLicenceCheck() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(WztApplication.class, app.getClass());
        WztApplication wzt = (WztApplication) app;

        // attachBaseContext: data dir, MMKV root, SDK application, shell app, native shell attached
        assertTrue(new File(app.getApplicationInfo().dataDir).isDirectory());
        SandboxStore.getDefaultStore().putInt("probe", 1);
        assertTrue(new File(app.getFilesDir() + "5850061c592a13077118121950", "5903081e5e2815").isFile());
        assertSame(app, SandboxSDKImpl.getInstance().getApplication());
        assertSame(app, AppContext.getInstance().getShellApp());
        assertTrue(Entry.getCalls().contains("rqq(" + app.getPackageName() + ")"));
        assertEquals(new File(app.getFilesDir(), "shellencap/sensitive_record.log"),
                ReflectionHelpers.getStaticField(SensitiveRecorder.class, "recordFile"));

        // onCreate: the licence check refuses; its code is kept and logged
        assertEquals(-130, wzt.getAppOnCreateError());
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SApp")) {
            messages.add(item.msg);
        }
        assertTrue(messages.contains("attachBaseContext: Finished"));
        assertTrue(messages.contains("onCreate: Ended for failed native onCreate result code=-130"));

        // nothing after the gate: no bound service, no launch count, no kill-self receiver, no finish
        assertFalse(messages.contains("onCreate: Finished"));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(0, SandboxStore.getDefaultStore().getInt(LauncherIntents.appLaunchCountKey));
        assertFalse(LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent(LauncherIntents.killSelfAction)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}

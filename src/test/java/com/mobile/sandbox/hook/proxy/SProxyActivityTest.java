package com.mobile.sandbox.hook.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cn.talmeto.mam.shellframe.S;
import t.j.s.s.d.k.media.MediaUtils;

/**
 * The camera-capture relay: MediaUtils.wrapCaptureIntent sends the capture through SProxyActivity,
 * which starts it for result and has the native shell (stand-in) encrypt the captured file.
 */
@RunWith(RobolectricTestRunner.class)
public class SProxyActivityTest {

    private static final String FLAG = "24321d1c533a440a4c1612";
    private static final String TEMP_NAME = "58501c0857331424711044176b33440f6825612d32";

    private final Application app = RuntimeEnvironment.getApplication();

    private ByteArrayOutputStream photo(Uri uri, byte[] content) {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        shadowOf(app.getContentResolver()).registerOutputStream(uri, written);
        return written;
    }

    private SProxyActivity relay(Intent capture) {
        Intent wrapped = MediaUtils.wrapCaptureIntent(app, capture);
        // the class name is a hidden string, so the intent is aimed at the activity here
        return Robolectric.buildActivity(SProxyActivity.class,
                wrapped.setClass(app, SProxyActivity.class)).create().get();
    }

    @Test
    public void capturedPhotoIsEncryptedAndWrittenBack() {
        Uri uri = Uri.parse("content://t8.media/photo/1");
        byte[] content = "plain photo bytes, not a known header".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream written = photo(uri, content);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);

        Intent wrapped = MediaUtils.wrapCaptureIntent(app, capture);
        assertEquals(app.getPackageName(), wrapped.getComponent().getPackageName());
        assertEquals("140f065b5e280913621055215f3c1b256a2d6114322f69933130562b2c615850632b36399a2b373546792b36",
                wrapped.getComponent().getClassName());
        SProxyActivity activity = relay(capture);

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertTrue(started.intent.getBooleanExtra(FLAG, false));

        int before = S.getEncryptedFiles().size();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        List<String> encrypted = S.getEncryptedFiles();
        assertEquals(before + 1, encrypted.size());
        File temp = new File(activity.getExternalCacheDir(), TEMP_NAME);
        assertEquals(temp.toString(), encrypted.get(before));
        assertFalse(temp.exists());
        assertArrayEquals(content, written.toByteArray()); // the stand-in leaves the bytes as they are
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relayRulesForOtherIntentsAndResults() {
        // other actions, and a capture the relay already started, are not wrapped again
        assertNull(MediaUtils.wrapCaptureIntent(app, new Intent(Intent.ACTION_VIEW)));
        assertNull(MediaUtils.wrapCaptureIntent(app, new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(FLAG, true)));
        int before = S.getEncryptedFiles().size();

        // a cancelled capture is handed back as it is
        Uri uri = Uri.parse("content://t8.media/video/2");
        ByteArrayOutputStream written = photo(uri, "some video bytes here".getBytes(StandardCharsets.UTF_8));
        SProxyActivity cancelled = relay(new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri));
        IntentForResult started = shadowOf(cancelled).getNextStartedActivityForResult();
        shadowOf(cancelled).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());

        // a photo that cannot be read is left alone
        SProxyActivity unreadable = relay(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://t8.media/photo/gone")));
        started = shadowOf(unreadable).getNextStartedActivityForResult();
        shadowOf(unreadable).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(unreadable).getResultCode());
        assertTrue(unreadable.isFinishing());
        assertEquals(before, S.getEncryptedFiles().size());

        // the result's own uri takes the place of the requested output
        Uri returned = Uri.parse("content://t8.media/photo/3");
        byte[] content = "bytes of the returned photo".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream rewritten = photo(returned, content);
        SProxyActivity done = relay(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri));
        started = shadowOf(done).getNextStartedActivityForResult();
        shadowOf(done).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(returned));
        assertEquals(before + 1, S.getEncryptedFiles().size());
        assertArrayEquals(content, rewritten.toByteArray());
        assertEquals(0, written.size());
    }

    @Test
    public void recreatedRelayDoesNotStartTheCaptureAgain() {
        Intent wrapped = MediaUtils.wrapCaptureIntent(app, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        ActivityController<SProxyActivity> controller = Robolectric.buildActivity(SProxyActivity.class,
                wrapped.setClass(app, SProxyActivity.class)).setup();
        assertEquals(100, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);

        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void photoIsDeletedOnlyWhenItsWriteBackBreaksOff() {
        byte[] content = "plain photo bytes, not a known header".getBytes(StandardCharsets.UTF_8);
        // a provider that cannot open the photo for writing keeps it
        Uri readOnly = Uri.parse("content://t8.media/photo/4");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(readOnly, () -> new ByteArrayInputStream(content));
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(readOnly, () -> {
            throw new IllegalStateException("read-only");
        });
        SProxyActivity kept = relay(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, readOnly));
        shadowOf(kept).receiveResult(shadowOf(kept).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().isEmpty());

        // a write that breaks off midway leaves no partial photo
        Uri broken = Uri.parse("content://t8.media/photo/5");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(broken, () -> new ByteArrayInputStream(content));
        shadowOf(app.getContentResolver()).registerOutputStream(broken, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
        SProxyActivity cut = relay(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, broken));
        shadowOf(cut).receiveResult(shadowOf(cut).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(List.of(broken), shadowOf(app.getContentResolver()).getDeletedUris());
    }
}

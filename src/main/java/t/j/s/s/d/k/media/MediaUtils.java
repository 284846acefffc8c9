/*
 * Provides helpers for media files and uris. They read the first bytes of a file, stream or
 * content uri and compare their hex form against known header signatures. They also copy streams,
 * read a whole uri into memory, find a capture intent's output uri, and redirect an image or video
 * capture intent to a component in this app. toHex feeds readHeaderHex and isMediaStream, and
 * isMediaUri opens a uri and defers to isMediaStream. All methods are static and share only the
 * log tag.
 */
package t.j.s.s.d.k.media;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.hook.log.LogUtil;

public class MediaUtils {
    private static String TAG = Entry.decryptString("1a050f225a18080b4e");

    /**
     * Masking with 0xff passes each byte to the format as 0 to 255, so (byte) 0xFF is formatted as
     * 255 rather than -1. The capacity assumes two characters per byte.
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format(Entry.decryptString("52525d31"), b & 0xff));
        }
        return sb.toString();
    }

    /**
     * When os is null, the method closes is and returns. Read or write errors are logged and thrown
     * on, so the caller can tell a partial copy from a complete one.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        if (os == null) {
            is.close();
            return;
        }
        try {
            byte[] buffer = new byte[1024];
            int len;
            // With a non-empty buffer, read returns -1 at end or at least one byte, so testing > 0
            // ends the loop at end of stream.
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Log.w(TAG, Entry.decryptString("140f1b12752a13071e102122146e") + e);
            throw e;
        } finally {
            // Both streams are closed here on success and failure. If is.close throws, os stays
            // open and the error is only logged.
            try {
                is.close();
                os.close();
            } catch (Exception e) {
                Log.w(TAG, Entry.decryptString("140e080856710a1e4c614f") + e);

            }
        }
    }

    /**
     * Returns null for any action other than image or video capture, and when one particular extra
     * is already present. Otherwise it returns a new explicit intent to a component in this
     * package, carrying the original intent as an extra.
     */
    public static Intent wrapCaptureIntent(Context context, Intent intent) {
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())
                && !MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())) {
            return null;
        }
        if (intent.hasExtra(Entry.decryptString("24321d1c533a440a4c1612"))) {
            return null;
        }
        Intent resultIntent = new Intent();
        resultIntent.setComponent(new ComponentName(context.getPackageName(), Entry.decryptString("140f065b5e280913621055215f3c1b256a2d6114322f69933130562b2c615850632b36399a2b373546792b36")));
        resultIntent.putExtra(Entry.decryptString("1a01021b6c2a15185b151b"), intent);

        return resultIntent;
    }

    /**
     * Returns the hex of the first 10 bytes. It returns null if the file can't be opened or if the
     * single read returns fewer than 10 bytes.
     */
    public static String readHeaderHex(File file) {
        byte[] data = new byte[10];
        try (FileInputStream fis = new FileInputStream(file)) {
            int len = fis.read(data, 0, data.length);
            if (len < data.length) {
                return null;
            }
        } catch (Exception e) {
            Log.i(TAG, Entry.decryptString("110907161b260609670a4f0b4c406163") + e);
            return null;
        }

        String header = toHex(data);
        LogUtil.appendDecodedAndLogInfo("110907161b260609670a6950", new StringBuilder(), header, TAG);
        return header;
    }

    /**
     * EXTRA_OUTPUT in the extras takes precedence, and the intent's data uri is the fallback. The
     * result is null when neither is set.
     */
    public static Uri getOutputUri(Intent intent) {
        if (intent == null) {
            return null;
        }
        Uri output = null;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            output = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
        }

        if (output == null) {
            output = intent.getData();
        }

        return output;
    }

    /**
     * Reads the whole content into memory with no size limit. It returns null if the uri can't be
     * opened, and also if a read fails part-way, since bytes is set only after the loop completes.
     */
    public static byte[] readUriBytes(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        InputStream inputStream = null;
        try {
            inputStream = cr.openInputStream(uri);
        } catch (FileNotFoundException e) {
            Log.w(TAG, Entry.decryptString("18120e1b822717174a3a1b22632d12636027256665") + e);
        }
        if (inputStream == null) {
            return null;
        }
        byte[] bytes = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            bytes = outputStream.toByteArray();
            outputStream.close();
        } catch (IOException e) {
            Log.w(TAG, Entry.decryptString("05050a151b331e185b1a4f0b4c406163") + e);

        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return bytes;
    }

    public static boolean isMediaUri(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        // try-with-resources closes the stream. If openInputStream returns null, isMediaStream's
        // catch turns the resulting exception into false.
        try (InputStream is = cr.openInputStream(uri)) {
            if (isMediaStream(is)) {
                return true;
            }
        } catch (IOException e) {
            Log.i(TAG, Entry.decryptString("1e13221e5a300a314c3d160c633b57201f55") + e);

        }
        return false;
    }

    // Compares the first bytes of the stream against known header signatures.
    public static boolean isMediaStream(InputStream is) {
        // Needs 10 bytes from one read, and a shorter read returns false. The stream is advanced
        // here and is neither reset nor closed.
        byte[] data = new byte[10];
        try {
            int len = is.read(data, 0, data.length);
            if (len < data.length) {
                return false;
            }
        } catch (Exception e) {
            Log.i(TAG, Entry.decryptString("1e13221e5a300a314c3d160c633b572057276d5c") + e);
            return false;
        }

        String header = toHex(data);
        Log.i(TAG, Entry.decryptString("1e13221e5a300a314c3d160c633b572b6016171f17642e") + header);

        // Each check compares a prefix of the 20-character header hex, except one that searches
        // anywhere in it. The first match returns true.
        if (header.startsWith(Entry.decryptString("31282f51"))) {
            return true;
        }
        if (header.startsWith(Entry.decryptString("4f595e49070e5b59"))) {
            return true;
        }
        if (header.startsWith(Entry.decryptString("43575f52077f5864"))) {
            return true;
        }
        if (header.startsWith(Entry.decryptString("43545f35"))) {
            return true;
        }
        if (header.startsWith(Entry.decryptString("47525b490b81595c085d5c5c11856c531331686c"))) {
            return true;
        }
        if (header.contains(Entry.decryptString("41586045047a5c5c"))) {
            return true;
        }
        if (header.startsWith(Entry.decryptString("46215f46770f265d"))) {
            return true;
        }

        return false;
    }

    /**
     * Logs the first 16 bytes only when at least 16 are present. Bytes go to the format as Byte
     * values, without the 0xff mask used in toHex.
     */
    public static void logHeader(byte[] data) {
        if (data.length < 16) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i ++) {
            sb.append(String.format(Entry.decryptString("52525d311b"), data[i]));
        }

        Log.i(TAG, Entry.decryptString("1b0f1037523d0a1d1e1a1b22146e") + sb.toString());
    }
}

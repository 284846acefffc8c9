/*
 * A relay activity that starts the Intent carried in its EXTRA_MAIN_INTENT extra and waits for its
 * result. When the result is OK, it finds an output Uri from the returned Intent. If no Intent
 * came back, it uses the relayed one instead. For a Uri that MediaUtils does not report as media,
 * it reads the bytes and stages them in a fixed file in the external cache. It then passes that
 * file's path to S.encFile and streams the file back into the Uri. In every case the result code
 * and data go unchanged to its own caller, and the activity finishes.
 */
package com.mobile.sandbox.hook.proxy;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.talmeto.mam.shellframe.S;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import t.j.s.s.d.k.media.MediaUtils;

public class SProxyActivity extends Activity {

    private static final String TAG = Entry.decryptString("24321d1c533a260d4a141d175245");

    /**
     * Key of the extra holding the Intent to relay. onCreate reads it to start the target, and
     * onActivityResult reads it again when the result arrives without data.
     */
    public static final String EXTRA_MAIN_INTENT = Entry.decryptString("1a01021b6c2a15185b151b");

    /**
     * Returns early when no output Uri can be derived, or when MediaUtils reports it as media
     * content, so only other Uris are rewritten. Any exception from the rewrite is logged and
     * swallowed, so the result still reaches the caller.
     */
    private void checkImage(Intent in) {
        Uri output = MediaUtils.getOutputUri(in);
        Log.i(TAG, Entry.decryptString("140a0e18602a12091e202117146e") + output);
        if (output == null) {
            return;
        }

        if (MediaUtils.isMediaUri(this, output)) {
            return;
        }
        try {
            encryptImage(output);
        } catch (Exception e) {
            Log.w(TAG, Entry.decryptString("12100c5962260c4c5b19216a1e") + e);
        }
    }

    /**
     * Steps run in a fixed order: read the bytes, stage them in a cache file, hand that file's
     * path to S.encFile, then stream the file back into the Uri. A null read stops before anything
     * is written.
     */
    private void encryptImage(Uri output) {
        ContentResolver cr = getContentResolver();
        byte[] data = MediaUtils.readUriBytes(this, output);
        Log.i(TAG, Entry.decryptString("12100c0752411b33630c0c0b1e301e0f60286d5c") + data);
        if (data == null) {
            return;
        }
        Log.i(TAG, Entry.decryptString("12100c0752411b33630c0c0b1e301e0f602861182830753d19788d") + data.length);
        MediaUtils.logHeader(data);

        // If getExternalCacheDir returns null, new File(null, name) resolves to the bare name
        // alone.
        File outdir = getExternalCacheDir();
        File outfile = new File(outdir, Entry.decryptString("58501c0857331424711044176b33440f6825612d32"));

        try {
            // A file left over from an earlier call is removed before the new bytes are written.
            if (outfile.exists()) {
                outfile.delete();
            }
            // try-with-resources closes the stream before S.encFile runs, so the whole payload is
            // on disk when the path is passed on.
            try (FileOutputStream fos = new FileOutputStream(outfile)) {
                fos.write(data);
            }
            S.encFile(outfile.toString());
        } catch (IOException e) {
            Log.w(TAG, Entry.decryptString("12100c0752411b33630c0c0b1e3129151f55") + e);
        }

        // If staging never produced the file, the original Uri is left untouched.
        if (!outfile.exists()) {
            return;
        }

        // Write the encrypted copy back over the original content. A write that fails midway
        // deletes the content; content that could not be opened for writing is left as it is.
        OutputStream outputStream = null;
        try {
            outputStream = cr.openOutputStream(output);
            MediaUtils.copyStream(new FileInputStream(outfile), outputStream);
        } catch (Exception e) {
            Log.w(TAG, Entry.decryptString("140f1b12752a13071e102122146e") + e);
            if (outputStream != null) cr.delete(output, null, null);
        }

        // The staging file is removed whether the copy back succeeded or failed.
        if (outfile.exists()) {
            outfile.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, Entry.decryptString("18102a18472a1d134a24410b4d41130f2527162b1825613d6b") + requestCode + Entry.decryptString("57140e0846251b661e") + resultCode + Entry.decryptString("57060a055a7b47") + data);

        // A cancelled or failed result is forwarded as is and skips the image step.
        if (resultCode != Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
            return;
        }

        // When the result carries no Intent, the relayed Intent is inspected instead.
        // getParcelableExtra may itself return null, and getOutputUri then receives that null.
        checkImage(data == null ? getIntent().getParcelableExtra(EXTRA_MAIN_INTENT) : data);

        // The caller gets the original resultCode and data. The rewrite shows only in the contents
        // behind the Uri.
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent in = getIntent();
        Log.i(TAG, Entry.decryptString("18102c0756321b071e14151c633c2b5d25") + in);
        // A recreated relay already waits for the result of its first start.
        if (savedInstanceState == null && in.hasExtra(EXTRA_MAIN_INTENT)) {
            Intent main = in.getParcelableExtra(EXTRA_MAIN_INTENT);
            Log.i(TAG, Entry.decryptString("18102c0756321b071e180e17682b0e29511221305f6a") + main);
            // Flags the relayed Intent with a boolean extra set to true before it is started.
            main.putExtra(Entry.decryptString("24321d1c533a440a4c1612"), true);
            // onActivityResult never checks request code 100, so every result delivered here takes
            // the same path.
            startActivityForResult(main, 100);
        }
    }
}

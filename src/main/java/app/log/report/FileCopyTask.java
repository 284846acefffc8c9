/*
 * Copies an input stream to an output stream on an AsyncTask background thread and can delete a
 * file once the copy completes. The streams and the optional file arrive as the execute
 * parameters. copyStream closes both streams when it ends. An IOException is logged and yields
 * null like every other path, and the pre, progress and post hooks only call the superclass.
 */
package app.log.report;

import android.os.AsyncTask;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyTask extends AsyncTask<Object, Object, Object> {
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Both streams are closed when the copy ends, at end of stream or on an error.
        try (inputStream; outputStream) {
            // Uses a 4096-byte buffer. reads counts the reads that returned data, not bytes.
            byte[] buffer = new byte[4096];
            int reads = 0;
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                reads++;
                outputStream.write(buffer, 0, read);
            }
            // Reached only when the loop ends at end of stream. It logs the read count and both
            // streams.
            Log.e(Entry.decryptString("070c1c224b"), Entry.decryptString("140f1b12752a130714") + reads + Entry.decryptString("5a4d46") + inputStream + Entry.decryptString("5a4d46") + outputStream);
        }
    }

    // Arguments: input stream, output stream and optionally a file deleted after copying
    @Override
    protected Object doInBackground(Object... params) {
        // params[0] and params[1] must be an InputStream and an OutputStream or the casts throw
        // ClassCastException. Fewer than two params throws ArrayIndexOutOfBoundsException before
        // the try.
        InputStream inputStream = (InputStream) params[0];
        OutputStream outputStream = (OutputStream) params[1];
        try {
            // With two params, it copies and then returns at the length check below. With three,
            // it copies and then deletes the file. Any other count copies nothing and leaves both
            // streams open.
            if (params.length == 2) {
                copyStream(inputStream, outputStream);
            }
            if (params.length != 3) {
                return null;
            }
            File file = (File) params[2];
            copyStream(inputStream, outputStream);
            // delete's result is not checked; the log line below runs whether or not the file was
            // removed.
            file.delete();
            Log.e(Entry.decryptString("070c1c224b"), Entry.decryptString("91fae993a5d08dfab98fe8dee3d6d7acbcd1"));
            return null;
        } catch (IOException e) {
            Log.e(Entry.decryptString("070c1c224b"), "copy failed, the target may be partial", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }
}

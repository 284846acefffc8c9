package app.media.monitor;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

import com.talmeto.common.FileUtils2;

/**
 * File helpers. Every method takes a non-null File and dereferences it immediately.
 */
public class FileUtil {


    private static final String TAG = Entry.decryptString("31090716663d0e104d");

    /**
     * 文件删除
     */
    public static boolean deleteFile(File file) {
        // Returns false both when the file does not exist and when deletion fails. Exceptions are
        // logged, not thrown.
        boolean result = false;
        if (file.exists()) {
            try {
                result = file.delete();
            } catch (Exception ex) {
                Log.w(TAG, Entry.decryptString("13050716472e470a5f14130b628857") + ex + Entry.decryptString("5b4211225f2e614c") + file);
            }
        }

        return result;
    }

    /**
     * Opens a {@link FileInputStream} for the specified file after checking it.
     *
     * @param file the file to open for input
     * @return a new {@link FileInputStream} for the specified file
     * @throws FileNotFoundException if the file does not exist
     * @throws IOException           if the file object is a directory
     * @throws IOException           if the file cannot be read
     */
    public static FileInputStream openInputStream(File file)
            throws IOException {
        // Checks run in order: existence, then directory, then readability. A missing file
        // therefore always gives FileNotFoundException.
        if (!file.exists()) {
            throw new FileNotFoundException(Entry.decryptString("310907161b70") + file + Entry.decryptString("50420f1c56444712611f4f0b5635280f"));
        }
        if (file.isDirectory()) {
            throw new IOException(Entry.decryptString("310907161b70") + file + Entry.decryptString("50420e1162441b1d1e091a1c1e352863645517131725713d1e3044"));
        }
        if (!file.canRead()) {
            throw new IOException(Entry.decryptString("310907161b70") + file + Entry.decryptString("50420c1a5d2714181e090a504c31161f"));
        }
        return new FileInputStream(file);
    }

    /**
     * Opens a {@link FileOutputStream} for the specified file, creating the
     * parent directory if it does not exist.
     *
     * @param file the file to open for output, must not be <code>null</code>
     * @return a new {@link FileOutputStream} for the specified file
     * @throws IOException           if the file exists but is a directory
     * @throws IOException           if the file exists but cannot be written to
     * @throws IOException           if the parent directory cannot be created
     */
    public static FileOutputStream openOutputStream(File file)
            throws IOException {
        // An existing file must be a writable regular file. For a new file, its parent directories
        // are created first. FileOutputStream truncates any existing content.
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException(Entry.decryptString("310907161b70") + file + Entry.decryptString("50420e1162441b1d1e091a1c1e352863645517131725713d1e3044"));
            }
            if (!file.canWrite()) {
                throw new IOException(Entry.decryptString("310907161b70") + file + Entry.decryptString("50420c1a5d2714181e090a5051400e0f5112215c192f"));
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    throw new IOException(Entry.decryptString("310907161b70") + file + Entry.decryptString("50420c1c46250b4c60161b505c315726571212302826"));
                }
            }
        }
        return new FileOutputStream(file);
    }

    /**
     * Read file content to string.
     */
    public static String readFileContent(File file) {
        // Returns null rather than throwing, both for a missing file and for any read error.
        if (!file.exists()) {
            Log.w(TAG, Entry.decryptString("05050a15752a13076a10271c146e152a515516242c1b624e255e4f1c212c7160") + file);
            return null;
        }

        FileInputStream fin = null;
        BufferedReader reader = null;
        try {
            fin = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fin));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so lines are joined with no separator: "a\nb"
                // becomes "ab".
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, Entry.decryptString("05050a15752a13076a10271c1e34162c6912176665") + e + Entry.decryptString("5b4211225f2e624c") + file, e);
            return null;
        } finally {
            if (null != fin) {
                try {
                    fin.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Closing the reader also closes fin, so this second close is harmless.
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike readFileContent, this keeps line breaks and propagates failures as IOException. Both
     * methods decode with the platform default charset.
     */
    public static String readFileToString(File file)
            throws IOException {
        FileInputStream in = null;
        try {
            in = openInputStream(file);
            StringWriter output = new StringWriter();
            FileUtils2.copy(new InputStreamReader(in), output);
            return output.toString();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

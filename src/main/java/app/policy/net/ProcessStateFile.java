package app.policy.net;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import safe.file.SafeFiles;

/**
 * Per-process state file in the app's files directory, named after the current process.
 */
public class ProcessStateFile {

    private static final String TAG =  Entry.decryptString("22051c295c250e0d572a0e116631");

    private File stateFile;
    private Context context;

    public ProcessStateFile(Context context) {
        this.context = context;
        File filesDir = context.getFilesDir();
        // Stays empty when the process list cannot be read or has no entry for this pid; the file
        // name is then only the suffix.
        String processName = "";
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    processName = processInfo.processName;
                    break;
                }
            }
        } catch (Exception e) {
        }
        processName = processName.replace(Entry.decryptString("4d"),
                Entry.decryptString("28"));
        stateFile = SafeFiles.resolveChild(filesDir,processName +  Entry.decryptString("5912081d62341e"));

        Log.e(TAG, Entry.decryptString("02051c385a340f076e1613175d453d2c69126d5c") + stateFile);
    }

    /**
     * Replaces the file's content. Null or empty input leaves any existing file untouched, write
     * errors are ignored, and the text is encoded with the platform default charset.
     */
    public void writeState(final String state) {
        if (stateFile == null) {
            return;
        }

        if (TextUtils.isEmpty(state)) {
            return;
        }

        try {
            // Deleting first lets createNewFile start from an empty file.
            if (stateFile.exists()) {
                stateFile.delete();
            }

            stateFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(stateFile);
            fileOutputStream.write(state.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Removes this process's file and also the file with a fixed name derived from the package
     * name.
     */
    public void deleteState() {
        if (stateFile.exists()) {
            stateFile.delete();
        }
        File dir = context.getFilesDir();
        final String name = context.getPackageName();
        File otherFile = SafeFiles.resolveChild(dir,name + Entry.decryptString("281303165f250a125d0c1f456b41130f6c")     + Entry.decryptString("5912081d62341e"));

        if (otherFile.exists()) {
            otherFile.delete();
        }
    }
}

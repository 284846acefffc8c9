package app.log.report;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.sandbox.hook.pm.PackageUtil;
import com.tencent.qax.xlog.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ProcessNameUtils {
    private static final Set<String> specialProcessSet;
    static {
        specialProcessSet = Collections.synchronizedSet(new HashSet<String>());
        specialProcessSet.add(":scan");
        specialProcessSet.add(":update");
        specialProcessSet.add(":engine");
        specialProcessSet.add(":check");
        specialProcessSet.add(":intentGW");
        specialProcessSet.add(":nac");
    }

    private static String cachedProcessName;

    public static String getProcessName(Context context) {
        // 如果之前已经被初始化过，并且有初值，那么直接返回；否则重新进行判断并赋值
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        String processName = "";
        int pid = android.os.Process.myPid();

        // A null context only logs and yields an empty name. The context is not otherwise used for
        // the lookup.
        if (context == null) {
            Log.i("ShellProcessUtils", "getProcessName: context is null ");
        } else if (pid < 0) {
            Log.i("ShellProcessUtils", "getProcessName: invalid pid: " + pid);
        } else {
            processName = PackageUtil.getProcessName();
            Log.i("ShellProcessUtils", "Get Process name for pid: " + pid + " processName = " + processName);
        }

        cachedProcessName = processName;
        return processName;
    }
}

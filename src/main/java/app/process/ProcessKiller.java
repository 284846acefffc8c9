package app.process;

import android.content.Context;
import android.os.Process;

import com.talmeto.common.AppContext;
import com.talmeto.encap.policy.ChangeListener;
import com.talmeto.encap.policy.PolicyFlags;
import com.tencent.qax.xlog.Log;

import app.security.root.RootDetector;

/**
 * Observer of the four risk-check switches (PolicyFlags). Ends this process when a switch is on
 * and its check finds the risk. The switches pair with the checks as the portal's permission
 * arrays do: first = changed fingerprint, second = rooted device, third = root/hook checks,
 * fourth = suspicious process.
 */
public class ProcessKiller implements ChangeListener {
    private static final String TAG = "ProcessKiller";

    @Override
    public void onChanged(Object value) {
        if (!(value instanceof PolicyFlags)) {
            return;
        }
        PolicyFlags flags = (PolicyFlags) value;
        Context context = AppContext.getInstance().getShellApp();
        if (context == null) {
            return;
        }
        String risk = null;
        if (flags.signatureCheck && RootDetector.isFingerprintChanged(context)) {
            risk = "fingerprint changed";
        } else if (flags.rootCheck && RootDetector.isRootedDevice(context)) {
            risk = "rooted device";
        } else if (flags.simulatorCheck && RootDetector.isRootedByChecks(context)) {
            risk = "root or hook tools";
        } else if (flags.maliciousAppCheck && RootDetector.hasSuspiciousProcess(context)) {
            risk = "suspicious process";
        }
        if (risk != null) {
            Log.w(TAG, "risk found (" + risk + "), ending process " + Process.myPid());
            Log.appenderFlush();
            Process.killProcess(Process.myPid());
        }
    }
}

package app.security.root;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import app.media.PrivacyAgreementUtil;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public class DeviceChecker {
    /**
     * Writes the command and a newline to the spawned process, waits for it to exit, then reads
     * its output. Any exception returns null, so null means failure while an empty string means no
     * output.
     */
    public static String runCommand(String command) {
        String value = null;
        Process process = null;
        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        try {
            process = Runtime.getRuntime().exec(Entry.decryptString("040a"));
            outputStream = new BufferedOutputStream(process.getOutputStream());
            inputStream = new BufferedInputStream(process.getInputStream());
            outputStream.write(command.getBytes());
            outputStream.write('\n');
            outputStream.flush();
            // Closing the input here signals end of input so the process can exit; waitFor()
            // depends on that exit.
            outputStream.close();
            process.waitFor();
            value = readStream(inputStream);
        } catch (Exception e) {
            // any failure leaves the result null
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (process != null) {
                process.destroy();
            }
        }

        return value;
    }

    /**
     * Calls a static one-String method through reflection. Returns null when the lookup fails or
     * the method returns null.
     */
    public static String lookupValue(String key) {
        String value = null;  // 返回值。
        try {
            Class<?> c = Class.forName(Entry.decryptString("16100f075c2a0b52611a5541573f2b20684525191525603d18193a"));
            Class[] paramType = {String.class};
            java.lang.reflect.Method get = c.getMethod(Entry.decryptString("10051f"), paramType);
            Object[] param = {key};
            Object temp = get.invoke(null, param);
            if (temp != null) {
                value = (String) temp;
            }
        } catch (Exception e) {
            Log.e("a", Entry.decryptString("10051f29492817074c1f266a1e") + e.getMessage(), e);
        }
        return value;
    }

    /**
     * Reading stops at end of stream or at the first read that returns fewer than 512 bytes.
     */
    private static String readStream(BufferedInputStream stream) {
        int READ_BUFFER_SIZE = 512;
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        StringBuilder builder = new StringBuilder();
        try {
            // read output result bytes from stream and construct output message
            int bytesRead = 0;
            while ((bytesRead = stream.read(buffer)) > 0) {
                builder.append(new String(buffer, 0, bytesRead));
                if (bytesRead < READ_BUFFER_SIZE) break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Scores looked-up values, sensors, command output and an installed package;
     * returns true when the score exceeds 3.
     */
    public static boolean isDeviceSuspicious(Context context) {
        // A null context is rejected up front because the package manager and sensor service both
        // come from it.
        if (context == null) {
            throw new IllegalArgumentException(Entry.decryptString("140f090556391b4c6320201c1e3c140f2517165c33156a55"));
        }
        int suspicious = 0;
        String marker = Entry.decryptString("46505b5b0b6757");
        String checkedValue = lookupValue(Entry.decryptString("1013065b452e191d671615565c2d282067162120"));
        // Each missing lookup value scores a point, the same as a matching one.
        if (checkedValue == null || checkedValue.contains(marker)) {
            suspicious++;
        }
        String referenceValue = lookupValue(Entry.decryptString("050f4917462a1308200d130f503b29"));
        if (referenceValue == null || referenceValue.contains(Entry.decryptString("01040811")) || referenceValue.contains(Entry.decryptString("0406042c54410f116010"))) {
            suspicious++;
        }
        String patternValue = lookupValue(Entry.decryptString("050f490949280b175d1f5512692d291f"));
        if (patternValue == null || patternValue.contains(Entry.decryptString("16100f075c2a0b")) || patternValue.contains(Entry.decryptString("100f0715552a1814"))) {
            suspicious++;
        }
        String comparedValue = lookupValue(Entry.decryptString("050f49175c321908201b130f5234141568"));
        if (comparedValue == null || comparedValue.contains(Entry.decryptString("16100f075c2a0b"))) {
            suspicious++;
        }
        // Another point when the two lookups return identical values.
        if (comparedValue != null && referenceValue != null && comparedValue.equals(referenceValue))
            suspicious++;
        String weightedValue = lookupValue(Entry.decryptString("050f49215a430b195f190a"));
        if (weightedValue == null) {
            suspicious++;
        } else if (weightedValue.toLowerCase().contains(Entry.decryptString("0316211e")) || weightedValue.toLowerCase().contains(Entry.decryptString("190f13"))) {
            // This match adds 10, which alone is more than the threshold of 3, so it decides the
            // result.
            suspicious += 10;
        }

        String sensor = Entry.decryptString("040509085c43351763");
        boolean hasFeature = context.getPackageManager().hasSystemFeature(Entry.decryptString("16100f075c2a0b52660c210c512d29202b181217281c6f9327224c361d"));
        if (!hasFeature) {
            suspicious++;
        }
        // Only the feature result picks which string is reported; it adds no score.
        String featureFlag = Entry.decryptString(hasFeature ? "04151b095c431b4c7d0c120b4c2d3d2764281b" : "02101c064b41141e4a4b300f6b3129248319122d2d");

        String lineCountReport = Entry.decryptString("02130e077a4117324b18");

        // The sensor and command checks run only after the privacy agreement is accepted. Without
        // it, those two points cannot be scored, and the report strings keep only their prefixes.
        if (PrivacyAgreementUtil.getInstance().isAuthorization(context)) {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            int size = sm.getSensorList(Sensor.TYPE_ALL).size();
            // Fewer than 10 sensors of all types scores a point.
            if (size < 10) {
                suspicious++;
            }
            sensor += size;

            String commandOutput = runCommand(Entry.decryptString("070d4b1d62441b4c4e0c10195f331a632868"));
            int resultSize = 0;
            if (!TextUtils.isEmpty(commandOutput)) {
                resultSize = commandOutput.split(Entry.decryptString("07010c205a300a66")).length;
            }
            // Failed or empty output counts as 0 lines, so it scores.
            if (resultSize < 5) {
                suspicious++;
            }
            lineCountReport += resultSize;
        }

        String shellOutput = runCommand(Entry.decryptString("14011f591c4119115d56200b6a3454266227202f15"));
        // Only a failed command (null) scores here; empty output does not.
        if (shellOutput == null) {
            suspicious++;
        }

        String scanOutput = runCommand(Entry.decryptString("14011f591c4119115d561020533515216a"));
        String extraValue = lookupValue(Entry.decryptString("050f490949280b175d1f55114e415524671e"));
        if ((!TextUtils.isEmpty(scanOutput) && (scanOutput.contains(Entry.decryptString("1e101f165f")) || scanOutput.contains(Entry.decryptString("160d0f")))) ||
                (!TextUtils.isEmpty(extraValue) && extraValue.contains(Entry.decryptString("0f5a61")))
        ) {
            // One point for a match, two on Android versions below O (API 26).
            suspicious++;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                suspicious++;
            }
        }

        // looks for a matching activity in one installed package
        boolean activityFound = true;
        // Every branch assigns the flag. A missing package, or one with no activities, leaves it
        // false. Activity names are matched by substring.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(Entry.decryptString("140f065b5a270b1e61140b567d2d13206b11122e"), PackageManager.GET_ACTIVITIES);
            if (packageInfo == null || packageInfo.activities == null) {
                activityFound = false;
            } else {
                activityFound = false;
                for (ActivityInfo activity : packageInfo.activities) {
                    if (activity.name.contains(Entry.decryptString("24150d0858430e0e5b2e0e13631a0e16513614302c18673d28"))) {
                        activityFound = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            activityFound = false;
        }
        if (activityFound) {
            Log.i("a", Entry.decryptString("4a5d0208722e38145b152a13533a160f6a276e67"));
            suspicious += 2;
        }

        boolean rooted = RootDetector.isRootedByChecks(context);
        if (rooted) {
            suspicious++;
        }
        Log.i("a", Entry.decryptString("4a5d564e483e181c5b0a1b316941150f186a6e67") + suspicious);

        StringBuffer stringBuffer = new StringBuffer(Entry.decryptString("14051c21627118185f191b24"));
        stringBuffer.append(checkedValue)
                .append(Entry.decryptString("0b"))
                .append(referenceValue)
                .append(Entry.decryptString("0b"))
                .append(patternValue)
                .append(Entry.decryptString("0b"))
                .append(comparedValue)
                .append(Entry.decryptString("0b"))
                .append(weightedValue)
                .append(Entry.decryptString("0b"))
                .append(featureFlag)
                .append(Entry.decryptString("0b"))
                .append(sensor)
                .append(Entry.decryptString("0b"))
                .append(lineCountReport)
                .append(Entry.decryptString("0b"))
                .append(shellOutput)
                .append(Entry.decryptString("0b050915"));

        // Strictly greater than 3, so 4 points are needed: for example, two null lookups plus the
        // missing feature make 3 and return false.
        return (suspicious > 3);
    }
}

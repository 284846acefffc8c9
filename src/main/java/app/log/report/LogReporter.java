/*
 * Gathers per-day record files from a report directory in app storage and merges them into a
 * stored JSON map keyed by day. For each day found in this call, it appends a summary payload to
 * that day's file under a second directory. report drives the flow under a first file lock: load
 * the stored map, prune it with removeExpired, read and delete new day directories with
 * collectFiles, filter them with keepRecent, then save the map. After releasing that lock, it
 * takes a second lock and writes one buildPayload result per kept day. DATE_FORMAT and appInfo are
 * static state shared by every call.
 */
package app.log.report;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import com.talmeto.common.FileUtils2;
import app.media.monitor.FileUtil;
import app.permission.ProcessInitializer;
import safe.file.SafeFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.FileLock;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogReporter {


    private static final String TAG = Entry.f("23140a13552a08374a141321");

    /**
     * Day keys, day directory names and day file names are all formatted or parsed with this one
     * pattern, in the default locale, so all three must follow it for the date comparisons to
     * work.
     */
    static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(Entry.f("0e1912121e065208"), Locale.getDefault());

    /**
     * Built on the first buildPayload call and reused after that. buildPayload only reads it,
     * copying each value as a string into a fresh object.
     */
    public static JSONObject appInfo;

    /**
     * Returns a new object with the cached app fields, the day's array, and two totals summed over
     * the array's entries. Totals use BigInteger so summing many long values cannot overflow, and
     * they are stored as decimal strings. For example, two entries holding 3 and 4 under the first
     * key give the string "7".
     */
    private static JSONObject buildPayload(Application app, JSONArray pArray) {
        if (appInfo == null) {
            PackageManager pm = app.getPackageManager();
            String packageName = app.getPackageName();
            // A flags value of 0 asks for no extra package details.
            int flags = 0;

            String versionName = "";
            String appName;
            try {
                PackageInfo pckInfo = pm.getPackageInfo(packageName, flags);
                versionName = pckInfo.versionName;
                // The label is a resource or a plain string (label resource 0); this reads either.
                appName = String.valueOf(pm.getApplicationLabel(pckInfo.applicationInfo));
            } catch (PackageManager.NameNotFoundException e) {
                // On lookup failure the name is empty and versionName stays "", but both are still
                // stored and cached.
                e.printStackTrace();
                appName = "";
            }
            JSONObject jo = new JSONObject();
            try {
                jo.put(Entry.f("16121b2c5d321207"), appName);
                jo.put(Entry.f("07010c205a300a41600c120b"), packageName);
                jo.put(Entry.f("01051d08622815"), versionName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The cache is kept even if a put above failed, so a partial object is reused by every
            // later call.
            appInfo = jo;
        }
        JSONObject joRet = new JSONObject();
        try {
            Iterator<String> keys = appInfo.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                // joRet is a new object on each call, so the puts below never change the cached
                // appInfo.
                joRet.put(next, appInfo.optString(next, ""));
            }
            joRet.put(Entry.f("19051f045c4310414a190e0e603518"), pArray);
            BigInteger showTotalCnt = new BigInteger(Entry.f("47"));
            BigInteger showTotalSize = new BigInteger(Entry.f("47"));
            for (int pi = 0; pi < pArray.length(); pi++) {
                try {
                    JSONObject jo = pArray.getJSONObject(pi);
                    // Both values are read before either is added, so an entry missing either key
                    // adds to neither total and is only logged.
                    long cs = jo.getLong(Entry.f("1e10"));
                    long ss = jo.getLong(Entry.f("18151f"));
                    showTotalCnt = showTotalCnt.add(BigInteger.valueOf(cs));
                    showTotalSize = showTotalSize.add(BigInteger.valueOf(ss));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            joRet.put(Entry.f("1e1038055c3d0610"), showTotalCnt.toString());
            joRet.put(Entry.f("18151f2c47281b0b62"), showTotalSize.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return joRet;
    }

    /**
     * Copies only the keys whose date is not before todayDate. after is strict, so a key that
     * parses to exactly todayDate is kept. Any exception ends the loop, and the keys copied so far
     * are returned.
     */
    private static JSONObject keepRecent(JSONObject joRet, Date todayDate) {
        JSONObject jo = new JSONObject();
        try {
            Iterator<String> keys = joRet.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Log.d(TAG, Entry.f("10051f264b25140b5a3f210f60340e26891c1858653373426b") + key);
                // A key that does not parse throws into the empty catch, which drops this key and
                // every key after it.
                Date date = DATE_FORMAT.parse(key);
                Log.d(TAG, Entry.f("13011f1611") + date + Entry.f("5b42071a483d39074e16211c14") + todayDate);
                if (todayDate.after(date)) {
                } else {
                    jo.put(key, joRet.optJSONArray(key));
                }
            }
        } catch (Exception e) {
        }
        return jo;
    }

    /**
     * Only subdirectories are read, so plain files in the report directory (the lock file,
     * todayFile, the marker file) are skipped. A directory whose name is older than limit, or does
     * not parse as a date, is deleted without being read. Each day read is also put in collected.
     */
    private static void collectFiles(JSONObject joRet, JSONObject collected, File[] subFiles, Date limit) {
        JSONArray pArray;

        String log_head=Entry.f("1f0109155f2e3b1e5f0d0d175d140e27606f53");
        for (File f : subFiles) {
            Log.d(TAG,Entry.f("110907161171")+f);
            // isFile is false for directories, so only these are treated as day entries.
            if (!f.isFile()) {
                try {
                    Date date = DATE_FORMAT.parse(f.getName());
                    // after is strict, so a directory dated exactly at limit is kept and read.
                    if (limit.after(date)) {
                        //过期处理
                        FileUtil.deleteFile(f);
                        continue;
                    }
                } catch (Exception e) {
                    //陈旧文件直接删除
                    FileUtil.deleteFile(f);
                    continue;
                }
                Log.d(TAG,Entry.f("10051f594743060a58141050603b131f602753")+f);
                // Each directory gets a fresh array. A directory that is empty or cannot be listed
                // still adds an empty array under its name.
                pArray = new JSONArray();
                File[] files = f.listFiles();
                if (files != null) {
                    Log.d(TAG,Entry.f("04150d59552a13071e1a162a638857")+files.length);
                    for (File file : files) {
                        JSONObject jTmp = new JSONObject();
                        String fName = file.getName();
                        String pkg;
                        int nameType;
                        long showTime = 0;
                        long clickTime = 0;
                        long type = 0;
                        String content = "";
                        try {
                            // Two name forms are accepted. The prefixed form is decoded after
                            // dropping its first character and gets nameType 0; the plain form gets
                            // nameType 1. A name that fails to decode is deleted and skipped.
                            if (fName.startsWith(Entry.f("5a"))) {
                                // One character is swapped for another before decoding. The
                                // decoded bytes become pkg using the platform default charset.
                                byte[] pc = Base64.decode(fName.substring(1).replace(Entry.f("28"), Entry.f("58")), Base64.DEFAULT);

                                pkg = new String(pc);
                                nameType = 0;
                            } else {
                                byte[] pc = Base64.decode(fName.replace(Entry.f("28"), Entry.f("58")), Base64.DEFAULT);

                                pkg = new String(pc);
                                nameType = 1;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, Entry.f("10051f2549320d0a670a3616603b61635516252d286a6739611c4c1c212c2b7a31") + e.getMessage(), e);
                            //操作错误
                            FileUtil.deleteFile(file);
                            continue;
                        }

                        // Record layout: a 24-byte header of three longs at offsets 0, 8 and 16,
                        // then a 2-byte length, then that many content bytes. Each part comes from
                        // a single read call, and any count other than the exact size counts as
                        // failure.
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(file);
                            byte[] bb = new byte[24];
                            // If the header is short, the times and type stay 0 and content stays
                            // empty, but the entry is still recorded below.
                            if (fis.read(bb) != 24) {//读取不到标准长度的
                                Log.e(TAG,Entry.f("10051f2549320d0a670a3616603b61635712122065286f521d1951"));
                            } else {
                                showTime = FileUtils2.readLong(bb, 0, true);
                                clickTime = FileUtils2.readLong(bb, 8, true);
                                type=FileUtils2.readLong(bb, 16, true);
                                byte[] shortSize = new byte[2];
                                int rCnt = fis.read(shortSize);
                                if (rCnt != shortSize.length) {
                                    throw new IOException(Entry.f("05050a151b2d140f5f1415506a311522511d532224316a4e25"));
                                }
                                // ByteBuffer reads big-endian by default, and the mask makes the
                                // length unsigned. For example, bytes 0x01 0x00 give 256, and 0xFF
                                // 0xFF give 65535 rather than -1.
                                int iS = ByteBuffer.wrap(shortSize, 0, shortSize.length).getShort() & 0x0000FFFF;
                                bb = new byte[iS];

                                rCnt = fis.read(bb);
                                if (rCnt != bb.length) {
                                    throw new IOException(Entry.f("05050a151b2d140f5f141550602d0e276011"));
                                }
                                content = new String(bb);
                            }
                        } catch (Exception e) {
                            // A failure after the header keeps the three header values and leaves
                            // content empty.
                            Log.e(TAG, Entry.f("00140205560d06236a190e0e603518476a146d5c") + e.getMessage(), e);
                        } finally {
                            FileUtils2.closeQuietly(fis);
                        }
                        // 删除已读取的文件
                        FileUtil.deleteFile(file);
                        try {
                            jTmp.put(Entry.f("1e12"), pkg);
                            // These are the same key strings that buildPayload later reads and
                            // sums across the day's entries.
                            jTmp.put(Entry.f("1e10"), showTime);
                            jTmp.put(Entry.f("18151f"), clickTime);
                            jTmp.put(Entry.f("03090616"),type);
                            jTmp.put(Entry.f("130f061a6227"), content);
                            jTmp.put(Entry.f("03191b16"), nameType);
                        } catch (JSONException e) {
                            Log.e(TAG, Entry.f("00140205560d06236a190e0e603518476a146d5c") + e.getMessage(), e);
                            continue;
                        }
                        pArray.put(jTmp);
                    }
                }
                try {
                    // Putting into joRet replaces any array already stored for the same day, so
                    // the stored entries for a day that shows up again are overwritten.
                    joRet.put(f.getName(), pArray);
                    collected.put(f.getName(), pArray);
                } catch (JSONException e) {
                    Log.e(TAG, log_head + e.getMessage(), e);
                }
                //删除目录
                f.delete();
            }
        }
    }

    /**
     * Two phases, each under its own exclusive file lock. The first merges new day directories
     * into todayFile and drops days older than 30 days. The second appends a payload for each
     * recent day that this call collected to that day's file under JSON_ROOT; days stored by an
     * earlier call were reported by it.
     */
    public static void report(Application app) {
        Log.d(TAG, Entry.f("1f0109155f2e3b1e5f0d0d175d1a1422"));
        ProcessInitializer.initialize(app);
        String log_head = Entry.f("1f0109155f2e3b1e5f0d0d175d1a14221f55");
        // report_file_dir holds the day directories plus plain files; JSON_ROOT holds the per-day
        // output files and the second lock file.
        File report_file_dir = new File(app.getFilesDir(), Entry.f("03140a13552a084162160c"));
        File JSON_ROOT = new File(app.getFilesDir(), Entry.f("5816021a5d2b0e414d130e22637b2c15642550301729744b181f"));
        File report_file = new File(JSON_ROOT, Entry.f("03140a13552a085262161019"));

        // Nothing has been written yet, so there is nothing to collect.
        if (!report_file_dir.exists()) {
            Log.i(TAG, Entry.f("1f0109155f2e3b1e5f0d0d175d1a14221f559805f3a59bdea5f6f8a8e00faa1cb9"));
            return;
        }
        if (!JSON_ROOT.exists()) {
            JSON_ROOT.mkdirs();
        }
        // The listing is taken before the lock, so entries created after this point wait for the
        // next call.
        final File[] subFiles = report_file_dir.listFiles();
        if (subFiles == null || subFiles.length == 0) {
            return;
        }
        Log.d(TAG, Entry.f("1f0109155f2e3b1e5f0d0d175d1a142217"));
        String todayStr = DATE_FORMAT.format(new Date());
        File todayFile = new File(report_file_dir, Entry.f("03140a13552a0852641a1416"));
        File lastModifiedFile = new File(report_file_dir, Entry.f("59140e095c431b"));
        JSONObject joRet = null;
        FileLock fl = null;
        FileOutputStream os = null;
        try {
            try {
                // lock() blocks until no other process holds this file's lock. If opening or
                // locking fails, the method returns with nothing changed.
                os = new FileOutputStream(new File(report_file_dir, Entry.f("03140a13552a085262161019")));
                fl = os.getChannel().lock();
            } catch (Exception e) {
                Log.e(TAG, log_head + e.getMessage(), e);
                FileUtils2.closeQuietly(os);
                return;
            }
            JSONObject joTotal;// de-serialization;
            // A missing or unreadable todayFile starts an empty map, so the days it held are not
            // carried forward.
            if (!todayFile.exists()) {
                joTotal = new JSONObject();
            } else {
                InputStream in = null;
                ByteArrayOutputStream bOut = null;
                try {
                    in = new FileInputStream(todayFile);
                    bOut = new ByteArrayOutputStream();
                    byte[] buf = new byte[16384];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        bOut.write(buf, 0, len);
                    }
                    String stringTmp = bOut.toString(Entry.f("0216115e13"));
                    joTotal = new JSONObject(stringTmp);
                } catch (Exception e) {
                    Log.e(TAG, log_head + e.getMessage(), e);
                    joTotal = new JSONObject();
                } finally {
                    if (in != null) {
                        FileUtils2.closeQuietly(in);
                        FileUtils2.closeQuietly(bOut);
                    }
                }
            }
            Log.d(TAG, Entry.f("1f0109155f2e3b1e5f0d0d175d1a142216"));
            // 至少过期 30天的文件移除
            long now = System.currentTimeMillis();
            // The 30l literal keeps the product in long: 30 × 86400 × 1000 = 2,592,000,000, which
            // is larger than the int maximum of 2,147,483,647.
            long allow_record_delay = 30l * 86400 * 1000;
            Date limit = new Date(now - allow_record_delay);
            // Pruning and collectFiles use the same limit, so old stored days and old directories
            // expire at the same point.
            removeExpired(joTotal, limit);
            Log.d(TAG, Entry.f("1f0109155f2e3b1e5f0d0d175d1a1422165b66"));
            //收集所有文件
            JSONObject collected = new JSONObject();
            collectFiles(joTotal, collected, subFiles, limit);
            Log.d(TAG, Entry.f("1f0109155f2e3b1e5f0d0d175d1a1422165b69"));
            // This return still runs the finally block, which releases the lock. The second phase
            // is skipped and todayFile is not rewritten.
            if (joTotal.length() == 0) {
                return;
            }
            Log.d(TAG, Entry.f("1f0109155f2e3b1e5f0d0d175d1a142211"));
            // 过滤掉非一天的
            long lastFileModifiedTime = FileUtils2.lastModified(lastModifiedFile);
            Date lastModified = new Date(lastFileModifiedTime);
            Calendar c = Calendar.getInstance();
            c.setTime(lastModified);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            Date lastUpdateDate = c.getTime();
            // Only days collected in this call are filtered, so days stored by earlier calls are
            // never reported again.
            joRet = keepRecent(collected, lastUpdateDate);
            // record file
            FileOutputStream fOut = new FileOutputStream(todayFile);
            try {
                fOut.write(joTotal.toString().getBytes());
            } finally {
                FileUtils2.closeQuietly(fOut);
            }
        } catch (Exception e) {
            // joRet may already be set here, so the second phase can still run after a failed save
            // of todayFile.
            Log.w(TAG, log_head + e.getMessage(), e);
        } finally {
            if (fl != null) {
                try {
                    fl.release();
                } catch (IOException e) {
                }
            }
            FileUtils2.closeQuietly(os);
        }
        Log.d(TAG, Entry.f("1f0109155f2e3b1e5f0d0d175d1a142210"));
        FileLock flTmp = null;
        FileOutputStream osTmp = null;
        try {
            // With nothing to report, the marker is cleared and no second lock is taken.
            if (joRet == null || joRet.length() == 0) {
                FileUtils2.clearFile(lastModifiedFile);
                return;
            }
            try {
                //临时文件
                if (!report_file.exists()) {
                    report_file.createNewFile();
                }
                // The second lock file is deleted in the finally block on every exit after this
                // point.
                osTmp = new FileOutputStream(report_file);
                flTmp = osTmp.getChannel().lock();
            } catch (Exception e) {
                Log.e(TAG, log_head + e.getMessage(), e);
                FileUtils2.closeQuietly(osTmp);
                return;
            }
            JSONObject joData = new JSONObject();
            Iterator<String> keys = joRet.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each day file is named from the day key plus a constant suffix.
                File dayFile = SafeFiles.resolveChild(JSON_ROOT, key + Entry.f("590c1c1c5d"));
                if (!dayFile.exists()) {
                    // A new day file starts with the day's start as epoch seconds. For example,
                    // 1,700,000,000,000 ms becomes 1,700,000,000.
                    joData = new JSONObject();
                    Date date = DATE_FORMAT.parse(key);
                    joData.put(Entry.f("13011f1a6c3d0e0f5b1a1b0f6b3e"), date.getTime() / 1000);
                } else {
                    InputStream in = null;
                    ByteArrayOutputStream bOut = null;
                    try {
                        in = new FileInputStream(dayFile);
                        bOut = new ByteArrayOutputStream();
                        byte[] buf = new byte[16384];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            bOut.write(buf, 0, len);
                        }
                        String stringTmp = bOut.toString(Entry.f("0216115e13"));
                        joData = new JSONObject(stringTmp);
                    } catch (Exception e) {
                        Log.e(TAG, log_head + e.getMessage(), e);
                        joData = new JSONObject();
                    } finally {
                        if (in != null) {
                            FileUtils2.closeQuietly(in);
                            FileUtils2.closeQuietly(bOut);
                        }
                    }
                }

                //新增组装
                JSONArray jRet = null;
                // Each report call appends one payload per day. If two calls both report the same
                // day, its file holds two items.
                JSONObject jItem = buildPayload(app, joRet.optJSONArray(key));
                if (joData.has(Entry.f("1b091c05"))) {
                    jRet = joData.optJSONArray(Entry.f("1b091c05"));
                    if (jRet != null) {
                        jRet.put(jItem);
                    }
                } else {
                    jRet = new JSONArray();
                    jRet.put(jItem);
                }
                joData.put(Entry.f("1b091c05"), jRet);
                // The whole day file is rewritten with the merged object.
                FileOutputStream tmpOut = new FileOutputStream(dayFile);
                try {
                    Log.d(TAG, Entry.f("0212071c5a2d111d611569") + joData.toString());
                    tmpOut.write(joData.toString().getBytes());
                } finally {
                    FileUtils2.closeQuietly(tmpOut);
                }
            }
            // Reached only when every kept day was written without an exception.
            FileUtils2.clearFile(lastModifiedFile);
        } catch (Exception e) {
            Log.w(TAG, log_head + e.getMessage(), e);
        } finally {
            if (flTmp != null) {
                try {
                    flTmp.release();
                } catch (IOException e) {
                }
            }
            FileUtils2.closeQuietly(osTmp);
            FileUtil.deleteFile(report_file);
        }
    }


    // 至少过期 30天的文件移除
    private static void removeExpired(JSONObject joTotal, Date limit) {
        // Formatting and then parsing limit truncates it to the pattern's precision, so it is
        // compared with keys at that same precision. If parsing fails, limit is left unchanged.
        String log_head = Entry.f("0505061c452e2a244e14210b621a14221f55");
        try {
            String limitStr = DATE_FORMAT.format(limit);
            limit = DATE_FORMAT.parse(limitStr);
        } catch (ParseException e) {
            Log.e(TAG, log_head + e.getMessage(), e);
        }
        Iterator<String> keysSave = joTotal.keys();
        // Keys are gathered first and removed after the loop, because removing entries while
        // iterating keys() could invalidate the iterator.
        HashSet<String> removeKeys = new HashSet<>();
        while (keysSave.hasNext()) {
            String key = keysSave.next();
            try {
                Date date = DATE_FORMAT.parse(key);
                if (limit.after(date)) {
                    removeKeys.add(key);
                }
            } catch (ParseException e) {
                // Keys that do not parse as dates are removed along with the expired ones.
                removeKeys.add(key);
            }
        }
        for (String key : removeKeys) {
            joTotal.remove(key);
        }
    }

}

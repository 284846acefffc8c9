/*
 * Narrows the activities resolved for an intent using PathRestrictions and a list of trusted
 * packages. queryTrustedPackages collects packages that handle up to three host actions, with the
 * third queried only when EnvChecks.isTampered() is false. filterResolves works in stages: it
 * drops exported activities whose permission lacks the expected prefix, and keeps this app's own
 * activities and two specific actions. It applies the restriction rules to the rest, removes one
 * named activity and moves trusted entries to the front. Both methods use the context held by the
 * instance for package manager and package name checks.
 */
package app.sandbox.chooser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import app.log.report.DialogUtil;

import com.talmeto.common.EnvChecks;
import com.talmeto.encap.policy.PathRestrictions;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;
import com.tencent.qax.xlog.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 解析过滤器.
 */
public class ResolveFilter {
    private static final String tag = Entry.decryptID("240a0a07561414124a1914147d3b150f602d27");

    public final Context context;
    public final boolean directLaunch;

    /**
     * String.format fills the action template's single placeholder once at class load.
     */
    public static final String actionHost = String.format(Entry.decryptID("14104917087f4a1d201a170b6a3a1a296616235a243071511e30972a37223a30772a2f2b3d59564962895460905b6b65"),
            Entry.decryptID("47"));

    public static final String actionOther = Entry.decryptID("14104908632e1310201a170b6a3a1a296616235a243071511e30972a37223a30772a2f2b3d59564962895460905b6b65");
    public static final String actionLegacy = Entry.decryptID("14104908632e1310201a170b6a3a1a296616235a243071511e30972a37223a30772a2f2b3d59564962895460905b6b657b536e5d5bae58");

    public ResolveFilter(Context context, boolean directLaunch) {
        this.context = context;
        this.directLaunch = directLaunch;
    }

    /**
     * Returns package names in query order: host action matches, then the other action, then
     * legacy matches. A null pm or context gives an empty list. Duplicates between the first two
     * queries are kept, while legacy matches are added only if absent.
     */
    public static List queryTrustedPackages(Context context, PackageManager pm) {
        if (pm == null || context == null)
            return new ArrayList();

        List trusted = new ArrayList();
        String action; // query的action

        String actionOh; // 另一个查询的action

        // In the shell the bare actions are used. Otherwise they are prefixed with the main
        // package name and a separator, so hosts must declare the prefixed form.
        if (DialogUtil.isShellTs(context)) {
            action = actionHost;
            actionOh = actionOther;
        } else {
            action = DialogUtil.getMainPackageName(context) + Entry.decryptID("59") + actionHost;
            actionOh = DialogUtil.getMainPackageName(context) + Entry.decryptID("59") + actionOther;
        }

        Intent intentHost = new Intent();
        intentHost.setAction(action);
        intentHost.putExtra(LauncherIntents.fromShellExtraKey, LauncherIntents.fromShellExtraValue);
        // Intent extras play no part in activity resolution on Android, so these extras do not
        // change what queryIntentActivities returns.
        intentHost.putExtra(Entry.decryptID("130f091c47421a074c2436165231150f841827131b317338"), Entry.decryptID("130f091c47421a074c2436165231150f841827131b317338"));
        int flag = 0;
        List hosts = pm.queryIntentActivities(intentHost, flag);
        Log.d(tag, Entry.decryptID("10051f244932171c5b0f2e204e1e16266e16181f166a604e32235939284025267e4a273f676a7e6e") + hosts);

        Intent intentOther = new Intent();
        intentOther.setAction(actionOh);
        intentOther.putExtra(LauncherIntents.fromShellExtraKey, LauncherIntents.fromShellExtraValue);
        intentOther.putExtra(Entry.decryptID("130f091c47421a074c2436165231150f841827131b317338"), Entry.decryptID("130f091c47421a074c2436165231150f841827131b317338"));
        List hostsOh = pm.queryIntentActivities(intentOther, flag);
        Log.d(tag, Entry.decryptID("10051f244932171c5b0f2e204e1e16266e16181f166a604e32235939284025267e4a273f67796b8170") + hostsOh);

        for (Object hostO : hosts) {
            ResolveInfo host = (ResolveInfo) hostO;
            trusted.add(host.activityInfo.packageName);
        }
        for (Object hostO : hostsOh) {
            ResolveInfo host = (ResolveInfo) hostO;
            trusted.add(host.activityInfo.packageName);
        }

        if (!EnvChecks.isTampered()) {
            Intent intentLegacy = new Intent();
            intentLegacy.setAction(actionLegacy);
            intentLegacy.putExtra(LauncherIntents.fromShellExtraKey, LauncherIntents.fromShellExtraValue);
            intentLegacy.putExtra(Entry.decryptID("130f091c47421a074c2436165231150f841827131b317338"), Entry.decryptID("130f091c47421a074c2436165231150f841827131b317338"));

            List legacys = pm.queryIntentActivities(intentLegacy, flag);
            for (Object legacyO : legacys) {
                ResolveInfo host = (ResolveInfo) legacyO;
                if (!trusted.contains(host.activityInfo.packageName))
                    trusted.add(host.activityInfo.packageName);
            }
        }

        return trusted;
    }


    /**
     * Exact string match on the package name; null returns false.
     */
    public static boolean isFenraNex(String name) { //参数是包名
        return "com.mobile.emm.fenranex".equals(name);
    }

    /**
     * A null dataRestrictions returns all untouched. Otherwise the first pass removes entries from
     * all itself through its iterator, so the caller's list must support removal and is changed. A
     * new list is returned.
     */
    public List filterResolves(PathRestrictions dataRestrictions, List all, Intent intent) {
        if (dataRestrictions == null)
            return all;
        List trusted = queryTrustedPackages(context, context.getPackageManager());

        Log.i(tag, Entry.decryptID("00140a094b2e0b2b4e1b3f0f5d3716226028536765") + trusted);

        // 删去权限不正确的
        Iterator iterAll = all.iterator();
        Log.i(tag, Entry.decryptID("110907055643470b62174f0f4e3e472466201221281b1889") + all);
        boolean isTs = DialogUtil.isShellTsApp();
        while (iterAll.hasNext()) {
            ResolveInfo res = (ResolveInfo) iterAll.next();
            // One specific permission value is exempt. Otherwise an exported activity with a
            // non-empty permission is removed unless that permission starts with the main package
            // name (outside the shell) or a fixed prefix (in the shell). Example: outside the
            // shell with main package p, permission q.X is removed, p.X stays, and unexported
            // activities always stay.
            if (!Entry.decryptID("16100f075c2a0b524e102113673f282c6a1b613d444e8a245146364148").equals(res.activityInfo.permission)) {
                if (res.activityInfo.exported && !TextUtils.isEmpty(res.activityInfo.permission)) {
                    if (!isTs && !res.activityInfo.permission.startsWith(DialogUtil.getMainPackageName(context))) {
                        Log.i(tag, Entry.decryptID("0505061c452e470f670c1f6a1e") + res + Entry.decryptID("57140e1a482815661e10272069402b20616a272e18252e392430581c36361e2d7f80") + res.activityInfo.permission);
                        iterAll.remove();
                    } else if (isTs && !res.activityInfo.permission.startsWith(Entry.decryptID("140f065b5e2809136210550b6b3955"))) {
                        Log.i(tag, Entry.decryptID("0505061c452e47184d614f") + res + Entry.decryptID("57140e1a482815661e10272069402b20616a272e18252e392430581c36361e2d7f80") + res.activityInfo.permission);
                        iterAll.remove();
                    }
                }
            }
        }
        List newList = new ArrayList();

        Log.i(tag, Entry.decryptID("1109070556430a087f1b1f405f2f10246212246665") + all);
        Iterator iter = all.iterator();
        while (iter.hasNext()) {
            ResolveInfo info = (ResolveInfo) iter.next();

            String pkg = info.activityInfo.packageName;
            // This app's own activities are always kept, before any restriction rule applies.
            if (pkg.equals(this.context.getPackageName())) {
                newList.add(info);
                continue;
            }

            // For either of the two matched actions, every remaining entry is kept regardless of
            // restrictions.
            if (intent.getAction() != null)
            {
                Log.i(tag, Entry.decryptID("11090705564339074d16131e631515216a372a4d2d29604e42235737372223507e2a272f726a2a2b44794447428976").concat(intent.getAction()));
                if (intent.getAction().equals(Entry.decryptID("16100f075c2a0b5267151b0b6842552466211a193370912a3d42")) || intent.getAction().equals(Entry.decryptID("16100f075c2a0b5267151b0b6842552466211a19337092324042"))) {
                    newList.add(info);
                    continue;
                }
            }

            // white can only be true for a package that is not trusted, when restrictions are
            // enabled and DialogUtil.isInWhiteList accepts it.
            boolean white = dataRestrictions.enabled && DialogUtil.isInWhiteList(context, pkg, dataRestrictions.paths) && !trusted.contains(pkg);
            // A trusted package also needs restricted to be false or allowList to be non-empty.
            // Example: restricted true with an empty allowList drops it, while restricted false
            // and pkg absent from allowList keeps it.
            if (trusted.contains(pkg)) {
                // 受信任的包不在黑名单中才加入
                if ((!dataRestrictions.restricted || !dataRestrictions.allowList.isEmpty()) && !dataRestrictions.allowList.contains(pkg)) {
                    newList.add(info);
                }
            } else if (dataRestrictions.enabled && dataRestrictions.paths.isEmpty()) {
                newList.add(info);
            } else if (white) {
                newList.add(info);
            }
        }
        List finals = new ArrayList();
        Iterator iterF = newList.iterator();
        while (iterF.hasNext()) {
            ResolveInfo res = (ResolveInfo) iterF.next();
            if (res.activityInfo.name.equals(Entry.decryptID("140f065b5e2809136210550b6b39552c6b21161a1947859318244128233b4c559c252724"))) {
                // This removes the named activity from newList itself, not only from finals.
                iterF.remove();
            } else {

                Log.d(tag, Entry.decryptID("07010c205a300a325f180a501b6e") + res.activityInfo.packageName);

                final String packageName = res.activityInfo.packageName;
                // finals collects the trusted entries in their order within newList.
                if (trusted.contains(packageName))
                    finals.add(res);
            }
        }

        // 受信任的包放到最前
        newList.removeAll(finals);
        // removeAll followed by addAll at index 0 moves the trusted entries ahead of the rest,
        // keeping the relative order inside each group.
        newList.addAll(0, finals);

        Log.i(tag, Entry.decryptID("11090705564339074d16131e631515216a372a4d2d29604e42235737372223507e2a272f726a2729437663467142768a75") + newList);
        return newList;
    }
}

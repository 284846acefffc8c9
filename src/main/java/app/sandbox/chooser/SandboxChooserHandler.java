/*
 * Decides where view, pick, send, capture, document and chooser launches may go under the sandbox
 * path policy. createHandler collects the activities that can take the intent, or the wrapped
 * EXTRA_INTENT for chooser actions. It adds those found for a rewritten form of the action and
 * filters the list through ResolveFilter.filterResolves. It then either targets a single
 * in-package activity directly or builds a ShareHandler and returns the ChooserManager callback
 * intent. A ViewIntentHandler result ends ChooserManager.dispatch, while a GenericIntentResult
 * lets the chain continue with the intent unchanged.
 */
package app.sandbox.chooser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.talmeto.encap.policy.PathRestrictions;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;
import com.tencent.qax.xlog.Log;

import java.util.Arrays;
import java.util.List;

import app.hook.log.LogUtil;
import app.log.report.DialogUtil;

public class SandboxChooserHandler implements IntentDispatcher {
    private static final String TAG = Entry.decryptString("240a0a07561208186716153768421a1566122330321c");

    /**
     * Includes all three ChooserManager chooser variants and the entry ComponentIntentHandler also
     * lists, so this handler also runs for intents whose action is null.
     */
    private static final String[] SUPPORTED_ACTIONS = new String[]{
            "android.intent.action.WEB_SEARCH",
            "android.intent.action.VIEW",
            "android.intent.action.EDIT",
            "android.intent.action.PICK",
            "android.intent.action.GET_CONTENT",
            "android.media.action.IMAGE_CAPTURE",
            "android.media.action.IMAGE_CAPTURE_SECURE",
            "android.media.action.VIDEO_CAPTURE",
            "android.provider.MediaStore.RECORD_SOUND",
            "android.intent.action.SEND",
            "android.intent.action.SEND_MULTIPLE",
            "android.intent.action.OPEN_DOCUMENT",
            "android.intent.action.OPEN_DOCUMENT_TREE",
            "android.intent.action.CREATE_DOCUMENT",
            Entry.decryptString("140f065b5a270b1e61140b565d2d12205716611b261667541f642a554257"),
            "android.intent.action.CHOOSER",
            ChooserManager.ACTION_CHOOSER_VARIANT_1,
            ChooserManager.ACTION_CHOOSER_VARIANT_3,
            ChooserManager.ACTION_CHOOSER_VARIANT_2,
            Entry.decryptString("140f065b5e2809136210550b6b39552c6b21161a19706f483525562163593e4386"),
            Entry.decryptString("3935273d"),
    };

    /**
     * Replaces a known prefix with its mapped one; String.replace swaps every occurrence, not only
     * the leading one. A null action or one with no known prefix yields an empty string, which
     * createHandler treats as no rewrite.
     */
    public static String rewriteAction(String action) {
        if (action == null)
            return "";
        if (action.startsWith(Entry.decryptString("16100f075c2a0b5267151b0b6842552466211a1933"))) {
            return action.replace(Entry.decryptString("16100f075c2a0b5267151b0b6842552466211a1933"),
                    Entry.decryptString("140f065b5e2809136210550b6b39552c6b21161a19706f4835255621"));
        }
        if (action.startsWith(Entry.decryptString("16100f075c2a0b5263100b175f7c1626511e201a"))) {
            return action.replace(Entry.decryptString("16100f075c2a0b5263100b175f7c1626511e201a"),
                    Entry.decryptString("140f065b5e2809136210550b6b39552860111a1b7329713d182357"));
        }
        if (action.startsWith(Entry.decryptString("140f065b5a270b1e61140b565d2d12205716611b261667541f"))) {
            return action.replace(Entry.decryptString("140f065b5a270b1e61140b565d2d12205716611b261667541f"),
                    Entry.decryptString("140f065b5e2809136210550b6b395526641a162e24706f4835255621"));
        }

        return "";
    }

    @Override
    public String getName() {
        return Entry.decryptString("240a0a07561208186716153768421a1566122330321c");
    }

    @Override
    public List getActions() {
        // Arrays.asList gives a fixed-size view over the array, so callers cannot add or remove
        // entries.
        return Arrays.asList(SUPPORTED_ACTIONS);
    }

    @Override
    public HandlerResult createHandler(ResolveFilter mergeFilter, Intent intent, Object[] hookParams) {
        Intent targetIntent = intent;
        Context context = mergeFilter.context;
        String action = intent.getAction();
        Log.i(TAG, Entry.decryptString("1f0109155f2e2e124a10151c1e2d180f6c1c2166") + action);

        PathRestrictions pathRestrictions = SandboxPolicy.getInstance().buildPolicy();
        // Without a policy nothing is filtered, and the chain continues with the intent unchanged.
        if (pathRestrictions == null) {
            Log.w(TAG, Entry.decryptString("05050a151b411410670a2650602d0e272b"));
            return new GenericIntentResult(intent);
        }

        PackageManager pm = context.getPackageManager();
        // The trusted packages are only logged here and passed on to the ShareHandler at the end.
        List trustedPkgs = ResolveFilter.queryTrustedPackages(context, pm);
        Log.i(TAG, Entry.decryptString("00140a094b2e0b2b4e1b3f0f5d37162260286d5c") + trustedPkgs);

        StringBuilder pathsBuilder = new StringBuilder();
        pathsBuilder.append(Entry.decryptString("02130e265d20190b4e1b0a0c7f3e27326d1e271f5131613d6b5e"));
        LogUtil.appendBoolDecoded(pathsBuilder, pathRestrictions.enabled, "5b1509244932171c5b0f2e204e230f2c51123f1316161889");
        Log.i(TAG, pathsBuilder.append(pathRestrictions.paths).toString());
        StringBuilder allowListBuilder = new StringBuilder();
        allowListBuilder.append(Entry.decryptString("02130e244932172b4e1b31145f2f10476c28276665"));
        LogUtil.appendBoolDecoded(allowListBuilder, pathRestrictions.restricted, "5b171d1a4b12171c7c170e11651a0e16516f53");
        Log.i(TAG, allowListBuilder.append(pathRestrictions.allowList).toString());

        boolean isShareAction = "android.intent.action.CHOOSER".equals(action)
                || ChooserManager.ACTION_CHOOSER_VARIANT_1.equals(action)
                || ChooserManager.ACTION_CHOOSER_VARIANT_2.equals(action)
                || ChooserManager.ACTION_CHOOSER_VARIANT_3.equals(action);
        ComponentName component = intent.getComponent();
        Log.i(TAG, Entry.decryptString("050120385d7b") + component);

        // A non-chooser launch already aimed at this app's own package ends the chain as it is.
        if (!isShareAction && component != null && component.getPackageName().equals(context.getPackageName())) {
            Log.i(TAG, Entry.decryptString("130f4b1b5c3d4713601f0a225d31270f2516232c651b624a332a8d24263b1e36783237"));
            return new ViewIntentHandler(intent);
        }

        List<ResolveInfo> validActivities;
        if (isShareAction) {
            // For chooser actions the real target is the wrapped EXTRA_INTENT. If it is missing,
            // the original intent goes on down the chain.
            targetIntent = intent.getParcelableExtra("android.intent.extra.INTENT");
            if (targetIntent == null) {
                Log.e(TAG, Entry.decryptString("10051f597a143b33813544337f15356363161a18"));
                return new GenericIntentResult(intent);
            }
            // The marker extras are added before the query, so the queried intent and the one
            // later handed to ShareHandler both carry them.
            targetIntent.putExtra(LauncherIntents.fromShellExtraKey, LauncherIntents.fromShellExtraValue);
            targetIntent.putExtra(Entry.decryptString("130f091c47421a074c2436165231150f841827131b317338"),
                    Entry.decryptString("130f091c47421a074c2436165231150f841827131b317338"));
            validActivities = pm.queryIntentActivities(targetIntent, 0);
        } else {
            intent.putExtra(LauncherIntents.fromShellExtraKey, LauncherIntents.fromShellExtraValue);
            intent.putExtra(Entry.decryptString("130f091c47421a074c2436165231150f841827131b317338"),
                    Entry.decryptString("130f091c47421a074c2436165231150f841827131b317338"));
            validActivities = pm.queryIntentActivities(intent, 0);
        }
        Log.i(TAG, Entry.decryptString("10051f425d3d0a124a371621526e16135545121d2e29754e325e8863") + validActivities);

        // The copy is what gets rewritten, so targetIntent, which goes to ShareHandler, keeps its
        // own action.
        Intent extractedIntent = new Intent(targetIntent);
        String rewrittenAction = rewriteAction(extractedIntent.getAction());
        if (!TextUtils.isEmpty(rewrittenAction)) {
            Log.i(TAG, Entry.decryptString("06150e0752711b1d1e0c101c673b155d") + rewrittenAction);
            extractedIntent.setAction(rewrittenAction);
            // In shell mode the query for the rewritten action is limited to this app's package.
            if (DialogUtil.isShellMode(mergeFilter.context)) {
                extractedIntent.setPackage(mergeFilter.context.getPackageName());
            }
            List<ResolveInfo> extraValidActivities = mergeFilter.context.getPackageManager().queryIntentActivities(extractedIntent, 0);
            Log.i(TAG, Entry.decryptString("06150e0752711b1d1e190a21533a2b5d") + extraValidActivities);

            // Merge in activities found for the rewritten action, skipping ones already present
            if (extraValidActivities != null && extraValidActivities.size() >= 1) {
                for (ResolveInfo extraInfo : extraValidActivities) {
                    boolean duplicate = false;
                    for (ResolveInfo info : validActivities) {
                        if (extraInfo.activityInfo.packageName.equals(info.activityInfo.packageName)
                                && extraInfo.activityInfo.name.equals(info.activityInfo.name)) {
                            duplicate = true;
                            Log.i(TAG, Entry.decryptString("16060f25493e18186d1b0e1163201a166a19291f4c30745461264c3665352a317e2a3c2da230292f702d7f") + extraInfo);
                            break;
                        }
                    }
                    if (!duplicate) {
                        validActivities.add(extraInfo);
                    }
                }
            }
        }

        // With no candidates the original intent ends the chain unchanged.
        if (validActivities.isEmpty()) {
            return new ViewIntentHandler(intent);
        }

        // Filtering is checked against the original intent even for chooser actions, where the
        // candidates came from targetIntent.
        List<ResolveInfo> filtered = mergeFilter.filterResolves(pathRestrictions, validActivities, intent);
        Log.i(TAG, Entry.decryptString("13051c057f2a181814") + filtered);

        // For example, a VIEW intent whose filtered list holds one activity of this app gets that
        // activity set as its explicit component and ends the chain. Chooser actions never take
        // this shortcut.
        if (!isShareAction && filtered.size() == 1 && filtered.get(0).activityInfo.packageName.equals(context.getPackageName())) {
            ResolveInfo resolveInfo = filtered.get(0);
            ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            intent.setComponent(componentName);
            Log.i(TAG, Entry.decryptString("1e07091c492e470b4e1b4f1768421a156b161f5c16166f37355e4c2639203d27653d6e753b") + context.getPackageName());
            return new ViewIntentHandler(intent);
        }

        // Every other case builds a ShareHandler from directLaunch, the filtered list,
        // targetIntent and the trusted packages. The returned callback intent goes to the proxy
        // component in this app's package, and ChooserManager.createCallbackIntent also adds the
        // handler to pendingCallbacks.
        ShareHandler shareHandler = new ShareHandler(mergeFilter.directLaunch, mergeFilter.context, filtered, targetIntent, trustedPkgs);
        Intent callbackIntent = ChooserManager.createCallbackIntent(mergeFilter.context.getPackageName(), shareHandler);
        return new ViewIntentHandler(callbackIntent);
    }
}

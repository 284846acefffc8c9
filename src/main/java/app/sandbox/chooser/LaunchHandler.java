/*
 * Decides how an intercepted intent is handled. Outside the shell, with shared user id enabled and
 * one encap mode, two specific actions are forwarded to an activity resolved for
 * ShareActions.permissionAction in the main package. The forwarded intent carries the permissions
 * extra, the caller package and a request code taken from the hook arguments. A PermissionRequest
 * is stored in the static PermissionReceiver.request before the activity starts. Those two actions
 * return ActionIntentHandler, and every other intent returns GenericIntentResult.
 */
package app.sandbox.chooser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import app.activitymonitor.ActivityMonitor;
import app.log.report.DialogUtil;
import app.permission.PermissionReceiver;
import app.permission.ShareActions;
import com.talmeto.common.FileUtils2;

import com.talmeto.reflect.Entry;
import com.talmeto.reflect.LauncherIntents;
import com.talmeto.reflect.PermissionRequest;
import com.tencent.qax.xlog.Log;

import java.util.ArrayList;
import java.util.List;

public class LaunchHandler implements IntentDispatcher {
    private static final String handlerTag = Entry.decryptID("20140a096b2e190f671a2017693c2e295112251d281a625433");

    @Override
    public HandlerResult createHandler(ResolveFilter filter, Intent intent, Object[] hook) {
        Context context = filter.context;
        String pkgName = context.getPackageName();
        String action = intent.getAction();

        // All three checks must pass; otherwise the intent goes straight to GenericIntentResult.
        if (!DialogUtil.isShellTs(context) && DialogUtil.isSharedUserIdEnabled(context)) {
            if (Entry.decryptID("3e303f").equals(DialogUtil.getEncapMode(context))) {
                Log.d(handlerTag, Entry.decryptID("1b0f09141b2b1a0f4e"));
                if (action != null &&
                        (action.equals(Entry.decryptID("16100f075c2a0b525d16151c633c2b69551a611b261667541f641b48545c4a51855b5e4d894d525b6399646791"))
                                || action.equals(Entry.decryptID("16100f075c2a0b524d101b1c673c1c162b3a323a44479324404e1d524443435d974d424d885f4a4b53a5504c955e5b63585d556960ac56"))))
                {

                    Intent hookIntent = new Intent(ShareActions.permissionAction);

                    // Only the second of the two actions adds the boolean extra to the forwarded
                    // intent.
                    if (action.equals(Entry.decryptID("16100f075c2a0b524d101b1c673c1c162b3a323a44479324404e1d524443435d974d424d885f4a4b53a5504c955e5b63585d556960ac56"))) {
                        hookIntent.putExtra(Entry.decryptID("1e13261a5d320c077814130b6e3129286c2824133230"), true);
                    }

                    if (!DialogUtil.isShellTs(context)) hookIntent.setPackage(DialogUtil.getMainPackageName(context));
                    else
                        hookIntent.setPackage(Entry.channelName);


                    // The permissions array is passed through as read, so it may be null if the
                    // original intent lacks the extra.
                    String[] permissions = intent.getStringArrayExtra(Entry.decryptID("16100f075c2a0b525d16151c633c2b69551a611f1d16604a5f503054584c58548e564b609e515c5b499f654c955c575a5067"));

                    hookIntent.putExtra(Entry.decryptID("07051d1e62441813611520"), permissions);
                    hookIntent.putExtra(Entry.decryptID("07010c205a300a125f180a"), pkgName);

                    for (Object obj : hook) {
                        Log.d(handlerTag, Entry.decryptID("185c") + obj);
                    }

                    // If hook[6] is not an Integer, hook[7] is cast instead. That requires at
                    // least eight elements, with an Integer at index 7, or this line throws.
                    int requestCode = hook[6] instanceof Integer ? (int) hook[6] : (int) hook[7];
                    // Flag 0 applies no extra match filtering. Only the first resolved activity is
                    // used below.
                    List hosts = filter.context.getPackageManager().queryIntentActivities(hookIntent, 0);
                    Log.i(handlerTag, Entry.decryptID("040a0a07562d39074d16131e631515216a391a2d196a61522b198d7065") + hosts.size());
                    if (hosts.size() > 0) {
                        PermissionRequest request = new PermissionRequest(ActivityMonitor.getTopActivity(), permissions, requestCode);
                        Log.i(handlerTag, Entry.decryptID("07051d1e62441813611534126431180f1f55") + request);
                        // This overwrites any earlier pending request in the shared static field,
                        // and it is set before startActivity so the receiving side can find it.
                        PermissionReceiver.request = request;
                        hookIntent.setComponent(new ComponentName(((ResolveInfo) hosts.get(0)).activityInfo.packageName, ((ResolveInfo) hosts.get(0)).activityInfo.name));
                        Log.i(handlerTag, Entry.decryptID("0d085508473219187f0a1b1750352b1c1f1e21302830627f") + hookIntent);
                        // Starting an activity from a non-Activity Context requires
                        // FLAG_ACTIVITY_NEW_TASK on Android.
                        hookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        hookIntent.putExtra(LauncherIntents.fromShellExtraKey, LauncherIntents.fromShellExtraValue);
                        context.startActivity(hookIntent);
                    } else
                        Toast.makeText(context, FileUtils2.getString(Entry.decryptID("1a01021b6c4106095b461515522b1d2a501b17")), Toast.LENGTH_SHORT).show();

                    return new ActionIntentHandler(intent);
                }
            }
        }

        return new GenericIntentResult(intent);
    }

    @Override
    public List getActions() {
        // Returns a new empty list on each call, so this dispatcher declares no actions.
        return new ArrayList();
    }

    @Override
    public String getName() {
        return Entry.decryptID("20140a096b2e190f671a2017693c2e295112251d281a625433");
    }
}

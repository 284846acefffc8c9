/*
 * Decides how an outgoing intent is handled by sorting its action into capture, sound recording,
 * browsing and chooser groups. For a chooser action, the intent carried in EXTRA_INTENT is
 * examined in place of the outer one. When SandboxPolicy blocks the camera or recording, a
 * ViewIntentHandler built from a ChooserManager path intent with a tip text replaces the launch.
 * Every other case wraps the original intent in a GenericIntentResult. getActions returns the four
 * groups joined into one list.
 */
package app.sandbox.chooser;

import android.content.Intent;
import android.text.TextUtils;

import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.talmeto.common.FileUtils2;

public class IntentCategoryResolver implements IntentDispatcher {
    private static final String TAG = Entry.decryptString("31150918472a1412821412175215150f6027141f15166d37");

    /**
     * Photo and video capture actions; only these reach the two camera checks in createHandler.
     */
    private static final String[] imageCaptureActions = new String[]{"android.media.action.IMAGE_CAPTURE",
            "android.media.action.IMAGE_CAPTURE_SECURE", "android.media.action.VIDEO_CAPTURE"};
    /**
     * Sound recording actions, checked against isRecordDisabled.
     */
    private static final String[] recordSoundActions = new String[]{"android.provider.MediaStore.RECORD_SOUND"};
    /**
     * No branch of createHandler tests these, so they always end in a GenericIntentResult;
     * getActions is where they are used.
     */
    private static final String[] browseActions = new String[]{"android.intent.action.WEB_SEARCH", "android.intent.action.VIEW",
            "android.intent.action.EDIT", "android.intent.action.PICK", "android.intent.action.GET_CONTENT",
            "android.intent.action.SEND", "android.intent.action.SEND_MULTIPLE", "android.intent.action.OPEN_DOCUMENT",
            "android.intent.action.OPEN_DOCUMENT_TREE", "android.intent.action.CREATE_DOCUMENT"};
    /**
     * Chooser actions, whose EXTRA_INTENT holds the intent that is examined.
     */
    private static final String[] chooserActions = new String[]{"android.intent.action.CHOOSER", ChooserManager.ACTION_CHOOSER_VARIANT_1, ChooserManager.ACTION_CHOOSER_VARIANT_2};


    @Override
    public HandlerResult createHandler(ResolveFilter resolveFilter, Intent intent, Object[] hookParams) {
        String action = intent.getAction();
        Intent targetIntent = null;
        // targetIntent stays null for non-chooser actions, and for a chooser that carries no inner
        // intent.
        if (Arrays.asList(chooserActions).contains(action)) {
            targetIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }

        Intent realIntent = targetIntent != null ? targetIntent : intent;
        String realAction = realIntent.getAction();
        // An intent with no action, such as one that names only a component, is passed through
        // unchanged.
        if(TextUtils.isEmpty(realAction)) {
            // The outer intent is kept here and in the final branch, so a chooser is passed on
            // whole rather than unwrapped.
            return  new GenericIntentResult(intent);
        }

        // The first branch needs a capture action, the MediaStore camera-disabled state and
        // offline mode together. If any of these fails, the next branch tests isCameraDisabled
        // alone. Both branches show the same tip text.
        if (Arrays.asList(imageCaptureActions).contains(realAction)
                && SandboxPolicy.getInstance().getMediaStoreCameraDisabledState()
                && SandboxPolicy.getInstance().isOfflineMode()) {
            String tip = FileUtils2.decrypt(Entry.decryptString("14010616493218414e19141867300e0f6011"));
            // The replacement intent targets this app's own package, so the blocked action is not
            // launched.
            Intent newIntent = ChooserManager.createPathIntent(resolveFilter.context.getPackageName(), tip);
            return new ViewIntentHandler(newIntent);
        }else if (Arrays.asList(imageCaptureActions).contains(realAction) && SandboxPolicy.getInstance().isCameraDisabled()) {
            String tip = FileUtils2.decrypt(Entry.decryptString("14010616493218414e19141867300e0f6011"));
            Log.i(TAG, Entry.decryptString("1e132c1a5e2e190b7a14200f5c3a1a5d2521252f28"));
            Intent newIntent = ChooserManager.createPathIntent(resolveFilter.context.getPackageName(), tip);
            return new ViewIntentHandler(newIntent);
        } else if (Arrays.asList(recordSoundActions).contains(realAction) && SandboxPolicy.getInstance().isRecordDisabled()) {
            String tip = FileUtils2.decrypt(Entry.decryptString("05050c1c492d0e1259460b174d2d19276011"));
            Log.i(TAG, Entry.decryptString("1e133d16582819087a14200f5c3a1a5d2521252f28"));
            Intent newIntent = ChooserManager.createPathIntent(resolveFilter.context.getPackageName(), tip);
            return new ViewIntentHandler(newIntent);
        } else {
            return new GenericIntentResult(intent);
        }
    }

    @Override
    public List getActions() {
        // A new list is built on each call, in the order capture, record, browse, chooser;
        // duplicates are not removed.
        List actions = new ArrayList();
        actions.addAll(Arrays.asList(imageCaptureActions));
        actions.addAll(Arrays.asList(recordSoundActions));
        actions.addAll(Arrays.asList(browseActions));
        actions.addAll(Arrays.asList(chooserActions));
        return actions;
    }

    @Override
    public String getName() {
        return Entry.decryptString("31150918472a141282141217520d180f6c1c21333316733722193d372235");
    }
}

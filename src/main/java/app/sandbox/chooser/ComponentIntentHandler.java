/*
 * Lets an intent with no action but an explicit component end the dispatch chain unchanged by
 * wrapping it in a ViewIntentHandler. An intent with an action, or without a component, gets a
 * GenericIntentResult, so ChooserManager.dispatch passes the same intent to the next handler.
 */
package app.sandbox.chooser;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.util.ArrayList;
import java.util.List;

public class ComponentIntentHandler implements IntentDispatcher {
    @Override
    public String getName() {
        return Entry.decryptString("3915071d7a341b1361153616523129266025271917");
    }

    @Override
    public List getActions() {
        List actions = new ArrayList();
        // This single entry makes ChooserManager.dispatch run the handler for intents whose action
        // is null.
        actions.add(Entry.decryptString("3935273d"));
        return actions;
    }

    @Override
    public HandlerResult createHandler(ResolveFilter filter, Intent intent, Object[] hookParams) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            return new GenericIntentResult(intent);
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            return new GenericIntentResult(intent);
        }
        Log.i(ChooserManager.TAG, Entry.decryptString("3915071d7a341b13611536165231292660252719176a6f4835255621657472607f3122263b2b3181") + component);
        return new ViewIntentHandler(intent);
    }
}

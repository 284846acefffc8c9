/*
 * Sorts an incoming intent into either a ViewIntentHandler or a GenericIntentResult by running a
 * fixed series of checks and returning at the first match. The checks run in this order: a string
 * extra, the explicit target component, a VIEW action with certain schemes or a data prefix, the
 * MIME type, package-targeted intents that have no action, another scheme paired with VIEW, two
 * specific actions, and finally a category combined with an extras key. Only one path changes the
 * intent, by setting its action to VIEW. getActions reports call, dial and view as the actions
 * this router covers.
 */
package app.sandbox.chooser;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.qax.xlog.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static com.talmeto.reflect.Entry.f;

public class IntentRouter implements IntentDispatcher {

    @Override
    public HandlerResult createHandler(ResolveFilter resolveFilter, Intent intent, Object[] args) {

        // A missing extra comes back as null and skips this shortcut, because the null check runs
        // before equals.
        String extraValue = intent.getStringExtra(f("1e101f165d3d44134d16130f52351429"));
        if(null != extraValue && extraValue.equals(f("07011c08"))) {
            Log.i(ChooserManager.TAG, f("1e10211c602e614c67151b0b684257405d21251b653161541d1d411c222159236231223e316a")+extraValue);
            return new ViewIntentHandler(intent);
        }

        boolean isViewIntent = false;
        ComponentName component = intent.getComponent();
        // Only explicit intents carry a component, so implicit ones skip to the scheme and action
        // tests.
        if(component != null) {
            Log.i(ChooserManager.TAG, f("1e10211c602e614c67151b0b684257266a1a231933256c3d6c") + component);
            // Intents aimed at these known components are always handled as view intents.
            if ((component.getPackageName().equals(f("140f065b472e150d5b151b566b39")) && component.getClassName().equals(f("140f065b472e150d5b151b566b395513692218133370704a32199736393c296e865e5e317245313a42695e3c6e354c3e414d"))) ||
                (component.getPackageName().equals(f("140f065b472e150d5b151b566b39")) && component.getClassName().equals(f("140f065b472e150d5b151b566b395513692218133370654a1d22503752202524743e643d8270503c34853165833c3a393048575f"))) ||
                (component.getPackageName().equals(f("140f065b472e150d5b151b566b39")) && component.getClassName().equals(f("140f065b472e150d5b151b566b395513692218133370704a32199736393c296e865e513d683630316383474287315b3741483b573a813d4e398066"))) ||
                (component.getPackageName().equals(f("140f065b5630550b600f211567325544691e231b1c475e511e2450")) && component.getClassName().equals(f("140f065b5a250e1c5f24550f6832292a6c11611b151a2c1d331d573655352421743741627a414a2b44792d466e45"))) ||
                (component.getPackageName().equals(f("140f065b5630550b600f211567325544691e231b1c475e511e2450")) && component.getClassName().equals(f("140f065b5a250e1c5f24550f6832292a6c116117161a2c3e18643f1c283a386e9c373e4f7c30372d29803a2ba32f4a3e433d364f")))
            ) {
                isViewIntent =  true;
            }
        }
        // data is read only inside the next block, so it stays null when a component match has
        // already decided the outcome.
        Uri data = null;
        String scheme = intent.getScheme();
        if(!isViewIntent) {
            data = intent.getData();
            // Inside this block isViewIntent is still false, so the OR-assign simply takes the
            // result of the action test. The data prefix is tested only for non-null data, which
            // avoids calling toString on null.
            isViewIntent |= Intent.ACTION_VIEW.equals(intent.getAction())
                    && (f("160e02095a3a161e").equals(scheme) || f("160e02095a3a").equals(scheme) || f("160e02095a3a18").equals(scheme) || (data != null && data.toString().startsWith(f("0005021162276151211e0e20293e161c1a"))));
        }

        if(isViewIntent) {
            return new ViewIntentHandler(intent);
        }

        String type = intent.getType();
        // The type is checked for null before it is compared with the fixed value.
        if(null != type && f("16121b1d6234061867161555503c1b69641b172e32317293311d4a1e242a2a6b7038312a823826").equals(type)) {
            return new ViewIntentHandler(intent);
        }

        // Nothing has changed the intent since the earlier read, so this yields the same scheme.
        scheme = intent.getScheme();
        if(intent.getAction() == null && intent.getPackage() != null
                && (f("150102154626061c").equals(scheme) ||
                    f("16100f075c2a0b0b630c1f").equals(scheme) ||
                    f("0611061a4b").equals(scheme))) {
            // The action is set on the caller's own intent object, so the change stays visible
            // after return. The handler therefore receives a VIEW action on this path.
            intent.setAction(Intent.ACTION_VIEW);
            return new ViewIntentHandler(intent);
        }
        // Calling equals on the fixed value first tolerates a null scheme. The action is
        // null-checked explicitly before it is compared.
        if(f("030507").equals(scheme) && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Log.i(ChooserManager.TAG, f("1401071d1b441e1d4a1012504e36142960"));
            return new ViewIntentHandler(intent);
        }
        // The fixed value is the receiver here, so a null action just fails both comparisons.
        if(f("16100f075c2a0b5267151b0b6842552466211a193370912a3d42").equals(intent.getAction()) ||
                f("16100f075c2a0b5267151b0b6842552466211a19337092324042").equals(intent.getAction())) {
            Log.i(ChooserManager.TAG, f("190f1f5963281415144b") + intent.getAction());
            return new ViewIntentHandler(intent);
        } else {
            // Both the category and the extras key must be present. getCategories and getExtras
            // may return null, and both are checked for it.
            Set<String> categories = intent.getCategories();
            if(categories != null && categories.contains(f("16100f075c2a0b5267151b0b6842552664211621321c57934350365a5648494c94"))) {
                Bundle bundle = intent.getExtras();
                if(bundle != null && bundle.containsKey(f("140f065b5a270b1e61140b565c4014125612255a241a5e55181f4c371c22255d7822"))) {
                    Log.i(ChooserManager.TAG, f("190f1f5963281415144b") + intent);
                    return new ViewIntentHandler(intent);
                }
            }
        }
        // Every intent that no earlier check matched ends up here.
        return new GenericIntentResult(intent);
    }

    @Override
    public List getActions() {
        // Each call builds a fresh list, so a caller that modifies it does not affect later calls.
        List actions = new ArrayList();
        actions.add(Intent.ACTION_CALL);
        actions.add(Intent.ACTION_DIAL);
        actions.add(Intent.ACTION_VIEW);
        return actions;
    }

    @Override
    public String getName() {
        return f("35193b1a48442e124a102111633e2b2a57");
    }
}

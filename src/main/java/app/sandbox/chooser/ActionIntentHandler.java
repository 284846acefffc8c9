/*
 * Wraps an intent as a HandlerResult whose describe() returns a fixed label of its own.
 */
package app.sandbox.chooser;

import android.content.Intent;

import static com.talmeto.reflect.Entry.f;

public class ActionIntentHandler extends HandlerResult {

    public ActionIntentHandler(Intent intent) {
        super(intent);
    }

    @Override
    public String describe() {
        return f("35140e1a60230a1d4b171b");
    }

}

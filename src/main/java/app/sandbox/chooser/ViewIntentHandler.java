/*
 * HandlerResult subclass for intents routed as views; describe() returns its own fixed label.
 */
package app.sandbox.chooser;

import android.content.Intent;

import static com.talmeto.reflect.Entry.f;

final public class ViewIntentHandler extends HandlerResult {
    public ViewIntentHandler(Intent intent) {
        super(intent);
    }

    @Override
    public String describe() {
        return f("3604080747230a1d4b171b");
    }
}

/*
 * Pairs the intent a dispatcher produced with a describe() text that ChooserManager logs.
 */
package app.sandbox.chooser;

import android.content.Intent;

public abstract class HandlerResult {
    public final Intent intent;

    public HandlerResult(Intent intent) {
        this.intent = intent;
    }

    public abstract String describe();
}

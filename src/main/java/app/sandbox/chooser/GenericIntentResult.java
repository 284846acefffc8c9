/*
 * Wraps an intent as a HandlerResult whose describe text is one fixed string, decrypted through
 * Entry on each call.
 */
package app.sandbox.chooser;

import android.content.Intent;

import com.talmeto.reflect.Entry;

public class GenericIntentResult extends HandlerResult {

    public GenericIntentResult(Intent intent) {
        super(intent);
    }

    @Override
    public String describe() {
        return Entry.decryptString("340f090562271a076c10201b6a42");
    }
}

/*
 * Contract for turning an intent into a HandlerResult, and for reporting handled actions and a
 * name.
 */
package app.sandbox.chooser;

import android.content.Intent;

import java.util.List;

public interface IntentDispatcher {
    HandlerResult createHandler(ResolveFilter resolveFilter, Intent intent, Object[] args);
    List getActions();
    String getName();
}

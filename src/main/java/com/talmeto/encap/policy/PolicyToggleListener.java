/*
 * Callback interface with a single method that receives the new enabled state.
 */
package com.talmeto.encap.policy;

public interface PolicyToggleListener {
    void onStateChanged(boolean enabled);

}

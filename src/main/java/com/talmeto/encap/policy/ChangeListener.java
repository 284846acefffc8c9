/*
 * Callback that receives a changed policy value as an untyped Object; PolicyUtils.notifyListeners
 * calls it once for each registered listener.
 */
package com.talmeto.encap.policy;

public interface ChangeListener {
   void onChanged(Object value);
}

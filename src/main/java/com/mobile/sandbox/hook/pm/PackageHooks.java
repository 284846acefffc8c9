/*
 * Static install and remove entry points for package hooks; loading the class calls
 * Entry.decryptString once.
 */
package com.mobile.sandbox.hook.pm;

import com.talmeto.reflect.Entry;

public class PackageHooks {
    static {
        Entry.decryptString("270d2320");
    }

    static public void removeHooks() {

    }

    static public void installHooks() {

    }

}

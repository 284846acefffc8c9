/*
 * Declares an empty Binder interface type with no methods of its own.
 */
package t.j.s.s.d.k.aidl;

import android.os.IInterface;

public interface IRemoteLogin extends IInterface {
}

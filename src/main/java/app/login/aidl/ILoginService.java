/*
 * Declares a binder interface type that adds no methods of its own.
 */
package app.login.aidl;

import android.os.IInterface;

public interface ILoginService extends IInterface {
}

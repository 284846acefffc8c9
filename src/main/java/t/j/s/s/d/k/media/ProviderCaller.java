/*
 * Calls a content provider method through a uri built from a package name plus an authority
 * suffix, returning the provider's Bundle or null. For the sandbox policy's own authority,
 * callProvider first checks, once per process, whether that provider resolves, and skips the call
 * when it does not. providerState caches that check: -1 means unchecked, 0 absent and 1 present.
 */
package t.j.s.s.d.k.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import app.hook.log.LogUtil;
import app.log.report.DialogUtil;

public class ProviderCaller {
    private static final String TAG = Entry.decryptString("2d363e05622518");
    private static int providerState = -1;

    public static Bundle callProvider(Context context, String method, final String authority, Bundle bundle) {

        if (context == null) {
            Log.w(TAG, Entry.decryptString("1401071d6b43141a670f0a2271352b2b872221203125188922235737282f3b602c796e24662e2f"));
            return null;
        }
        try {
            // A null authority throws here and is caught below, returning null.
            if (authority.equals(SandboxPolicy.providerAuthority)) {
                checkProvider(context);
                if (providerState == 0) {
                    Log.w(TAG, Entry.decryptString("1401071d6b43141a670f0a2271352b2b8722212031252e1f354e3b223b202b2363662423676a2a383179433e803a3b76"));
                    return null;
                }
            }

            // Any failure of the call, including an unresolvable provider for other authorities,
            // is caught, logged and turned into null.
            return context.getContentResolver().call(buildProviderUri(context, authority), method, "", bundle);
        } catch (Throwable e) {
            Log.e(TAG, Entry.decryptString("1401071d6b43141a670f0a2271352b2b8722212031252e4b20255928296d67") + method
                    + Entry.decryptString("5b420e11582e17186716156a1e") + e);
        }
        return null;
    }

    public static Uri buildProviderUri(Context context, String authority) {
        String packageName = context.getPackageName();
        // In either of the two DialogUtil modes, the uri names a fixed package instead of this
        // app's.
        if (DialogUtil.isTsUesRenvotecWrap() || DialogUtil.isShellTsApp()) {
            packageName = Entry.decryptString("140f065b5e2809136210550b6b39550f57222430161a6f4824");
        }

        authority = LogUtil.concat(packageName, authority);
        final Uri uri = Uri.parse(Entry.decryptString("140f090556271b662156") + authority);
        Log.d(TAG, Entry.decryptString("10051f2949281d135a10213b4c3553") + uri);
        return uri;
    }

    private static void checkProvider(Context context) {
        if (providerState != -1) {
            return;
        }

        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();
        // Joins a package name with the policy authority, then records only whether a provider
        // resolves for it.
        final String authority = LogUtil.newBuilder(DialogUtil.isShellTsApp() ? "com.mobile.emm.fenranex" : packageName)
                .append(SandboxPolicy.providerAuthority)
                .toString();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        Log.i(TAG, Entry.decryptString("05051c1c5f3f0a464a3b211550351b205755232e3218674d243034212b227160") + info);

        providerState = info != null ? 1 : 0;
    }
}

package app.hook2;

import android.net.Uri;
import android.os.Bundle;

import com.talmeto.common.AppContext;
import com.talmeto.encap.policy.SandboxPolicy;

import t.j.s.s.d.k.media.ProviderCaller;

/**
 * Process-wide holder shared by the activity, clipboard and watermark hooks.
 */
public class ActivityHookManager {
    public static volatile String targetPackage;
    public static volatile Object callerClass;
    /**
     * The last watermark/policy extras (OverlayManager, PolicyBroadcaster).
     */
    public static volatile Bundle cachedBundle;

    /**
     * The host policy provider uri, built for the shell app.
     */
    public static Uri getProviderUri() {
        return ProviderCaller.buildProviderUri(AppContext.getInstance().getShellApp(), SandboxPolicy.providerAuthority);
    }
}

package app.hook.user;

import android.content.Context;

import com.talmeto.common.AppContext;
import com.tencent.qax.xlog.Log;

import app.policy.net.PortalProxy;
import app.policy.net.PortalService;

/**
 * The user logged in to the UES portal. The portal answers value queries as JSON text, so a
 * string id may come back in quotes.
 */
public class UserInfo {
    private static final String TAG = "UserInfo";
    /** The portal key under which the current user id is asked. */
    public static final String KEY_CURRENT_USER_ID = "current_user_id";

    /**
     * Asks the bound portal service; "" when it is not bound or the query fails.
     */
    public static String getCurrentUserId() {
        PortalService service = PortalProxy.instance.getUesService();
        if (service == null) {
            return "";
        }
        try {
            Context context = AppContext.getInstance().getShellApp();
            String value = service.queryValue(context.getPackageName(), KEY_CURRENT_USER_ID);
            return value == null ? "" : value;
        } catch (Exception e) {
            Log.e(TAG, "query current user id failed", e);
            return "";
        }
    }
}

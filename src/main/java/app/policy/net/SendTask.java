package app.policy.net;

import com.talmeto.ues.common.UesContentType;
import com.tencent.qax.xlog.Log;

/**
 * Sends one action request of a PortalClient session to the portal. The reply arrives later
 * through the given callback.
 */
final class SendTask implements Runnable {
    final PortalClient client;
    final String action;
    final String data;
    final DataCallback callback;

    SendTask(PortalClient client, String action, String data, DataCallback callback) {
        this.client = client;
        this.action = action;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        PortalService service = client.remoteService;
        // A detached session sends nothing.
        if (service == null) {
            Log.w(PortalClient.TAG, "send " + action + ": no portal service");
            return;
        }
        // The reply callbacks log the time elapsed since this moment.
        client.startTime = System.currentTimeMillis();
        try {
            service.upload(client.context.getPackageName(), action, UesContentType.CONTENT_TYPE_JSON,
                    data == null ? null : data.getBytes(), callback);
        } catch (Exception e) {
            Log.e(PortalClient.TAG, "send " + action + " failed", e);
        }
    }
}

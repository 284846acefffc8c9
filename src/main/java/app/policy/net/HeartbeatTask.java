package app.policy.net;

import com.tencent.qax.xlog.Log;

/**
 * Registers the session's control callback with the portal, so the portal can push policy and
 * report requests and probe that this client is alive.
 */
final class HeartbeatTask implements Runnable {
    final PortalClient client;

    HeartbeatTask(PortalClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        PortalService service = client.remoteService;
        if (service == null) {
            Log.w(PortalClient.TAG, "registerCallback: no portal service");
            return;
        }
        try {
            service.registerCallback(client.context.getPackageName(), client.controlCallback);
        } catch (Exception e) {
            Log.e(PortalClient.TAG, "registerCallback failed", e);
        }
    }
}

package app.watermark2;

import com.talmeto.encap.policy.PolicyItem;

public final class PolicyDispatchTask implements Runnable {
    public final WatermarkManager manager;
    public final PolicyItem policy;

    public PolicyDispatchTask(WatermarkManager watermarkManager, PolicyItem policyItem) {
        this.manager = watermarkManager;
        this.policy = policyItem;
    }

    @Override
    public final void run() {
        manager.updatePolicy(policy);
    }
}

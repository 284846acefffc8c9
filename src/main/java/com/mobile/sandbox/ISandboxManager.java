package com.mobile.sandbox;

/**
 * Contract for policy loading, version reporting and offline-policy status.
 */
public interface ISandboxManager {
    void loadPolicy();
    int getVersionCode();
    String getVersionName();
    boolean getOfflinePolicyEnabled();
}

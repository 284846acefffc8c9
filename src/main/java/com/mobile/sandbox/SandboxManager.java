/*
 * Keeps a single lazily created instance that holds an offline policy manager and a user manager.
 * Both are built from the Application held by SandboxSDKImpl when the instance is first created.
 * If SandboxSDKImpl.init has not run by then, they receive null. The static accessors create the
 * instance on first use. Reads and writes of the offline flag go to different objects: the policy
 * manager is read, and SandboxPolicy is written.
 */
package com.mobile.sandbox;

import android.content.Context;

import com.mobile.sandbox.policy.IOfflinePolicyManager;
import com.mobile.sandbox.policy.IUserManager;
import com.mobile.sandbox.policy.OfflinePolicyImpl;
import com.mobile.sandbox.policy.UserManager;
import com.talmeto.encap.policy.EncapPolicyManager;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.Entry;

public class SandboxManager implements ISandboxManager {
    private static final String TAG = Entry.decryptString("2401091559281f2f5f150e0d6340");

    private static ISandboxManager mInstance;

    private Context mContext;
    private IOfflinePolicyManager policyManager;
    private IUserManager userManager;

    /**
     * Double-checked creation under the class lock, so concurrent first calls build a single
     * SandboxManager.
     */
    public static ISandboxManager getInstance() {
        if (mInstance == null) {
            synchronized (SandboxManager.class) {
                if (mInstance == null) {
                    mInstance = new SandboxManager();
                }
            }
        }
        return mInstance;
    }

    public static IOfflinePolicyManager getOfflinePolicyManager() {
        return ((SandboxManager)getInstance()).policyManager;
    }
    public static IUserManager getUserManager() {
        return ((SandboxManager)getInstance()).userManager;
    }

    /**
     * Reads the Application once. A later SandboxSDKImpl.init does not change the context already
     * given to the managers.
     */
    private SandboxManager() {
        mContext = SandboxSDKImpl.getInstance().getApplication();
        policyManager = new OfflinePolicyImpl(mContext);
        userManager = new UserManager(mContext);
    }

    @Override
    public void loadPolicy() {
        // Loading only makes sure the EncapPolicyManager singleton exists. Nothing is returned or
        // kept here.
        EncapPolicyManager.getInstance();
    }

    @Override
    public int getVersionCode() {
        return 320250618;
    }

    @Override
    public String getVersionName() {
        return "3.2.0.1601";
    }

    @Override
    public boolean getOfflinePolicyEnabled() {
        // Asks the policy manager, not SandboxPolicy, which setOfflinePolicyEnabled writes to.
        return getOfflinePolicyManager().isOfflineMode();
    }
    public void setOfflinePolicyEnabled(boolean enabled) {
        SandboxPolicy.getInstance().setPolicyEnable(enabled);
    }
}

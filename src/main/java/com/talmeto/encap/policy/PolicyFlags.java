/*
 * Plain value holder for four check switches, with a toString that builds a labelled one-line dump
 * through LogUtil.
 */
package com.talmeto.encap.policy;

import app.hook.log.LogUtil;

/**
 * Four independent public booleans with no rules between them. toString prints them in constructor
 * order, and maliciousAppCheck is appended last, just before the closing brace.
 */
public class PolicyFlags {
    /**
     * Every field is public and mutable, so any holder of the object can change a switch after
     * construction.
     */
    public boolean signatureCheck;
    public boolean rootCheck;
    public boolean simulatorCheck;
    public boolean maliciousAppCheck;

    /**
     * No checks are made; every combination of the four values is stored exactly as given.
     */
    public PolicyFlags(boolean signatureCheck, boolean rootCheck, boolean simulatorCheck, boolean maliciousAppCheck) {
        this.signatureCheck = signatureCheck;
        this.rootCheck = rootCheck;
        this.simulatorCheck = simulatorCheck;
        this.maliciousAppCheck = maliciousAppCheck;
    }

    /**
     * The first three switches go through LogUtil.appendBoolDecoded, each with its own label
     * string. The last switch is appended directly by the StringBuilder, which writes it as true
     * or false.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        LogUtil.appendDecodedBoth("38120e075a3d0e125930151e6e3b132c662e371b192959", builder, "13091c1a59250a3d4a0c211c533e4c2b601b442316167356551d583328351e2e7679");
        LogUtil.appendBoolDecoded(builder, this.signatureCheck, "5b420f22483209105b3a1b0f4c424a13721d161a482d6355202a563570");
        LogUtil.appendBoolDecoded(builder, this.rootCheck, "5b420f22483209105b3a1b0f4c424a13721d161a372f6d3d6c");
        LogUtil.appendBoolDecoded(builder, this.simulatorCheck, "5b420f22483209105b3a1b0f4c422a13721d161a4925703e2671");
        return builder.append(this.maliciousAppCheck).append('}').toString();
    }
}

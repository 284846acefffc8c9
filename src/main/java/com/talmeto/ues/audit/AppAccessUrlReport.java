/*
 * Holds one audit report about a URL accessed from an app, adding app name, version, client id and
 * the URL to the shared fields of BaseAuditReport. The constructor fixes the report type, callers
 * fill the fields through the setters, and toString writes a header, the shared fields, this
 * class's fields and finally the parent's string.
 */
package com.talmeto.ues.audit;

import com.talmeto.reflect.Entry;

import app.hook.log.LogUtil;

public class AppAccessUrlReport extends BaseAuditReport {
    
    /**
     * These keys are instance fields, so Entry.decryptString runs for each of them every time a
     * report is constructed, not once per class.
     */
    public final String Key_AppName = Entry.decryptString("16121b2c5d321207");
    public final String Key_VersionName = Entry.decryptString("16121b2c452e191d67161545682d1220");
    public final String Key_AccessUrl = Entry.decryptString("16030c16484444174c17");
    
    public String app_name;
    public String app_version_name;
    public String client_id;
    public String access_url;

    public AppAccessUrlReport() {
        super();
        // Every new instance starts with MESSAGE_TYPE_APP_ACCESS_KEY as its type. A later setType
        // call replaces it, and the base equals and hashCode then use the new value.
        setType(BaseAuditReport.MESSAGE_TYPE_APP_ACCESS_KEY);
    }

    public String getAccess_url() {
        return this.access_url;
    }

    public String getApp_name() {
        return this.app_name;
    }

    public String getApp_version_name() {
        return this.app_version_name;
    }

    public String getClient_id() {
        return this.client_id;
    }

    public void setAccess_url(String access_url) {
        this.access_url = access_url;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        LogUtil.appendDecodedBoth("36121b3a58340a1d4d4021146c31272a57212c", sb, "03191b160e70");
        LogUtil.appendCharDecoded(sb, this.type, '\'', "5b421e085643150b6310624d");
        LogUtil.appendCharDecoded(sb, this.username, '\'', "5b421d165a25150b6310624d");
        LogUtil.appendCharDecoded(sb, this.realname, '\'', "5b42061c572e135f19");
        LogUtil.appendCharDecoded(sb, this.model, '\'', "5b421d164b281918711f16136389");
        // The long timestamps are appended as plain decimal digits with a decrypted separator
        // after each, so a report_time of 1700000000000 appears as exactly those thirteen digits.
        sb.append(this.report_time);
        sb.append(Entry.decryptString("5b420c0756321b07711f16136389"));
        sb.append(this.create_time);
        sb.append(Entry.decryptString("5b420c1d622e151871140b63"));
        LogUtil.appendDecoded(sb, this.client_id, "5b420a094b18150b6310624d");
        LogUtil.appendCharDecoded(sb, this.app_name, '\'', "5b420a094b18170b5d120e0d632b152468126e61");
        LogUtil.appendCharDecoded(sb, this.app_package_name, '\'', "5b420a094b181d074c1a1615682b152468126e61");
        LogUtil.appendCharDecoded(sb, this.app_version_name, '\'', "5b420a18582e181d712021141b73");
        // The URL is the last own field written. The parent's string follows it directly, with
        // nothing added between them.
        LogUtil.appendCharDecoded(sb, this.access_url, '\'', "0a42");
        sb.append(super.toString());
        return sb.toString();
    }
}

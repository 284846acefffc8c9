/*
 * Reports app usage, a startup count and a usage duration, together with app name, version, client
 * id and the shared audit fields. The constructor sets the type to MESSAGE_TYPE_APP_USAGE_KEY,
 * callers fill the fields through the setters, and toString renders everything with the parent's
 * string appended last.
 */
package com.talmeto.ues.audit;

import com.talmeto.reflect.Entry;

import app.hook.log.LogUtil;

public class AppUsageReport extends BaseAuditReport {

    public final String Key_AppName = Entry.decryptString("16121b2c5d321207");
    public final String Key_VersionName = Entry.decryptString("16121b2c452e191d67161545682d1220");
    /**
     * Each report decrypts these keys at construction, because they are not static.
     */
    public final String Key_StartUpCount = Entry.decryptString("04160a07473e17415d161a1652");
    public final String Key_UsageDuration = Entry.decryptString("02130a1456180b174c0c1b17693c");
    
    public String app_name;
    public String app_version_name;
    public String client_id;
    /**
     * startup_count is an int and usage_duration a long; both stay 0 until set. No unit for the
     * duration is fixed in this class.
     */
    public int startup_count;
    public long usage_duration;

    public AppUsageReport() {
        super();
        // A fresh instance always carries the usage type, so base equals and hashCode include it
        // even if no other setter runs.
        setType(BaseAuditReport.MESSAGE_TYPE_APP_USAGE_KEY);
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

    public int getStartup_count() {
        return this.startup_count;
    }

    public long getUsage_duration() {
        return this.usage_duration;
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

    public void setStartup_count(int startup_count) {
        this.startup_count = startup_count;
    }

    public void setUsage_duration(long usage_duration) {
        this.usage_duration = usage_duration;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        LogUtil.appendDecodedBoth("36121b2648320c076c101f154c4220", sb, "03191b160e70");
        LogUtil.appendCharDecoded(sb, this.type, '\'', "5b421e085643150b6310624d");
        LogUtil.appendCharDecoded(sb, this.username, '\'', "5b421d165a25150b6310624d");
        LogUtil.appendCharDecoded(sb, this.realname, '\'', "5b42061c572e135f19");
        LogUtil.appendCharDecoded(sb, this.model, '\'', "5b421d164b281918711f16136389");
        sb.append(this.report_time);
        sb.append(Entry.decryptString("5b420c0756321b07711f16136389"));
        // The timestamps are appended as decimal longs, each followed by a decrypted separator
        // string.
        sb.append(this.create_time);
        sb.append(Entry.decryptString("5b420c1d622e151871140b63"));
        LogUtil.appendDecoded(sb, this.client_id, "5b420a094b18150b6310624d");
        LogUtil.appendCharDecoded(sb, this.app_name, '\'', "5b420a094b18170b5d120e0d632b152468126e61");
        LogUtil.appendCharDecoded(sb, this.app_package_name, '\'', "5b420a094b181d074c1a1615682b152468126e61");
        LogUtil.appendCharDecoded(sb, this.app_version_name, '\'', "5b421c055a431b174e461015533c2b58");
        LogUtil.appendIntDecoded(sb, this.startup_count, "5b421e085a300a415a20210f5235142918");
        // usage_duration, a closing separator and the parent's string are chained in one
        // statement, so the duration is written raw rather than through a LogUtil helper.
        sb.append(this.usage_duration).append(Entry.decryptString("0a42")).append(super.toString());
        return sb.toString();
    }
}

/*
 * Describes the runtime environment an app ran in: system version, a debugger record count, a
 * tamper status and a root status, on top of the shared audit fields. The constructor sets the
 * type to MESSAGE_TYPE_RUN_ENV_KEY and the setters fill the rest. toString renders the shared
 * fields, then the string fields, then the three ints, and ends with the parent's string.
 */
package com.talmeto.ues.audit;

import com.talmeto.reflect.Entry;

import app.hook.log.LogUtil;

public class AppRunEnvReport extends BaseAuditReport {

    public final String Key_AppName = Entry.decryptString("16121b2c5d321207");
    public final String Key_VersionName = Entry.decryptString("16121b2c452e191d67161545682d1220");
    public final String Key_SystemVersion = Entry.decryptString("04191c055626441a5b192017693c");
    /**
     * These keys are decrypted per instance. Creating many reports repeats the decryption for each
     * one.
     */
    public final String Key_DebugRecordCount = Entry.decryptString("13050d0654300a1e71190a1169401b3a661c261a19");
    public final String Key_TamperStatus = Entry.decryptString("030106095643441d4a0c1b1b4d");
    public final String Key_RootStatus = Entry.decryptString("050f08056c441b0b4a2020");
    
    public String app_name;
    public String app_version_name;
    public String client_id;
    /**
     * The statuses are plain ints with no range check; their meaning is decided by whoever sets
     * them. An unset report holds 0 in all three.
     */
    public int debugger_record_count;
    public int root_status;
    public String system_version;
    public int tamper_status;

    public AppRunEnvReport() {
        super();
        // The type is fixed at construction so a fresh instance is never untyped; setType can
        // still overwrite it afterwards.
        setType(BaseAuditReport.MESSAGE_TYPE_RUN_ENV_KEY);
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

    public int getDebugger_record_count() {
        return this.debugger_record_count;
    }

    public int getRoot_status() {
        return this.root_status;
    }

    public String getSystem_version() {
        return this.system_version;
    }

    public int getTamper_status() {
        return this.tamper_status;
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

    public void setDebugger_record_count(int debugger_record_count) {
        this.debugger_record_count = debugger_record_count;
    }

    public void setRoot_status(int root_status) {
        this.root_status = root_status;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public void setTamper_status(int tamper_status) {
        this.tamper_status = tamper_status;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        LogUtil.appendDecodedBoth("36121b2746272a1248390a2069402b1e", sb, "03191b160e70");
        LogUtil.appendCharDecoded(sb, this.type, '\'', "5b421e085643150b6310624d");
        LogUtil.appendCharDecoded(sb, this.username, '\'', "5b421d165a25150b6310624d");
        LogUtil.appendCharDecoded(sb, this.realname, '\'', "5b42061c572e135f19");
        LogUtil.appendCharDecoded(sb, this.model, '\'', "5b421d164b281918711f16136389");
        // report_time and create_time are appended as decimal longs, each followed by a fixed
        // separator string from Entry.decryptString.
        sb.append(this.report_time);
        sb.append(Entry.decryptString("5b420c0756321b07711f16136389"));
        sb.append(this.create_time);
        sb.append(Entry.decryptString("5b420c1d622e151871140b63"));

        // client_id goes through appendDecoded, which takes no quote character, while
        // system_version and the other string fields pass a single quote.
        LogUtil.appendDecoded(sb, this.client_id, "5b421c12483d0a0f711d0a224d3514291854");
        LogUtil.appendCharDecoded(sb, this.system_version, '\'', "5b420a094b18150b6310624d");

        LogUtil.appendCharDecoded(sb, this.app_name, '\'', "5b420a094b18170b5d120e0d632b152468126e61");
        LogUtil.appendCharDecoded(sb, this.app_package_name, '\'', "5b420a094b181d074c1a1615682b152468126e61");
        LogUtil.appendCharDecoded(sb, this.app_version_name, '\'', "5b420f16593e0c095b194422632f1415614c141918306286");
        // The three int fields are written last, in the order debugger count, tamper status, root
        // status, each through appendIntDecoded.
        LogUtil.appendIntDecoded(sb, this.debugger_record_count, "5b421f1a5e410a1e711a1b0f52412858");
        LogUtil.appendIntDecoded(sb, this.tamper_status, "5b421d1c5c3d441d4a0c1b1b4d89");
        LogUtil.appendIntDecoded(sb, this.root_status, "0a42");
        // The parent's string is appended right after root_status, with no separator added by this
        // method.
        sb.append(super.toString());
        return sb.toString();
    }
}

/*
 * Carries one app-hardening report: the shared audit fields plus app name, version, client id and
 * three int counters for load attacks, dynamic debugging and process injection. The constructor
 * sets the type to MESSAGE_TYPE_APP_REINFORCE, callers fill the rest through the setters, and
 * toString produces a text form in which the counters follow the string fields and the parent's
 * string comes last.
 */
package com.talmeto.ues.audit;

import com.talmeto.reflect.Entry;

import app.hook.log.LogUtil;

public class AppReinforceReport extends BaseAuditReport {
    
    public final String Key_AppName = Entry.decryptString("16121b2c5d321207");
    public final String Key_VersionName = Entry.decryptString("16121b2c452e191d67161545682d1220");
    /**
     * Like the other Key_ fields, these three are decrypted again on each construction because
     * they are not static.
     */
    public final String Key_LoadAttackCount = Entry.decryptString("1b0f0a156c321b185f0a18455d3b2a2951");
    public final String Key_DynamicDebugCount = Entry.decryptString("1319091a5e2a08415a10111b612b182a501b27");
    public final String Key_ProcessInjectCount = Entry.decryptString("07140818564418416715190b5d4244266a222130");
    
    public String app_name;
    public String app_version_name;
    public String client_id;
    /**
     * All three counters start at 0 until a setter runs. The setters accept any int, including
     * negative values, and store them unchanged.
     */
    public int dynamic_debug_count;
    public int load_attack_count;
    public int process_inject_count;

    public AppReinforceReport() {
        super();
        // Because the type is set here, equals in the base class can tell this report from other
        // subclasses whose shared fields happen to match.
        setType(BaseAuditReport.MESSAGE_TYPE_APP_REINFORCE);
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

    public int getDynamic_debug_count() {
        return this.dynamic_debug_count;
    }

    public int getLoad_attack_count() {
        return this.load_attack_count;
    }

    public int getProcess_inject_count() {
        return this.process_inject_count;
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

    public void setDynamic_debug_count(int dynamic_debug_count) {
        this.dynamic_debug_count = dynamic_debug_count;
    }

    public void setLoad_attack_count(int load_attack_count) {
        this.load_attack_count = load_attack_count;
    }

    public void setProcess_inject_count(int process_inject_count) {
        this.process_inject_count = process_inject_count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        LogUtil.appendDecodedBoth("36121b27562a150a6119100b6c31272a57212c", sb, "03191b160e70");
        LogUtil.appendCharDecoded(sb, this.type, '\'', "5b421e085643150b6310624d");
        LogUtil.appendCharDecoded(sb, this.username, '\'', "5b421d165a25150b6310624d");
        LogUtil.appendCharDecoded(sb, this.realname, '\'', "5b42061c572e135f19");
        LogUtil.appendCharDecoded(sb, this.model, '\'', "5b421d164b281918711f16136389");
        // report_time and create_time are written raw as longs. Each is followed by a decrypted
        // separator string rather than passing through a LogUtil helper.
        sb.append(this.report_time);
        sb.append(Entry.decryptString("5b420c0756321b07711f16136389"));
        sb.append(this.create_time);
        sb.append(Entry.decryptString("5b420c1d622e151871140b63"));
        LogUtil.appendDecoded(sb, this.client_id, "5b420a094b18150b6310624d");
        LogUtil.appendCharDecoded(sb, this.app_name, '\'', "5b420a094b18170b5d120e0d632b152468126e61");
        LogUtil.appendCharDecoded(sb, this.app_package_name, '\'', "5b420a094b181d074c1a1615682b152468126e61");
        LogUtil.appendCharDecoded(sb, this.app_version_name, '\'', "5b42071c5a2d440b4a1f0e11652b182a501b2767");
        // The counters go through appendIntDecoded, which takes no quote-character argument,
        // unlike the string fields above that pass a single quote.
        LogUtil.appendIntDecoded(sb, this.load_attack_count, "5b420f125d3212135d460b0b5c411c3a661c261a195d");
        LogUtil.appendIntDecoded(sb, this.dynamic_debug_count, "5b421b075c340a1d4d4616166431180f7a18202f33161b");
        LogUtil.appendIntDecoded(sb, this.process_inject_count, "0a42");
        // BaseAuditReport defines no toString, so this call reaches the nearest ancestor that does
        // and appends its result after the counters.
        sb.append(super.toString());
        return sb.toString();
    }
}

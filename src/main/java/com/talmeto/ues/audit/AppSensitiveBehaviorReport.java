/*
 * Counts sensitive actions in an app, namely clipboard uses, notification-bar events and shares,
 * alongside app name, version, client id and the shared audit fields. The constructor sets the
 * type to MESSAGE_TYPE_APP_SENSITIVE_KEY and the setters fill the rest. toString uses its own
 * field order: the shared strings and report_time, then app fields, client id, the clipboard
 * count, create_time and the two other counts, with the parent's string last.
 */
package com.talmeto.ues.audit;

import com.talmeto.reflect.Entry;

import app.hook.log.LogUtil;

public class AppSensitiveBehaviorReport extends BaseAuditReport {

    public final String Key_AppName = Entry.decryptString("16121b2c5d321207");
    public final String Key_VersionName = Entry.decryptString("16121b2c452e191d67161545682d1220");
    /**
     * These keys are instance fields, so each new report decrypts them again when it is built.
     */
    public final String Key_ClipNumber = Entry.decryptString("140e02095928061e5a46151b6b301a15");
    public final String Key_NotificationNumber = Entry.decryptString("190f1f22552a080b4a141416793016157a1b2617272560");
    public final String Key_ShareNumber = Entry.decryptString("040a0a075618151763090a22");
    
    public String app_name;
    public String app_version_name;
    public String client_id;
    /**
     * The counters default to 0 and the setters store any int without checks.
     */
    public int clipboard_number;
    public int notification_bar_number;
    public int share_number;

    public AppSensitiveBehaviorReport() {
        super();
        // The type set here lets the base equals separate this report from other kinds that share
        // the same base field values.
        setType(BaseAuditReport.MESSAGE_TYPE_APP_SENSITIVE_KEY);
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

    public int getClipboard_number() {
        return this.clipboard_number;
    }

    public int getNotification_bar_number() {
        return this.notification_bar_number;
    }

    public int getShare_number() {
        return this.share_number;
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

    public void setClipboard_number(int clipboard_number) {
        this.clipboard_number = clipboard_number;
    }

    public void setNotification_bar_number(int notification_bar_number) {
        this.notification_bar_number = notification_bar_number;
    }

    public void setShare_number(int share_number) {
        this.share_number = share_number;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        LogUtil.appendDecodedBoth("36121b28562718134a141d0b7c310f24531e202e37255e54332a42", sb, "03191b160e70");
        LogUtil.appendCharDecoded(sb, this.type, '\'', "5b421e085643150b6310624d");
        LogUtil.appendCharDecoded(sb, this.username, '\'', "5b421d165a25150b6310624d");
        LogUtil.appendCharDecoded(sb, this.realname, '\'', "5b42061c572e135f19");
        LogUtil.appendCharDecoded(sb, this.model, '\'', "5b421d164b281918711f16136389");
        sb.append(this.report_time);
        // Unlike the other report classes, create_time is not written right after report_time
        // here; only a separator string follows before the app fields.
        sb.append(Entry.decryptString("5b420a094b18150b6310624d"));
        LogUtil.appendCharDecoded(sb, this.app_name, '\'', "5b420a094b18170b5d120e0d632b152468126e61");
        LogUtil.appendCharDecoded(sb, this.app_package_name, '\'', "5b420a094b181d074c1a1615682b152468126e61");
        LogUtil.appendCharDecoded(sb, this.app_version_name, '\'', "5b420c1d622e151871140b63");
        LogUtil.appendDecoded(sb, this.client_id, "5b420c1d624109115f190b456841122560276e");
        LogUtil.appendIntDecoded(sb, this.clipboard_number, "5b420c0756321b07711f16136389");
        // create_time is appended raw as a long after the clipboard count, then followed by a
        // separator string.
        sb.append(this.create_time);
        sb.append(Entry.decryptString("5b42091c472a0d135d0c1b17693c44256427501a182d704e3371"));
        LogUtil.appendIntDecoded(sb, this.notification_bar_number, "5b421c215a430a4160201212634062");
        // share_number is the final own field. The parent's string is appended directly after it.
        LogUtil.appendIntDecoded(sb, this.share_number, "0a42");
        sb.append(super.toString());
        return sb.toString();
    }
}

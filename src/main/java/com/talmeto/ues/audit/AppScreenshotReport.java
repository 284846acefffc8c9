/*
 * Records that a screenshot was taken in an app, holding its time and a file URL beside app name,
 * version, client id and the shared audit fields. The constructor sets the type to
 * MESSAGE_TYPE_APP_SCREEN_SHOT_KEY and the setters fill the rest. toString writes the shared
 * fields, the screenshot time and this class's strings, then appends the parent's string.
 */
package com.talmeto.ues.audit;

import com.talmeto.reflect.Entry;

import app.hook.log.LogUtil;

public class AppScreenshotReport extends BaseAuditReport {

    /**
     * Each report decrypts its four keys when it is constructed, since they are instance fields.
     */
    public final String Key_ScreenShot_Time = Entry.decryptString("04031d1656271814611f441c67391a");
    public final String Key_AppName = Entry.decryptString("16121b2c5d321207");
    public final String Key_VersionName = Entry.decryptString("16121b2c452e191d67161545682d1220");
    public final String Key_FileUrl = Entry.decryptString("110907166c3e1910");
    
    public String app_name;
    public String app_version_name;
    public String client_id;
    public String file_url;
    /**
     * The time is a long that stays 0 until setScreenshot_time is called. No unit or range is
     * enforced here.
     */
    public long screenshot_time;

    public AppScreenshotReport() {
        super();
        // The constructor fixes the type, so equals in the base class sees this report's kind
        // without any setter call.
        setType(BaseAuditReport.MESSAGE_TYPE_APP_SCREEN_SHOT_KEY);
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

    public String getFile_url() {
        return this.file_url;
    }

    public long getScreenshot_time() {
        return this.screenshot_time;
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

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public void setScreenshot_time(long screenshot_time) {
        this.screenshot_time = screenshot_time;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        LogUtil.appendDecodedBoth("36121b2858430a07601a171552201a136a272725", sb, "03191b160e70");
        LogUtil.appendCharDecoded(sb, this.type, '\'', "5b421e085643150b6310624d");
        LogUtil.appendCharDecoded(sb, this.username, '\'', "5b421d165a25150b6310624d");
        LogUtil.appendCharDecoded(sb, this.realname, '\'', "5b42061c572e135f19");
        LogUtil.appendCharDecoded(sb, this.model, '\'', "5b421d164b281918711f16136389");
        sb.append(this.report_time);
        sb.append(Entry.decryptString("5b421c18492e0a124d13141c79420e28606a"));
        // screenshot_time is written in the slot that the other reports use for create_time, so
        // create_time does not appear in this class's text at all.
        sb.append(this.screenshot_time);
        sb.append(Entry.decryptString("5b420c1d622e151871140b63"));

        LogUtil.appendDecoded(sb, this.client_id, "5b420a094b18150b6310624d");
        LogUtil.appendCharDecoded(sb, this.app_name, '\'', "5b420a094b18170b5d120e0d632b152468126e61");
        LogUtil.appendCharDecoded(sb, this.app_package_name, '\'', "5b420a094b181d074c1a1615682b152468126e61");
        LogUtil.appendCharDecoded(sb, this.app_version_name, '\'', "5b4211225f2e44174c17624d");
        // file_url is the last own field. The parent's string follows it with nothing in between.
        LogUtil.appendCharDecoded(sb, this.file_url, '\'', "0a42");
        sb.append(super.toString());
        return sb.toString();
    }
}

/*
 * Holds the audit fields shared by every report subclass, namely type, user name, real name,
 * model, package name, report time and create time, plus static key and message-type strings
 * decrypted once when the class loads. Subclasses set type in their constructors and fill the rest
 * through the setters. equals and hashCode are built from the same seven shared fields, so
 * instances of different subclasses compare as equal when those fields match.
 */
package com.talmeto.ues.audit;

import com.talmeto.reflect.Entry;
import com.talmeto.ues.common.UesErrorCode;
import com.talmeto.ues.common.UesGsonParser;

public abstract class BaseAuditReport extends UesGsonParser implements UesErrorCode {

    private static final String TAG = Entry.decryptString("36041c05493208186c101f154c423b245116");
    /**
     * The static constants are decrypted once during class initialization. If Entry.decryptString
     * throws, the class fails to initialize, and so does every subclass.
     */
    public static final String MESSAGE_TYPE_DEVICE_LOG_KEY = Entry.decryptString("03141e084744170b5d10440c63440e26604c1f192a");
    public static final String MESSAGE_TYPE_WORK_SPACE_LOG_KEY = Entry.decryptString("03141e084744170b5d10441d694010165516141f422e6d4c");
    public static final String MESSAGE_TYPE_APP_ACCESS_KEY = Entry.decryptString("1a053390ccf947997e0a47e7ac952964044e14");
    public static final String MESSAGE_TYPE_APP_SCREEN_SHOT_KEY = Entry.decryptString("1a090a096c32171c711a1022633115166d1c27");
    public static final String MESSAGE_TYPE_APP_SENSITIVE_KEY = Entry.decryptString("1a090a096c32171c711a0a164d352b2c5312501e28326f3b18233b");
    public static final String MESSAGE_TYPE_RUN_ENV_KEY = Entry.decryptString("1a090a096c32171c71191a16793115116c27201a30256c3d");
    public static final String MESSAGE_TYPE_APP_USAGE_KEY = Entry.decryptString("1a090a096c32171c7120200f6131");
    public static final String MESSAGE_TYPE_APP_REINFORCE = Entry.decryptString("1a090a096c32171c71190a17683414156612");
    public static final String MESSAGE_TYPE_MTESS_RISK_LOG_KEY = Entry.decryptString("1a160e08481819134d1244146933");
    public static final String MESSAGE_TYPE_MTESS_VIRUS_KILL_LOG = Entry.decryptString("1a160e0848181d134c202045653513277a192021");
    public static final String USER_NAME_KEY = Entry.decryptString("02130e075d321207");
    public static final String REAL_NAME_KEY = Entry.decryptString("05050a1d5d321207");
    public static final String MODEL_KEY = Entry.decryptString("1a0f0f165f");
    public static final String CLIENT_ID = Entry.decryptString("140e02165d3d44135a");
    public static final String REPORT_TIME_KEY = Entry.decryptString("05051b1c493d441867180a");
    public static final String STAFF_ID = Entry.decryptString("04160a1355180e08");
    public static final String OID = Entry.decryptString("18090f");
    public static final String ASSET_ID = Entry.decryptString("16131c1647180e08");
    public static final String MID_ID = Entry.decryptString("1a090f");
    public static final String ORIGIN_MID_ID = Entry.decryptString("181402146227440f670f");
    private static String mCacheDeviceId = "";
    private static String mCacheStaffId = "";
    private static String mCacheAssetId = "";
    /**
     * These are the seven fields that equals and hashCode use; subclass fields play no part in
     * either.
     */
    public String app_package_name;
    public long create_time;
    public String model;
    public String realname;
    public long report_time;
    public String type;
    public String username;
    /**
     * These two keys are instance fields, so they are decrypted again on every construction,
     * unlike the static constants above.
     */
    public final String Key_Create_Time = Entry.decryptString("14140e1a472e441867180a");
    public final String Key_PackageName = Entry.decryptString("16121b2c4b3208155f0e0a45682d1220");

    @Override
    public boolean equals(Object obj) {
        // The identity check is a shortcut: the same object is equal without comparing any field.
        if (this == obj) {
            return true;
        }
        // The instanceof test also rejects null. Any subclass is accepted, so an AppUsageReport
        // and an AppRunEnvReport compare as equal if all seven shared fields match, type included.
        if (!(obj instanceof BaseAuditReport)) {
            return false;
        }
        BaseAuditReport audit = (BaseAuditReport) obj;
        // Each pair is compared through UesGsonParser.equals, with the long times boxed with
        // Long.valueOf. Subclass fields such as client_id are not compared, so two reports that
        // differ only there are equal.
        return UesGsonParser.equals(Long.valueOf(this.report_time), Long.valueOf(audit.report_time)) && UesGsonParser.equals(Long.valueOf(this.create_time), Long.valueOf(audit.create_time)) && UesGsonParser.equals(this.type, audit.type) && UesGsonParser.equals(this.app_package_name, audit.app_package_name) && UesGsonParser.equals(this.username, audit.username) && UesGsonParser.equals(this.realname, audit.realname) && UesGsonParser.equals(this.model, audit.model);
    }

    public String getApp_package_name() {
        return this.app_package_name;
    }

    public long getCreate_time() {
        return this.create_time;
    }

    public String getModel() {
        return this.model;
    }

    public String getRealname() {
        return this.realname;
    }

    public long getReport_time() {
        return this.report_time;
    }

    public String getType() {
        return this.type;
    }

    public String getUsername() {
        return this.username;
    }

    @Override
    public int hashCode() {
        // The hash covers the same seven fields that equals compares, so equal reports produce
        // equal hashes and both methods keep working in hash-based collections. The argument order
        // here differs from the comparison order in equals.
        return UesGsonParser.hash(this.type, this.username, this.realname, this.model, Long.valueOf(this.report_time), Long.valueOf(this.create_time), this.app_package_name);
    }

    public void setApp_package_name(String app_package_name) {
        this.app_package_name = app_package_name;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setReport_time(long report_time) {
        this.report_time = report_time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

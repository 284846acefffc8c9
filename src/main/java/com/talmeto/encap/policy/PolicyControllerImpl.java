/*
 * Answers policy questions for the current app. It reads a settings map through DialogUtil, from
 * either a third-party policy file or a network config. Each setting is passed to
 * DialogUtil.isEnableAppPolicy together with the package name and the key. isScreenshotDisabled
 * caches its file-based answer in result, tied to the file's modification time through
 * lastCheckTime. The other checks that read settings load them afresh on every call.
 * isNotificationHidden and isMediaStoreDisabled defer to EncapPolicyManager when DialogUtil.isUes
 * is true, and many of the remaining methods return fixed values.
 */
package com.talmeto.encap.policy;

import android.content.Context;
import android.text.TextUtils;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.hook.log.LogUtil;
import app.log.report.DialogUtil;

class PolicyControllerImpl implements PolicyController {
   private static final String TAG = Entry.decryptString("3a090a096b2813135d24");
   /**
    * Last screenshot answer, written by both branches of isScreenshotDisabled. The file branch
    * returns it unchanged while the file is older than lastCheckTime.
    */
   private boolean result;
   private final Context appContext;
   /**
    * Map from the most recent load in isScreenshotDisabled; the other checks use local maps and
    * never touch this field.
    */
   private Map settings;
   /**
    * Wall-clock time of the last policy-file read in isScreenshotDisabled. A value of 0 forces the
    * next file-branch call to read the file again.
    */
   private long lastCheckTime;

   public PolicyControllerImpl(Context context) {
      // The application context is kept rather than the caller's, so an Activity passed in is not
      // held for the lifetime of this object.
      this.appContext = context.getApplicationContext();
      new File(context.getFilesDir(), Entry.decryptString("0601132c5e2a061c711b1414672f1e"));
   }

   @Override
   public boolean isScreenshotDisabled() {
      // A false or missing flag under this key in the share-management preferences selects the
      // network config. Only a true flag selects the policy file.
      if (!DialogUtil.getShareManagementPrefs(this.appContext).getBoolean(Entry.decryptString("0715071d562d"), false)) {
         Log.d(TAG, Entry.decryptString("05050a1567290e1e5a2c1f206d2d1d20751c1f1326212e531e2a8d333823232375"));
         // In this branch the network config is fetched on every call, and nothing is cached.
         this.settings = DialogUtil.getNetConfig(this.appContext);
         String value = (String)this.settings.get("disableScreenshot");
         // An absent or empty disableScreenshot value means the feature is off, and
         // isEnableAppPolicy is not called.
         if (TextUtils.isEmpty(value)) {
            this.result = false;
         } else {
            Log.i(
               TAG,
               this.appContext
                  .getPackageName()
                  + Entry.decryptString("5742")
                  + Entry.decryptString("5712081d62341e661e")
                  + value
                  + Entry.decryptString("574210164724081e5b101521663b2b336a191a1d1c642e")
                  + this.settings.toString()
            );
            // Otherwise isEnableAppPolicy decides the answer from the raw value, this package name
            // and the key.
            this.result = DialogUtil.isEnableAppPolicy(this.appContext, value, this.appContext.getPackageName(), "disableScreenshot");
         }
         // The result field no longer holds the file's answer, so the file branch reads it again.
         this.lastCheckTime = 0;
         return this.result;
      } else {
         File file = DialogUtil.getThirdAppSafePolicyFile(this.appContext);
         // A missing file means off: result is overwritten with false and lastCheckTime is left
         // unchanged.
         if (!file.exists()) {
            this.result = false;
            Log.i(TAG, Entry.decryptString("1e133c18492e0a126d13141c823528246719165c332f2e4b182250637067") + this.result);
            return this.result;
         }
         // The policy file is only re-read when it changed after the last check
         long modified = file.lastModified();
         // lastCheckTime starts at 0, so the first call always reads the file. The network
         // branch shares the result field and sets lastCheckTime back to 0, so after a switch of
         // source the file is read again.
         if (modified < this.lastCheckTime) {
            Log.i(TAG, Entry.decryptString("1e133c18492e0a126d13141c823528246719165c2b1c6d56611f4c261d2c677b31") + this.result);
            return this.result;
         } else {
            // Reached when the file's modification time is equal to or later than the last check.
            // For example, after a check at 4000 a file changed at 5000 is read again, while a
            // file changed at 3000 keeps the cached answer.
            this.settings = DialogUtil.readThirdAppSafePolicy(this.appContext);
            String value = (String)this.settings.get("disableScreenshot");
            if (TextUtils.isEmpty(value)) {
               this.result = false;
            } else {
               Log.i(
                  TAG,
                  this.appContext
                     .getPackageName()
                     + Entry.decryptString("5742")
                     + Entry.decryptString("5712081d62341e661e")
                     + value
                     + Entry.decryptString("574210164724081e5b101521663b2b336a191a1d1c642e")
                     + this.settings.toString()
               );
               this.result = DialogUtil.isEnableAppPolicy(this.appContext, value, this.appContext.getPackageName(), "disableScreenshot");
            }

            // The stamp is taken after the read. A later modification time equal to this stamp
            // still counts as a change, because only a strictly older file is skipped.
            this.lastCheckTime = System.currentTimeMillis();
            Log.i(TAG, Entry.decryptString("1e133c18492e0a126d13141c823528246719165c2b1c6d56611c541f28677260") + this.result);
            return this.result;
         }
      }
   }

   @Override
   public boolean isRecordDisabled() {
      // Read on every call with no caching. A missing disableRecord key passes null to
      // isEnableAppPolicy.
      Map policy = DialogUtil.readThirdAppSafePolicy(this.appContext);
      Log.d(TAG, Entry.decryptString("070f0722583a18661e") + policy);
      String value = (String)policy.get("disableRecord");
      return DialogUtil.isEnableAppPolicy(this.appContext, value, this.appContext.getPackageName(), "disableRecord");
   }

   @Override
   public boolean isNotificationHidden() {
      Map policy = DialogUtil.readThirdAppSafePolicy(this.appContext);
      // Under isUes the map read above goes unused, and EncapPolicyManager gives the answer
      // instead.
      if (DialogUtil.isUes(this.appContext)) {
         return EncapPolicyManager.getInstance().isNotificationHidden();
      } else {
         String value = (String)policy.get("hideNotification");
         return DialogUtil.isEnableAppPolicy(this.appContext, value, this.appContext.getPackageName(), "hideNotification");
      }
   }

   @Override
   public boolean isPrintDisabled() {
      Map policy = DialogUtil.readThirdAppSafePolicy(this.appContext);
      String value = (String)policy.get("disablePrint");
      return DialogUtil.isEnableAppPolicy(this.appContext, value, this.appContext.getPackageName(), "disablePrint");
   }

   @Override
   public boolean isBluetoothDisabled() {
      Map policy = DialogUtil.readThirdAppSafePolicy(this.appContext);
      String value = (String)policy.get("disableBluetooth");
      return DialogUtil.isEnableAppPolicy(this.appContext, value, this.appContext.getPackageName(), "disableBluetooth");
   }

   @Override
   public boolean isPolicyActive() {
      return false;
   }

   @Override
   public boolean isLocationDisabled() {
      Map policy = DialogUtil.readThirdAppSafePolicy(this.appContext);
      String value = (String)policy.get("disableLocation");
      return DialogUtil.isEnableAppPolicy(this.appContext, value, this.appContext.getPackageName(), "disableLocation");
   }

   @Override
   public boolean isCameraDisabled() {
      Map policy = DialogUtil.readThirdAppSafePolicy(this.appContext);
      String value = (String)policy.get("disableCamera");
      return DialogUtil.isEnableAppPolicy(this.appContext, value, this.appContext.getPackageName(), "disableCamera");
   }

   @Override
   public byte[] transformBytes(byte[] data) {
      // Returns a new empty array whatever the input, so callers get no bytes back even for
      // non-empty data.
      return new byte[0];
   }

   @Override
   public boolean getDebuggerDisabledState() {
      return false;
   }

   @Override
   public boolean getMediaStoreCameraDisabledState() {
      return false;
   }

   @Override
   public String[] getMediaStorePathWhitelist() {
      // Returns a fresh empty array rather than null, so callers can iterate over it without a
      // null check.
      return new String[0];
   }

   @Override
   public boolean isOfflineMode() {
      return false;
   }

   @Override
   public boolean isCellularDisabled() {
      return false;
   }

   @Override
   public boolean isTracingEnabled() {
      return false;
   }

   @Override
   public boolean isWifiDisabled() {
      return false;
   }

   @Override
   public boolean isDeveloperModeOn() {
      return false;
   }

   @Override
   public boolean isNetworkBlocked() {
      return false;
   }

   /**
    * The flag is ignored; nothing in this implementation changes state.
    */
   @Override
   public void setPolicyEnable(boolean enable) {
   }

   /**
    * Listeners passed to this method and to addScreenshotListener and addObserver are dropped, so
    * this implementation never calls them back.
    */
   @Override
   public void addListener(ChangeListener listener) {
   }

   @Override
   public void addScreenshotListener(ChangeListener listener) {
   }

   @Override
   public PathRestrictions buildPolicy() {
      // The share package list is appended to paths without clearing it first. If
      // getInstance returns the same object again, entries repeat.
      PathRestrictions restrictions = PathRestrictions.getInstance();
      // The returned paths hold whatever getInstance supplied, followed by the entries from
      // querySharePackageList.
      restrictions.paths.addAll(DialogUtil.querySharePackageList(this.appContext));
      return restrictions;
   }

   @Override
   public void addObserver(ChangeListener listener) {
   }

   @Override
   public boolean isMediaStoreDisabled() {
      // Without a safe policy file the answer is false before isUes is checked, so
      // EncapPolicyManager is asked only when the file exists.
      if (DialogUtil.hasSafePolicyFile(this.appContext)) {
         if (DialogUtil.isUes(this.appContext)) {
            return EncapPolicyManager.getInstance().isMediaStoreDisabled();
         } else {
            Map policy = DialogUtil.readThirdAppSafePolicy(this.appContext);
            String value = (String)policy.get("disableMediaStore");
            return DialogUtil.isEnableAppPolicy(this.appContext, value, this.appContext.getPackageName(), "disableMediaStore");
         }
      } else {
         return false;
      }
   }

   @Override
   public boolean isSensitiveActionEnabled() {
      Map policy = DialogUtil.readThirdAppSafePolicy(this.appContext);
      String value = (String)policy.get("sensitiveAction");
      // The log line calls isAppPolicyAllowed separately from the return, so it runs twice per
      // call. Unlike the isEnableAppPolicy calls, it takes the key before the value.
      Log.d(TAG, Entry.decryptString("33090a1d5c303a186717552c83223a46714c443f533b871d384c305244465b479e4c78") + DialogUtil.isAppPolicyAllowed(this.appContext, "sensitiveAction", value, this.appContext.getPackageName()));
      return DialogUtil.isAppPolicyAllowed(this.appContext, "sensitiveAction", value, this.appContext.getPackageName());
   }

   @Override
   public boolean isWorkspaceCopyDisabled() {
      Map policy = DialogUtil.readThirdAppSafePolicy(this.appContext);
      String value = (String)policy.get("disableWorkspaceToPersonalCopy");
      // The raw value is logged through LogUtil under TAG before the policy decision is made.
      LogUtil.logDecodedValue("140e02095928061e5a3b1414672f1e5d25", new StringBuilder(), value, TAG);
      return DialogUtil.isEnableAppPolicy(this.appContext, value, this.appContext.getPackageName(), "disableWorkspaceToPersonalCopy");
   }

   @Override
   public int getStatus() {
      // PolicyUtils ignores the controller and returns a fixed -1. getMode does the same, isHidden
      // and isLocked give false, and getAppList gives null.
      return PolicyUtils.getStatus(this);
   }

   @Override
   public boolean isHidden() {
      return PolicyUtils.isHidden(this);
   }

   @Override
   public boolean isLocked() {
      return PolicyUtils.isLocked(this);
   }

   @Override
   public int getMode() {
      return PolicyUtils.getMode(this);
   }

   @Override
   public List getAppList() {
      return PolicyUtils.getAppList(this);
   }
}

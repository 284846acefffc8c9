/*
 * Contract for a source of policy answers for the current app. It covers listener registration,
 * one boolean check for each restricted feature, mode and status codes, path restrictions through
 * buildPolicy, and a byte transform. PolicyControllerImpl answers from a policy file or a network
 * config. For status, mode, app list, locked and hidden it takes fixed values from PolicyUtils.
 */
package com.talmeto.encap.policy;

import java.util.List;

public interface PolicyController {
   void addListener(ChangeListener listener);

   void addObserver(ChangeListener listener);

   PathRestrictions buildPolicy();

   List getAppList();

   int getMode();

   boolean getDebuggerDisabledState();

   boolean getMediaStoreCameraDisabledState();

   String[] getMediaStorePathWhitelist();

   int getStatus();

   boolean isCellularDisabled();

   boolean isBluetoothDisabled();

   boolean isCameraDisabled();

   boolean isPolicyActive();

   boolean isDeveloperModeOn();

   boolean isHidden();

   boolean isLocationDisabled();

   boolean isLocked();

   boolean isMediaStoreDisabled();

   boolean isNetworkBlocked();

   boolean isNotificationHidden();

   boolean isOfflineMode();

   boolean isPrintDisabled();

   boolean isScreenshotDisabled();

   boolean isWifiDisabled();

   boolean isSensitiveActionEnabled();

   boolean isTracingEnabled();

   boolean isWorkspaceCopyDisabled();

   boolean isRecordDisabled();

   void addScreenshotListener(ChangeListener listener);

   void setPolicyEnable(boolean enable);

   byte[] transformBytes(byte[] data);
}

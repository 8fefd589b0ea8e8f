/*
 * Turns permission state changes into data warehouse events in the internal_android_permissions
 * category. The action comes from the result (granted, denied or explained) and the label from the
 * permission. Permissions outside the nine mapped here, and any other result, send nothing.
 * Requests to ask for a permission are ignored.
 */
package com.evernote.client.analytics;

import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;

public class PermissionStateTracker implements PermissionHelper.PermissionListener {

  public PermissionStateTracker() {
    PermissionHelper.getInstance();
  }

  @Override
  public void onPermissionStateChange(Permission permission, PermissionHelper.PermissionResult result) {
    String permText = null;

    switch (permission) {
      case STORAGE:
        permText = "permissions_storage";
        break;
      case CAMERA:
        permText = "permissions_camera";
        break;
      case LOCATION:
        permText = "permissions_location";
        break;
      case PHONE_READ_STATE:
        permText = "permissions_phone_state";
        break;
      case VOICE:
        permText = "permissions_voice";
        break;
      case SENSORS:
        permText = "permissions_sensors";
        break;
      case CONTACTS:
        permText = "permissions_contacts";
        break;
      case CALENDAR:
        permText = "permissions_calendar";
        break;
      case SMS:
        permText = "permissions_sms";
        break;
    }

    // permText stays null for any permission without a case above, so isEmpty skips tracking for
    // it.
    if (!TextUtils.isEmpty(permText)) {
      switch (result) {
        case GRANTED:
          EventTracker2.trackDataWarehouseEvent("internal_android_permissions", "permission_granted", permText);
          break;

        case DENIED:
          EventTracker2.trackDataWarehouseEvent("internal_android_permissions", "permission_denied", permText);
          break;

        case EXPLAINED:
          EventTracker2.trackDataWarehouseEvent("internal_android_permissions", "permission_explained", permText);
          break;
      }
    }

  }

  @Override
  public void onAskForPermission(Permission permission) {

  }
}

package com.raldarel.plugins.manager.utils;

import android.app.Activity;
import android.os.Build;

public class PermissionUtils {
  /**
   * Runtime permissions apply only when both the device and the app's target SDK are at least M;
   * below that the permissions declared in the manifest are granted at install time.
   */
  public static boolean needRequestPermission(Activity activity, String[] permissions) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
        && permissions.length > 0;
  }
}

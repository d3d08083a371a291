/*
 * Declares checking and requesting runtime permissions, each request tagged by a code.
 */
package com.raldarel.plugins.manager;

public interface PermissionManager {
  boolean isPermissionGranted(String[] permissions);

  void askForPermission(String[] permissions, int requestCode);

  boolean needRequestPermission(String[] permissions);
}

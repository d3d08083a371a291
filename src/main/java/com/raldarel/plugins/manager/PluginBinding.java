/*
 * Keeps two listener lists, one for activity results and one for permission results, which the
 * host forwards in through the two dispatch methods. Listeners are tried in the order they were
 * added. The returned boolean tells the host whether any plugin took the result; with no
 * listeners, or none returning true, it is false.
 */
package com.raldarel.plugins.manager;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the host activity's results to the plugins' listeners. A listener returns true when it
 * consumed the result; dispatch stops there.
 */
public class PluginBinding {
  public interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
  }

  public interface RequestPermissionResultListener {
    boolean onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
  }

  /**
   * Plain lists allow the same listener to be added twice, and then it runs twice per dispatch;
   * remove drops only the first occurrence.
   */
  private final List<ActivityResultListener> activityResultListeners = new ArrayList<>();
  private final List<RequestPermissionResultListener> permissionResultListeners = new ArrayList<>();

  public void addActivityResultListener(ActivityResultListener listener) {
    activityResultListeners.add(listener);
  }

  public void removeActivityResultListener(ActivityResultListener listener) {
    activityResultListeners.remove(listener);
  }

  public void addRequestPermissionResultListener(RequestPermissionResultListener listener) {
    permissionResultListeners.add(listener);
  }

  public void removeRequestPermissionResultListener(RequestPermissionResultListener listener) {
    permissionResultListeners.remove(listener);
  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Iterating over a copy lets a listener add or remove listeners, itself included, while being
    // called without a ConcurrentModificationException; such changes apply from the next dispatch.
    for (ActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
      if (listener.onActivityResult(requestCode, resultCode, data)) {
        return true;
      }
    }
    return false;
  }

  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Same copy-then-iterate rule as for activity results, so a listener may unregister itself
    // once its permission request is answered.
    for (RequestPermissionResultListener listener : new ArrayList<>(permissionResultListeners)) {
      if (listener.onRequestPermissionResult(requestCode, permissions, grantResults)) {
        return true;
      }
    }
    return false;
  }
}

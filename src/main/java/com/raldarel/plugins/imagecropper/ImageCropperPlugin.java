/*
 * Plugin entry point that forwards both crop API calls to an ImageCropperDelegate built for the
 * given activity. initPlugin must run before startCrop or recoverImage, because it creates the
 * delegate and registers it as an activity-result listener. destroyPlugin unregisters the delegate
 * and clears both fields.
 */
package com.raldarel.plugins.imagecropper;

import android.app.Activity;
import android.app.Application;

import com.raldarel.plugins.imagecropper.model.ImageCropOptions;
import com.raldarel.plugins.imagecropper.model.ImageCropUiOptions;
import com.raldarel.plugins.manager.Plugin;
import com.raldarel.plugins.manager.PluginBinding;
import com.raldarel.plugins.manager.Result;

public class ImageCropperPlugin implements ImageCropperApi, Plugin {
  private ImageCropperDelegate delegate;
  private PluginBinding pluginBinding;

  @Override
  public void initPlugin(Application context, Activity activity, PluginBinding pluginBinding) {
    delegate = new ImageCropperDelegate(activity);
    this.pluginBinding = pluginBinding;
    pluginBinding.addActivityResultListener(delegate);
  }

  @Override
  public void destroyPlugin() {
    // Removal needs the stored binding and delegate, so it must come before the two fields are set
    // to null below.
    pluginBinding.removeActivityResultListener(delegate);
    pluginBinding = null;
    delegate = null;
  }


  @Override
  public void startCrop(ImageCropOptions imageCropOptions, ImageCropUiOptions imageCropUiOptions, Result result) {
    delegate.startCrop(imageCropOptions, imageCropUiOptions, result);
  }

  @Override
  public void recoverImage(Result result) {
    delegate.recoverImage(result);
  }
}

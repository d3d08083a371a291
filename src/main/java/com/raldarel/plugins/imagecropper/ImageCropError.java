/*
 * Error type for image-cropping failures, passing a code, message and payload to PluginError.
 */
package com.raldarel.plugins.imagecropper;

import com.raldarel.plugins.manager.PluginError;

public class ImageCropError extends PluginError {
  public static final int ERROR_CODE_CROP_ERROR = -200;
  public ImageCropError(int code, String message, Object data) {
    super(code, message, data);
  }
}

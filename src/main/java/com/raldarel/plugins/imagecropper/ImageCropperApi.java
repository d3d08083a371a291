/*
 * Contract for starting a crop with data and UI options, and for recovering an image, each
 * reporting through a Result.
 */
package com.raldarel.plugins.imagecropper;

import com.raldarel.plugins.imagecropper.model.ImageCropOptions;
import com.raldarel.plugins.imagecropper.model.ImageCropUiOptions;
import com.raldarel.plugins.manager.Result;

public interface ImageCropperApi {
  void startCrop(ImageCropOptions imageCropOptions, ImageCropUiOptions imageCropUiOptions, Result result);
  void recoverImage(Result result);
}

/*
 * Turns a source image file into a cropped, downscaled JPEG and reports its path through Result.
 * The file is read twice: once for its bounds only, then decoded at a power-of-two sample size
 * chosen from the target scale. The crop rectangle is worked out in full-size pixels and divided
 * by that sample size before cutting. Any failure, including an unreadable file, is reported as
 * ERROR_CODE_CROP_ERROR. The last output path is kept so recoverImage can return it later.
 */
package com.raldarel.plugins.imagecropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raldarel.plugins.imagecropper.model.ImageCropOptions;
import com.raldarel.plugins.imagecropper.model.ImageCropUiOptions;
import com.raldarel.plugins.manager.PluginBinding;
import com.raldarel.plugins.manager.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Crops in-process, without a crop screen: the centre of the source image at ratioX:ratioY when
 * the aspect ratio is locked, scaled down to fit maxWidth x maxHeight, written as a JPEG into the
 * app's cache. No activity is started, so no activity result is consumed.
 */
public class ImageCropperDelegate implements PluginBinding.ActivityResultListener {
  private final Activity activity;
  /**
   * Null until a crop succeeds. Only success updates it, so a failed crop leaves the previous path
   * in place.
   */
  private String lastCropPath;

  public ImageCropperDelegate(Activity activity) {
    this.activity = activity;
  }

  public void startCrop(ImageCropOptions options, ImageCropUiOptions uiOptions, Result result) {
    try {
      BitmapFactory.Options bounds = new BitmapFactory.Options();
      // Decodes only the header, so no pixels are allocated. An unreadable or non-image file
      // leaves the sizes at zero or below and ends in the error branch.
      bounds.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(options.getSourcePath(), bounds);
      if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
        result.error(new ImageCropError(ImageCropError.ERROR_CODE_CROP_ERROR, "Image could not be read: " + options.getSourcePath(), null));
        return;
      }
      int width = bounds.outWidth;
      int height = bounds.outHeight;
      int x = 0;
      int y = 0;
      if (uiOptions.getLockAspectRatio() && options.getRatioX() != null && options.getRatioY() != null) {
        // Both parts are boxed doubles, so the division is in floating point. For example, a
        // 4000x3000 source at 1:1 has 4000 > 3000, giving cropWidth 3000 and x 500. A source
        // taller than the ratio is cut top and bottom instead.
        double ratio = options.getRatioX() / options.getRatioY();
        if (width > height * ratio) {
          int cropWidth = (int) Math.round(height * ratio);
          x = (width - cropWidth) / 2;
          width = cropWidth;
        } else {
          int cropHeight = (int) Math.round(width / ratio);
          y = (height - cropHeight) / 2;
          height = cropHeight;
        }
      }
      // Starting at 1 means the image is only ever shrunk, never enlarged. For example, a
      // 3000x3000 crop with maxWidth 1000 gives a scale of about 0.333.
      double scale = 1d;
      if (options.getMaxWidth() != null) {
        scale = Math.min(scale, options.getMaxWidth() / (double) width);
      }
      if (options.getMaxHeight() != null) {
        scale = Math.min(scale, options.getMaxHeight() / (double) height);
      }
      // Decode at the largest power-of-two reduction that still covers the output size.
      BitmapFactory.Options decode = new BitmapFactory.Options();
      decode.inSampleSize = 1;
      // For scale 0.333: 0.333*1*2 = 0.667 ≤ 1, so the sample size becomes 2. Then 0.333*2*2 =
      // 1.333 > 1 stops the loop. The 1500-pixel decoded crop still covers the 1000-pixel output.
      while (scale * decode.inSampleSize * 2 <= 1d) {
        decode.inSampleSize *= 2;
      }
      // If this second decode fails, source is null and the next call throws, which the catch
      // reports.
      Bitmap source = BitmapFactory.decodeFile(options.getSourcePath(), decode);
      int sample = decode.inSampleSize;
      // The size is measured on the full-size crop, so 3000 * 0.333 gives 1000. Math.max keeps a
      // tiny scale from producing a zero-sized bitmap.
      int outWidth = Math.max(1, (int) Math.round(width * scale));
      int outHeight = Math.max(1, (int) Math.round(height * scale));
      // The offsets and sizes are divided by the sample size, for example x 500/2 = 250 and width
      // 3000/2 = 1500. The min against the decoded size keeps the rectangle inside the bitmap when
      // integer division or decoder rounding leaves fewer pixels.
      Bitmap cropped = Bitmap.createBitmap(source, x / sample, y / sample,
          Math.min(width / sample, source.getWidth() - x / sample), Math.min(height / sample, source.getHeight() - y / sample));
      Bitmap scaled = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);
      // A random name keeps each crop from overwriting an earlier one in the cache directory.
      File file = new File(activity.getCacheDir(), "image_crop_" + UUID.randomUUID() + ".jpg");
      try (OutputStream out = new FileOutputStream(file)) {
        // JPEG at quality 90. try-with-resources closes the stream even if compress fails.
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
      }
      lastCropPath = file.getAbsolutePath();
      result.success(lastCropPath);
    } catch (Exception e) {
      result.error(new ImageCropError(ImageCropError.ERROR_CODE_CROP_ERROR, e.toString(), null));
    }
  }

  public void recoverImage(Result result) {
    result.success(lastCropPath);
  }

  /**
   * No activity is ever started here, so the result is always left for other listeners.
   */
  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }
}

package com.raldarel.plugins.imagepicker;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;

import com.raldarel.plugins.imagepicker.model.GeneralOptions;
import com.raldarel.plugins.imagepicker.model.ImageSelectionOptions;
import com.raldarel.plugins.imagepicker.model.SourceCamera;
import com.raldarel.plugins.imagepicker.model.SourceSpecification;
import com.raldarel.plugins.imagepicker.model.SourceType;
import com.raldarel.plugins.manager.Plugin;
import com.raldarel.plugins.manager.PluginBinding;
import com.raldarel.plugins.manager.PluginError;
import com.raldarel.plugins.manager.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Picks images from the gallery or takes one with the camera, one request at a time. The chosen
 * images are copied into the app's cache and their paths returned; a cancelled pick succeeds with
 * an empty list.
 */
public class ImagePickerPlugin implements Plugin, PluginBinding.ActivityResultListener {
  static final int REQUEST_CODE_CHOOSE_IMAGE = 2343;
  static final int REQUEST_CODE_TAKE_IMAGE = 2344;

  private Activity activity;
  private PluginBinding pluginBinding;
  private Result<List<String>> pendingResult;
  private ImageSelectionOptions pendingOptions;
  private File pendingCameraFile;

  @Override
  public void initPlugin(Application context, Activity activity, PluginBinding pluginBinding) {
    this.activity = activity;
    this.pluginBinding = pluginBinding;
    pluginBinding.addActivityResultListener(this);
  }

  @Override
  public void destroyPlugin() {
    pluginBinding.removeActivityResultListener(this);
    pluginBinding = null;
    activity = null;
  }

  public void pickImages(SourceSpecification source, ImageSelectionOptions options, GeneralOptions generalOptions, Result<List<String>> result) {
    if (pendingResult != null) {
      result.error(new PluginError(-100, "Image picker is already active", null));
      return;
    }
    try {
      Intent intent;
      int requestCode;
      if (source.getType() == SourceType.GALLERY) {
        intent = galleryIntent(generalOptions);
        requestCode = REQUEST_CODE_CHOOSE_IMAGE;
      } else {
        intent = cameraIntent(source.getCamera());
        requestCode = REQUEST_CODE_TAKE_IMAGE;
      }
      pendingResult = result;
      pendingOptions = options;
      activity.startActivityForResult(intent, requestCode);
    } catch (Exception e) {
      pendingResult = null;
      pendingCameraFile = null;
      result.error(new PluginError(-101, "Image picker could not start: " + e, null));
    }
  }

  private Intent galleryIntent(GeneralOptions options) {
    Intent intent;
    if (options.getUsePhotoPicker() && hasPhotoPicker()) {
      intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
      if (options.getAllowMultiple()) {
        long limit = options.getLimit() == null ? MediaStore.getPickImagesMaxLimit() : options.getLimit();
        // The photo picker takes a maximum above 1 for a multiple pick.
        intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, (int) Math.max(2, Math.min(limit, MediaStore.getPickImagesMaxLimit())));
      }
    } else {
      intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.getAllowMultiple());
    }
    intent.setType("image/*");
    return intent;
  }

  private static boolean hasPhotoPicker() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2);
  }

  private Intent cameraIntent(SourceCamera camera) throws IOException {
    pendingCameraFile = File.createTempFile("image_picker_camera_", ".jpg", activity.getCacheDir());
    Uri uri = ImagePickerFileProvider.uriFor(activity, pendingCameraFile);
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    intent.setClipData(ClipData.newRawUri("", uri));
    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    if (camera == SourceCamera.FRONT) {
      // Camera apps read the lens from one of these extras; the rear lens is their default.
      intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
      intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
      intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
    }
    return intent;
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != REQUEST_CODE_CHOOSE_IMAGE && requestCode != REQUEST_CODE_TAKE_IMAGE) {
      return false;
    }
    Result<List<String>> result = pendingResult;
    File cameraFile = pendingCameraFile;
    pendingResult = null;
    pendingCameraFile = null;
    if (result == null) {
      return true;
    }
    List<String> paths = new ArrayList<>();
    try {
      if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_TAKE_IMAGE) {
        paths.add(copyToCache(activity.getContentResolver().openInputStream(Uri.fromFile(cameraFile))));
      } else if (resultCode == Activity.RESULT_OK && data != null) {
        ClipData clipData = data.getClipData();
        if (clipData != null) {
          for (int i = 0; i < clipData.getItemCount(); i++) {
            paths.add(copyToCache(activity.getContentResolver().openInputStream(clipData.getItemAt(i).getUri())));
          }
        } else if (data.getData() != null) {
          paths.add(copyToCache(activity.getContentResolver().openInputStream(data.getData())));
        }
      }
      result.success(paths);
    } catch (Exception e) {
      result.error(new PluginError(-102, "Image could not be read: " + e, null));
    } finally {
      if (cameraFile != null) {
        cameraFile.delete();
      }
    }
    return true;
  }

  /**
   * Re-encodes the image as JPEG at the chosen quality when it is below 100, else copies it as is.
   */
  private String copyToCache(InputStream in) throws IOException {
    File file = new File(activity.getCacheDir(), "image_picker_" + UUID.randomUUID() + ".jpg");
    try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
      if (pendingOptions.getQuality() < 100) {
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        if (bitmap == null) {
          throw new IOException("not an image");
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, (int) pendingOptions.getQuality(), out);
      } else {
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer)) > 0; ) {
          out.write(buffer, 0, n);
        }
      }
    }
    return file.getAbsolutePath();
  }
}

package com.raldarel.plugins.imagecropper.model;

/**
 * The crop runs without a screen here, so only lockAspectRatio changes the result; the grid and
 * bottom-control settings have no screen to show on.
 */
public class ImageCropUiOptions {
  private final boolean lockAspectRatio;

  private ImageCropUiOptions(Builder builder) {
    lockAspectRatio = builder.lockAspectRatio;
  }

  public boolean getLockAspectRatio() {
    return lockAspectRatio;
  }

  public static final class Builder {
    private boolean lockAspectRatio;

    public Builder setLockAspectRatio(boolean lockAspectRatio) {
      this.lockAspectRatio = lockAspectRatio;
      return this;
    }

    public Builder setHideBottomControls(boolean hideBottomControls) {
      return this;
    }

    public Builder setShowCropGrid(boolean showCropGrid) {
      return this;
    }

    public Builder setCropGridRowCount(int cropGridRowCount) {
      return this;
    }

    public Builder setCropGridColumnCount(int cropGridColumnCount) {
      return this;
    }

    public ImageCropUiOptions build() {
      return new ImageCropUiOptions(this);
    }
  }
}

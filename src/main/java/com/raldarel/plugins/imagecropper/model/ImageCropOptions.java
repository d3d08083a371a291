/*
 * Immutable crop settings assembled through the Builder. Every field is a nullable boxed type: a
 * null max dimension leaves that side unlimited, and a null ratio part turns off the aspect cut in
 * ImageCropperDelegate even when the UI options lock the ratio. No value is checked here, so a
 * zero ratioY or maxWidth reaches the delegate as given.
 */
package com.raldarel.plugins.imagecropper.model;

/**
 * ratioX:ratioY is the aspect the crop keeps when the UI options lock it; the cropped image is
 * scaled to fit within maxWidth x maxHeight.
 */
public class ImageCropOptions {
  private final String sourcePath;
  private final Integer maxWidth;
  private final Integer maxHeight;
  private final Double ratioX;
  private final Double ratioY;

  /**
   * Copies the builder's values, so later setter calls do not change an object already built.
   */
  private ImageCropOptions(Builder builder) {
    sourcePath = builder.sourcePath;
    maxWidth = builder.maxWidth;
    maxHeight = builder.maxHeight;
    ratioX = builder.ratioX;
    ratioY = builder.ratioY;
  }

  public String getSourcePath() {
    return sourcePath;
  }

  public Integer getMaxWidth() {
    return maxWidth;
  }

  public Integer getMaxHeight() {
    return maxHeight;
  }

  public Double getRatioX() {
    return ratioX;
  }

  public Double getRatioY() {
    return ratioY;
  }

  public static final class Builder {
    private String sourcePath;
    private Integer maxWidth;
    private Integer maxHeight;
    private Double ratioX;
    private Double ratioY;

    public Builder setSourcePath(String sourcePath) {
      this.sourcePath = sourcePath;
      return this;
    }

    public Builder setMaxWidth(Integer maxWidth) {
      this.maxWidth = maxWidth;
      return this;
    }

    public Builder setMaxHeight(Integer maxHeight) {
      this.maxHeight = maxHeight;
      return this;
    }

    public Builder setRatioX(Double ratioX) {
      this.ratioX = ratioX;
      return this;
    }

    public Builder setRatioY(Double ratioY) {
      this.ratioY = ratioY;
      return this;
    }

    /**
     * May be called more than once; each call returns its own snapshot of the builder.
     */
    public ImageCropOptions build() {
      return new ImageCropOptions(this);
    }
  }
}

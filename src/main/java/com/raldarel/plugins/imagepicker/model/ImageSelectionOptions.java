package com.raldarel.plugins.imagepicker.model;

/**
 * quality is the JPEG quality, 0 to 100; below 100 a picked image is re-encoded at it.
 */
public class ImageSelectionOptions {
  private final long quality;

  private ImageSelectionOptions(long quality) {
    this.quality = quality;
  }

  public long getQuality() {
    return quality;
  }

  public static final class Builder {
    private long quality = 100;

    public Builder setQuality(long quality) {
      this.quality = quality;
      return this;
    }

    public ImageSelectionOptions build() {
      return new ImageSelectionOptions(quality);
    }
  }
}

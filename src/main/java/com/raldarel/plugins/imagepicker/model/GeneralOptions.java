/*
 * Holds the picker's general settings as an immutable value built through the nested Builder. A
 * builder that sets nothing yields a single pick, no photo picker and a null limit. Each build()
 * makes a new snapshot, so later setter calls on the same builder leave already built options
 * unchanged.
 */
package com.raldarel.plugins.imagepicker.model;

/**
 * limit is the most images one multiple pick may return; null leaves it to the picker.
 */
public class GeneralOptions {
  private final boolean allowMultiple;
  private final boolean usePhotoPicker;
  private final Long limit;

  /**
   * Private, so instances come only from Builder.build().
   */
  private GeneralOptions(boolean allowMultiple, boolean usePhotoPicker, Long limit) {
    this.allowMultiple = allowMultiple;
    this.usePhotoPicker = usePhotoPicker;
    this.limit = limit;
  }

  public boolean getAllowMultiple() {
    return allowMultiple;
  }

  public boolean getUsePhotoPicker() {
    return usePhotoPicker;
  }

  public Long getLimit() {
    return limit;
  }

  public static final class Builder {
    private boolean allowMultiple;
    private boolean usePhotoPicker;
    private Long limit;

    public Builder setAllowMultiple(boolean allowMultiple) {
      this.allowMultiple = allowMultiple;
      return this;
    }

    public Builder setUsePhotoPicker(boolean usePhotoPicker) {
      this.usePhotoPicker = usePhotoPicker;
      return this;
    }

    public Builder setLimit(Long limit) {
      this.limit = limit;
      return this;
    }

    /**
     * Nothing is validated here; a limit of zero or below is passed through as given.
     */
    public GeneralOptions build() {
      return new GeneralOptions(allowMultiple, usePhotoPicker, limit);
    }
  }
}

/*
 * Pairs a SourceType with a SourceCamera as an immutable value made by the nested Builder.
 */
package com.raldarel.plugins.imagepicker.model;

public class SourceSpecification {
  private final SourceType type;
  private final SourceCamera camera;

  private SourceSpecification(SourceType type, SourceCamera camera) {
    this.type = type;
    this.camera = camera;
  }

  public SourceType getType() {
    return type;
  }

  public SourceCamera getCamera() {
    return camera;
  }

  public static final class Builder {
    /**
     * Both fields stay null unless set, and build() does not check them, so either getter may
     * return null.
     */
    private SourceType type;
    private SourceCamera camera;

    public Builder setType(SourceType type) {
      this.type = type;
      return this;
    }

    public Builder setCamera(SourceCamera camera) {
      this.camera = camera;
      return this;
    }

    public SourceSpecification build() {
      return new SourceSpecification(type, camera);
    }
  }
}

/*
 * Names where a SourceSpecification takes images from: gallery or camera.
 */
package com.raldarel.plugins.imagepicker.model;

public enum SourceType {
  GALLERY,
  CAMERA
}

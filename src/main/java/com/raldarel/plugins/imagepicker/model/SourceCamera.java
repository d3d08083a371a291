/*
 * Names the rear or front camera for a SourceSpecification.
 */
package com.raldarel.plugins.imagepicker.model;

public enum SourceCamera {
  REAR,
  FRONT
}

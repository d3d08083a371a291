package com.raldarel.plugins.manager;

/**
 * A plugin call's failure. JavaScript hears only its message (CocosCallback), so the code and data
 * are not kept.
 */
public class PluginError {
  private final String message;

  public PluginError(int code, String message, Object data) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}

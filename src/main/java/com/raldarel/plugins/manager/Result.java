package com.raldarel.plugins.manager;

/**
 * Completes one plugin call with either a value or an error.
 */
public interface Result<T> {
  void success(T result);

  void error(PluginError error);
}

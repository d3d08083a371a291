package com.raldarel.plugins.manager;

import android.app.Activity;
import android.app.Application;

/**
 * A plugin is registered with PluginManager, which calls initPlugin once and destroyPlugin when the
 * host activity goes away.
 */
public interface Plugin {
  void initPlugin(Application context, Activity activity, PluginBinding pluginBinding);

  void destroyPlugin();
}

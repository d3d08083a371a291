package com.raldarel.plugins.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one instance per plugin class, all bound to the host activity through one PluginBinding.
 */
public class PluginManager {
  private static final PluginManager sInstance = new PluginManager();

  private final Map<Class<? extends Plugin>, Plugin> plugins = new LinkedHashMap<>();
  private final PluginBinding pluginBinding = new PluginBinding();

  public static PluginManager getsInstance() {
    return sInstance;
  }

  /**
   * A plugin of a class already registered replaces the earlier one, which is destroyed first.
   */
  public synchronized void registerPlugin(Activity activity, Plugin plugin) {
    Plugin old = plugins.remove(plugin.getClass());
    if (old != null) {
      old.destroyPlugin();
    }
    plugin.initPlugin(activity.getApplication(), activity, pluginBinding);
    plugins.put(plugin.getClass(), plugin);
  }

  /**
   * Null when no plugin of that class is registered.
   */
  public synchronized Plugin getPlugin(Class<? extends Plugin> pluginClass) {
    return plugins.get(pluginClass);
  }

  public PluginBinding getPluginBinding() {
    return pluginBinding;
  }

  public synchronized void destroyPlugins() {
    for (Plugin plugin : new ArrayList<>(plugins.values())) {
      plugin.destroyPlugin();
    }
    plugins.clear();
  }
}

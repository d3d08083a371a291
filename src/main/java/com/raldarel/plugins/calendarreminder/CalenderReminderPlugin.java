/*
 * Exposes adding calendar reminders as a plugin. initPlugin builds a delegate for the activity and
 * registers it for permission results, addReminder forwards to it, and destroyPlugin unregisters
 * it. initPlugin must run before addReminder and before destroyPlugin, because both dereference
 * the fields it sets.
 */
package com.raldarel.plugins.calendarreminder;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import com.raldarel.plugins.calendarreminder.model.ReminderEventOptions;
import com.raldarel.plugins.manager.Plugin;
import com.raldarel.plugins.manager.PluginBinding;
import com.raldarel.plugins.manager.Result;

public class CalenderReminderPlugin implements Plugin
{
    private CalenderReminderDelegate delegate;

    private PluginBinding pluginBinding;

    @Override
    public void initPlugin(Application context, Activity activity, PluginBinding pluginBinding)
    {
        delegate = new CalenderReminderDelegate(activity);
        this.pluginBinding = pluginBinding;
        pluginBinding.addRequestPermissionResultListener(delegate);
    }

    @Override
    public void destroyPlugin()
    {
        // Unregisters before the fields are cleared, so the same delegate instance that was added
        // is the one removed.
        pluginBinding.removeRequestPermissionResultListener(delegate);
        pluginBinding = null;
        delegate = null;
    }

    public void addReminder(@NonNull ReminderEventOptions options, @NonNull Result<String> result)
    {
        delegate.addReminder(options, result);
    }
}

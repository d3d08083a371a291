/*
 * A PluginError subtype for calendar reminder failures. It passes the code, message and extra data
 * straight to the base class.
 */
package com.raldarel.plugins.calendarreminder;

import com.raldarel.plugins.manager.PluginError;

public class CalenderReminderError extends PluginError
{
    public CalenderReminderError(int code, String message, Object data)
    {
        super(code, message, data);
    }
}

/*
 * Adds or updates a calendar event with a single alert reminder through the platform calendar
 * provider, handling one request at a time. addReminder registers the request as the only pending
 * call and asks for calendar read and write permission when needed. onRequestPermissionResult
 * resumes that call, and the provider work then runs on the executor. The pending slot is guarded
 * by a lock and is freed when the wrapped result first reports success or error, so the caller
 * sees one outcome and the next request can start. Events are found again by storing the caller's
 * id in SYNC_DATA1 of a calendar belonging to the caller's account; that calendar is created
 * through the sync-adapter path when it is missing.
 */
package com.raldarel.plugins.calendarreminder;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.raldarel.plugins.calendarreminder.model.ReminderEventOptions;
import com.raldarel.plugins.manager.PermissionManager;
import com.raldarel.plugins.manager.PluginBinding;
import com.raldarel.plugins.manager.PluginError;
import com.raldarel.plugins.manager.Result;
import com.raldarel.plugins.manager.utils.PermissionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalenderReminderDelegate implements PluginBinding.RequestPermissionResultListener
{

    /**
     * Request code used when asking for calendar permission; onRequestPermissionResult acts only
     * on results carrying this code.
     */
    static final int REQUEST_CODE_WRITE_CALENDAR_CODE = 2342;

    static final String ID_NAME = "customTag";

    private final Activity activity;

    private final PermissionManager permissionManager;

    private final ExecutorService executor;

    /**
     * Guards pendingCallState and each call's waitingForPermission flag, which are touched from
     * the caller's thread, the permission callback and the executor thread.
     */
    private final Object pendingCallStateLock = new Object();

    /**
     * Non-null while a request is in flight. It is set only through setPendingCall and cleared
     * only through clearPendingCall.
     */
    private PendingCallState pendingCallState;

    public CalenderReminderDelegate(@NonNull Activity activity,
                                    @NonNull PermissionManager permissionManager,
                                    @NonNull ExecutorService executor)
    {
        this.activity = activity;
        this.permissionManager = permissionManager;
        this.executor = executor;
    }

    /**
     * Builds a permission manager that checks and requests permissions through ActivityCompat on
     * the given activity. It also creates a new single-thread executor, so provider work for this
     * instance runs one task at a time, off the caller's thread.
     */
    public CalenderReminderDelegate(Activity activity)
    {
        this(
                activity,
                new PermissionManager()
                {
                    @Override
                    public boolean isPermissionGranted(String[] permissions)
                    {
                        // Returns true only when every permission is granted; an empty array
                        // counts as granted.
                        for (String p : permissions)
                        {
                            if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
                            {
                                return false;
                            }
                        }
                        return true;
                    }

                    @Override
                    public void askForPermission(String[] permissions, int requestCode)
                    {
                        ActivityCompat.requestPermissions(
                                activity,
                                permissions,
                                requestCode);
                    }

                    @Override
                    public boolean needRequestPermission(String[] permissions)
                    {
                        return PermissionUtils.needRequestPermission(activity, permissions);
                    }
                },
                Executors.newSingleThreadExecutor());
    }

    /**
     * Starts one reminder request. If another request is still pending, this one fails at once
     * with -304. That error goes to the raw result rather than to newCall, so it leaves the active
     * call's slot untouched.
     */
    public void addReminder(@NonNull ReminderEventOptions options, @NonNull Result<String> result)
    {
        final PendingCallState newCall = new PendingCallState(options, result);
        if (!setPendingCall(newCall))
        {
            result.error(new CalenderReminderError(-304, "Reminder Event is already active", null));
            return;
        }

        try
        {
            // Both permissions are requested together; onRequestPermissionResult treats the
            // request as granted only when exactly two grant results come back.
            String[] permissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
            // request permission to write the calendar
            if (needRequestWriteCalendarPermission() && !permissionManager.isPermissionGranted(permissions))
            {
                // Mark this call as waiting for permission.
                synchronized (pendingCallStateLock)
                {
                    // Marked under the lock before the request is shown, so the permission
                    // callback finds the call waiting and can claim it exactly once.
                    newCall.waitingForPermission = true;
                }
                permissionManager.askForPermission(permissions, REQUEST_CODE_WRITE_CALENDAR_CODE);
            }
            else
            { // permission already granted or not needed; execute the pending call.
                executePendingCall(newCall);
            }
        }
        catch (Exception e)
        {
            // Reported through newCall rather than result, so the pending slot is released and
            // later requests are not blocked.
            newCall.error(new CalenderReminderError(-1, "calender_reminder plugin request failed.", null));
        }
    }

    /**
     * Hands the call to the executor. If the executor refuses the task, for example after
     * shutdown, the error is sent through the call so the pending slot is still cleared.
     */
    private void executePendingCall(final PendingCallState call)
    {
        try
        {
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    addReminderInternal(call.options, call);
                }
            });
        }
        catch (Exception e)
        {
            call.error(new CalenderReminderError(-1, "calender_reminder plugin could not schedule request.", null));
        }
    }

    /**
     * Inserts the reminder event, or updates it when an event with the same id already exists.
     */
    private void addReminderInternal(ReminderEventOptions options, Result<String> result)
    {
        // Tracks the stage reached, so an unexpected exception is reported with a stage code. -301
        // covers calendar lookup or creation, -302 covers event lookup and insert, and -303 covers
        // update; for example, a provider exception thrown inside getEventId reports -302.
        int code = -301;
        try
        {
            // The result here is the PendingCallState, so each success or error below also frees
            // the pending slot.
            Activity activity = this.activity;
            if (activity == null)
            {
                result.error(new CalenderReminderError(-300, "calender_reminder plugin requires a foreground activity.", null));
                return;
            }
            long calendarId = getCalendarId(activity, options);
            // -1 means neither finding the account's calendar nor creating it produced a row id.
            if (calendarId == -1)
            {
                result.error(new CalenderReminderError(-301, "calender_reminder plugin requires a calendar.", null));
                return;
            }

            code = -302;
            // whether the event_Id exists to prevent the creation of redundant event_Id
            long eventId = getEventId(activity, calendarId, options);
            // With no event in this calendar carrying the caller's id, a new event is inserted;
            // otherwise the existing event is updated, which keeps repeated calls from creating
            // duplicates.
            if (eventId == -1)
            {
                insertEvent(activity, calendarId, options, result);
            }
            else
            {
                code = -303;
                updateEvent(activity, calendarId, eventId, options, result);
            }
        }
        catch (Exception e)
        {
            result.error(new CalenderReminderError(code, "calender_reminder plugin operation failed.", null));
        }
    }

    /**
     * Without a permission manager the request is treated as needing no permission and runs
     * straight away.
     */
    private boolean needRequestWriteCalendarPermission()
    {
        if (permissionManager == null)
        {
            return false;
        }
        return permissionManager.needRequestPermission(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR});
    }

    @Override
    public boolean onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults)
    {
        boolean permissionGranted = false;
        // Other request codes return false, meaning this listener did not handle them.
        if (requestCode != REQUEST_CODE_WRITE_CALENDAR_CODE)
        {
            return false;
        }

        PendingCallState state;
        synchronized (pendingCallStateLock)
        {
            state = pendingCallState;
            // A stale or duplicate result is consumed with no effect. Clearing the flag under the
            // lock means a second callback for the same call cannot run it twice.
            if (state == null /* has already been handled */ || !state.waitingForPermission)
            {
                return true;
            }
            state.waitingForPermission = false;
        }

        // Granted only when exactly two results arrive and each one is granted. For example,
        // [GRANTED, DENIED] gives false, and an empty array, as for a cancelled request, also
        // gives false and produces -305.
        permissionGranted = grantResults.length == 2;
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                permissionGranted = false;
                break;
            }
        }

        if (permissionGranted)
        {
            executePendingCall(state);
        }
        else
        {
            state.error(new CalenderReminderError(-305, "The user did not allow calendar access.", null));
        }
        return true;
    }

    private boolean setPendingCall(PendingCallState call)
    {
        synchronized (pendingCallStateLock)
        {
            if (pendingCallState != null)
            {
                return false;
            }
            pendingCallState = call;
            return true;
        }
    }

    /**
     * Compares by identity, so a finished call cannot clear a newer call that took the slot after
     * it.
     */
    private boolean clearPendingCall(PendingCallState call)
    {
        synchronized (pendingCallStateLock)
        {
            if (pendingCallState != call)
            {
                return false;
            }
            pendingCallState = null;
            return true;
        }
    }

    /**
     * Updating matching event data
     */
    private void updateEvent(Context context, long calendarId, long eventId, ReminderEventOptions options, Result<String> result)
    {
        // SYNC_DATA1 is not written here and the plain events URI is used, so the id stored at
        // insert time stays on the event.
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, options.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, options.getDesc());
        values.put(CalendarContract.Events.DTSTART, options.getStartMillis());
        values.put(CalendarContract.Events.DTEND, options.getEndMillis());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        int rows = context.getContentResolver().update(updateUri, values, null, null);
        // Each successful update replaces the event's reminders with one row. Zero updated rows
        // gives -303.
        if (rows > 0)
        {
            // Old reminder rows for the event are deleted before the new one is inserted, so
            // repeated updates do not pile up reminders. MINUTES is counted back from DTSTART; for
            // example, a value of 15 alerts 15 minutes before the start.
            context.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI,
                    CalendarContract.Reminders.EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
            // add reminder
            ContentValues reminderValues = new ContentValues();
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminderValues.put(CalendarContract.Reminders.MINUTES, Long.valueOf(options.getBeforeMinutes()));
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
            result.success(eventId + "");
        }
        else
        {
            result.error(new CalenderReminderError(-303, "calender_reminder plugin update event failed.", null));
        }
    }

    /**
     * Has its own catch, so any failure during insert, including a null URI from the provider
     * reaching parseLong, is reported as -302 here. Success reports the new row id taken from the
     * last path segment; for example, an inserted URI ending in /events/57 gives "57".
     */
    private void insertEvent(Context context, long calendarId, ReminderEventOptions options, Result<String> result)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, options.getTitle());
            values.put(CalendarContract.Events.DESCRIPTION, options.getDesc());
            values.put(CalendarContract.Events.DTSTART, options.getStartMillis());
            values.put(CalendarContract.Events.DTEND, options.getEndMillis());
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // The caller's id is kept in this column so getEventId can find the same event on a
            // later call.
            values.put(CalendarContract.Events.SYNC_DATA1, options.getId());
            // insert as sync adapter so the sync data column can be written
            Uri addUri = CalendarContract.Events.CONTENT_URI.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, options.getAccountName())
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, options.getAccountType())
                    .build();
            Uri eventUri = context.getContentResolver().insert(addUri, values);
            long eventId = Long.parseLong(eventUri.getLastPathSegment());
            // add reminder
            ContentValues reminderValues = new ContentValues();
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminderValues.put(CalendarContract.Reminders.MINUTES, Long.valueOf(options.getBeforeMinutes()));
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
            result.success(eventId + "");
        }
        catch (Exception e)
        {
            result.error(new CalenderReminderError(-302, "calender_reminder plugin insert event failed.", null));
        }
    }

    /**
     * Returns the _ID of the first event in the calendar whose SYNC_DATA1 equals the caller's id,
     * or -1 when none matches. The cursor is closed in finally on every path.
     */
    private long getEventId(Context context, long calId, ReminderEventOptions options)
    {
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try
        {
            cursor = contentResolver.query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID},
                    CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.SYNC_DATA1 + " = ?",
                    new String[]{calId + "", options.getId()},
                    null);

            if (cursor != null && cursor.moveToFirst())
            {
                return cursor.getLong(0);
            }
            else
            {
                return -1;
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Looks up the app's calendar account and adds it when it is missing.
     */
    private long getCalendarId(Context context, ReminderEventOptions options)
    {
        long calId = getCalendarId(context, options.getAccountName(), options.getAccountType());
        if (calId == -1)
        {
            return addCalendarAccount(context, options);
        }
        else
        {
            return calId;
        }
    }

    /**
     * Matches only visible calendars of the given account name and type. A hidden calendar of that
     * account is not found, so getCalendarId adds a new one.
     */
    private long getCalendarId(Context context, String accountName, String accountType)
    {
        String[] projection = new String[]{CalendarContract.Calendars._ID};
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try
        {
            cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection,
                    CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ? AND " + CalendarContract.Calendars.VISIBLE + " = 1",
                    new String[]{accountName, accountType}, null);
            if (cursor != null && cursor.moveToFirst())
            {
                return cursor.getLong(0);
            }
            else
            {
                return -1;
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Creates a visible calendar for the caller's account, with owner access, event syncing on,
     * the default time zone and organizer responses off. It is inserted as a sync adapter, with
     * the account name and type given as query parameters. The new row id is parsed from the
     * returned URI, or -1 is returned when the provider returns null.
     */
    private long addCalendarAccount(Context context, ReminderEventOptions options)
    {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, options.getAccountName());
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, options.getAccountType());
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, options.getAccountDisplayName());
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, options.getAccountName());
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, options.getAccountName())
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, options.getAccountType())
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * Wraps the caller's result. Success and error are forwarded only while this call still owns
     * the pending slot, so the caller receives at most one outcome and the slot is freed by
     * whichever comes first.
     */
    private final class PendingCallState implements Result<String>
    {
        public final ReminderEventOptions options;

        private final Result<String> result;

        /**
         * Read and written only under pendingCallStateLock.
         */
        private boolean waitingForPermission;

        PendingCallState(ReminderEventOptions options, Result<String> result)
        {
            this.options = options;
            this.result = result;
        }

        @Override
        public void success(String value)
        {
            if (clearPendingCall(this))
            {
                result.success(value);
            }
        }

        @Override
        public void error(PluginError e)
        {
            if (clearPendingCall(this))
            {
                result.error(e);
            }
        }
    }
}

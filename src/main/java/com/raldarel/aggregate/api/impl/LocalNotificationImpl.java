/*
 * Keeps local notifications alive across app restarts by storing every scheduled id in a private
 * SharedPreferences set, which is the only state shared between calls. sendNotification parses a
 * JSON description, sets a wake-up alarm keyed by the id and records the id. cancelNotification
 * and cancelAllNotification undo both the alarm and any notification already shown. Permission is
 * handled in two steps: enableNotification may park its callback, and
 * onActivityRequestPermissionsResult answers it later. The alarm intent, PendingIntent,
 * AlarmManager and prefs are rebuilt from the Application on each call, not cached.
 */
package com.raldarel.aggregate.api.impl;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.app.NotificationManagerCompat;

import com.SDKAdapter.IUnityCallBack;
import com.raldarel.aggregate.api.AggregateAPI;
import com.raldarel.aggregate.api.LocalNotificationApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules each notification with AlarmManager; LocalNotificationReceiver posts it when its time
 * comes. The ids of the scheduled ones are kept so that all of them can be cancelled.
 */
public class LocalNotificationImpl implements LocalNotificationApi
{
    /**
     * Package-private so LocalNotificationReceiver reads the extras back with the same keys.
     */
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    /**
     * Prefs file name and the key of the stored id set, which is rewritten on every send and
     * cancel.
     */
    private static final String PREFS = "local_notification";
    private static final String KEY_IDS = "ids";
    /**
     * Lets onActivityRequestPermissionsResult tell this request apart from other permission
     * requests of the same activity.
     */
    private static final int REQUEST_CODE_POST_NOTIFICATIONS = 10601;

    private final AggregateAPI aggregateAPI;

    /** Waits for the player's answer to the permission request. */
    private IUnityCallBack enableCallBack;

    public LocalNotificationImpl(AggregateAPI aggregateAPI)
    {
        this.aggregateAPI = aggregateAPI;
    }

    /**
     * notificationInfo must hold the keys id, title, content and delay (seconds). A missing key or
     * malformed JSON throws before any alarm is set, so the callback's onError gets the message
     * and nothing is stored. Sending an id that is already scheduled replaces its alarm and
     * extras, because the PendingIntent matches by data.
     */
    @Override
    public void sendNotification(Activity activity, String notificationInfo, IUnityCallBack back)
    {
        try
        {
            JSONObject info = new JSONObject(notificationInfo);
            String id = info.getString("id");
            Intent intent = alarmIntent(id)
                    .putExtra(EXTRA_TITLE, info.getString("title"))
                    .putExtra(EXTRA_CONTENT, info.getString("content"));
            // Elapsed realtime keeps counting through sleep and ignores wall-clock changes. For
            // example, a delay of 60 fires 60 000 ms after now, and the WAKEUP type wakes the
            // device for it.
            long triggerAt = SystemClock.elapsedRealtime() + info.getLong("delay") * 1000;
            alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent(intent));
            Set<String> ids = scheduledIds();
            ids.add(id);
            // Adding an id that is already present leaves the set unchanged. apply() writes
            // asynchronously.
            prefs().edit().putStringSet(KEY_IDS, ids).apply();
            back.onSuccess(id);
        }
        catch (JSONException e)
        {
            back.onError(e.getMessage());
        }
    }

    /**
     * Cancels both the pending alarm and a notification already posted under this id's tag. An id
     * that was never scheduled only leaves the stored set as it was.
     */
    @Override
    public void cancelNotification(Activity activity, String customId)
    {
        // The rebuilt PendingIntent matches the scheduled one because matching compares the
        // intent's component and data and ignores extras.
        alarmManager().cancel(pendingIntent(alarmIntent(customId)));
        NotificationManagerCompat.from(aggregateAPI.getApplication()).cancel(customId, LocalNotificationReceiver.NOTIFICATION_ID);
        Set<String> ids = scheduledIds();
        ids.remove(customId);
        prefs().edit().putStringSet(KEY_IDS, ids).apply();
    }

    @Override
    public void cancelAllNotification(Activity activity)
    {
        // Ids stay in the set after their alarm has fired, because the receiver never removes
        // them. Cancelling an alarm that is no longer pending does nothing.
        for (String id : scheduledIds())
        {
            alarmManager().cancel(pendingIntent(alarmIntent(id)));
        }
        prefs().edit().remove(KEY_IDS).apply();
        // cancelAll removes every notification this app has posted, not only the ones scheduled
        // here.
        NotificationManagerCompat.from(aggregateAPI.getApplication()).cancelAll();
    }

    /**
     * Answers "2" when notifications are enabled and "1" when they are not. Below API 33, or when
     * the permission is already granted, it answers at once from areNotificationsEnabled.
     */
    @Override
    public void enableNotification(Activity activity, IUnityCallBack back)
    {
        // From Android 13 on, posting needs the runtime permission; its answer comes back through
        // onActivityRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 33
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        {
            // Only one callback is kept. A second call before the answer replaces it, and only
            // that caller hears back.
            enableCallBack = back;
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_POST_NOTIFICATIONS);
            return;
        }
        back.onSuccess(NotificationManagerCompat.from(activity).areNotificationsEnabled() ? "2" : "1");
    }

    /**
     * Ignores other request codes and results that arrive with no callback waiting. The callback
     * is cleared before it is called, so each request is answered once. An empty grantResults, as
     * when the request is interrupted, counts as denied and gives "1".
     */
    @Override
    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode != REQUEST_CODE_POST_NOTIFICATIONS || enableCallBack == null)
        {
            return;
        }
        IUnityCallBack back = enableCallBack;
        enableCallBack = null;
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        back.onSuccess(granted ? "2" : "1");
    }

    /** One alarm per id: the id is the intent's data, so the same id finds the same alarm. */
    private Intent alarmIntent(String id)
    {
        // The data is "notification:<id>", for example "notification:daily" for id "daily". The
        // receiver recovers the id with getSchemeSpecificPart.
        return new Intent(aggregateAPI.getApplication(), LocalNotificationReceiver.class)
                .setData(Uri.fromParts("notification", id, null));
    }

    private PendingIntent pendingIntent(Intent intent)
    {
        // Every alarm uses request code 0 and differs only by its data. FLAG_UPDATE_CURRENT puts
        // new extras into an existing match, and FLAG_IMMUTABLE is required when targeting API 31
        // and above.
        return PendingIntent.getBroadcast(aggregateAPI.getApplication(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager alarmManager()
    {
        return (AlarmManager) aggregateAPI.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private SharedPreferences prefs()
    {
        return aggregateAPI.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private Set<String> scheduledIds()
    {
        // Returns a copy because the set getStringSet hands back must not be modified. A missing
        // key yields an empty set.
        return new HashSet<>(prefs().getStringSet(KEY_IDS, new HashSet<String>()));
    }

    /**
     * No lifecycle step other than the permission result needs work here.
     */
    @Override
    public void onActivityCreate(Activity activity)
    {
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityStart(Activity activity)
    {
    }

    @Override
    public void onActivityRestart(Activity activity)
    {
    }

    @Override
    public void onActivityResume(Activity activity)
    {
    }

    @Override
    public void onActivityPause(Activity activity)
    {
    }

    @Override
    public void onActivityStop(Activity activity)
    {
    }

    @Override
    public void onActivityDestroy(Activity activity)
    {
    }

    @Override
    public void onActivityBackPressed(Activity activity)
    {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onActivityNewIntent(Activity activity, Intent intent)
    {
    }
}

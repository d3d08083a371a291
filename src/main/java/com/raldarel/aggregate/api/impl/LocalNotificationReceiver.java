/*
 * Runs when an alarm set by LocalNotificationImpl fires. It first ensures the channel exists, then
 * builds a notification from the title and content extras that opens the app's launch activity
 * when tapped and dismisses itself. It posts the notification under the id carried in the intent
 * data.
 */
package com.raldarel.aggregate.api.impl;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.hyhd.sgbhsd.g.baidu.R;

/**
 * Posts a local notification when its alarm goes off. The game's id is the notification's tag.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
    /**
     * Shared by every local notification, so the tag alone tells them apart. Posting the same tag
     * again replaces the earlier one, and LocalNotificationImpl cancels with this same pair.
     */
    static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "local_notification";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Runs on every receive: creating a channel that already exists does not reset its
        // importance. Below API 26 the compat call does nothing.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.local_notification_channel))
                .build());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra(LocalNotificationImpl.EXTRA_TITLE))
                .setContentText(intent.getStringExtra(LocalNotificationImpl.EXTRA_CONTENT))
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        // Takes the id from the "notification:<id>" data, so the tag equals the id the game chose.
        manager.notify(intent.getData().getSchemeSpecificPart(), NOTIFICATION_ID, builder.build());
    }
}

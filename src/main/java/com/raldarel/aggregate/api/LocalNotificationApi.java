package com.raldarel.aggregate.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.SDKAdapter.IUnityCallBack;
import com.raldarel.aggregate.api.impl.LocalNotificationImpl;

/**
 * Local notifications the game schedules on the device.
 */
public interface LocalNotificationApi
{
    /**
     * notificationInfo is JSON: {"id": the game's id, "title", "content", "delay": seconds from now
     * until it is posted}. onSuccess gets the id, onError the reason it failed.
     */
    void sendNotification(Activity activity, String notificationInfo, IUnityCallBack back);

    void cancelNotification(Activity activity, String customId);

    void cancelAllNotification(Activity activity);

    /**
     * Answers "2" when notifications may be shown and "1" when not, after the player has chosen
     * where a permission must be asked for.
     */
    void enableNotification(Activity activity, IUnityCallBack back);

    void onActivityCreate(Activity activity);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityStart(Activity activity);

    void onActivityRestart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityBackPressed(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onActivityNewIntent(Activity activity, Intent intent);

    void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    class Factory
    {
        public static LocalNotificationApi create(AggregateAPI aggregateAPI)
        {
            return new LocalNotificationImpl(aggregateAPI);
        }
    }
}

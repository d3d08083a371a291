/*
 * Connects a push SDK and a local-notification helper to the aggregate API. initPushSDK configures
 * the push SDK once, picking the push channel from a build constant. It forwards received and
 * clicked remote messages to the aggregate API as named callbacks, but only while forwarding is
 * enabled. Activity lifecycle events and the local-notification operations are delegated to
 * LocalNotificationApi. The notification methods use the activity stored by the latest initPushSDK
 * call, which stays null until that method has run.
 */
package com.raldarel.aggregate.api.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.SDKAdapter.IUnityCallBack;
import com.raldarel.aggregate.api.AggregateAPI;
import com.raldarel.aggregate.api.LocalNotificationApi;
import com.raldarel.aggregate.api.PushSDKWrapper;
import com.raldarel.aggregate.api.impl.model.SurveyInitInfo;
import com.alritra.pushbase.PushLifeCycle;
import com.alritra.pushbase.PushSDKManager;
import com.alritra.pushbase.callback.PushMessageCallback;
import com.alritra.pushbase.params.PushChannelParams;
import com.alritra.pushbase.params.PushEnum;
import com.alritra.pushbase.params.PushParams;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PushWrapperImpl implements PushSDKWrapper
{
    private static final String TAG = "D." + PushWrapperImpl.class.getSimpleName();

    /**
     * Evaluated once when the class loads, so changing the log level for TAG later does not switch
     * debug logging on or off.
     */
    private static boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);

    /**
     * Read by the push message callbacks on each message. It is volatile so a value set by
     * setReceiveRemotePushEnable on one thread is seen by callbacks running on another.
     */
    private volatile boolean isReceiveRemotePush = false;//原生Push消息回调打开状态

    /**
     * Set by the first initPushSDK call; any later call only replaces the stored activity and
     * returns before touching the push SDK.
     */
    private volatile boolean isPushInit = false;

    private Activity activity;

    private final AggregateAPI aggregateAPI;

    private final LocalNotificationApi localNotification;

    public PushWrapperImpl(AggregateAPI aggregateAPI)
    {
        this.aggregateAPI = aggregateAPI;
        localNotification = LocalNotificationApi.Factory.create(aggregateAPI);
    }

    public void initPushSDK(Activity activity, SurveyInitInfo surveyInitInfo)
    {
        if (DEBUG)
        {
            Log.d(TAG, "initPushSDK");
        }

        // Stored before the isPushInit check, so a repeated call still updates the activity used
        // by sendLocalNotification, cancelNotification and checkNotifyAuthorization.
        this.activity = activity;

        if (isPushInit)
        {
            return;
        }
        isPushInit = true;

        if (DEBUG)
        {
            Log.d(TAG, "initPushSDK info: " + surveyInitInfo.toString());
        }
        // Channel-specific parameters are built only for UPUSH; every other push type leaves this
        // null and the builder gets no channel parameters.
        Object pushParams = null;
        PushEnum pushEnum = getPushType();
        if (pushEnum == PushEnum.UPUSH)
        {
            pushParams = createUpushParams(AggregateConstant.UMENG_APPKEY, AggregateConstant.UMENG_APPSECRET);
        }
        PushParams.builder builder = new PushParams.builder()
                .withLogEnable(AggregateConstant.DEBUG)
                .withClientId(surveyInitInfo.getClientId())
                .withGameId(String.valueOf(surveyInitInfo.getGameID()))
                .withCloudId(String.valueOf(surveyInitInfo.getCloudId()))
                .withAppId(surveyInitInfo.getAppId())
                .withProject(surveyInitInfo.getProjectId())
                .withPush(pushEnum);// 动态设置pushType

        // createUpushParams returns an Object built by reflection, or null on failure, so the
        // channel parameters are attached only when that object really is a PushChannelParams.
        if (pushParams != null && pushParams instanceof PushChannelParams)
        {
            builder.withPushChannelParams(((PushChannelParams) pushParams));
        }

        // The SDK is initialised first, then the message handler is installed, then the lifecycle
        // onCreate is sent with the same activity.
        PushSDKManager.getInstance().init(activity, builder.build());
        PushSDKManager.getInstance().setMessageHanlder(new PushMessageCallback()
        {

            @Override
            public void onMessageReceive(PushEnum pushEnum, String message)
            {
                // When forwarding is off, the message is dropped rather than queued, so enabling
                // forwarding later does not replay earlier messages.
                if (isReceiveRemotePush)
                {
                    aggregateAPI.sendMessage("ReceiveRemoteNoteInfo_CB", message);
                }
            }

            @Override
            public void onMessageClick(PushEnum pushEnum, String message)
            {
                if (isReceiveRemotePush)
                {
                    aggregateAPI.sendMessage("ReceiveRemoteNoteInfoClickCallBack_CB", message);
                }
            }
        });
        PushLifeCycle.getIns().onCreate(activity);

        if (DEBUG)
        {
            Log.d(TAG, "Push init");
        }
    }

    /**
     * Builds the channel parameter object by class name, so that class has to exist only at run
     * time. The declared no-argument constructor is made accessible, so it may be non-public.
     * addUpush(key, secret) is then invoked on the new instance. Any failure, including a missing
     * class, prints the stack trace and returns null, and initPushSDK then continues without
     * channel parameters.
     */
    public static Object createUpushParams(String umengAppKey, String umengAppSecret)
    {
        String upushPath = "com.alritra.gamecenter.android.third.params.UpushParams";
        try
        {
            Class<?> classUpush = Class.forName(upushPath);
            Constructor constructor = classUpush.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object upushObject = constructor.newInstance();
            Method addUpush = classUpush.getMethod("addUpush", String.class, String.class);
            addUpush.invoke(upushObject, umengAppKey, umengAppSecret);
            return upushObject;
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public void onApplicationCreate(Application application)
    {
        if (DEBUG)
        {
            Log.d(TAG, "onApplicationCreate");
        }
        // Only this application-level hook reaches the push SDK; the activity hooks below go only
        // to the local-notification helper.
        PushSDKManager.getInstance().applicationCreate(application);
    }

    public void onActivityCreate(Activity activity)
    {
        localNotification.onActivityCreate(activity);
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState)
    {
        localNotification.onActivityCreate(activity, savedInstanceState);
    }

    public void onActivityStart(Activity activity)
    {
        localNotification.onActivityStart(activity);
    }

    @Override
    public void onActivityRestart(Activity activity)
    {
        localNotification.onActivityRestart(activity);
    }

    public void onActivityResume(Activity activity)
    {
        localNotification.onActivityResume(activity);
    }

    public void onActivityPause(Activity activity)
    {
        localNotification.onActivityPause(activity);
    }

    public void onActivityStop(Activity activity)
    {
        localNotification.onActivityStop(activity);
    }

    public void onActivityDestroy(Activity activity)
    {
        localNotification.onActivityDestroy(activity);
    }

    public void onActivityBackPressed(Activity activity)
    {
        localNotification.onActivityBackPressed(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        localNotification.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onActivityNewIntent(Activity activity, Intent intent) {
        localNotification.onActivityNewIntent(activity, intent);
    }

    @Override
    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        localNotification.onActivityRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onApplicationAttachBaseContext(Application application, Context base)
    {
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig)
    {
    }

    /**
     * Takes effect from the next message the push SDK delivers; see the callbacks in initPushSDK.
     */
    public void setReceiveRemotePushEnable(boolean isReceiveRemotePush)
    {
        this.isReceiveRemotePush = isReceiveRemotePush;
    }

    public void setUserId(String userId)
    {
        if (DEBUG)
        {
            Log.d(TAG, "setUserId" + userId);
        }
        PushSDKManager.getInstance().setUserId(userId);
    }

    @Override
    public void sendLocalNotification(final String notificationInfo, final IUnityCallBack back)
    {
        localNotification.sendNotification(activity, notificationInfo, back);
    }

    @Override
    public void enableNotification(final IUnityCallBack back)
    {
        localNotification.enableNotification(activity, back);
    }

    /**
     * Reports whether app notifications are enabled: "2" when enabled, "1" when disabled, "0" when
     * the check throws. The check runs on the UI thread of the stored activity. Without a stored
     * activity it reports "0" at once on the calling thread. With a null callback nothing is
     * reported.
     */
    @Override
    public void checkNotifyAuthorization(final String status, final IUnityCallBack callFunction)
    {
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (null != callFunction)
                    {
                        try
                        {
                            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity);
                            boolean isEnabled = notificationManagerCompat.areNotificationsEnabled();
                            String result = isEnabled ? "2" : "1";
                            callFunction.onSuccess(result);
                        }
                        catch (Exception e)
                        {
                            callFunction.onError("0");
                        }
                    }
                }
            });
        }
        else
        {
            if (callFunction != null)
            {
                callFunction.onError("0");
            }
        }
    }

    @Override
    public void cancelNotification(String customId)
    {
        localNotification.cancelNotification(activity, customId);
    }

    @Override
    public void cancelAllNotification()
    {
        localNotification.cancelAllNotification(activity);
    }

    @Override
    public String getFirebaseToken()
    {
        return null;
    }

    /**
     * 动态获取pushType
     */
    private PushEnum getPushType()
    {
        // Maps the build-time PUSH_TYPE string to a PushEnum by exact, case-sensitive match. For
        // example, "XiaoMiPush" gives XIAOMIPUSH, while "upush", an unknown string or null falls
        // through to DEFAULT; calling equals on the literal keeps null from throwing.
        PushEnum pushEnum = PushEnum.DEFAULT;
        if ("UPush".equals(AggregateConstant.PUSH_TYPE))
        {
            pushEnum = PushEnum.UPUSH;
        }
        else if ("HuaWeiPush".equals(AggregateConstant.PUSH_TYPE))
        {
            pushEnum = PushEnum.HUAWEIPUSH;
        }
        else if ("HonorPush".equals(AggregateConstant.PUSH_TYPE))
        {
            pushEnum = PushEnum.HONORPUSH;
        }
        else if ("XiaoMiPush".equals(AggregateConstant.PUSH_TYPE))
        {
            pushEnum = PushEnum.XIAOMIPUSH;
        }
        else if ("OppoPush".equals(AggregateConstant.PUSH_TYPE))
        {
            pushEnum = PushEnum.OPPOPUSH;
        }
        else if ("VivoPush".equals(AggregateConstant.PUSH_TYPE))
        {
            pushEnum = PushEnum.VIVOPUSH;
        }
        return pushEnum;
    }
}

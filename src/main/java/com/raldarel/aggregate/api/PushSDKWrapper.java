/*
 * Declares the push calls the aggregate layer makes. It covers Activity and Application lifecycle
 * hooks, scheduling a local notification from a string description, cancelling one by its custom
 * id or all of them, asking for and checking notification permission, and reading the Firebase
 * token. Calls that report back asynchronously take an IUnityCallBack.
 */
package com.raldarel.aggregate.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.SDKAdapter.IUnityCallBack;

/**
 * The push part of the aggregate SDK: remote push, local notifications and their lifecycle.
 */
public interface PushSDKWrapper
{
    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onActivityNewIntent(Activity activity, Intent intent);

    void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onApplicationAttachBaseContext(Application application, Context base);

    void onConfigurationChanged(Application application, Configuration newConfig);

    void sendLocalNotification(String notificationInfo, IUnityCallBack back);

    void enableNotification(IUnityCallBack back);

    void checkNotifyAuthorization(String status, IUnityCallBack callFunction);

    void cancelNotification(String customId);

    void cancelAllNotification();

    String getFirebaseToken();
}

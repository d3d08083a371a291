/*
 * Holds one SDK object in a static field that is created by onApplicationCreate; getIns returns
 * null before that. The constructor creates and starts the push wrapper and the Douyin datalink.
 * The activity's lifecycle calls are forwarded mostly to the push wrapper only; creation and new
 * intents also reach the datalink. sendMessage turns a name and a message into a JavaScript call
 * run on the GL thread.
 */
package com.raldarel.aggregate.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alritra.gamecenter.android.third.DouyinDatalink;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.cocos.game.BridgeJS;
import com.raldarel.aggregate.api.impl.AggregateConstant;
import com.raldarel.aggregate.api.impl.PushWrapperImpl;
import com.raldarel.aggregate.api.impl.model.SurveyInitInfo;

import org.json.JSONObject;

/**
 * The aggregate SDK object: the application creates it, the game's activity hands it its
 * lifecycle, and the game reaches the SDK's parts through it.
 */
public class AggregateAPI
{
    /**
     * Replaced on each onApplicationCreate call.
     */
    private static AggregateAPI ins;

    private final Application application;

    private final PushWrapperImpl pushWrapper;

    private final DouyinDatalink douyinDatalink;

    public static AggregateAPI getIns()
    {
        return ins;
    }

    /**
     * Creates the one SDK object of this process and starts its parts.
     */
    public static void onApplicationCreate(Application application)
    {
        ins = new AggregateAPI(application);
    }

    private AggregateAPI(Application application)
    {
        this.application = application;
        // The push wrapper gets this object before ins is assigned, so during its setup getIns()
        // still returns the previous value, which is null on the first creation.
        pushWrapper = new PushWrapperImpl(this);
        pushWrapper.onApplicationCreate(application);
        douyinDatalink = new DouyinDatalink();
        douyinDatalink.onApplicationCreate(application);
    }

    public Application getApplication()
    {
        return application;
    }

    public PushWrapperImpl getPushWrapper()
    {
        return pushWrapper;
    }

    /**
     * The game's command to the login channel.
     */
    public void command(LoginEventData.Login login)
    {
        douyinDatalink.command(login);
    }

    /**
     * Calls the JavaScript function and.name with message as a string.
     */
    public void sendMessage(String name, String message)
    {
        // JSONObject.quote escapes the message and wraps it in double quotes, e.g. name "onPush"
        // with message a"b runs and.onPush("a\"b");.
        BridgeJS.runCocos2dxJSOnGLThread("and." + name + "(" + JSONObject.quote(message) + ");");
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState)
    {
        // The push SDK is initialized with the constant ids on every activity creation, before the
        // creation itself is forwarded.
        pushWrapper.initPushSDK(activity, new SurveyInitInfo(AggregateConstant.CLIENT_ID, AggregateConstant.GAME_ID,
                AggregateConstant.CLOUD_ID, AggregateConstant.APP_ID, AggregateConstant.PROJECT_ID));
        pushWrapper.onActivityCreate(activity, savedInstanceState);
        douyinDatalink.onActivityCreate(activity);
    }

    public void onActivityStart(Activity activity)
    {
        pushWrapper.onActivityStart(activity);
    }

    public void onActivityRestart(Activity activity)
    {
        pushWrapper.onActivityRestart(activity);
    }

    public void onActivityResume(Activity activity)
    {
        pushWrapper.onActivityResume(activity);
    }

    public void onActivityPause(Activity activity)
    {
        pushWrapper.onActivityPause(activity);
    }

    public void onActivityStop(Activity activity)
    {
        pushWrapper.onActivityStop(activity);
    }

    public void onActivityDestroy(Activity activity)
    {
        pushWrapper.onActivityDestroy(activity);
    }

    public void onActivityBackPressed(Activity activity)
    {
        pushWrapper.onActivityBackPressed(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        pushWrapper.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onActivityNewIntent(Activity activity, Intent intent)
    {
        pushWrapper.onActivityNewIntent(activity, intent);
        // The push wrapper sees the intent first, then the datalink.
        douyinDatalink.onNewIntent(intent);
    }

    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        pushWrapper.onActivityRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}

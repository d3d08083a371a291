// Stand-in for the push SDK's PushSDKManager: no push servers or channel SDKs here. It keeps the
// init params and the game's message handler, logs what it was given under one tag, and
// deliverMessage/deliverClick are its push service's side handing a message or a click on.
package com.alritra.pushbase;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.alritra.pushbase.callback.PushMessageCallback;
import com.alritra.pushbase.params.PushParams;

public class PushSDKManager {
    public static final String TAG = "PushSDK";
    private static final PushSDKManager sInstance = new PushSDKManager();
    private PushParams mParams;
    private PushMessageCallback mHandler;

    public static PushSDKManager getInstance() {
        return sInstance;
    }

    public void applicationCreate(Application application) {
        Log.i(TAG, "applicationCreate " + application.getPackageName());
    }

    public void init(Activity activity, PushParams params) {
        mParams = params;
        Log.i(TAG, "init " + params);
    }

    public void setMessageHanlder(PushMessageCallback handler) {
        mHandler = handler;
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    /** The push service's side: a message arrived. Nothing is delivered before init. */
    public void deliverMessage(String message) {
        if (mParams != null && mHandler != null) {
            mHandler.onMessageReceive(mParams.getPush(), message);
        }
    }

    /** The push service's side: the player clicked a pushed notification. */
    public void deliverClick(String message) {
        if (mParams != null && mHandler != null) {
            mHandler.onMessageClick(mParams.getPush(), message);
        }
    }
}

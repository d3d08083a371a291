/*
 * Forwards the game's calls to the aggregate SDK: application start, login constants, push and
 * local notifications, and a generic command. Every call except onApplicationCreate reaches the
 * SDK through AggregateAPI.getIns(). Calls that answer later take the game's callback id as a
 * string, and callBack turns that id into an IUnityCallBack that reports back to the game through
 * BridgeJS.CocosCallbackInternal.
 */
package com.SDKAdapter;

import android.app.Application;
import android.content.Context;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.cocos.game.BridgeJS;
import com.raldarel.aggregate.api.AggregateAPI;
import com.raldarel.aggregate.api.impl.AggregateConstant;

/**
 * The adapter through which the game reaches the aggregate SDK.
 */
public class Interface {
    public static void onApplicationCreate(Application application) {
        AggregateAPI.onApplicationCreate(application);
    }

    /**
     * Does nothing: the base context is not passed on to the SDK.
     */
    public static void onApplicationAttachBaseContext(Application application, Context base) {
    }

    public static String GetLoginType() {
        return AggregateConstant.LOGIN_TYPE;
    }

    public static int GetClientIdIntSync() {
        return AggregateConstant.CLIENT_ID_INT;
    }

    public static void SetReceiveRemotePushEnable(boolean enable) {
        AggregateAPI.getIns().getPushWrapper().setReceiveRemotePushEnable(enable);
    }

    public static void SetUserId(String userId) {
        AggregateAPI.getIns().getPushWrapper().setUserId(userId);
    }

    /**
     * notificationInfo goes to the push wrapper unchanged, and the outcome returns to the game
     * under the given callback id.
     */
    public static void SendLocalNotification(String notificationInfo, String callback) {
        AggregateAPI.getIns().getPushWrapper().sendLocalNotification(notificationInfo, callBack(callback));
    }

    public static void EnableNotification(String callback) {
        AggregateAPI.getIns().getPushWrapper().enableNotification(callBack(callback));
    }

    public static void CheckNotifyAuthorization(String status, String callback) {
        AggregateAPI.getIns().getPushWrapper().checkNotifyAuthorization(status, callBack(callback));
    }

    public static void CancelNotification(String customId) {
        AggregateAPI.getIns().getPushWrapper().cancelNotification(customId);
    }

    public static void CancelAllNotification() {
        AggregateAPI.getIns().getPushWrapper().cancelAllNotification();
    }

    /**
     * A data-link command of the game; code 0 answers as success, any other code as failure.
     */
    public static void Command(String json, String callback) {
        // The bridge callback is built before the request so that the anonymous SDK callback can
        // capture it as a final local.
        final IUnityCallBack back = callBack(callback);
        AggregateAPI.getIns().command(new LoginEventData.Login(json, new SDKCallBack.Extend() {
            @Override
            public void callback(int code, String msg) {
                // The message is passed on unchanged either way. For example, code 0 with msg "ok"
                // calls success("ok"), and code -1 with the same msg calls error("ok").
                if (code == 0) {
                    back.onSuccess(msg);
                } else {
                    back.onError(msg);
                }
            }
        }));
    }

    /**
     * The answer to the game's callback id: onSuccess as success, onError as failure.
     */
    private static IUnityCallBack callBack(String callback) {
        // A new bridge callback is made for the id on every call, and nothing here caches it, so
        // two calls with one id get two separate wrappers.
        final BridgeJS.CocosCallbackInternal back = new BridgeJS.CocosCallbackInternal(callback);
        return new IUnityCallBack() {
            @Override
            public void onSuccess(String result) {
                back.success(result);
            }

            @Override
            public void onError(String error) {
                back.error(error);
            }
        };
    }
}

/*
 * Starts the game's login and reports its outcome. login stores the game activity, prepares the UI
 * config and the login controller with the shared listener, then asks that listener to open the
 * one-pass page. If that fails, it starts the code/password activity in the controller's start
 * state. Later the controller calls the listener's onSucc or onClose, and onLoginResult builds one
 * JSON result and sends the same string to the SDK's login callbacks and to JavaScript.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;

import com.alritra.gamecenter.android.activity.CodeAuthLoginActivity;
import com.alritra.gamecenter.android.activity.CodeAuthUIState;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.SDKLog;
import com.cocos.game.BridgeJS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's login: one-pass login first, else the code/password screen. The result goes to the
 * SDK's login listeners and to JavaScript as {"code":0,"msg":..,"result":{userId, token, ..}} or
 * {"code":-1,"msg":reason}.
 */
public class YiDunLogin {
    private static final YiDunLogin sIns = new YiDunLogin();
    private Activity mGameActivity;

    public static YiDunLogin ins() {
        return sIns;
    }

    /** The other ways the screen offers, comma separated (guest, weixin, douyin, sms_code, phone_pwd). */
    public String getLoginWays() {
        return SDKWrapper.getInstance().getStringData("ty_yidun_login_ways");
    }

    public void login(final Activity activity) {
        // Must be set before tryOpenYDUI runs, because the listener builds every one-pass
        // controller on this activity, not on the activity that asks.
        mGameActivity = activity;
        YDUIConfigManager.getInstance().initGameConfig(activity);
        TyLoginController.getIns().init(activity, mLoginListener);
        // A null back state and fromLoginStart true mark the first open. onSucc is empty here
        // because success is reported later through the listener's onSucc or onClose.
        mLoginListener.tryOpenYDUI(activity, null, new TyLoginController.LoginListener.OpenYDResult() {
            @Override
            public void onSucc(boolean yd) {
            }

            @Override
            public void onFail(String reason) {
                SDKLog.d("YiDunLogin, one-pass login failed: " + reason);
                CodeAuthLoginActivity.startToIt(activity, TyLoginController.getIns().getStartState());
            }
        }, true);
    }

    /**
     * Given to TyLoginController in init, so every later screen reports success, close or a
     * request to reopen the one-pass page through this one object.
     */
    private final TyLoginController.LoginListener mLoginListener = new TyLoginController.LoginListener() {
        @Override
        public void onSucc() {
            try {
                // The controller's result is a JSON string, and only its "result" object is passed
                // on. Bad JSON or a missing "result" key lands in the catch and reports code -1
                // with the exception message.
                JSONObject user = new JSONObject(TyLoginController.getIns().getLoginResult());
                onLoginResult(0, "登录成功", user.getJSONObject("result"));
            } catch (JSONException e) {
                onLoginResult(-1, e.getMessage(), null);
            }
        }

        @Override
        public void onClose() {
            onLoginResult(-1, "用户取消登录", null);
        }

        @Override
        public void tryOpenYDUI(Activity activity, CodeAuthUIState backState, OpenYDResult result, boolean fromLoginStart) {
            SDKLog.d("tryOpenYDUI, backState:" + backState + ", fromLoginStart:" + fromLoginStart);
            // A new controller is built on each request; backState and the result callback are
            // passed through unchanged.
            new YDOnePassController(mGameActivity).open(activity, backState, result);
        }
    };

    private void onLoginResult(int code, String msg, JSONObject user) {
        JSONObject result = new JSONObject();
        try {
            // putOpt skips a null value, so a failure result has only "code" and "msg".
            result.put("code", code).put("msg", msg).putOpt("result", user);
        } catch (JSONException e) {
            SDKLog.d("onLoginResult, " + e);
        }
        SDKCallBacks.getIns().onLogin(code, result.toString());
        BridgeJS.onLoginResult(result.toString());
    }
}

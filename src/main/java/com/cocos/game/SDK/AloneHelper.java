/*
 * Static helpers for the game. They report a failed login to JavaScript, copy text through the
 * bridge, quit the app, and remember a pay type.
 */
package com.cocos.game.SDK;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

import com.cocos.game.AppActivity;
import com.cocos.game.BridgeJS;

import org.json.JSONException;
import org.json.JSONObject;

public class AloneHelper {
    private static final String TAG = "AloneHelper";
    private static String sPayType = "";

    /**
     * Tells JS through the login result: {"code":-1,"msg":msg}.
     */
    public static void onLoginFailed(String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", -1);
            result.put("msg", msg);
        } catch (JSONException e) {
            Log.e(TAG, "onLoginFailed", e);
        }
        // Sent even if building the JSON failed, in which case JavaScript receives whatever fields
        // were already put.
        BridgeJS.onLoginResult(result.toString());
    }

    public static void copyText(String text) {
        BridgeJS.setClipboardData(text);
    }

    public static void exitGame() {
        Log.d(TAG, "exitGame");
        Activity activity = AppActivity.S_APP_ACTIVITY;
        // Finishes the activity when one is alive, then kills the process in every case, so code
        // after this call does not run.
        if (activity != null) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    public static void setPayType(String payType) {
        Log.d(TAG, "setPayType: " + payType);
        sPayType = payType;
    }
}

// Stand-in for the maker's game SDK (com.alritra.gamesdk): its API entry, here the channel's exit confirmation, a dialog on the activity that hosts the game.
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.cocos.lib.GlobalObject;

public class SDKAPI {
    private static final String TAG = "SDKAPI";
    private static final SDKAPI sIns = new SDKAPI();

    public static SDKAPI getIns() {
        return sIns;
    }

    /** Asks the player: confirm answers 0, cancel (or dismissing the dialog) answers 1. */
    public void exit(final SDKCallBack.Exit callback) {
        Activity activity = GlobalObject.getActivity();
        Log.d(TAG, "exit dialog on " + activity);
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.callback(0))
                .setNegativeButton("取消", (dialog, which) -> callback.callback(1))
                .setOnCancelListener(dialog -> callback.callback(1))
                .show();
    }
}

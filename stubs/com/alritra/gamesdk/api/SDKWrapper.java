// Stand-in for the maker's game SDK: its settings (string resources of the app) and the signed-in user.
package com.alritra.gamesdk.api;

import android.content.Context;

import com.alritra.gamesdk.login.AccountService;
import com.alritra.gamesdk.model.GameUserInfoParam;

public class SDKWrapper {
    private static final SDKWrapper sIns = new SDKWrapper();

    public static SDKWrapper getInstance() {
        return sIns;
    }

    /** The setting named key, read from the app's string resources; "" when the app sets none. */
    public String getStringData(String key) {
        Context ctx = AccountService.appContext();
        int id = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
        return id == 0 ? "" : ctx.getString(id);
    }

    /** The user id of the signed-in account; "" before any login. */
    public String getUid() {
        return AccountService.getIns().getCurrentUserId();
    }

    /** The role the game last reported; the game reports none to this stand-in, so null. */
    public GameUserInfoParam getGameUserInfo() {
        return null;
    }
}

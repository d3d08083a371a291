// Stand-in for the maker's game SDK: the registry of its login listeners.
package com.alritra.gamesdk.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDKCallBacks {
    private static final SDKCallBacks sIns = new SDKCallBacks();
    private final List<SDKCallBack.Login> mLoginListeners = new CopyOnWriteArrayList<>();

    public static SDKCallBacks getIns() {
        return sIns;
    }

    public void addLoginListener(SDKCallBack.Login listener) {
        mLoginListeners.add(listener);
    }

    /** Tells every login listener a login's outcome. */
    public void onLogin(int iRet, String sMsg) {
        for (SDKCallBack.Login listener : mLoginListeners) {
            listener.callback(iRet, sMsg);
        }
    }
}

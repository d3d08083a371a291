// Stand-in for the maker's game SDK: the data of its login-channel events.
package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.api.SDKCallBack;

public class LoginEventData {
    /** A command from the game to the login channel: its JSON and the callback that answers it. */
    public static class Login {
        public final String thirdExtendInfo;
        public final SDKCallBack.Extend extend;

        public Login(String thirdExtendInfo, SDKCallBack.Extend extend) {
            this.thirdExtendInfo = thirdExtendInfo;
            this.extend = extend;
        }
    }
}

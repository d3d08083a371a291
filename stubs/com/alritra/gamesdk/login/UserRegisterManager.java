// Stand-in for the maker's game SDK: tells its listeners when a login registered a new account.
package com.alritra.gamesdk.login;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserRegisterManager {
    private static final List<RegisterListener> sListeners = new CopyOnWriteArrayList<>();

    public interface RegisterListener {
        void call(String userId, String nickName);
    }

    public static void checkUserIsRegisterAfterLogin(RegisterListener listener) {
        sListeners.add(listener);
    }

    /** Called by the sign-in service when a login created the account. */
    static void onRegister(String userId, String nickName) {
        for (RegisterListener listener : sListeners) {
            listener.call(userId, nickName);
        }
    }
}

// Stand-in for the maker's game SDK (com.alritra.gamesdk): the callback types its API answers through.
package com.alritra.gamesdk.api;

public class SDKCallBack {
    /** The channel's exit confirmation: 0 when the player confirms, another code when not. */
    public interface Exit {
        void callback(int code);
    }

    /** A request's answer: 0 and a message or JSON on success, an error code and its message otherwise. */
    public interface Base1 {
        void callback(int code, String msg);
    }

    /** A login's outcome: 0 with the user JSON {"result":{"userId":..}}, another code with the reason. */
    public interface Login {
        void callback(int iRet, String sMsg);
    }

    /** The answer to an extend command from the game: 0 on success, 1 on failure. */
    public interface Extend {
        void callback(int code, String msg);
    }
}

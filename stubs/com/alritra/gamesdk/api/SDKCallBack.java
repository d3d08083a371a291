// Stand-in for the maker's game SDK (com.alritra.gamesdk): the callback types its API answers through.
package com.alritra.gamesdk.api;

public class SDKCallBack {
    /** The channel's exit confirmation: 0 when the player confirms, another code when not. */
    public interface Exit {
        void callback(int code);
    }
}

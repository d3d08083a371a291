package com.SDKAdapter;

/**
 * How the aggregate SDK answers a call of the game.
 */
public interface IUnityCallBack {
    void onSuccess(String result);

    void onError(String error);
}

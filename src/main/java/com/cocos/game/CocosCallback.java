package com.cocos.game;

import com.raldarel.plugins.manager.PluginError;
import com.raldarel.plugins.manager.Result;

/**
 * A plugin result that answers JS by callback id through CocosCallbackInternal; an error is sent
 * as its message.
 */
public class CocosCallback implements Result<String> {
    private final BridgeJS.CocosCallbackInternal callback;

    public CocosCallback(String callbackId) {
        callback = new BridgeJS.CocosCallbackInternal(callbackId);
    }

    @Override
    public void success(String value) {
        callback.success(value);
    }

    @Override
    public void error(PluginError error) {
        callback.error(error.getMessage());
    }
}

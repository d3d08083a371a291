// Stand-in for the Cocos engine's JS bridge: the JS VM is not rebuilt, so evalString logs the
// script it was given under one tag, where a run reads what JavaScript received.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static final String TAG = "CocosJS";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}

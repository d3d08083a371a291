// Stand-in for the push SDK's PushLifeCycle: it logs the activity the push SDK was started from.
package com.alritra.pushbase;

import android.app.Activity;
import android.util.Log;

public class PushLifeCycle {
    private static final PushLifeCycle sIns = new PushLifeCycle();

    public static PushLifeCycle getIns() {
        return sIns;
    }

    public void onCreate(Activity activity) {
        Log.i(PushSDKManager.TAG, "lifecycle onCreate " + activity.getClass().getName());
    }
}

package com.SDKAdapter;

import android.app.Application;
import android.content.Context;

import com.raldarel.aggregate.api.AggregateAPI;
import com.raldarel.aggregate.api.impl.AggregateConstant;

/**
 * The adapter through which the game reaches the aggregate SDK.
 */
public class Interface {
    public static void onApplicationCreate(Application application) {
        AggregateAPI.onApplicationCreate(application);
    }

    public static void onApplicationAttachBaseContext(Application application, Context base) {
    }

    public static String GetLoginType() {
        return AggregateConstant.LOGIN_TYPE;
    }

    public static int GetClientIdIntSync() {
        return AggregateConstant.CLIENT_ID_INT;
    }
}

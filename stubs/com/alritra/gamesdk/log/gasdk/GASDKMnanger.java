// Stand-in for the maker's game SDK: its analytics; each tracked event is logged under the tag GASDK.
package com.alritra.gamesdk.log.gasdk;

import android.util.Log;

import com.barton.log.builder.ParamsBuilder;

public class GASDKMnanger {
    private static final GASDKMnanger sIns = new GASDKMnanger();

    public static GASDKMnanger getGASDK() {
        return sIns;
    }

    public void track(String event, ParamsBuilder params) {
        Log.i("GASDK", event + " " + params);
    }
}

// Stand-in for the Cocos engine's CocosActivity: the engine (renderer, JS VM, native side) is not
// rebuilt here. It keeps the current activity for GlobalObject and drives CocosGyroscopeHandler.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

public class CocosActivity extends Activity {
    private CocosGyroscopeHandler mGyroscopeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalObject.setActivity(this);
        mGyroscopeHandler = new CocosGyroscopeHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalObject.setActivity(this);
        mGyroscopeHandler.onResume();
    }

    @Override
    protected void onPause() {
        mGyroscopeHandler.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mGyroscopeHandler.onDestroy();
        if (GlobalObject.getActivity() == this) {
            GlobalObject.setActivity(null);
        }
        super.onDestroy();
    }
}

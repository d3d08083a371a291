/*
 * The engine's main activity, kept in a static field so static helpers can reach it. onCreate
 * initializes the JS bridge, passes it the launch intent, registers three plugins, installs the
 * voice recorder bridge over JsbScriptEventBridge, and then hands creation to AggregateAPI. Each
 * later lifecycle callback is forwarded to AggregateAPI; activity results and permission results
 * also go to the plugin binding, and permission results to the voice recorder as well.
 * reqGamePermission checks the permission list and requests only the missing ones.
 */
package com.cocos.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.raldarel.aggregate.api.AggregateAPI;
import com.raldarel.plugins.calendarreminder.CalenderReminderPlugin;
import com.raldarel.plugins.imagecropper.ImageCropperPlugin;
import com.raldarel.plugins.imagepicker.ImagePickerPlugin;
import com.raldarel.plugins.manager.PluginManager;
import com.ty.chat.ChatVoiceRecorderBridge;

import java.util.ArrayList;
import java.util.List;

public class AppActivity extends CocosActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
     * destroying an older instance does not clear a newer one. It is null before onCreate and
     * after destroy.
     */
    public static AppActivity S_APP_ACTIVITY;
    /**
     * Used by reqGamePermission. onRequestPermissionsResult forwards every result to all three
     * receivers without filtering on this code.
     */
    public static final int GAME_PERMISSION_REQUEST_CODE = 10001;
    // 游戏运行所需权限
    private static final String[] GAME_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    public static Context getContext() {
        return S_APP_ACTIVITY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        S_APP_ACTIVITY = this;
        BridgeJS.init(this);
        // The third argument is false for the launch intent and true for intents arriving in
        // onNewIntent.
        BridgeJS.handleIntent(this, getIntent(), false);
        PluginManager.getsInstance().registerPlugin(this, new CalenderReminderPlugin());
        PluginManager.getsInstance().registerPlugin(this, new ImagePickerPlugin());
        PluginManager.getsInstance().registerPlugin(this, new ImageCropperPlugin());
        ChatVoiceRecorderBridge.install(this, new JsbScriptEventBridge());
        // AggregateAPI.getIns() stays null until AggregateAPI.onApplicationCreate has run; without
        // that, this and every later forwarding call throws.
        AggregateAPI.getIns().onActivityCreate(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent instead of the launch one.
        setIntent(intent);
        AggregateAPI.getIns().onActivityNewIntent(this, intent);
        BridgeJS.handleIntent(this, intent, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AggregateAPI.getIns().onActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AggregateAPI.getIns().onActivityRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AggregateAPI.getIns().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AggregateAPI.getIns().onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AggregateAPI.getIns().onActivityStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AggregateAPI.getIns().onActivityResult(this, requestCode, resultCode, data);
        PluginManager.getsInstance().getPluginBinding().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AggregateAPI.getIns().onActivityRequestPermissionsResult(this, requestCode, permissions, grantResults);
        PluginManager.getsInstance().getPluginBinding().onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChatVoiceRecorderBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default back handling never runs; the SDK is
        // told first, then the bridge's exit handling.
        AggregateAPI.getIns().onActivityBackPressed(this);
        BridgeJS.onExitGame(this);
    }

    @Override
    protected void onDestroy() {
        // The recorder is torn down before super.onDestroy, while the other parts are torn down
        // after it.
        ChatVoiceRecorderBridge.destroy();
        super.onDestroy();
        AggregateAPI.getIns().onActivityDestroy(this);
        PluginManager.getsInstance().destroyPlugins();
        if (S_APP_ACTIVITY == this) {
            S_APP_ACTIVITY = null;
        }
    }

    /**
     * 1 when the game's permissions are granted; otherwise asks for the missing ones and gives 0.
     */
    public int reqGamePermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : GAME_PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return 1;
        }
        // The request is answered later in onRequestPermissionsResult, so 0 means permission was
        // asked for, not that it was denied.
        requestPermissions(missing.toArray(new String[0]), GAME_PERMISSION_REQUEST_CODE);
        return 0;
    }
}

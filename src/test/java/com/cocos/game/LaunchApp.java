package com.cocos.game;

import com.SDKAdapter.Interface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as a phone would (GameApplication, then the launcher
 * AppActivity from the manifest) and prints what started.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("activity: " + AppActivity.S_APP_ACTIVITY.getClass().getName());
        System.out.println("channel: " + Interface.GetLoginType());
        System.out.println("stored appVersion: " + activity.getSharedPreferences("appVersionInfo", 0).getLong("appVersion", -1));
    }
}

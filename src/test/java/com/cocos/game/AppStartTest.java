/*
 * Checks that GameApplication.clearLocalRemoteAsset keeps the two downloaded asset directories
 * while the stored app version matches the current one. When the stored version is older it
 * deletes them, nested files included, and stores the current version. It also checks that a
 * started AppActivity becomes S_APP_ACTIVITY and the getContext value.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private File assets(String name) throws Exception {
        File dir = new File(GameApplication.Instance.getFilesDir(), name);
        // A nested file makes the deletion check cover recursive removal; mkdirs is true only if
        // the directory did not exist yet.
        assertTrue(new File(dir, "sub").mkdirs());
        assertTrue(new File(dir, "sub/a.bin").createNewFile());
        return dir;
    }

    private SharedPreferences versionInfo() {
        return GameApplication.Instance.getSharedPreferences("appVersionInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void startClearsAssetsOnUpgradeAndKeepsThemOnSameVersion() throws Exception {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        assertSame(app, GameApplication.Instance);
        // App startup has already stored version 100, so the first clear finds nothing changed and
        // deletes nothing.
        assertEquals(100L, versionInfo().getLong("appVersion", -1));

        File remote = assets("sg-remote-asset");
        File temp = assets("sg-remote-asset_temp");
        app.clearLocalRemoteAsset();
        assertTrue(remote.exists());
        assertTrue(temp.exists());

        // commit writes at once, so the next clear reads 99 as an upgrade to 100.
        versionInfo().edit().putLong("appVersion", 99).commit();
        app.clearLocalRemoteAsset();
        assertFalse(remote.exists());
        assertFalse(temp.exists());
        assertEquals(100L, versionInfo().getLong("appVersion", -1));

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertSame(controller.get(), AppActivity.S_APP_ACTIVITY);
        assertSame(controller.get(), AppActivity.getContext());
    }
}

package com.raldarel.aggregate.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;

import com.SDKAdapter.IUnityCallBack;
import com.alritra.pushbase.PushSDKManager;
import com.cocos.game.AppActivity;
import com.raldarel.aggregate.api.impl.PushWrapperImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /** What the game's callback was answered, as "ok:result" or "err:error". */
    static class Answers extends ArrayList<String> implements IUnityCallBack {
        @Override
        public void onSuccess(String result) {
            add("ok:" + result);
        }

        @Override
        public void onError(String error) {
            add("err:" + error);
        }
    }

    public static List<String> logs(String tag) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            list.add(item.msg);
        }
        return list;
    }

    private static String note(String id, int delay) {
        return "{\"id\":\"" + id + "\",\"title\":\"T" + id + "\",\"content\":\"C" + id + "\",\"delay\":" + delay + "}";
    }

    @Test
    public void remotePushReachesJavaScriptOnlyWhileEnabled() {
        Robolectric.buildActivity(AppActivity.class).setup();
        PushWrapperImpl push = AggregateAPI.getIns().getPushWrapper();
        PushSDKManager service = PushSDKManager.getInstance();
        service.deliverMessage("before");
        push.setReceiveRemotePushEnable(true);
        service.deliverMessage("{\"k\":\"v\"}");
        service.deliverClick("clicked");
        push.setReceiveRemotePushEnable(false);
        service.deliverClick("after");
        push.setUserId("u42");
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("and.ReceiveRemoteNoteInfo_CB(\"{\\\"k\\\":\\\"v\\\"}\");",
                "and.ReceiveRemoteNoteInfoClickCallBack_CB(\"clicked\");"), logs("CocosJS"));
        List<String> sdk = logs(PushSDKManager.TAG);
        assertTrue(sdk.toString(), sdk.contains("init push=UPUSH clientId=bdgame_10001 gameId=1001 cloudId=1"
                + " appId=10001 project=101 log=true channelParams=false"));
        assertTrue(sdk.contains("setUserId u42"));
    }

    @Test
    public void localNotificationPostsWhenDueAndCancelRemovesIt() {
        ShadowAlarmManager.setAutoSchedule(true);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        PushWrapperImpl push = AggregateAPI.getIns().getPushWrapper();
        Answers answers = new Answers();
        push.sendLocalNotification(note("a", 60), answers);
        push.sendLocalNotification(note("b", 60), answers);
        push.sendLocalNotification(note("c", 120), answers);
        push.sendLocalNotification("{\"id\":\"d\"", answers);
        push.cancelNotification("b");

        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(0, notifications.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, notifications.size());
        Notification posted = notifications.getNotification("a", 1);
        assertEquals("Ta", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ca", posted.extras.getString(Notification.EXTRA_TEXT));

        push.cancelAllNotification();
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(0, notifications.size());
        assertEquals(Arrays.asList("ok:a", "ok:b", "ok:c"), answers.subList(0, 3));
        assertTrue(answers.get(3), answers.get(3).startsWith("err:"));
    }

    @Test
    public void authorizationFollowsTheSettingAndThePlayersChoice() {
        PushWrapperImpl push = AggregateAPI.getIns().getPushWrapper();
        Answers answers = new Answers();
        push.checkNotifyAuthorization("", answers);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        push.checkNotifyAuthorization("", answers);
        ShadowLooper.idleMainLooper();
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        push.checkNotifyAuthorization("", answers);
        ShadowLooper.idleMainLooper();
        push.enableNotification(answers);
        assertEquals(Arrays.asList("err:0", "ok:2", "ok:1"), answers);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("err:0", "ok:2", "ok:1", "ok:2"), answers);
    }
}

/*
 * Drives the game's native interface under Robolectric and checks what reaches the script side,
 * read as the entries logged under the tag CocosJS, plus the push SDK's own log. Each test calls
 * Interface or PushSDKManager and then idles the main looper, so that posted work has run before
 * the logs are read. ShadowLog keeps every entry for the whole test. The tests cover remote
 * pushes, timed local notifications and the notification permission flow.
 */
package com.raldarel.aggregate.api;

import static com.cocos.game.BridgeJSTest.fail;
import static com.cocos.game.BridgeJSTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;

import com.SDKAdapter.Interface;
import com.alritra.pushbase.PushSDKManager;
import com.cocos.game.AppActivity;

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

    /**
     * Collects the text of every entry logged under tag so far, in logging order. It returns an
     * empty list when nothing was logged under that tag.
     */
    public static List<String> logs(String tag) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            list.add(item.msg);
        }
        return list;
    }

    /**
     * Title and content are built from the id: note("a", 60) gives
     * {"id":"a","title":"Ta","content":"Ca","delay":60}, which the posted notification is later
     * checked against.
     */
    private static String note(String id, int delay) {
        return "{\"id\":\"" + id + "\",\"title\":\"T" + id + "\",\"content\":\"C" + id + "\",\"delay\":" + delay + "}";
    }

    @Test
    public void remotePushReachesJavaScriptOnlyWhileEnabled() {
        Robolectric.buildActivity(AppActivity.class).setup();
        PushSDKManager service = PushSDKManager.getInstance();
        // Deliveries while receiving is off are expected to be dropped. Only the message and the
        // click between the enable and disable calls may reach the script, with the JSON payload
        // escaped inside the callback's string argument.
        service.deliverMessage("before");
        Interface.SetReceiveRemotePushEnable(true);
        service.deliverMessage("{\"k\":\"v\"}");
        service.deliverClick("clicked");
        Interface.SetReceiveRemotePushEnable(false);
        service.deliverClick("after");
        Interface.SetUserId("u42");
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("and.ReceiveRemoteNoteInfo_CB(\"{\\\"k\\\":\\\"v\\\"}\");",
                "and.ReceiveRemoteNoteInfoClickCallBack_CB(\"clicked\");"), logs("CocosJS"));
        List<String> sdk = logs(PushSDKManager.TAG);
        // The test makes no init call, so this configuration line is expected from start-up. The
        // whole log is the failure message, so a mismatch shows everything logged.
        assertTrue(sdk.toString(), sdk.contains("init push=UPUSH clientId=bdgame_10001 gameId=1001 cloudId=1"
                + " appId=10001 project=101 log=true channelParams=false"));
        assertTrue(sdk.contains("setUserId u42"));
    }

    @Test
    public void localNotificationPostsWhenDueAndCancelRemovesIt() {
        // Alarms fire as soon as the looper's clock passes their trigger time, so idling the
        // looper is what delivers notifications.
        ShadowAlarmManager.setAutoSchedule(true);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        Interface.SendLocalNotification(note("a", 60), "n1");
        Interface.SendLocalNotification(note("b", 60), "n2");
        Interface.SendLocalNotification(note("c", 120), "n3");
        // This payload lacks its closing brace, so the request is expected to be answered with a
        // failure rather than scheduled.
        Interface.SendLocalNotification("{\"id\":\"d\"", "n4");
        Interface.CancelNotification("b");

        // The delay is in seconds, so a and b fall due at 60 s and c at 120 s. At 59 s nothing is
        // due; one more second posts a but not the cancelled b, so the count is 1.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(0, notifications.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, notifications.size());
        Notification posted = notifications.getNotification("a", 1);
        assertEquals("Ta", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ca", posted.extras.getString(Notification.EXTRA_TEXT));

        // Cancelling all before c's 120 s mark means that two more minutes post nothing, and a is
        // removed.
        Interface.CancelAllNotification();
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(0, notifications.size());
        List<String> js = logs("CocosJS");
        // Each valid request is answered with success at once, including b, which was cancelled
        // later. n4 is answered last with a failure, and only the part up to its id is checked.
        assertEquals(Arrays.asList(ok("n1", "a"), ok("n2", "b"), ok("n3", "c")), js.subList(0, 3));
        assertTrue(js.get(3), js.get(3).startsWith("window.JsbNativeCall.callBackCallFailure('n4', "));
    }

    @Test
    public void authorizationFollowsTheSettingAndThePlayersChoice() {
        // No activity exists yet, so the check is expected to fail with "0".
        Interface.CheckNotifyAuthorization("", "s1");

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The check answers "2" while notifications are enabled and "1" after the shadow disables
        // them.
        Interface.CheckNotifyAuthorization("", "s2");
        ShadowLooper.idleMainLooper();
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Interface.CheckNotifyAuthorization("", "s3");
        ShadowLooper.idleMainLooper();
        // EnableNotification requests POST_NOTIFICATIONS and does not answer yet, so the log still
        // holds only the three checks.
        Interface.EnableNotification("e1");
        List<String> answers = new ArrayList<>(Arrays.asList(fail("s1", "0"), ok("s2", "2"), ok("s3", "1")));
        assertEquals(answers, logs("CocosJS"));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
        // Sending back a granted result for the same request code is what makes e1 answer "2".
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        answers.add(ok("e1", "2"));
        assertEquals(answers, logs("CocosJS"));
    }
}

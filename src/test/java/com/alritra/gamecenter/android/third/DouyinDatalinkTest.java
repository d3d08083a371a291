/*
 * Tests which channel-attribution events the SDK tracks, read back from the log lines tagged
 * GASDK. Events come from app launches with or without a channel link, init failure and retry,
 * guest login and payment events, a screen rotation, and game commands sent through
 * Interface.Command. Each log line is the event name, a space and the parameter map in toString
 * form, and tracked() selects lines by name and substrings of that map.
 */
package com.alritra.gamecenter.android.third;

import static com.cocos.game.BridgeJSTest.fail;
import static com.cocos.game.BridgeJSTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.SDKAdapter.Interface;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.AccountService;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.cocos.game.AppActivity;
import com.raldarel.aggregate.api.PushNotificationTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DouyinDatalinkTest {
    /**
     * Common start of every jump event's parameter map; expected strings compare the map's
     * toString form, so key order matters.
     */
    private static final String BASE = "{sdk_channel_version=2.5.00, sdk_channel_init_type=douyinDatalink, "
            + "sdk_channel_update_time=2025-11-28, ";

    /** The tracked events named event whose parameters contain each part. */
    private static List<String> tracked(String event, String... parts) {
        List<String> list = new ArrayList<>();
        for (String line : PushNotificationTest.logs("GASDK")) {
            // Matching the name followed by a space excludes events whose names merely start with
            // the same text.
            boolean all = line.startsWith(event + " ");
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                // Returns the parameters alone: for a line "sdk_c_channel_init_fail {...}" it
                // keeps "{...}". With no parts, every event of that name is returned.
                list.add(line.substring(event.length() + 1));
            }
        }
        return list;
    }

    private static void launch() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Runs the launch's posted work so its events are logged before asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchFromDouyinLinkReportsTheJumpAndOtherLaunchesAnOpen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dygame8848://open?from=feed&aid=7"));
        // Cold start with a channel link, then a web link and a plain main intent delivered to the
        // running activity.
        Robolectric.buildActivity(AppActivity.class, link).setup()
                .newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/open?from=web")))
                .newIntent(new Intent(Intent.ACTION_MAIN));

        // Non-channel launches are still reported, as warm starts with empty channel fields; the
        // web link counts as one of these.
        String notJump = "sdk_channel_app_id=, sdk_channel_name=, sdk_channel_launch_scene_id=warm start, "
                + "sdk_channel_info=, sdk_event_type=normal}";
        // Only the first launch is a channel jump, and its query parameters become the info JSON
        // in link order.
        assertEquals(Arrays.asList(BASE + "sdk_channel_app_id=8848, sdk_channel_name=douyin, "
                + "sdk_channel_launch_scene_id=cold start, sdk_channel_info={\"from\":\"feed\",\"aid\":\"7\"}, "
                + "sdk_event_type=normal}", BASE + notJump, BASE + notJump), tracked("sdk_jump_to_game_by_channel_url"));
    }

    @Test
    public void failedInitIsRetriedAfterTenSecondsAndFirstOpenIsReportedOnce() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, init fails with error code -2; the saved network info is put
        // back below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertEquals(1, tracked("sdk_c_channel_init_fail", "sdk_channel_error_code=-2").size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Nothing succeeds or starts reporting after 9 s; the retry lands exactly at 10 s.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(0, tracked("sdk_c_channel_init_succ").size());
        assertEquals(0, tracked("sdk_douyin_datalink_report_start").size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, tracked("sdk_c_channel_init_succ").size());
        // setGameActivity is expected as the second GBCommonSDK log line.
        assertEquals(1, PushNotificationTest.logs("GBCommonSDK").indexOf("setGameActivity " + AppActivity.class.getName()));

        launch();
        assertEquals(2, tracked("sdk_c_channel_init_succ").size());
        // Over both launches first_open is reported exactly once.
        assertEquals(1, tracked("sdk_douyin_datalink_report_start", "sdk_report_action=first_open").size());
        assertEquals(1, tracked("sdk_douyin_datalink_report_succ", "sdk_report_action=first_open, sdk_c_scene=report").size());
    }

    @Test
    public void loginRegisterAndPaymentAreReported() {
        launch();
        // Guest login result is passed to SDKCallBacks, which yields both login and register
        // reports.
        AccountService.getIns().loginAsGuest((code, msg) -> SDKCallBacks.getIns().onLogin(code, msg));
        EventBus.publish("CLIENT_PAY_SUCC", new PayEventData.PayData(new OrderInfo("P1001", "12.34", "d60", "60 diamonds")));

        String succ = "sdk_douyin_datalink_report_succ";
        assertTrue(tracked(succ, "sdk_report_action=user_login, sdk_c_scene=report").size() > 0);
        assertTrue(tracked(succ, "sdk_report_action=user_register, sdk_c_scene=report").size() > 0);
        // The 12.34 order is expected as sdk_pay_price=1234, the amount in hundredths.
        assertTrue(tracked(succ, "sdk_report_action=user_pay, sdk_c_scene=report", "sdk_pay_price=1234").size() > 0);
    }

    @Test
    public void rotationKeepsTheActivityAndOneReportPerPayment() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        String pay = "sdk_report_action=user_pay, sdk_c_scene=report";
        EventBus.publish("CLIENT_PAY_SUCC", new PayEventData.PayData(new OrderInfo("P1", "1.00", "d6", "6 diamonds")));
        // Reports per payment are counted, not assumed, so the later check only needs rotation not
        // to add or drop any.
        int perPayment = tracked("sdk_douyin_datalink_report_succ", pay).size();

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        EventBus.publish("CLIENT_PAY_SUCC", new PayEventData.PayData(new OrderInfo("P2", "1.00", "d6", "6 diamonds")));
        assertEquals(2 * perPayment, tracked("sdk_douyin_datalink_report_succ", pay).size());
        // The same instance means the orientation change reached the activity without recreating
        // it.
        assertSame(activity, controller.get());
    }

    private static void command(String event, JSONObject prop, String callback) throws Exception {
        // value holds the event and props as a JSON string nested inside the command, not as an
        // object.
        String value = new JSONObject().put("event", event).put("prop", prop).toString();
        Interface.Command(new JSONObject().put("action", "reportEvent").put("value", value).toString(), callback);
    }

    @Test
    public void gameCommandsReportRolesAndPayAndAnswerTheGame() throws Exception {
        launch();
        command("role_register", new JSONObject().put("role_id", "r1"), "c1");
        command("role_login", new JSONObject(), "c2");
        command("user_pay", new JSONObject().put("role_id", "r1").put("order_id", "G9").put("total_amount", 600), "c3");

        ShadowLooper.idleMainLooper();
        // Callbacks answer in call order: role_login, sent with no role_id, fails, the other two
        // succeed.
        assertEquals(Arrays.asList(ok("c1", ""), fail("c2", ""), ok("c3", "")), PushNotificationTest.logs("CocosJS"));
        assertEquals(1, tracked("sdk_douyin_datalink_report_succ", "sdk_report_action=role_register, sdk_c_scene=report").size());
        assertEquals(1, tracked("sdk_douyin_datalink_report_fail", "sdk_report_action=role_login, sdk_c_scene=report").size());
        // total_amount 600 from the game is reported unchanged as sdk_pay_price=600.
        assertEquals(1, tracked("sdk_douyin_datalink_report_succ", "sdk_report_action=user_pay, sdk_c_scene=report",
                "proj_role_id=r1", "sdk_pay_price=600").size());
    }
}

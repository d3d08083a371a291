/*
 * Tests the JavaScript bridge under Robolectric. Each test starts from a freshly set-up
 * AppActivity, calls BridgeJS methods, then reads the scripts the bridge emitted as log entries
 * under the "CocosJS" tag. js() runs pending main-looper work, returns those scripts and clears
 * the log, so tests call it both to collect output and to discard earlier output. ok and fail
 * build the callback script expected for an id and a payload. Other checks go through Robolectric
 * shadows: started intents, the vibrator, dialogs, process kills and content-resolver inserts.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Process;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeJSTest {
    /**
     * Expected package name, used to build the market URI and the settings URI that the bridge
     * should produce.
     */
    private static final String PKG = "com.hyhd.sgbhsd.g.baidu";
    private AppActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so every test begins with a
        // resumed AppActivity.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** What JavaScript received since the last call. */
    private static List<String> js() {
        // Without idling first, scripts the bridge posts to the main looper would not yet be in
        // the log and would be missed.
        ShadowLooper.idleMainLooper();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosJS")) {
            scripts.add(item.msg);
        }
        // Clearing makes the next call return only newer scripts; tests call js() on its own to
        // drop output from earlier steps.
        ShadowLog.clear();
        return scripts;
    }

    /**
     * The payload goes between single quotes exactly as given, so the expected text must already
     * be escaped the way the bridge escapes it (see payTypeAndResults).
     */
    public static String ok(String id, String payload) {
        return "window.JsbNativeCall.callBackCallSuccess('" + id + "', '" + payload + "')";
    }

    public static String fail(String id, String payload) {
        return "window.JsbNativeCall.callBackCallFailure('" + id + "', '" + payload + "')";
    }

    /**
     * Matches by substring and never clears the log, so a match may come from any earlier step of
     * the same test.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    private static File file(String name, String text) throws Exception {
        // Writes UTF-8 bytes into the cache directory of the static app context, overwriting any
        // file with the same name.
        File file = new File(AppActivity.getContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void deepLink() {
        // The BROWSABLE category is added so that manifest resolution checks the same intent
        // filter a browser link would hit.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dygame2001://open?src=feed"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no filter matches, which would fail here with a
        // NullPointerException before the name check.
        ActivityInfo target = activity.getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(AppActivity.class.getName(), target.name);
        // An explicit component lets buildActivity launch AppActivity with exactly this link as
        // its starting intent.
        link.setClassName(target.packageName, target.name);
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class, link).setup();
        // Drops whatever the launch emitted, so the final assertion sees only the four getDeepLink
        // callbacks.
        js();
        BridgeJS.getDeepLink("a", "d1");
        // A second link arrives through onNewIntent while the launch link is still pending. d1
        // still reports the launch link; d2 reports this newer link only after the launch link has
        // been consumed.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://new")));
        BridgeJS.consumeDeepLink("dygame2001://open?src=feed");
        BridgeJS.getDeepLink("a", "d2");
        BridgeJS.consumeDeepLink("game://new");
        BridgeJS.getDeepLink("a", "d3");
        // Delivers the already consumed link again. d4 comes back empty, so a consumed link is not
        // reported a second time.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://new")));
        BridgeJS.getDeepLink("a", "d4");
        assertEquals(List.of(ok("d1", "dygame2001://open?src=feed"), ok("d2", "game://new"), ok("d3", ""), ok("d4", "")), js());
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4294967296 bytes; memorySize below must report this total unchanged.
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowBuild.setModel("X1");
        ShadowBuild.setManufacturer("Acme");
        JSONObject info = new JSONObject(BridgeJS.getSystemInfoSync());
        StringBuilder values = new StringBuilder();
        // Joining seven string fields with '|' lets a single assertion check their values and
        // their order.
        for (String key : new String[]{"gameId", "cloudId", "clientId", "intClientId", "loginUrl", "model", "brand"}) {
            values.append(info.getString(key)).append('|');
        }
        assertEquals("1001|1|bdgame_10001|10001|http://127.0.0.1:8080/|X1|Acme|", values.toString());
        assertEquals(10001, info.getInt("appId"));
        assertEquals(101, info.getInt("projectId"));
        assertEquals("bdgame", info.getString("channel"));
        assertEquals("100", info.getString("appVersion"));
        // In this environment the bridge is expected to report -1 and an empty name for the HMS
        // version.
        assertEquals(-1, info.getLong("hmsVersionCode"));
        assertEquals("", info.getString("hmsVersionName"));
        assertEquals(Runtime.getRuntime().availableProcessors(), info.getInt("cpuCoreCount"));
        assertFalse(info.getString("cpuModel").isEmpty());
        assertEquals(4L << 30, info.getLong("memorySize"));
        js();
        BridgeJS.getSystemInfo();
        // The asynchronous call must pass JavaScript the re-serialized text of the synchronous
        // result, wrapped in and.SDK.onGetSystemInfo.
        assertEquals(List.of("and.SDK.onGetSystemInfo(" + info + ");"), js());

        assertEquals("15", BridgeJS.getSystemVersion());
        assertEquals(PKG, BridgeJS.getPackageName());
        assertEquals("1.0.0", BridgeJS.getVersionName());
        assertEquals(10001, BridgeJS.getClientIdIntSync());
        assertEquals("forward", BridgeJS.getRenderPipeline());
        assertFalse(BridgeJS.isTablet());
        // The expectations require the manifest to declare VIBRATE and not to declare CAMERA.
        assertTrue(BridgeJS.isPermissionDeclared("android.permission.VIBRATE"));
        assertFalse(BridgeJS.isPermissionDeclared("android.permission.CAMERA"));
        assertTrue(BridgeJS.supportsPermissionSettings());
        // openPermissionSettings returns true and starts the app-details settings screen, with a
        // package: URI for this app.
        assertTrue(BridgeJS.openPermissionSettings());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + PKG, settings.getDataString());
    }

    @Test
    public void memory() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // With 8000 total and 3000 available, availMem must read 3000.
        memory.totalMem = 8000;
        memory.availMem = 3000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        String sync = BridgeJS.getMemoryInfoSync();
        assertEquals(3000, new JSONObject(sync).getLong("availMem"));
        // The callback payload must equal the synchronous JSON text character for character; the
        // first argument is passed empty.
        BridgeJS.getMemoryInfo("", "m1");
        assertEquals(List.of(ok("m1", sync)), js());
        assertTrue(new JSONObject(BridgeJS.getProcessMemoryInfoSync()).has("dalvikPss"));
        // The stats text is expected to contain the summary.total-pss key followed by ';'.
        assertTrue(BridgeJS.getProcessMemoryInfoStatsSync().contains("summary.total-pss;"));
    }

    @Test
    public void orientation() {
        // Setting LANDSCAPE acknowledges with an empty payload and sets the requested orientation.
        // o2 still reports portrait, because the configuration stays portrait until the qualifiers
        // change.
        BridgeJS.setDeviceOrientation("LANDSCAPE", "o1");
        assertEquals(List.of(ok("o1", "")), js());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        BridgeJS.getDeviceOrientation("", "o2");
        // Switching the qualifiers to landscape changes the configuration; the activity built next
        // must still request landscape, so the setting carries over to new instances.
        RuntimeEnvironment.setQualifiers("+land");
        AppActivity next = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.getRequestedOrientation());
        BridgeJS.getDeviceOrientation("", "o3");
        assertEquals(List.of(ok("o2", "portrait"), ok("o3", "landscape")), js());
        assertEquals("landscape", BridgeJS.getDeviceOrientationSync());
        // "any" maps to SCREEN_ORIENTATION_UNSPECIFIED. Rebuilding the activity afterwards checks
        // that the cleared setting also carries over.
        BridgeJS.setDeviceOrientation("any", "o4");
        js();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, next.getRequestedOrientation());
        next = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, next.getRequestedOrientation());
    }

    @Test
    public void clipboard() {
        // setClipboardData and copyText both write the system clipboard that getClipboardData
        // reads, and non-ASCII text is kept.
        BridgeJS.setClipboardData("abc");
        assertEquals("abc", BridgeJS.getClipboardData());
        BridgeJS.copyText("邀请码 42");
        assertEquals("邀请码 42", BridgeJS.getClipboardData());
    }

    @Test
    public void vibrate() {
        // The argument is the duration in milliseconds, and the shadow must report the same 300.
        BridgeJS.playVibrate(300);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void permissionGate() {
        // Without READ_PHONE_STATE, checkPermission returns 0, sends a login result with code -1,
        // and requests the permission using GAME_PERMISSION_REQUEST_CODE.
        assertEquals(0, BridgeJS.checkPermission());
        assertEquals(List.of("and.onLoginResult({\"code\":-1,\"msg\":\"\"});"), js());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(AppActivity.GAME_PERMISSION_REQUEST_CODE, request.requestCode);
        assertEquals(List.of(android.Manifest.permission.READ_PHONE_STATE), List.of(request.requestedPermissions));

        // Once the permission is granted, the call returns 1 and emits no script.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        assertEquals(1, BridgeJS.checkPermission());
        assertEquals(List.of(), js());
    }

    @Test
    public void exit() {
        // Back press shows a dialog. Its negative button only logs exit code 1 and keeps the
        // activity, whereas exitGameProgram finishes the activity and kills the own process.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the click handler posted, so the exitGame log line exists before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(logged("exitGame", "exitGame code: 1"));
        assertFalse(activity.isFinishing());

        BridgeJS.exitGameProgram("");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void store() {
        BridgeJS.gotoMarket();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The market intent targets no package, so any handler of the market scheme can take it.
        assertEquals("market://details?id=" + PKG, market.getDataString());
        assertNull(market.getPackage());
        BridgeJS.launchReviewFlow();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void customerSupport() {
        // Two messages for role1 before the first fetch give a count of 2. showAIHelp resets it to
        // 0, and one more message makes it 1.
        AIHelpSupport.receiveMessage("role1", "hello");
        AIHelpSupport.receiveMessage("role1", "reply");
        BridgeJS.updateAIHelpUserInfo("role1", "Tom");
        assertTrue(logged("AIHelpSupport", "updateUserInfo role1: userName=Tom"));
        BridgeJS.fetchAIHelpMessageCount();
        BridgeJS.showAIHelp();
        BridgeJS.fetchAIHelpMessageCount();
        AIHelpSupport.receiveMessage("role1", "again");
        BridgeJS.fetchAIHelpMessageCount();
        assertEquals(List.of("and.SDK.onAIHelpMessageCount(2);", "and.SDK.onAIHelpMessageCount(0);",
                "and.SDK.onAIHelpMessageCount(1);"), js());

        // customDataJson is a JSON string nested inside JSON. The expected log shows its entry
        // merged with two device entries whose values are robolectric and Android 15.
        BridgeJS.updateAIHelpUserInfoExtra("role1", "{\"userName\":\"Tom\",\"serverId\":\"s9\","
                + "\"customDataJson\":\"{\\\"客户端版本\\\":\\\"9.9\\\"}\"}");
        assertTrue(logged("AIHelpSupport", "serverId=s9, userTags=null, customData={\"客户端版本\":\"9.9\","
                + "\"手机设备\":\"robolectric\",\"手机系统\":\"Android 15\"}"));
        // After the reset, the count reads 0 even though a message arrived earlier.
        BridgeJS.resetAIHelpUserInfo();
        BridgeJS.fetchAIHelpMessageCount();
        assertEquals(List.of("and.SDK.onAIHelpMessageCount(0);"), js());
    }

    @Test
    public void upload() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 takes a free port. The handler appends each request body to received and answers
        // 200 for /ok and 500 for any other path, with no response body (-1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().transferTo(received);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            String path = file("a.png", "png-bytes").getPath();
            // u1 uploads successfully, u2 names a missing file, and u3 gets HTTP 500. The failure
            // texts checked below carry the missing path and the status code.
            BridgeJS.uploadFile(new JSONObject().put("filePath", path).put("uploadUrl", url + "/ok").toString(), "u1");
            BridgeJS.uploadFile(new JSONObject().put("filePath", path + "x").put("uploadUrl", url + "/ok").toString(), "u2");
            BridgeJS.uploadFile(new JSONObject().put("filePath", path).put("uploadUrl", url + "/bad").toString(), "u3");
            List<String> scripts = new ArrayList<>();
            // Uploads finish off the main thread. The loop polls every 50 ms, at most 200 times
            // (10 s), until three scripts arrive; their order is not fixed, hence contains.
            for (int i = 0; i < 200 && scripts.size() < 3; i++) {
                Thread.sleep(50);
                scripts.addAll(js());
            }
            assertTrue(scripts.contains(ok("u1", "")));
            assertTrue(scripts.contains(fail("u2", "文件不存在: " + path + "x")));
            assertTrue(scripts.contains(fail("u3", "上传失败: HTTP 500")));
            // Exactly two copies of the body arrive, from u1 and u3, which shows that u2 failed
            // before sending any request.
            assertEquals("png-bytespng-bytes", received.toString("UTF-8"));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void saveImage() throws Exception {
        File image = file("shot.png", "image-bytes");
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The test expects the gallery insert to return this …/1 URI, and the bridge's image bytes
        // are captured through the stream registered for it.
        Uri saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(activity.getContentResolver()).registerOutputStream(saved, gallery);
        BridgeJS.saveImage(image.getPath(), "s1");
        BridgeJS.saveImage(image.getPath() + "x", "s2");
        List<String> scripts = js();
        assertEquals(ok("s1", saved.toString()), scripts.get(0));
        // Builds the expected prefix by turning "('s2', 'PATH')" into "('s2', 'PATHx (No such
        // file", which matches the exception message for the missing file.
        assertTrue(scripts.get(1).startsWith(fail("s2", image.getPath()).replace("')", "x (No such file")));
        assertEquals("image-bytes", gallery.toString("UTF-8"));
        // The inserted row's DISPLAY_NAME must be the source file name.
        assertEquals("shot.png", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Test
    public void subscribeAndPrivacy() throws Exception {
        // Each template key comes back with result -1. Input that is not JSON yields a failure
        // whose text starts with the org.json type error.
        BridgeJS.requestSubscribeRemind("{\"daily\":\"t1\",\"boss\":\"t2\"}", "r1");
        BridgeJS.requestSubscribeRemind("not json", "r2");
        List<String> scripts = js();
        assertEquals(2, scripts.size());
        // The regex keeps the text between the last ", '" and the closing "')", which is the
        // payload of the callback.
        JSONObject result = new JSONObject(scripts.get(0).replaceAll(".*, '(.*)'\\)", "$1"));
        assertEquals(2, result.length());
        assertEquals(-1, result.getInt("daily"));
        assertEquals(-1, result.getInt("boss"));
        assertTrue(scripts.get(1).startsWith("window.JsbNativeCall.callBackCallFailure('r2', 'Value not of type"));
        BridgeJS.agreePrivacy("");
        assertTrue(logged("BridgeJS", "agreePrivacy LebianSdk.setPrivacyChecked"));
    }

    @Test
    public void restart() {
        // The restart is posted to the main looper, so the looper is idled before reading the
        // activity started on the application.
        BridgeJS.restartApplication();
        ShadowLooper.idleMainLooper();
        Intent phoenix = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.jakewharton.processphoenix.PhoenixActivity", phoenix.getComponent().getClassName());
    }

    @Test
    public void payTypeAndResults() {
        BridgeJS.setPayType("wechat");
        assertTrue(logged("AloneHelper", "setPayType: wechat"));
        // Each result method forwards its argument unchanged into the matching and.* call;
        // setExitGame maps to and.exitGame.
        BridgeJS.onBindResult("{}");
        BridgeJS.onLoginResult("{}");
        BridgeJS.onFreshSurveyInfo("{}");
        BridgeJS.onSurveyResult("{}");
        BridgeJS.onResurveyResult("{}");
        BridgeJS.onLoginOut("{}");
        BridgeJS.setExitGame("{}");
        BridgeJS.onPayResult("{\"code\":0}");
        BridgeJS.onSelectPayType("{}");
        BridgeJS.onPayResponse("{}");
        // success escapes ' as \', a backslash as \\, newline as \n and CR as \r, so "it's
        // a\b<LF>c<CR>" becomes it\'s a\\b\nc\r. error(null) for c2 must emit no script at all.
        new BridgeJS.CocosCallbackInternal("c1").success("it's a\\b\nc\r");
        new BridgeJS.CocosCallbackInternal("c2").error(null);
        assertEquals(List.of("and.onBindResult({});", "and.onLoginResult({});", "and.onFreshSurveyInfo({});",
                "and.onSurveyResult({});", "and.onResurveyResult({});", "and.onLoginOut({});", "and.exitGame({});",
                "and.onPayResult({\"code\":0});", "and.onSelectPayType({});", "and.onPayResponse({});",
                ok("c1", "it\\'s a\\\\b\\nc\\r")), js());
    }
}

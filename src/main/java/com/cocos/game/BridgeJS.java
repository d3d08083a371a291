/*
 * Connects the Cocos JavaScript layer to Android: JavaScript calls these public static methods,
 * and results go back in one of three ways. Some methods return a value directly, some evaluate a
 * script such as and.onPayResult(...) on the game thread, and some answer a callbackId through a
 * callback object. Static state is shared across calls: the pending deep link, a lazily created
 * vibrator and subscription API, the one-time message-listener flag, and the saved orientation in
 * SharedPreferences that init reads back. Most methods need AppActivity.S_APP_ACTIVITY to be set
 * before they are called. The login channel from Interface.GetLoginType decides back-exit, in-app
 * help and app-store behaviour.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.SDKAdapter.Interface;
import com.cocos.game.SDK.AloneHelper;
import com.cocos.game.SDK.SubscribeApi;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.raldarel.aggregate.api.impl.AggregateConstant;
import com.raldarel.plugins.calendarreminder.CalenderReminderPlugin;
import com.raldarel.plugins.calendarreminder.model.ReminderEventOptions;
import com.raldarel.plugins.imagecropper.ImageCropperPlugin;
import com.raldarel.plugins.imagecropper.model.ImageCropOptions;
import com.raldarel.plugins.imagecropper.model.ImageCropUiOptions;
import com.raldarel.plugins.imagepicker.ImagePickerPlugin;
import com.raldarel.plugins.imagepicker.model.GeneralOptions;
import com.raldarel.plugins.imagepicker.model.ImageSelectionOptions;
import com.raldarel.plugins.imagepicker.model.SourceCamera;
import com.raldarel.plugins.imagepicker.model.SourceSpecification;
import com.raldarel.plugins.imagepicker.model.SourceType;
import com.raldarel.plugins.manager.PluginError;
import com.raldarel.plugins.manager.PluginManager;
import com.raldarel.plugins.manager.Result;
import com.hyhd.sgbhsd.g.baidu.R;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.alritra.gamecenter.android.third.YiDunLogin;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.aihelp.config.UserConfig;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONException;
import org.json.JSONObject;

import static com.cocos.game.AppActivity.S_APP_ACTIVITY;
import static com.cocos.game.AppActivity.getContext;

public class BridgeJS {
    private static String TAG = "BridgeJS";
    /**
     * Set to true the first time fetchAIHelpMessageCount registers its listener, so later calls
     * only ask for the count again and do not add more listeners.
     */
    private static volatile boolean sRegisterMessage = false;
    /**
     * Filled lazily by initVibrator on the first playVibrate call and reused after that.
     */
    private static Vibrator mVibrator = null;
    public static JSONObject gameInfo;

    /**
     * Never returns null; a missing release string becomes "".
     */
    public static String getSystemVersion() {
        String version = Build.VERSION.RELEASE;
        return version == null ? "" : version;
    }

    /**
     * Only checks that a context exists, which is the same condition under which
     * openPermissionSettings can try to start the settings screen.
     */
    public static boolean supportsPermissionSettings() {
        return AppActivity.getContext() != null;
    }

    public static boolean openPermissionSettings() {
        try {
            Context context = AppActivity.getContext();
            if (context == null) {
                return false;
            }
            // The "package:" URI opens this app's own details page in system settings. NEW_TASK
            // lets startActivity work even when the context is not an Activity.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The splash is shown first; after that, any orientation saved by an earlier
     * setDeviceOrientation call is applied again.
     */
    public static void init(Activity activity) {
        showSplash(activity);
        restoreOrientationFromState(activity);
    }

    /**
     * Sentinel for "nothing saved". It has the same value, -1, as
     * ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so a saved unlock reads back as "nothing saved"
     * and restore leaves the activity unchanged, which has the same effect.
     */
    private static final int ORIENTATION_NONE = -1;
    private static final String PREF_NAME = "BridgeJS_SP";
    private static final String KEY_LAST_ORIENTATION = "last_orientation";

    private static void restoreOrientationFromState(Activity activity) {
        if (activity == null) return;
        try {
            SharedPreferences sp = activity.getApplicationContext()
                    .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // The preference name and key match saveOrientationState, which is the only writer.
            // For example, after a landscape request the stored 0 (SCREEN_ORIENTATION_LANDSCAPE)
            // is read here and applied again.
            int orientation = sp.getInt(KEY_LAST_ORIENTATION, ORIENTATION_NONE);
            if (orientation == ORIENTATION_NONE) return;
            activity.setRequestedOrientation(orientation);
        } catch (Exception e) {
            Log.e(TAG, "restoreOrientationFromState", e);
        }
    }

    /**
     * Holds the last link accepted by handleIntent. consumeDeepLink never clears it, so if the
     * exact same link arrives again later, it is ignored even after it was consumed.
     */
    private static String lastProcessedLink = "";

    /**
     * Intents with no data URI leave all deep-link state unchanged. A new link replaces any
     * pending one whether or not JavaScript has read it.
     */
    public static void handleIntent(Activity activity, Intent intent, boolean fromNewIntent) {
        if (intent != null && intent.getData() != null) {
            String link = intent.getData().toString();
            if (link.equals(lastProcessedLink)) {
                Log.d(TAG, "忽略重复 DeepLink: " + link);
                return;
            }
            deepLink = link;
            launchedByNewIntent = fromNewIntent;
            lastProcessedLink = link;
            Log.d(TAG, "DeepLink: " + deepLink + ", fromNewIntent=" + fromNewIntent);
        }
    }

    /**
     * The pending deep link for JavaScript; "" means none. getDeepLink reads it and
     * consumeDeepLink clears it.
     */
    private static String deepLink = "";
    private static boolean launchedByNewIntent = false;

    /**
     * The first argument is only logged. The pending link is sent through the callback but not
     * cleared, so repeated calls return the same link until JavaScript calls consumeDeepLink with
     * it.
     */
    public static void getDeepLink(String a, String callbackId) {
        Log.e(TAG, "getDeepLink: " + a);
        CocosCallback callback = new CocosCallback(callbackId);
        callback.success(deepLink == null ? "" : deepLink);
    }

    public static void consumeDeepLink(String link) {
        Log.e(TAG, "consumeDeepLink: " + link);
        // Clears the link only on an exact match. If a newer link arrived after JavaScript read
        // the old one, consuming the old link leaves the newer one pending.
        if (null != deepLink && deepLink.equals(link)) {
            deepLink = "";
            launchedByNewIntent = false;
        }
    }

    /**
     * duration is in milliseconds. On API 26 and later a one-shot effect with amplitude 1 is used;
     * the range is 1 to 255. Older versions use the plain duration call.
     */
    public static void playVibrate(int duration) {
        if (mVibrator == null) {
            initVibrator();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createOneShot(duration, 1);
            mVibrator.vibrate(effect);
        } else {
            mVibrator.vibrate(duration);
        }
    }

    private static void initVibrator() {
        // Needs S_APP_ACTIVITY to be set on the first vibration, because the service is looked up
        // from it.
        mVibrator = (Vibrator) S_APP_ACTIVITY.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Checks whether the manifest requests the permission, not whether the user granted it. A null
     * or empty name, or no activity, returns false, and matching is an exact string compare.
     */
    public static boolean isPermissionDeclared(String permission) {
        Context context = S_APP_ACTIVITY;
        if (context == null || permission == null || permission.isEmpty()) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions != null) {
                for (String p : permissions) {
                    if (permission.equals(p)) return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isPermissionDeclared", e);
        }
        return false;
    }

    public static int checkPermission() {
        // A result of 0 from reqGamePermission is reported to the login flow as a failure with an
        // empty message, and 0 is returned; any other result returns 1.
        if(S_APP_ACTIVITY.reqGamePermission() == 0){
            // 没有权限
            AloneHelper.onLoginFailed("");
            return 0;
        }else{
            return 1;
        }
    }

    public static void copyText(String info) {
        AloneHelper.copyText(info);
    }

    public static void onExitGame() {
        // Uses the current activity so that JavaScript can request an exit without passing one.
        onExitGame(S_APP_ACTIVITY);
    }

    public static void onExitGame(Activity activity) {
        // Channels not listed in isBackExitEnable, including a null channel, do nothing here.
        if (!isBackExitEnable()) {
            return;
        }
        Log.e("exitGame", "exitGame" );
        SDKAPI.getIns().exit(new SDKCallBack.Exit() {
            @Override
            public void callback(int code) {
                Log.e("exitGame", "exitGame code: " + code);
                // Only exit code 0 shuts the app down; any other code leaves the game running.
                if (code == 0) {
                    if (activity != null) {
                        // finishAndRemoveTask also removes the task from recents on API 21 and
                        // later; older versions finish the whole affinity instead. System.exit
                        // then ends the process.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity.finishAndRemoveTask();
                        } else {
                            activity.finishAffinity();
                        }
                    }
                    System.exit(0);
                }
            }
        });
    }

    public static void exitGameProgram(String param) {
        AloneHelper.exitGame();
    }

    public static void setPayType(String paytype) {
        AloneHelper.setPayType(paytype);
    }

    public static void onBindResult(String s) {
        // s is pasted into the script as raw JavaScript, so callers must pass a valid expression,
        // usually a JSON object literal; a plain string must already carry its quotes. The same
        // applies to every and.* forwarder below.
        runCocos2dxJSOnGLThread("and.onBindResult(" + s + ");");
    }

    public static void onLoginResult(String s) {
        runCocos2dxJSOnGLThread("and.onLoginResult(" + s + ");");
    }

    public static void getSystemInfo() {
        try {
            // The asynchronous form of getSystemInfoSync. Its JSON text is passed to
            // and.SDK.onGetSystemInfo as an object literal, not as a string.
            String data = getSystemInfoSync();
            Log.d("onGetSystemInfo", data);
            runCocos2dxJSOnGLThread("and.SDK.onGetSystemInfo(" + data + ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getSystemInfoSync() {
        // Each optional group of keys has its own try, so one failing group leaves the other keys
        // in place. If anything in the outer block throws, the keys added so far are still
        // returned as JSON text, never null.
        JSONObject sysData = new JSONObject();
        try {
            try {
                // appId and projectId are sent as numbers. If the constant is not numeric, the key
                // is left out instead of being sent as text.
                sysData.put("appId", Integer.parseInt(AggregateConstant.APP_ID));
            } catch (Exception e) {
                Log.e("onGetSystemInfo", "err1", e);
            }
            sysData.put("gameId", AggregateConstant.GAME_ID);
            sysData.put("cloudId", AggregateConstant.CLOUD_ID);
            try {
                sysData.put("projectId", Integer.parseInt(AggregateConstant.PROJECT_ID));
            } catch (Exception e) {
                Log.e("onGetSystemInfo", "err2", e);
            }
            sysData.put("clientId", AggregateConstant.CLIENT_ID);
            sysData.put("intClientId", AggregateConstant.CLIENT_ID_INT);
            sysData.put("loginUrl", AggregateConstant.LOGIN_AND_PAY_SERVER_URL);
            sysData.put("channel", Interface.GetLoginType());
            // These defaults stay only for values not yet assigned when the lookup throws. For
            // example, model and brand may already be real while appVersion is still 1.
            String model = "unknown";
            String sdkVersion = "unknown";
            String brand = "unknown";
            long appVersion = 1;
            try {
                model = Build.MODEL;
                sdkVersion = Build.VERSION.RELEASE;
                brand = Build.MANUFACTURER;
                String packageName = getPackageName();
                PackageInfo pi = S_APP_ACTIVITY.getApplicationContext()
                        .getPackageManager().getPackageInfo(packageName, 0);
                // The long version code is used on API 28 and later. appVersion is always sent as
                // a string, for example "57".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    appVersion = pi.getLongVersionCode();
                } else {
                    appVersion = pi.versionCode;
                }
            } catch (Exception e) {
                Log.e("", e.getMessage());
            }
            sysData.put("model", model);
            sysData.put("sdkVersion", sdkVersion);
            sysData.put("brand", brand);
            sysData.put("appVersion", String.valueOf(appVersion));
            //hms version
            try {
                // The version code is -1 and the name is "" when the package is missing.
                // getHmsCoreVersionName catches only NameNotFoundException, so any other error
                // lands in this catch.
                sysData.put("hmsVersionCode",getHmsCoreVersionCode(S_APP_ACTIVITY.getApplicationContext()));
                sysData.put("hmsVersionName",getHmsCoreVersionName(S_APP_ACTIVITY.getApplicationContext()));
            } catch (Exception e) {
                Log.e("", e.getMessage());
            }

            //cpu核心数量
            try {
                // The three values are added in order, so an exception from one helper skips the
                // ones after it in this group.
                sysData.put("cpuCoreCount", CpuInformation.getNumberOfCores());
                sysData.put("cpuModel", CpuInformation.getCpuModel());
                sysData.put("memorySize", MemoryInformation.getTotalRam(getContext()));

            } catch (Exception e) {
                Log.e("", e.getMessage());
            }

        } catch (Exception e) {
            Log.d(TAG, "getSystemInfoSync", e);
        }
        return sysData.toString();
    }

    public static int getClientIdIntSync() {
        return Interface.GetClientIdIntSync();
    }

    public static void onFreshSurveyInfo(String s) {
        runCocos2dxJSOnGLThread("and.onFreshSurveyInfo(" + s + ");");
    }

    public static void onSurveyResult(String s) {
        runCocos2dxJSOnGLThread("and.onSurveyResult(" + s + ");");
    }

    public static void onResurveyResult(String s) {
        runCocos2dxJSOnGLThread("and.onResurveyResult(" + s + ");");
    }

    public static void onLoginOut(String s) {
        runCocos2dxJSOnGLThread("and.onLoginOut(" + s + ");");
    }

    public static void setExitGame(String s) {
        runCocos2dxJSOnGLThread("and.exitGame(" + s + ");");
    }

    public static void onPayResult(String s) {
        runCocos2dxJSOnGLThread("and.onPayResult(" + s + ");");
    }

    public static void onSelectPayType(String s) {
        runCocos2dxJSOnGLThread("and.onSelectPayType(" + s + ");");
    }

    public static void onPayResponse(String s) {
        runCocos2dxJSOnGLThread("and.onPayResponse(" + s + ");");
    }

    public static void runCocos2dxJSOnGLThread(final String script) {
        // Lets any thread call this: the script is queued for the game thread and runs after this
        // method returns, not during it.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static void setClipboardData(String data) {
        ClipboardManager clipboard = (ClipboardManager) S_APP_ACTIVITY.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard with plain text under the label "text".
        clipboard.setPrimaryClip(ClipData.newPlainText("text", data));
    }

    /**
     * Reads only the first clip item and returns "" when the clipboard is empty.
     */
    public static String getClipboardData() {
        ClipboardManager clipboard = (ClipboardManager) S_APP_ACTIVITY.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        String data = "";
        if (clip != null && clip.getItemCount() > 0) {
            ClipData.Item item = clip.getItemAt(0);
            CharSequence text = item.getText();
            System.out.println("text: " + text);
            // 非文本内容（如 URI）时 getText() 为 null
            data = text == null ? "" : text.toString();
        }
        return data;
    }

    public static String getPackageName() {
        return S_APP_ACTIVITY.getPackageName();
    }

    /**
     * Returns "" only when the package lookup fails; versionName itself can still be null if the
     * manifest defines none.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            PackageManager packageManager = S_APP_ACTIVITY.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(S_APP_ACTIVITY.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取华为服务 (HMS) 的版本号 (VersionCode)
     * @param context 上下文
     * @return 长整型版本号，如果失败返回 -1
     */
    public static long getHmsCoreVersionCode(Context context) {
        try {
            // 固定包名：华为账号服务
            String targetPackage = "com.huawei.hwid";

            Log.d(TAG, "开始查询华为账号服务 (" + targetPackage + ") 版本号..." + Build.VERSION.SDK_INT);
            // No flags are needed because only the version fields are read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    targetPackage,
                    0
            );
            long versionCode = 0;
            // 兼容 Android 9.0 (Pie) 之前的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            Log.d(TAG, "成功获取华为账号服务版本号: " + versionCode);
            return versionCode;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获取华为服务 (HMS) 的版本名 (VersionName)
     * @param context 上下文
     * @return 版本名字符串，如果失败返回空字符串
     */
    public static String getHmsCoreVersionName(Context context) {
        // Only a missing package is caught here; other exceptions reach the caller.
        try {
            String targetPackage = "com.huawei.hwid";
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(targetPackage, 0);
            String versionName = packageInfo.versionName;
            Log.d(TAG, "成功获取华为账号服务版本名: " + versionName);
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 未安装华为账号服务
        }
        return "";
    }

    public static void updateAIHelpUserInfo(String userId, String userName) {
        Log.d("AIHelp", "updateAIHelpUserInfo roleId=" + userId + ", userName=" + userName);
        // Logs in with userId first, then sends a config that carries only the user name.
        AIHelpSupport.login(userId);
        UserConfig userConfig = new UserConfig.Builder()
                .setUserName(userName)
                .build();
        AIHelpSupport.updateUserInfo(userConfig);
    }

    /**
     * Expects JSON with the optional keys userName, serverId, userTags and customDataJson, where
     * the last one is JSON text. Missing keys read as "". A parse error is logged after the login
     * has already happened, so the user is logged in but gets no update.
     */
    public static void updateAIHelpUserInfoExtra(String userId, String json) {
        try {
            Log.d("AIHelp", "updateAIHelpUserInfoExtra roleId=" + userId + ", json=" + json);
            AIHelpSupport.login(userId);
            JSONObject jsonObject = new JSONObject(json);
            String userName = jsonObject.optString("userName", "");
            String serverId = jsonObject.optString("serverId", "");
            String userTags = jsonObject.optString("userTags", "");
            String customDataJson = jsonObject.optString("customDataJson", "");

            UserConfig.Builder builder = new UserConfig.Builder()
                    .setUserName(userName);
            // Empty server id or tags are not set at all, so the builder keeps its own defaults.
            if (serverId != null && serverId.length() > 0) {
                builder.setServerId(serverId);
            }
            if (userTags != null && userTags.length() > 0) {
                builder.setUserTags(userTags);
            }
            // The merged object normally holds at least the native defaults, so custom data is
            // usually sent even when customDataJson is empty.
            JSONObject mergedCustomData = buildAIHelpNativeCustomData(customDataJson);
            if (mergedCustomData.length() > 0) {
                Log.d("AIHelp", "updateAIHelpUserInfoExtra customData=" + mergedCustomData.toString());
                builder.setCustomData(mergedCustomData.toString());
            }
            AIHelpSupport.updateUserInfo(builder.build());
        } catch (Exception e) {
            Log.e("AIHelp", "updateAIHelpUserInfoExtra error: " + json, e);
        }
    }

    /**
     * Copies the caller's top-level keys first, then adds the three native fields only where they
     * are missing, so caller values win. If customDataJson does not parse, the exception skips the
     * defaults too and an empty object comes back.
     */
    private static JSONObject buildAIHelpNativeCustomData(String customDataJson) {
        JSONObject result = new JSONObject();
        try {
            if (customDataJson != null && customDataJson.length() > 0) {
                JSONObject customData = new JSONObject(customDataJson);
                Iterator<String> keys = customData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, customData.opt(key));
                }
            }

            // 客户端版本：优先使用外部自定义值，未传时由 native 补充真实包版本。
            putAIHelpCustomDataIfAbsent(result, "客户端版本", getVersionName());
            // 手机设备和手机系统：未传时由 native 根据设备真实信息填充。
            putAIHelpCustomDataIfAbsent(result, "手机设备", getNativeDeviceName());
            putAIHelpCustomDataIfAbsent(result, "手机系统", getNativeSystemName());
            Log.d("AIHelp", "buildAIHelpNativeCustomData result=" + result.toString());
        } catch (Exception e) {
            Log.e("AIHelp", "buildAIHelpNativeCustomData error: " + customDataJson, e);
        }
        return result;
    }

    /**
     * A key already present is kept even if its value is empty. A null or empty native value is
     * never added.
     */
    private static void putAIHelpCustomDataIfAbsent(JSONObject data, String key, String value) throws JSONException {
        if (!data.has(key) && value != null && value.length() > 0) {
            data.put(key, value);
        }
    }

    /**
     * Avoids repeating the maker in the name. "Acme" with "X1" gives "Acme X1", while "acme" with
     * "ACME X1" gives "ACME X1" because the prefix check ignores case. An empty model returns just
     * the maker.
     */
    private static String getNativeDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
        String model = Build.MODEL == null ? "" : Build.MODEL.trim();
        if (model.length() == 0) {
            return manufacturer;
        }
        if (manufacturer.length() == 0 || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    private static String getNativeSystemName() {
        // Example: release "13" gives "Android 13".
        return "Android " + Build.VERSION.RELEASE;
    }

    public static void resetAIHelpUserInfo() {
        AIHelpSupport.resetUserInfo();
    }

    public static void showAIHelp() {
        Log.d("ShowAIHelp", "ShowAIHelp");
        AIHelpSupport.show("E001");
    }

    /**
     * The count does not come back from this call. It arrives later through the listener, which
     * forwards it to JavaScript with onAIHelpMessageCount.
     */
    public static void fetchAIHelpMessageCount() {
        Log.d("AIHelp", "fetchAIHelpMessageCount");
        if (!sRegisterMessage) {
            sRegisterMessage = true;
            AIHelpSupport.registerAsyncEventListener(EventType.MESSAGE_ARRIVAL, new AsyncEventListener() {
                @Override
                public void onAsyncEventReceived(String json, Acknowledgment acknowledgment) {
                    try {
                        Log.d("AIHelp", "onAsyncEventReceived: " + json);
                        JSONObject jsonObject = new JSONObject(json);
                        int eventType = jsonObject.optInt("eventType", 0);
                        // Only payloads whose eventType equals the ordinal of MESSAGE_ARRIVAL are
                        // forwarded; a missing eventType reads as 0. Malformed JSON is dropped
                        // silently.
                        if (eventType == EventType.MESSAGE_ARRIVAL.ordinal()) {
                            int count = jsonObject.optInt("msgCount", 0);
                            onAIHelpMessageCount(count);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        AIHelpSupport.fetchUnreadMessageCount();
    }

    public static void onAIHelpMessageCount(int count) {
        // The count is placed straight into the script, for example 3 gives
        // and.SDK.onAIHelpMessageCount(3);.
        runCocos2dxJSOnGLThread("and.SDK.onAIHelpMessageCount(" + count + ");");
    }

    public static void reportData(String a, String b) {
        Log.d(TAG, "reportData a: " + a + ", b: " + b);
    }

    public static void appsflyer(String a, String b) {
        Log.d(TAG, "appsflyer a: " + a + ", b: " + b);
    }

    public static void firebaseAnalytics(String a, String b) {
        Log.d(TAG, "firebaseAnalytics a: " + a + ", b: " + b);
    }

    public static void facebookLogEvent(String a, String b) {
        Log.d(TAG, "facebookLogEvent a: " + a + ", b: " + b);
    }

    public static void getSKUDataList() {
        Log.d(TAG, "getSKUDataList");
    }

    /**
     * The SDK is reached by reflection, so if its classes are missing at runtime the error is only
     * logged. The static showSplash is called with a null response listener.
     */
    public static void showSplash(Activity context) {
        try {
            Class<?> bdClass = Class.forName("com.baidu.gamesdk.BDGameSDK");
            Class<?> responseClass = Class.forName("com.baidu.gamesdk.IResponse");
            Method showSplashMethod = bdClass.getDeclaredMethod("showSplash", Activity.class, responseClass);
            showSplashMethod.invoke(null, context, null);

        } catch (Exception e) {
            Log.e("BaiduUtils", "", e);
        }
    }

    /**
     * A null channel enables help. The five listed channels disable it, and any other channel
     * keeps it.
     */
    public static boolean isAIHelpEnable() {
        String channel = Interface.GetLoginType();
        if (channel == null) {
            return true;
        }

        return !"vivo_union".equals(channel)
                && !"nearme".equals(channel)
                && !"mi".equals(channel)
                && !"huawei5".equals(channel)
                && !"honor".equals(channel);
    }

    /**
     * A null channel disables back-exit. Enabled channels are the five that disable help plus
     * "bdgame", so every channel without help also has back-exit.
     */
    public static boolean isBackExitEnable() {
        String channel = Interface.GetLoginType();
        if (channel == null) {
            return false;
        }

        // 这些渠道启用返回退出
        return "bdgame".equals(channel)
                || "vivo_union".equals(channel)
                || "nearme".equals(channel)
                || "mi".equals(channel)
                || "huawei5".equals(channel)
                || "honor".equals(channel);
    }

    /**
     * Opens this app's store details page. For most known channels the intent is pinned to that
     * channel's store package. The appmarket-scheme branch and the default branch set no package
     * and let the system choose. A missing store or a null activity is caught and logged.
     */
    public static void gotoMarket() {
        try {
            Activity activity = AppActivity.S_APP_ACTIVITY;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String packageName = activity.getPackageName();
            String loginType = Interface.GetLoginType();
            if ("honor".equals(loginType)) {
                intent.setData(Uri.parse("market://details?id=" + packageName));
                intent.setPackage("com.hihonor.appmarket");
            } else if ("nearme".equals(loginType)) {
                intent.setData(Uri.parse("market://details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Which store package is targeted depends on whether the device runs API 29 or
                // later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent.setPackage("com.heytap.market");
                } else {
                    intent.setPackage("com.oppo.market");
                }
            } else if ("mi".equals(loginType)) {
                intent.setData(Uri.parse("market://details?id=" + packageName));
                intent.setPackage("com.xiaomi.market");
            } else if ("huawei5".equals(loginType)) {
                intent.setData(Uri.parse("appmarket://details?id=" + packageName));
            } else if ("vivo_union".equals(loginType)) {
                intent.setData(Uri.parse("market://details?id=" + packageName));
                intent.setPackage("com.bbk.appstore");
            } else {
                intent.setData(Uri.parse("market://details?id=" + packageName));
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "gotoMarket", e);
        }
    }

    /**
     * Opens the store's review page when the installed store is new enough, and falls back to the
     * details page otherwise. A null or unknown channel falls through every branch, so nothing is
     * started.
     */
    public static void launchReviewFlow() {
        try {
            Activity activity = AppActivity.S_APP_ACTIVITY;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String packageName = activity.getPackageName();
            String loginType = Interface.GetLoginType();
            if ("honor".equals(loginType)) {
                String market_pkg = "com.hihonor.appmarket";
                long version_code = getVersionCode(activity, market_pkg);
                // getVersionCode returns -1 for a store that is not installed, so a missing store
                // always takes the details-page branch. Starting that intent then fails and is
                // logged. The same holds for the other threshold checks below.
                if (version_code >= 160036301) {
                    intent.setData(Uri.parse("market://comment?id=" + packageName));
                } else {
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                }
                intent.setPackage(market_pkg);
                activity.startActivity(intent);
            } else if ("nearme".equals(loginType)) {
                String market_pkg;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    market_pkg = "com.heytap.market";
                } else {
                    market_pkg = "com.oppo.market";
                }
                long version_code = getVersionCode(activity, market_pkg);
                if (version_code >= 84000) {
                    intent.setData(Uri.parse("oaps://mk/developer/comment?pkg=" + packageName));
                    intent.setPackage(market_pkg);
                    // This branch is the only one started for a result, with request code 30000.
                    activity.startActivityForResult(intent, 30000);
                } else {
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    intent.setPackage(market_pkg);
                    activity.startActivity(intent);
                }
            } else if ("mi".equals(loginType)) {
                // If starting the comment page throws, the details page is tried instead. A second
                // failure reaches the outer catch.
                try {
                    intent.setData(Uri.parse("market://comment?id=" + packageName));
                    intent.setPackage("com.xiaomi.market");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    intent.setPackage("com.xiaomi.market");
                    activity.startActivity(intent);
                }
            } else if ("huawei5".equals(loginType)) {
                // The app id from getHuaweiAppId is placed after a literal "C" in the link.
                intent.setData(Uri.parse("market://com.huawei.appmarket.applink?appId=C" + getHuaweiAppId(activity.getApplicationContext())));
                intent.setPackage("com.huawei.appmarket");
                activity.startActivity(intent);
            } else if ("vivo_union".equals(loginType)) {
                String pkg = "com.bbk.appstore";
                long version_code = getVersionCode(activity, pkg);
                if (version_code >= 5020) {
                    intent.setData(Uri.parse("market://details?id=" + packageName + "&th_name=need_comment"));
                } else {
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                }
                intent.setPackage("com.bbk.appstore");
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "gotoMarket", e);
        }
    }

    /**
     * Returns the store's version code, or -1 when the package is not installed, using the long
     * form on API 28 and later.
     */
    private static long getVersionCode(Activity activity, String pkg) {
        long versionCode = -1;
        try {
            PackageManager pkgManager = activity.getPackageManager();
            PackageInfo packageInfo = pkgManager.getPackageInfo(pkg, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = packageInfo.getLongVersionCode();
                } else {
                    versionCode = packageInfo.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionCode;
    }

    /**
     * Reads the id from this app's manifest metadata and strips the 6-character "appid=" prefix,
     * so "appid=12345" gives "12345". It returns null when there is no metadata or no such key.
     */
    private static String getHuaweiAppId(Context context) {
        String huaweiAppId = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (null != bundle) {
                huaweiAppId = bundle.getString("com.huawei.hms.client.appid");
                if (null != huaweiAppId && huaweiAppId.startsWith("appid=")) {
                    huaweiAppId = huaweiAppId.substring(6);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return huaweiAppId;
    }

    /**
     * Missing JSON fields become "" or 0 through the opt* getters before they reach the builder.
     * Both a missing plugin and a parse error are reported to JavaScript as error code -1.
     */
    public static void addReminder(String json, String callbackId) {
        CocosCallback callback = new CocosCallback(callbackId);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String id = jsonObject.optString("id");
            String accountName = jsonObject.optString("accountName");
            String accountType = jsonObject.optString("accountType");
            String accountDisplayName = jsonObject.optString("accountDisplayName");
            String title = jsonObject.optString("title");
            String desc = jsonObject.optString("desc");
            long startMillis = jsonObject.optLong("startMillis");
            long endMillis = jsonObject.optLong("endMillis");
            int beforeMinutes = jsonObject.optInt("beforeMinutes");
            String tips = jsonObject.optString("permissionTips");

            ReminderEventOptions.Builder builder = new ReminderEventOptions.Builder();
            builder.setId(id);
            builder.setAccountName(accountName);
            builder.setAccountType(accountType);
            builder.setAccountDisplayName(accountDisplayName);
            builder.setTitle(title);
            builder.setDesc(desc);
            builder.setStartMillis(startMillis);
            builder.setEndMillis(endMillis);
            builder.setBeforeMinutes(beforeMinutes);
            builder.setTips(tips);
            CalenderReminderPlugin plugin = (CalenderReminderPlugin) PluginManager.getsInstance().getPlugin(CalenderReminderPlugin.class);
            if (plugin != null) {
                plugin.addReminder(builder.build(), callback);
            } else {
                callback.error(new PluginError(-1, "CalenderReminderPlugin not init", null));
            }
        } catch (Exception e) {
            callback.error(new PluginError(-1, e.getMessage(), null));
            Log.e("CalendarReminder", "JSON 解析失败", e);
        }
    }

    public static void getMemoryInfo(String i, String callbackId) {
        // Sends the same four fields as getMemoryInfoSync, but through the callback, and reports
        // failures as error -1.
        CocosCallback callback = new CocosCallback(callbackId);
        try {
            ActivityManager.MemoryInfo memoryInfo = MemoryInformation.memoryInfo(AppActivity.getContext());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("totalMem", memoryInfo.totalMem);
            jsonObject.put("availMem", memoryInfo.availMem);
            jsonObject.put("threshold", memoryInfo.threshold);
            jsonObject.put("lowMemory", memoryInfo.lowMemory);
            callback.success(jsonObject.toString());
        } catch (Exception e) {
            callback.error(new PluginError(-1, e.getMessage(), null));
        }
    }

    /**
     * The three sizes come from ActivityManager.MemoryInfo in bytes, and lowMemory is a boolean.
     * Any failure returns "".
     */
    public static String getMemoryInfoSync() {
        try {
            ActivityManager.MemoryInfo memoryInfo = MemoryInformation.memoryInfo(AppActivity.getContext());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("totalMem", memoryInfo.totalMem);
            jsonObject.put("availMem", memoryInfo.availMem);
            jsonObject.put("threshold", memoryInfo.threshold);
            jsonObject.put("lowMemory", memoryInfo.lowMemory);
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Debug.MemoryInfo fields are in kilobytes. A null result or any failure returns "".
     */
    public static String getProcessMemoryInfoSync() {
        try {
            Debug.MemoryInfo memoryInfo = MemoryInformation.getProcessMemoryInfo(AppActivity.getContext());
            if (memoryInfo != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("dalvikPrivateDirty", memoryInfo.dalvikPrivateDirty);
                jsonObject.put("dalvikPss", memoryInfo.dalvikPss);
                jsonObject.put("dalvikSharedDirty", memoryInfo.dalvikSharedDirty);
                jsonObject.put("nativePrivateDirty", memoryInfo.nativePrivateDirty);
                jsonObject.put("nativePss", memoryInfo.nativePss);
                jsonObject.put("nativeSharedDirty", memoryInfo.nativeSharedDirty);
                jsonObject.put("otherPrivateDirty", memoryInfo.otherPrivateDirty);
                jsonObject.put("otherPss", memoryInfo.otherPss);
                jsonObject.put("otherSharedDirty", memoryInfo.otherSharedDirty);
                return jsonObject.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Flattens the map into alternating keys and values joined by ";". For example {a=1, b=2}
     * gives "a;1;b;2", in the map's iteration order. An empty or null map, or any failure, returns
     * "".
     */
    public static String getProcessMemoryInfoStatsSync() {
        try {
            Map<String, String> stats = MemoryInformation.getProcessMemoryInfoMap();
            if (stats != null) {
                StringBuilder builder = new StringBuilder();
                Iterator<Map.Entry<String, String>> iterator =  stats.entrySet().iterator();
                while(iterator.hasNext()){
                    Map.Entry<String, String> entry = iterator.next();
                    if (builder.length() > 0) {
                        builder.append(";");
                    }
                    builder.append(entry.getKey());
                    builder.append(";");
                    builder.append(entry.getValue());
                }
                return builder.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * The reply is always "landscape" or "portrait", because the sync method never returns null.
     * The failure branch only runs if the callback itself throws.
     */
    public static void getDeviceOrientation(String i, String callbackId) {
        CocosCallback callback = new CocosCallback(callbackId);
        try {
            String orientation = BridgeJS.getDeviceOrientationSync();
            if (orientation == null)
                orientation = "portrait";
            callback.success(orientation);
        } catch (Exception e) {
            Log.e(TAG, "getDeviceOrientation", e);
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            callback.error(new PluginError(-1, message, null));
        }
    }

    /**
     * Reports the current configuration, not the requested lock. An undefined orientation, a null
     * activity or an error all read as "portrait".
     */
    public static String getDeviceOrientationSync() {
        try {
            Activity activity = AppActivity.S_APP_ACTIVITY;
            if (activity == null) {
                return "portrait";
            }
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return "landscape";
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return "portrait";
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceOrientationSync", e);
        }
        return "portrait";
    }

    /**
     * Matching ignores case, so "LANDSCAPE" locks landscape. Any other value, including null,
     * removes the lock.
     */
    public static void setDeviceOrientation(String orientation, String callbackId) {
        if ("landscape".equalsIgnoreCase(orientation)) {
            BridgeJS.setOrientationLandscape(callbackId);
        } else if ("portrait".equalsIgnoreCase(orientation)) {
            BridgeJS.setOrientationPortrait(callbackId);
        } else {
            BridgeJS.unlockOrientation(callbackId);
        }
    }

    /**
     * The chosen value is applied to the activity and persisted. restoreOrientationFromState reads
     * it back on the next init. The JS callback gets an empty string on success and the exception
     * text on failure.
     */
    private static void setRequestedOrientation(String callbackId, int orientation) {
        // Uses CocosCallbackInternal because replies here are plain strings, not plugin errors.
        CocosCallbackInternal callback = new CocosCallbackInternal(callbackId);
        try {
            S_APP_ACTIVITY.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The orientation is set and saved on the UI thread, and JavaScript gets
                        // success only after both steps finish.
                        S_APP_ACTIVITY.setRequestedOrientation(orientation);
                        saveOrientationState(orientation);
                        callback.success("");
                    } catch (Exception e) {
                        callback.error(e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // Reached when the runnable cannot be posted, for example when S_APP_ACTIVITY is null.
            callback.error(e.toString());
        }
    }

    /**
     * apply() writes in the background, so the value may not be on disk yet if the process ends
     * right away. The stored int is the raw ActivityInfo constant: 0 for landscape, 1 for
     * portrait, -1 for unspecified.
     */
    private static void saveOrientationState(int orientation) {
        try {
            S_APP_ACTIVITY.getApplicationContext()
                    .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putInt(KEY_LAST_ORIENTATION, orientation)
                    .apply();
        } catch (Exception e) {
            Log.e(TAG, "saveOrientationState", e);
        }
    }

    private static void setOrientationPortrait(String callbackId) {
        setRequestedOrientation(callbackId, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private static void setOrientationLandscape(String callbackId) {
        setRequestedOrientation(callbackId, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private static void unlockOrientation(String callbackId) {
        setRequestedOrientation(callbackId, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static void restartApplication() {
        Log.d(TAG, "restartApplication");
        // ProcessPhoenix starts the app's launch activity in a new process and ends the current
        // one. The call is posted to the UI thread.
        S_APP_ACTIVITY.runOnUiThread(() -> {
            try {
                ProcessPhoenix.triggerRebirth(S_APP_ACTIVITY.getApplicationContext());
            } catch (Exception e) {
                Log.e(TAG, "restartApplication", e);
            }
        });
    }

    public static String getRenderPipeline() {
        try {
            // Returns "" when the resource lookup fails, for example when there is no context.
            String renderPipeline = getContext().getString(R.string.render_pipeline);
            Log.d(TAG, "renderPipeline = " + renderPipeline);
            return renderPipeline;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Created lazily by whichever of agreePrivacy or requestSubscribeRemind runs first, then
     * shared by both.
     */
    private static  SubscribeApi subscribeApi;

    public static void agreePrivacy(String c) {
        // Each of the two steps has its own try, so a failure in the subscription step still lets
        // the reflective privacy call run.
        try {
            if (subscribeApi == null) {
                subscribeApi = SubscribeApi.Factory.create();
            }
            subscribeApi.onUserAgreed(S_APP_ACTIVITY.getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "agreePrivacy", e);
        }

        try {
            // Reached by reflection, so builds without this class only log the error.
            Class<?> cls = Class.forName("com.excelliance.lbsdk.LebianSdk");
            cls.getDeclaredMethod("setPrivacyChecked", Application.class)
                    .invoke(null, S_APP_ACTIVITY.getApplication());
            Log.d(TAG, "agreePrivacy LebianSdk.setPrivacyChecked success");
        } catch (Exception e) {
            Log.e(TAG, "agreePrivacy LebianSdk.setPrivacyChecked", e);
        }
    }


    public static void requestSubscribeRemind(String json, String callbackId) {
        CocosCallback callback = new CocosCallback(callbackId);
        try {
            Log.d(TAG, "requestSubscribeRemind json:" + json);
            JSONObject jsonObject = new JSONObject(json);
            // Flattens the top-level JSON into string values; nested objects or arrays become
            // their JSON text.
            Iterator<String> iterator = jsonObject.keys();
            Map<String, String> data = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.optString(key, "");
                data.put(key, value);
            }
            if (subscribeApi == null) {
                subscribeApi = SubscribeApi.Factory.create();
            }
            subscribeApi.requestSubscribeRemind(AppActivity.S_APP_ACTIVITY, data, new SubscribeApi.Callback() {
                @Override
                public void onCallback(Map<String, Integer> result) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        // A failing entry is skipped, and JavaScript still gets success with
                        // whatever entries were converted. After the request is made, this path
                        // never reports an error.
                        for (Map.Entry<String, Integer> entry : result.entrySet()) {
                            resultJson.put(entry.getKey(), entry.getValue());
                        }
                    } catch (Exception ignored) {
                    }
                    callback.success(resultJson.toString());
                }
            });
        } catch (Exception e) {
            callback.error(new PluginError(-1, e.getMessage(), null));
            Log.e(TAG, "requestSubscribeRemind JSON 解析失败", e);
        }
    }

    public static void uploadFile(String fileJson, String callbackId) {
        // The work runs off the calling thread, so the callback fires from a background thread
        // later.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                CocosCallback callback = new CocosCallback(callbackId);
                try {
                    JSONObject jsonObject = new JSONObject(fileJson);
                    String filePath = jsonObject.optString("filePath");
                    String uploadUrl = jsonObject.optString("uploadUrl");
                    FileUploader uploader = new FileUploader();
                    uploader.uploadFile(filePath, uploadUrl, new FileUploader.UploadCallback() {
                        @Override
                        public void onSuccess(String response) {
                            System.out.println("上传成功: " + response);
                            // Success sends "" to JavaScript; the server response is only printed.
                            callback.success("");
                        }

                        @Override
                        public void onFailure(Exception error) {
                            callback.error(new PluginError(-1, error.getMessage(), null));
                        }
                    });
                } catch (JSONException e) {
                    callback.error(new PluginError(-1, e.getMessage(), null));
                    Log.e("FileUploader", "JSON 解析失败", e);
                }
            }
        });
    }

    public static void saveImage(String path, String key) {
        SaveImage.save(path, key);
    }

    public static void choiceImage(String json, String callback) {
        // The picker request is built and started on the UI thread.
        S_APP_ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                choiceImageInternal(json, callback);
            }
        });
    }

    private static void choiceImageInternal(String json, String callbackId) {
        CocosCallback callback = new CocosCallback(callbackId);
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject sourceObject = jsonObject.optJSONObject("sourceSpecifications");
            SourceSpecification.Builder builder = new SourceSpecification.Builder();
            if (sourceObject != null) {
                int type = sourceObject.optInt("type");
                // 1为gallery；其他为camera
                if (type == 1) {
                    builder.setType(SourceType.GALLERY);
                } else {
                    builder.setType(SourceType.CAMERA);
                }
                int camera = sourceObject.optInt("camera");
                // 1为后置；其他为前置
                if (camera == 1)
                    builder.setCamera(SourceCamera.REAR);
                else
                    builder.setCamera(SourceCamera.FRONT);
            } else {
                // With no source object, the rear camera is used.
                builder.setType(SourceType.CAMERA);
                builder.setCamera(SourceCamera.REAR);
            }
            JSONObject generalObject = jsonObject.optJSONObject("generalOptions");
            GeneralOptions.Builder generalBuilder = new GeneralOptions.Builder();
            if (generalObject != null) {
                generalBuilder.setAllowMultiple(generalObject.optBoolean("allowMultiple", false));
                generalBuilder.setUsePhotoPicker(generalObject.optBoolean("usePhotoPicker", true));
                // limit is only set when generalOptions is present; otherwise the builder's own
                // default applies.
                generalBuilder.setLimit(generalObject.optLong("limit", 1));
            } else {
                generalBuilder.setAllowMultiple(false);
                generalBuilder.setUsePhotoPicker(true);
            }
            JSONObject imageSelectionObject = jsonObject.optJSONObject("imageSelectOptions");
            ImageSelectionOptions.Builder imageSelectionBuilder = new ImageSelectionOptions.Builder();
            // Defaults: crop on, result capped at 128 by 128, quality 80.
            boolean cropDefault = true;
            Integer maxWidth = 128;
            Integer maxHeight = 128;
            if (imageSelectionObject != null) {
                imageSelectionBuilder.setQuality(imageSelectionObject.optLong("quality", 80));
                cropDefault = imageSelectionObject.optBoolean("cropDefault", true);
                maxWidth = imageSelectionObject.optInt("maxWidth", 128);
                maxHeight = imageSelectionObject.optInt("maxHeight", 128);
            } else {
                imageSelectionBuilder.setQuality(80L);
            }
            // Copies into effectively final locals so the anonymous Result can capture them.
            boolean finalCropDefault = cropDefault;
            Integer finalMaxWidth = maxWidth;
            Integer finalMaxHeight = maxHeight;
            Result<List<String>> result = new Result<List<String>>() {
                @Override
                public void success(List<String> paths) {
                    Log.d("ImagePickerSDK", "success");
                    // Only the first path is used even when multiple selection is allowed. An
                    // empty list is reported as error -1.
                    if (paths.isEmpty()) {
                        callback.error(new PluginError(-1, "Image Path is null", null));
                        return;
                    }
                    String imagePath = paths.get(0);
                    // With cropDefault false, the picked path is returned as is; otherwise the
                    // crop is started on the UI thread.
                    if (!finalCropDefault) {
                        callback.success(imagePath);
                        return;
                    }
                    S_APP_ACTIVITY.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BridgeJS.cropImageInternal(callback, imagePath, finalMaxWidth, finalMaxHeight);
                        }
                    });
                }

                @Override
                public void error(PluginError error) {
                    Log.d("ImagePickerSDK", "error");
                    callback.error(error);
                }
            };
            ImagePickerPlugin plugin = (ImagePickerPlugin) PluginManager.getsInstance().getPlugin(ImagePickerPlugin.class);
            if (plugin != null) {
                plugin.pickImages(builder.build(), imageSelectionBuilder.build(), generalBuilder.build(), result);
            } else {
                callback.error(new PluginError(-1, "ImagePickerPlugin not init", null));
            }
        } catch (Exception e) {
            callback.error(new PluginError(-1, e.getMessage(), null));
            Log.e("CalendarReminder", "JSON 解析失败", e);
        }
    }

    /**
     * The crop is locked to a square, with a 1:1 ratio and a 3 by 3 grid, and the output is
     * limited to the width and height from the picker options. Success sends result.toString().
     */
    private static void cropImageInternal(CocosCallback callback, String imagePath, int width, int height) {
        ImageCropperPlugin plugin = (ImageCropperPlugin) PluginManager.getsInstance().getPlugin(ImageCropperPlugin.class);
        if (plugin != null) {
            ImageCropOptions.Builder optionsBuilder = new ImageCropOptions.Builder();
            optionsBuilder.setMaxWidth(width);
            optionsBuilder.setMaxHeight(height);
            optionsBuilder.setSourcePath(imagePath);
            optionsBuilder.setRatioX(1d);
            optionsBuilder.setRatioY(1d);
            ImageCropUiOptions.Builder uiOptionsBuilder = new ImageCropUiOptions.Builder();
            uiOptionsBuilder.setLockAspectRatio(true);
            uiOptionsBuilder.setHideBottomControls(true);
            uiOptionsBuilder.setShowCropGrid(true);
            uiOptionsBuilder.setCropGridRowCount(3);
            uiOptionsBuilder.setCropGridColumnCount(3);
            plugin.startCrop(optionsBuilder.build(), uiOptionsBuilder.build(), new Result() {
                @Override
                public void success(Object result) {
                    Log.d("ImageCropperPlugin", "success");
                    callback.success(result.toString());
                }

                @Override
                public void error(PluginError error) {
                    Log.d("ImageCropperPlugin", "error");
                    callback.error(error);
                }
            });
        } else {
            callback.error(new PluginError(-1, "ImageCropperPlugin not init", null));
        }
    }

    public static boolean isTablet() {
        // Reads the system-wide configuration, so app-level overrides are ignored. The size bits
        // must be LARGE (3) or XLARGE (4); NORMAL (2) returns false.
        Configuration configuration = Resources.getSystem().getConfiguration();
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Sends replies by building a call to window.JsbNativeCall with the callback id and text, both
     * as single-quoted JavaScript strings, and runs it on the game thread.
     */
    public static class CocosCallbackInternal {
        private static final String TAG = "CocosCallbackInternal";
        /**
         * The first %s is the callback id and the second is the parameter text; both are escaped
         * before formatting.
         */
        private static final String FUNCTION_CALLBACK_SUCCESS = "window.JsbNativeCall.callBackCallSuccess('%s', '%s')";
        private static final String FUNCTION_CALLBACK_ERROR = "window.JsbNativeCall.callBackCallFailure('%s', '%s')";
        private final String callbackId;

        public CocosCallbackInternal(String callbackId) {
            this.callbackId = callbackId;
        }

        public void success(String params) {
            try {
                invokeJSFunction(FUNCTION_CALLBACK_SUCCESS, callbackId, params);
            } catch (Exception e) {
                Log.d(TAG, "success", e);
            }
        }

        public void error(String params) {
            try {
                invokeJSFunction(FUNCTION_CALLBACK_ERROR, callbackId, params);
            } catch (Exception e) {
                Log.d(TAG, "error", e);
            }
        }

        /**
         * A null argument throws inside this try and is only logged, so JavaScript gets no reply
         * for that call.
         */
        private void invokeJSFunction(final String scriptFormat, final String... args) {
            try {
                String[] params = new String[args.length];
                // Backslashes are doubled first; otherwise the backslash added before a quote
                // would be doubled too. For example, a'b becomes a\'b and c:\x becomes c:\\x.
                // Reversing the order would turn ' into \\', which ends the literal early.
                for (int i = 0; i < args.length; i++) {
                    // 转义后放入单引号 JS 字符串字面量
                    params[i] = args[i].replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                }
                // The params are format arguments, not part of the format string, so a % inside
                // them is copied as text.
                final String script = String.format(scriptFormat, params);
                Log.d(TAG, "=======callJs===========");
                Log.d(TAG, script);
                runCocos2dxJSOnGLThread(script);
            } catch (Exception e) {
                Log.e(TAG, "callJs err:", e);
            }
        }
    }

    public static void loginByToken(String token) {
    }

    public static void loginByYiDun() {
        YiDunLogin.ins().login(S_APP_ACTIVITY);
    }

    public static void setRealNameAuthentication(String name, String idCard) {
    }


    public static void logoutAccount() {
    }

    public static void refreshSurveyInfo() {
    }

    public static void getSurveyInfo() {
    }

    public static void loginHwGoogle() {
    }

    public static void resetRealNameAuthentication(String oldName, String oldIdNo, String newName, String newIdNo)
    {
        
    }
    public static void getPayReq(String a, String b, String c, String d, String e, String f)
    {

    }

    public static void endForceUpdate() {
    }

    public static String getDeviceId() {
        return "";
    }

    public static void loginPwd(String accountName, String pwd) {
    }
}

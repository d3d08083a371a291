/*
 * Bridges the game SDK's lifecycle, login and payment signals to the GBCommonSDK data-link
 * service, and logs each step through GASDKMnanger tracking. The host calls onApplicationCreate
 * before onActivityCreate. onActivityCreate parses the launch link, starts asynchronous SDK init
 * and registers listeners, while command carries role and pay events sent by the game. Every
 * report that needs the SDK goes through runAfterSucc, which runs it at once when mDouyinSucc is
 * set, or queues it in mPendingRunnable until init succeeds on the UI thread. Each report is
 * bracketed by start, succ or fail tracking events, and mRoleId holds the last role id seen so
 * later reports can carry it.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.barton.log.builder.ParamsBuilder;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.optional.datalink.api.DataLinkReportService;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkEventListener;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.UserRegisterManager;
import com.alritra.gamesdk.model.GameUserInfoParam;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.util.SDKLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the init flag, the pending queue and the last role id, which all the listeners it
 * registers share, so the same instance must receive every lifecycle call.
 */
public class DouyinDatalink {

    /**
     * Set only by onApplicationCreate and read when the first_open runnable opens
     * SharedPreferences.
     */
    private Application mApp;
    /**
     * Becomes true on the UI thread after init succeeds and false again on failure; runAfterSucc
     * uses it to decide whether to run or queue.
     */
    private boolean mDouyinSucc = false;
    /**
     * Reports waiting for init; they run in insertion order and the list is cleared once drained.
     */
    private final List<Runnable> mPendingRunnable = new LinkedList<>();
    /**
     * Last role id taken from a purchase or a game role event; it starts empty, so callback
     * reports before any role event carry an empty proj_role_id.
     */
    private String mRoleId = "";

    /**
     * Forwards the Application to GBCommonSDK and keeps it for later preference access; this must
     * precede onActivityCreate.
     */
    public void onApplicationCreate(Application application) {
        this.mApp = application;
        GBCommonSDK.onCreate(application);
    }

    /**
     * Order matters: the launch link is reported first without waiting for init, then init starts.
     * The activity binding and the first-open report are queued ahead of any event the
     * subscriptions add later, so they run first when the queue drains.
     */
    public void onActivityCreate(Activity activity) {
        parseLaunchIntent(activity.getIntent(), true);
        douyinInit(activity);
        onGameActivity(activity);
        onGameActive();
        subscribeAccountRegister();
        subscribeAccountLogin();
        subscribePurchase();
    }

    /**
     * A link delivered to a running activity is reported as a warm start.
     */
    public void onNewIntent(Intent intent) {
        parseLaunchIntent(intent, false);
    }

    /**
     * When the intent has no data URI, or GBCommonSDK does not accept it, an open event is still
     * logged, with an empty app id, empty info and no channel name.
     */
    private void parseLaunchIntent(Intent intent, boolean isColdStart) {
        if (intent == null || intent.getData() == null ||
                !GBCommonSDK.handleOpenURL(intent.getData().toString())) {
            reportOpenGame("", false, isColdStart, "");
            return;
        }

        // Copies each query parameter into a flat JSON object; for a repeated key only the first
        // value is kept, because that is what Uri.getQueryParameter returns.
        JSONObject data = new JSONObject();
        Uri uri = intent.getData();
        for (String key : uri.getQueryParameterNames()) {
            try {
                data.put(key, uri.getQueryParameter(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The scheme, with every occurrence of dygame removed, becomes the reported app id, so
        // dygameabc is logged as abc; a missing scheme yields an empty id.
        String scheme = uri.getScheme();
        if (null == scheme) {
            scheme = "";
        }
        scheme = scheme.replace("dygame", "");

        reportOpenGame(scheme, true, isColdStart, data.toString());
    }

    /**
     * Package channel read from the wrapper's configuration and handed to InitConfig.
     */
    private String getPkgChannel() {
        return SDKWrapper.getInstance().getStringData("ty_douyin_datalink_channel");
    }

    /**
     * Each attempt, including retries, logs its own init start event before calling
     * GBCommonSDK.init.
     */
    private void douyinInit(final Activity activity) {
        InitConfig config = new InitConfig.Builder().packageChannel(getPkgChannel()).build();
        GASDKMnanger.getGASDK().track("sdk_c_channel_init_start", getBasePb().append("sdk_event_type", "normal"));
        GBCommonSDK.init(activity, new InitCallback() {
            @Override
            public void onSuccess() {
                SDKLog.d("douyinInit, onSucc");
                GASDKMnanger.getGASDK().track("sdk_c_channel_init_succ",
                        getBasePb().append("sdk_event_type", "normal"));

                // Installed only after success; it logs the asynchronous results of data-link
                // reports under the same action names that direct reports use, in the callback
                // scene.
                GBCommonSDK.getService(IDataLinkService.class).setDataLinkEventListener(new IDataLinkEventListener() {
                    @Override
                    public void onEventStatus(String event, int eventStatus, String message) {
                        SDKLog.d("onEventStatus, event:" + event + ", eventStatus:" + eventStatus + ", message:" + message);
                        // Maps the SDK's event names to local action names, for example
                        // osdk_login_role becomes role_login; any unlisted name is logged
                        // unchanged.
                        switch (event) {
                            case "osdk_active":
                                event = "first_open";
                                break;
                            case "osdk_register_account":
                                event = "user_register";
                                break;
                            case "osdk_login_account":
                                event = "user_login";
                                break;
                            case "osdk_register_role":
                                event = "role_register";
                                break;
                            case "osdk_login_role":
                                event = "role_login";
                                break;
                            case "osdk_active_pay":
                                event = "user_pay";
                                break;
                        }
                        final String action = event;
                        Map<String, String> extraPb = new HashMap<>();
                        extraPb.put("proj_role_id", mRoleId);

                        // Status 0 counts as success; any other value is logged as the failure
                        // code, together with the SDK's message.
                        if (eventStatus == 0) {
                            reportDatalinkEventSucc(action, "callback", extraPb);
                        } else {
                            reportDatalinkEventFail(action, "callback", eventStatus, message, extraPb);
                        }
                    }
                });

                // Sets the flag and drains the queue on the UI thread. The flag is set before
                // draining, so a runnable that calls runAfterSucc runs at once instead of being
                // added to the list being iterated.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDouyinSucc = true;
                        if (mPendingRunnable.size() > 0) {
                            for (Runnable r : mPendingRunnable) {
                                r.run();
                            }
                            mPendingRunnable.clear();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errCode, String errMessage) {
                SDKLog.d("douyinInit, onFailed, code:" + errCode + ", msg:" + errMessage);
                GASDKMnanger.getGASDK().track("sdk_c_channel_init_fail",
                        getBasePb().append("sdk_channel_error_code", "" + errCode)
                                .append("sdk_channel_error_msg", errMessage)
                                .append("sdk_event_type", "abnormal"));
                // Clearing the flag keeps new reports queued until a later attempt succeeds; each
                // retry waits 10 seconds (10000 ms) on the main looper.
                mDouyinSucc = false;
                // Retry initialization after a delay
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        douyinInit(activity);
                    }
                }, 10000);
            }
        }, config);
    }

    /**
     * Binds the activity to GBCommonSDK only after init has succeeded.
     */
    private void onGameActivity(final Activity activity) {
        runAfterSucc(new Runnable() {
            @Override
            public void run() {
                GBCommonSDK.setGameActivity(activity);
            }
        });
    }

    /**
     * Reports first_open once per app data store. The preference flag defaults to true and is
     * cleared only when onGameActive returns true, so a failed report is tried again on the next
     * activity creation.
     */
    private void onGameActive() {
        runAfterSucc(new Runnable() {
            @Override
            public void run() {
                // This needs mApp, so onApplicationCreate must have run first.
                SharedPreferences sp = mApp.getSharedPreferences("DouyinDatalink_tysp", Context.MODE_PRIVATE);
                if (sp.getBoolean("first_open", true)) {
                    reportDatalinkEventStart("first_open", "report", null);
                    if (DataLinkReportService.getInstance().onGameActive()) {
                        sp.edit().putBoolean("first_open", false).apply();
                        reportDatalinkEventSucc("first_open", "report", null);
                    } else {
                        // The boolean result carries no detail, so report-scene failures log code
                        // 0 and an empty message; the other direct reports do the same.
                        reportDatalinkEventFail("first_open", "report", 0, "", null);
                    }
                }
            }
        });
    }

    /**
     * Reports an account registration for the user id that UserRegisterManager passes back; the
     * report itself waits for init.
     */
    private void subscribeAccountRegister() {
        UserRegisterManager.checkUserIsRegisterAfterLogin(new UserRegisterManager.RegisterListener() {
            @Override
            public void call(final String userId, String nickName) {
                runAfterSucc(new Runnable() {
                    @Override
                    public void run() {
                        reportDatalinkEventStart("user_register", "report", null);
                        if (GBCommonSDK.getService(IDataLinkService.class)
                                .onAccountRegister(userId)) {
                            reportDatalinkEventSucc("user_register", "report", null);
                        } else {
                            reportDatalinkEventFail("user_register", "report", 0, "", null);
                        }
                    }
                });
            }
        });
    }

    private void subscribeAccountLogin() {
        // Only successful logins (iRet 0) are reported; the user id comes from result.userId in
        // the JSON message and is empty if that key is missing.
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int iRet, String sMsg) {
                if (iRet == 0) {
                    try {
                        JSONObject jo = new JSONObject(sMsg);
                        JSONObject innerJo = jo.optJSONObject("result");
                        // Without a result object, nothing is reported.
                        if (innerJo == null) {
                            return;
                        }
                        final String userId = innerJo.optString("userId");
                        runAfterSucc(new Runnable() {
                            @Override
                            public void run() {
                                reportDatalinkEventStart("user_login", "report", null);
                                // The second argument to onAccountLogin is the constant 0 here.
                                if (GBCommonSDK.getService(IDataLinkService.class)
                                        .onAccountLogin(userId, 0L)) {
                                    reportDatalinkEventSucc("user_login", "report", null);
                                } else {
                                    reportDatalinkEventFail("user_login", "report", 0, "", null);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Malformed JSON in sMsg is printed and that login is skipped.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Subscribes only when the configuration value is exactly the string true; otherwise purchases
     * reach the data link only through game commands.
     */
    private void subscribePurchase() {
        if (!SDKWrapper.getInstance().getStringData("ty_douyin_datalink_sdk_report_purchase").equals("true")) {
            return;
        }
        EventBus.subscribe("CLIENT_PAY_SUCC", new EventHandler<PayEventData.PayData>() {
            @Override
            public void call(PayEventData.PayData eventData) {
                // Events without order info are dropped.
                if (eventData == null || eventData.orderInfo == null) {
                    return;
                }
                final OrderInfo orderInfo = eventData.orderInfo;
                SDKLog.d("subscribePurchase, orderInfo:" + orderInfo);
                GameUserInfoParam userInfo = SDKWrapper.getInstance().getGameUserInfo();
                final String roleId = userInfo != null ? userInfo.getRoleId() : "";
                final String orderId = orderInfo.platformOrderId;
                // Converts the charge total to hundredths and rounds half-up to a whole number, so
                // 12.5 becomes 1250.
                final long payAmount = new BigDecimal(orderInfo.chargeTotal).
                        multiply(new BigDecimal(100)).
                        setScale(0, RoundingMode.HALF_UP).
                        longValue();

                // Stored so that listener callback events also carry this role id.
                mRoleId = roleId;

                final String prodId = orderInfo.diamondId;
                final String prodName = orderInfo.diamondName;
                runAfterSucc(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> extraPb = new HashMap<>();
                        extraPb.put("proj_role_id", mRoleId);
                        extraPb.put("sdk_pay_price", "" + payAmount);
                        reportDatalinkEventStart("user_pay", "report", extraPb);
                        // The product name is passed both as the name and as the description, and
                        // the uid is read when the runnable runs rather than when the purchase
                        // event arrived.
                        if (GBCommonSDK.getService(IDataLinkService.class)
                                .onPay(SDKWrapper.getInstance().getUid(), roleId, orderId, payAmount, prodId, prodName, prodName)) {
                            reportDatalinkEventSucc("user_pay", "report", extraPb);
                        } else {
                            reportDatalinkEventFail("user_pay", "report", 0, "", extraPb);
                        }
                    }
                });
            }
        });
    }

    // Runs now if the Douyin SDK is initialized, otherwise queues until init succeeds
    private void runAfterSucc(Runnable r) {
        if (mDouyinSucc) {
            r.run();
        } else {
            // Queued runnables stay until an init attempt succeeds; a failed init leaves them in
            // place for the next retry.
            mPendingRunnable.add(r);
        }
    }

    /**
     * Accepts game commands carried as JSON in the login event's thirdExtendInfo; only the action
     * reportEvent is handled, and empty or malformed input is ignored.
     */
    public void command(LoginEventData.Login login) {
        if (login == null || TextUtils.isEmpty(login.thirdExtendInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(login.thirdExtendInfo);
            if ("reportEvent".equals(jsonObject.optString("action"))) {
                doReportFromGame(jsonObject, login.extend);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value field is itself a JSON string holding event and an optional prop object; a missing
     * value parses as empty text and throws, which is caught and printed.
     */
    private void doReportFromGame(JSONObject action, final SDKCallBack.Extend extend) {
        String value = action.optString("value");
        JSONObject valueJo;
        try {
            valueJo = new JSONObject(value);
            final String eventName = valueJo.optString("event");
            JSONObject prop;
            // A missing prop becomes an empty object, so every lookup below falls back to its
            // default.
            if (valueJo.optJSONObject("prop") == null) {
                prop = new JSONObject();
            } else {
                prop = valueJo.optJSONObject("prop");
            }

            // Each supported event takes role_id from prop and falls back to the wrapper's current
            // game user role when it is empty; any other event name is ignored and extend gets no
            // callback.
            if (eventName.equals("role_register")) {
                final String openId = SDKWrapper.getInstance().getUid();
                String roleId = prop.optString("role_id");
                if (TextUtils.isEmpty(roleId) && SDKWrapper.getInstance().getGameUserInfo() != null) {
                    roleId = SDKWrapper.getInstance().getGameUserInfo().getRoleId();
                }
                // Saved so that listener callbacks and this report's log carry the same role.
                mRoleId = roleId;
                final String finalRoleId = roleId;
                runAfterSucc(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> extraPb = new HashMap<>();
                        extraPb.put("proj_role_id", mRoleId);
                        reportDatalinkEventStart("role_register", "report", extraPb);
                        boolean succ = GBCommonSDK.getService(IDataLinkService.class)
                                .onRoleRegister(openId, finalRoleId);
                        if (succ) {
                            reportDatalinkEventSucc("role_register", "report", extraPb);
                        } else {
                            reportDatalinkEventFail("role_register", "report", 0, "", extraPb);
                        }
                        // The game receives 0 on success and 1 on failure, and only after init has
                        // let the runnable run.
                        extend.callback(succ ? 0 : 1, "");
                    }
                });
            } else if (eventName.equals("role_login")) {
                final String openId = SDKWrapper.getInstance().getUid();
                String roleId = prop.optString("role_id");
                if (TextUtils.isEmpty(roleId) && SDKWrapper.getInstance().getGameUserInfo() != null) {
                    roleId = SDKWrapper.getInstance().getGameUserInfo().getRoleId();
                }
                final String finalRoleId = roleId;
                // Defaults to 0 when the game omits the login time.
                final long lastLoginTime = prop.optLong("last_login_time_in_second", 0);
                mRoleId = roleId;
                runAfterSucc(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> extraPb = new HashMap<>();
                        extraPb.put("proj_role_id", mRoleId);
                        reportDatalinkEventStart("role_login", "report", extraPb);
                        boolean succ = GBCommonSDK.getService(IDataLinkService.class)
                                .onRoleLogin(openId, finalRoleId, lastLoginTime);
                        if (succ) {
                            reportDatalinkEventSucc("role_login", "report", extraPb);
                        } else {
                            reportDatalinkEventFail("role_login", "report", 0, "", extraPb);
                        }
                        extend.callback(succ ? 0 : 1, "");
                    }
                });
            } else if (eventName.equals("user_pay")) {
                final String openId = SDKWrapper.getInstance().getUid();
                String roleId = prop.optString("role_id");
                if (TextUtils.isEmpty(roleId) && SDKWrapper.getInstance().getGameUserInfo() != null) {
                    roleId = SDKWrapper.getInstance().getGameUserInfo().getRoleId();
                }
                final String finalRoleId = roleId;
                final String orderId = prop.optString("order_id");
                // Taken as given, with 0 when absent; unlike subscribePurchase, no scaling to
                // hundredths is applied.
                final long totalAmount = prop.optLong("total_amount");
                final String productId = prop.optString("product_id");
                final String productName = prop.optString("product_name");
                final String productDesc = prop.optString("product_desc");

                mRoleId = roleId;
                runAfterSucc(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> extraPb = new HashMap<>();
                        extraPb.put("proj_role_id", mRoleId);
                        extraPb.put("sdk_pay_price", "" + totalAmount);
                        reportDatalinkEventStart("user_pay", "report", extraPb);
                        boolean succ = GBCommonSDK.getService(IDataLinkService.class)
                                .onPay(openId, finalRoleId, orderId, totalAmount, productId, productName, productDesc);
                        if (succ) {
                            reportDatalinkEventSucc("user_pay", "report", extraPb);
                        } else {
                            reportDatalinkEventFail("user_pay", "report", 0, "", extraPb);
                        }
                        extend.callback(succ ? 0 : 1, "");
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a report attempt with its action, its scene (report or callback) and extra fields; null
     * extras become an empty map.
     */
    private void reportDatalinkEventStart(String event, String scene, Map<String, String> extraPb) {
        if (extraPb == null) {
            extraPb = new HashMap<>();
        }
        GASDKMnanger.getGASDK().track("sdk_douyin_datalink_report_start",
                getBasePb().append("sdk_report_action", event)
                        .append("sdk_c_scene", scene)
                        .append(extraPb)
                        .append("sdk_event_type", "normal"));
    }

    /**
     * Same fields as the start event, logged after a report is accepted.
     */
    private void reportDatalinkEventSucc(String event, String scene, Map<String, String> extraPb) {
        if (extraPb == null) {
            extraPb = new HashMap<>();
        }
        GASDKMnanger.getGASDK().track("sdk_douyin_datalink_report_succ",
                getBasePb().append("sdk_report_action", event)
                        .append("sdk_c_scene", scene)
                        .append(extraPb)
                        .append("sdk_event_type", "normal"));
    }

    /**
     * Adds the error code and message and marks the event abnormal.
     */
    private void reportDatalinkEventFail(String event, String scene, int errCode, String errMsg, Map<String, String> extraPb) {
        if (extraPb == null) {
            extraPb = new HashMap<>();
        }
        GASDKMnanger.getGASDK().track("sdk_douyin_datalink_report_fail",
                getBasePb().append("sdk_report_action", event)
                        .append("sdk_c_scene", scene)
                        .append(extraPb)
                        .append("sdk_channel_error_code", "" + errCode)
                        .append("sdk_channel_error_msg", errMsg)
                        .append("sdk_event_type", "abnormal"));
    }

    /**
     * Logs how the game was opened: the app id and info from a handled link, the channel name only
     * when fromJump is true, and cold or warm start from isColdStart.
     */
    private void reportOpenGame(String appId, boolean fromJump, boolean isColdStart, String params) {
        GASDKMnanger.getGASDK().track("sdk_jump_to_game_by_channel_url",
                getBasePb().append("sdk_channel_app_id", appId)
                        .append("sdk_channel_name", fromJump ? "douyin" : "")
                        .append("sdk_channel_launch_scene_id", isColdStart ? "cold start" : "warm start")
                        .append("sdk_channel_info", params)
                        .append("sdk_event_type", "normal"));
    }

    /**
     * Fresh builder holding the fixed channel fields that every tracking event starts from.
     */
    private ParamsBuilder getBasePb() {
        return SDKParamsBuilder.newInstance()
                .append("sdk_channel_version", "2.5.00")
                .append("sdk_channel_init_type", "douyinDatalink")
                .append("sdk_channel_update_time", "2025-11-28");
    }
}

/*
 * A singleton whose methods each build one named analytics event from its parameters. Each passes
 * the event to track, which appends "sdk_event_type" = "normal" and hands it to the GASDK
 * manager's tracker. Both reportAuthClickOtherLoginView overloads send the same event name,
 * "sdk_yd_auth_click"; the longer one adds phone and code.
 */
package com.alritra.gamecenter.android.third;

import com.barton.log.builder.ParamsBuilder;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

/**
 * The login screens' analytics events, sent through the SDK's analytics.
 */
public class YDLoginGAReport {
    private static final YDLoginGAReport sIns = new YDLoginGAReport();

    public static YDLoginGAReport getInstance() {
        return sIns;
    }

    public void reportAuthOnCreate() {
        track("sdk_yd_auth_on_create", SDKParamsBuilder.newInstance());
    }

    public void reportAuthClickOtherLoginView(String action) {
        track("sdk_yd_auth_click", SDKParamsBuilder.newInstance().append("sdk_action", action));
    }

    public void reportAuthClickOtherLoginView(String action, String phone, String code) {
        track("sdk_yd_auth_click", SDKParamsBuilder.newInstance().append("sdk_action", action)
                .append("sdk_phone", phone).append("sdk_code", code));
    }

    public void reportInputNumberEnd(String phone, boolean valid) {
        // Boolean flags are sent as the strings "true" or "false". reportAuthClickVerifyCodeView,
        // by contrast, receives its flags already as strings and sends them as given.
        track("sdk_yd_input_number_end", SDKParamsBuilder.newInstance().append("sdk_phone", phone)
                .append("sdk_valid", String.valueOf(valid)));
    }

    public void reportTogglePrivacyPolicy(String flowPage, boolean checked) {
        track("sdk_yd_toggle_privacy_policy", SDKParamsBuilder.newInstance().append("sdk_flow_page", flowPage)
                .append("sdk_checked", String.valueOf(checked)));
    }

    public void reportAuthClickVerifyCodeView(String phone, String isRightPhone, String privacyChecked) {
        track("sdk_yd_auth_click_verify_code", SDKParamsBuilder.newInstance().append("sdk_phone", phone)
                .append("sdk_right_phone", isRightPhone).append("sdk_privacy_checked", privacyChecked));
    }

    public void reportYDLoginActShow(String type) {
        track("sdk_yd_login_act_show", SDKParamsBuilder.newInstance().append("sdk_login_type", type));
    }

    /**
     * Every event in this class goes through here, so the event-type parameter is always the last
     * one appended.
     */
    private void track(String event, ParamsBuilder params) {
        GASDKMnanger.getGASDK().track(event, params.append("sdk_event_type", "normal"));
    }
}

package com.alritra.gamecenter.android.third;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * The agreement links, read from the SDK's settings. The children's protocol is shown only where
 * both its text and its link are set.
 */
public class YDPrivacyHelper {

    public static String getPrivacyLink() {
        return SDKWrapper.getInstance().getStringData("ty_yidun_privacy_link");
    }

    public static String getProtocol() {
        return SDKWrapper.getInstance().getStringData("ty_yidun_protocol_link");
    }

    public static String getChildrenProtocolText() {
        return SDKWrapper.getInstance().getStringData("ty_yidun_children_protocol_text");
    }

    public static String getChildrenProtocolLink() {
        return SDKWrapper.getInstance().getStringData("ty_yidun_children_protocol_link");
    }
}

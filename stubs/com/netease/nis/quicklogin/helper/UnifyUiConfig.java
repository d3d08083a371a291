// Stand-in for the one-pass sign-in SDK (com.netease.nis.quicklogin): the look of its login page, kept as
// named values, listeners and custom views for the page the SDK would show.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.nis.quicklogin.listener.ActivityLifecycleCallbacks;
import com.netease.nis.quicklogin.listener.ClickEventListener;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.listener.MaskNumberListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each setter's argument under a fixed name in a map, and each custom view as a view, id,
 * position and listener in the order added; the constructor copies both out of the builder, so
 * later builder calls leave a built config unchanged, and nothing in this stub ever reads the
 * values back, whereas the SDK lays out its login page from them.
 */
public class UnifyUiConfig {
    private final Map<String, Object> mValues;
    private final List<Object[]> mCustomViews;

    private UnifyUiConfig(Builder builder) {
        mValues = new HashMap<>(builder.mValues);
        mCustomViews = new ArrayList<>(builder.mCustomViews);
    }

    public static class Builder {
        private final Map<String, Object> mValues = new HashMap<>();
        private final List<Object[]> mCustomViews = new ArrayList<>();

        private Builder put(String name, Object value) {
            mValues.put(name, value);
            return this;
        }

        public Builder setDialogMode(boolean dialogMode, int width, int height, int x, int y, boolean bottom) {
            return put("DialogMode", new Object[]{dialogMode, width, height, x, y, bottom});
        }

        public Builder setPrivacyLineSpacing(float add, float mult) {
            return put("PrivacyLineSpacing", new float[]{add, mult});
        }

        /** positionType: 0 in the page, 1 in the title bar, 2 over the page. */
        public Builder addCustomView(View view, String viewId, int positionType, LoginUiHelper.CustomViewListener listener) {
            mCustomViews.add(new Object[]{view, viewId, positionType, listener});
            return this;
        }

        public Builder setLogoWidth(int value) {
            return put("LogoWidth", value);
        }

        public Builder setLogoHeight(int value) {
            return put("LogoHeight", value);
        }

        public Builder setLogoTopYOffset(int value) {
            return put("LogoTopYOffset", value);
        }

        public Builder setMaskNumberColor(int value) {
            return put("MaskNumberColor", value);
        }

        public Builder setMaskNumberTopYOffset(int value) {
            return put("MaskNumberTopYOffset", value);
        }

        public Builder setMaskNumberDpSize(int value) {
            return put("MaskNumberDpSize", value);
        }

        public Builder setSloganDpSize(int value) {
            return put("SloganDpSize", value);
        }

        public Builder setSloganColor(int value) {
            return put("SloganColor", value);
        }

        public Builder setSloganTopYOffset(int value) {
            return put("SloganTopYOffset", value);
        }

        public Builder setLoginBtnTextColor(int value) {
            return put("LoginBtnTextColor", value);
        }

        public Builder setLoginBtnWidth(int value) {
            return put("LoginBtnWidth", value);
        }

        public Builder setLoginBtnHeight(int value) {
            return put("LoginBtnHeight", value);
        }

        public Builder setLoginBtnTextDpSize(int value) {
            return put("LoginBtnTextDpSize", value);
        }

        public Builder setLoginBtnTopYOffset(int value) {
            return put("LoginBtnTopYOffset", value);
        }

        public Builder setPrivacyMarginLeft(int value) {
            return put("PrivacyMarginLeft", value);
        }

        public Builder setPrivacyMarginRight(int value) {
            return put("PrivacyMarginRight", value);
        }

        public Builder setPrivacyTextColor(int value) {
            return put("PrivacyTextColor", value);
        }

        public Builder setPrivacyProtocolColor(int value) {
            return put("PrivacyProtocolColor", value);
        }

        public Builder setPrivacyDpSize(int value) {
            return put("PrivacyDpSize", value);
        }

        public Builder setCheckBoxGravity(int value) {
            return put("CheckBoxGravity", value);
        }

        public Builder setPrivacyCheckBoxWidth(int value) {
            return put("PrivacyCheckBoxWidth", value);
        }

        public Builder setPrivacyCheckBoxHeight(int value) {
            return put("PrivacyCheckBoxHeight", value);
        }

        public Builder setPrivacyTextMarginLeft(int value) {
            return put("PrivacyTextMarginLeft", value);
        }

        public Builder setPrivacyBottomYOffset(int value) {
            return put("PrivacyBottomYOffset", value);
        }

        public Builder setLoadingVisible(boolean value) {
            return put("LoadingVisible", value);
        }

        public Builder setHideNavigation(boolean value) {
            return put("HideNavigation", value);
        }

        public Builder setHidePrivacyCheckBox(boolean value) {
            return put("HidePrivacyCheckBox", value);
        }

        public Builder setPrivacyState(boolean value) {
            return put("PrivacyState", value);
        }

        public Builder setPrivacyTextGravityCenter(boolean value) {
            return put("PrivacyTextGravityCenter", value);
        }

        public Builder setLoginBtnText(String value) {
            return put("LoginBtnText", value);
        }

        public Builder setPrivacyTextStart(String value) {
            return put("PrivacyTextStart", value);
        }

        public Builder setPrivacyTextEnd(String value) {
            return put("PrivacyTextEnd", value);
        }

        public Builder setProtocolText(String value) {
            return put("ProtocolText", value);
        }

        public Builder setProtocolLink(String value) {
            return put("ProtocolLink", value);
        }

        public Builder setProtocol2Text(String value) {
            return put("Protocol2Text", value);
        }

        public Builder setProtocol2Link(String value) {
            return put("Protocol2Link", value);
        }

        public Builder setProtocol3Text(String value) {
            return put("Protocol3Text", value);
        }

        public Builder setProtocol3Link(String value) {
            return put("Protocol3Link", value);
        }

        public Builder setProtocolConnect(String value) {
            return put("ProtocolConnect", value);
        }

        public Builder setBackgroundImageDrawable(Drawable value) {
            return put("BackgroundImageDrawable", value);
        }

        public Builder setLogoIconDrawable(Drawable value) {
            return put("LogoIconDrawable", value);
        }

        public Builder setLoginBtnBackgroundDrawable(Drawable value) {
            return put("LoginBtnBackgroundDrawable", value);
        }

        public Builder setCheckedImageDrawable(Drawable value) {
            return put("CheckedImageDrawable", value);
        }

        public Builder setUnCheckedImageDrawable(Drawable value) {
            return put("UnCheckedImageDrawable", value);
        }

        public Builder setMaskNumberListener(MaskNumberListener value) {
            return put("MaskNumberListener", value);
        }

        public Builder setClickEventListener(ClickEventListener value) {
            return put("ClickEventListener", value);
        }

        public Builder setActivityLifecycleCallbacks(ActivityLifecycleCallbacks value) {
            return put("ActivityLifecycleCallbacks", value);
        }

        public Builder setLoginListener(LoginListener value) {
            return put("LoginListener", value);
        }

        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig(this);
        }
    }
}

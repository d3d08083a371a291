/*
 * Builds one saved-login row in code. The name takes the remaining width through its weight,
 * followed by the login type label and a red delete text that stays hidden until delete mode.
 * setData fills the row from a record; the row sets no click handling itself. OperateListener is
 * the callback that a list of these rows reports taps to.
 */
package com.alritra.gamecenter.android.third.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.LoginRecordEntity;

/**
 * One saved login: the account's name and how it logged in, with a delete mark in delete mode.
 */
public class LoginUserInfoView extends LinearLayout {
    private final TextView tvName;
    private final TextView tvLoginType;
    private final TextView tvDelete;

    /**
     * Reports taps on a row: one for a tap in delete mode, one for a tap that picks the record.
     */
    public interface OperateListener {
        void onClickDelRecord(LoginRecordEntity entity);

        void onSelectRecord(LoginRecordEntity entity);
    }

    public LoginUserInfoView(Context context) {
        this(context, null);
    }

    public LoginUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        tvName = new TextView(context);
        tvName.setTextColor(Color.parseColor("#FF444444"));
        tvLoginType = new TextView(context);
        tvLoginType.setTextColor(Color.parseColor("#FF999999"));
        tvDelete = new TextView(context);
        tvDelete.setText("删除");
        tvDelete.setTextColor(Color.parseColor("#FFE53935"));
        // GONE rather than INVISIBLE, so the delete text takes no space until setDeleteMode(true).
        tvDelete.setVisibility(GONE);
        addView(tvName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(tvLoginType);
        addView(tvDelete);
    }

    public void setData(LoginRecordEntity entity) {
        // A non-empty mobile is masked to its first three and last four characters, e.g.
        // 13812345678 shows 138****5678. A null or empty mobile shows nickName instead.
        tvName.setText(TextUtils.isEmpty(entity.mobile) ? entity.nickName
                : entity.mobile.substring(0, 3) + "****" + entity.mobile.substring(entity.mobile.length() - 4));
        tvLoginType.setText(loginTypeName(entity.loginType));
    }

    public void setDeleteMode(boolean deleteMode) {
        tvDelete.setVisibility(deleteMode ? VISIBLE : GONE);
    }

    private static String loginTypeName(String loginType) {
        // String.valueOf turns null into "null", so a null type does not throw in the switch. Null
        // and any unknown type fall to the default phone-number label.
        switch (String.valueOf(loginType)) {
            case "tyGuest":
                return "游客";
            case "weixin":
                return "微信";
            case "douyinOpen":
                return "抖音";
            case "yidunlogin":
                return "本机号码";
            default:
                return "手机号";
        }
    }
}

/*
 * Builds the configuration for the quick-login library's one-tap login dialog and sends its events
 * to a single UIListener. build puts together a UnifyUiConfig in dialog mode. It sizes every
 * offset through YDUIConfigManager.scaleDpByBucket2Int and reads button colors from the loaded
 * game config, so YDUIConfigManager.initGameConfig must run first or getGameConfig returns null.
 * When the library reports the masked number, the callback restyles the dialog, finds the privacy
 * text and login button by resource id, and stores them in one-element arrays that the privacy
 * confirm dialog reads later. Back, close and other-login views are added as custom views, and
 * their clicks go to the listener along with the login and checkbox events.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.ActivityLifecycleCallbacks;
import com.netease.nis.quicklogin.listener.ClickEventListener;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.listener.MaskNumberListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;
import com.alritra.gamecenter.android.third.dialog.TySdkPrivacyConfirmDialog;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.lang.ref.WeakReference;

public class YDOnePassUIBuilder {
    /**
     * Dialog size in dp before bucket scaling. build and fixYDOffsetYBug both scale DIALOG_HEIGHT,
     * so changing it moves both the requested height and the expected height used for the top
     * margin.
     */
    public static final int DIALOG_HEIGHT = 258;
    public static final int DIALOG_WIDTH = 298;
    private static final String TAG = "YDOnePassUIBuilder";
    /**
     * Held weakly so this builder does not keep the dialog's back icon alive. buildBackView sets
     * it and onGetMaskNumber reads it. Only the back view from the latest build call is kept.
     */
    private WeakReference<ImageView> mBackView;

    /**
     * Call once for each dialog launch. Each call creates new custom views and replaces mBackView.
     * Every button, checkbox, lifecycle and privacy event from the built dialog reaches the given
     * listener.
     */
    public UnifyUiConfig build(Activity activity, final UIListener listener) {
        Resources resources = activity.getResources();
        // One-element arrays let the anonymous callbacks below store views that only exist after
        // the library lays out the dialog. Both stay null until onGetMaskNumber finds them.
        final TextView[] ydAcceptTextView = new TextView[1];
        final Button[] ydLoginButton = new Button[1];
        //一键登录按钮背景
        Drawable enableLoginBtBgDra = YDCreateStateListDrawableUtil.create(activity, "yidun_login_btn_normal", YDUIConfigManager.getInstance().getGameConfig().yiDunPage.loginBtn.enableBackgroundColor, YDUIConfigManager.getInstance().getGameConfig().yiDunPage.loginBtn.enableBackgroundColor, null);

        //弹窗背景
        Drawable bgDra = resources.getDrawable(getDrawableResource(activity, "yiudn_auth_dialog_bg"));
        // Checkbox icons are resolved by name through getIdentifier. A missing name yields id 0,
        // and getDrawable then throws Resources.NotFoundException.
        Drawable checkedDra = resources.getDrawable(getDrawableResource(activity, "ty_sdk_yidun_big_checked_icon"));
        Drawable uncheckedDra = resources.getDrawable(getDrawableResource(activity, "ty_sdk_yidun_big_unchecked_icon"));


        // Both links are read once when build runs, so later changes do not reach a dialog that is
        // already configured.
        String privacyLink = YDPrivacyHelper.getPrivacyLink();
        String protocol = YDPrivacyHelper.getProtocol();

        // applyChildrenProtocolLink works on the fresh Builder first, and the remaining setters
        // chain on the same builder it returns.
        return applyChildrenProtocolLink(new UnifyUiConfig.Builder())
                //弹窗
                .setDialogMode(true, YDUIConfigManager.scaleDpByBucket2Int(activity, DIALOG_WIDTH), YDUIConfigManager.scaleDpByBucket2Int(activity, DIALOG_HEIGHT), 0, 0, false)
                .setBackgroundImageDrawable(bgDra)
                .setLoadingVisible(false)
                //隐藏导航栏
                .setHideNavigation(true)
                //logo
                .setLogoIconDrawable(
                        activity.getDrawable(
                                getDrawableResource(activity, "ty_sdk_default_logo")))
                .setLogoWidth(YDUIConfigManager.scaleDpByBucket2Int(activity, 112))
                .setLogoHeight(YDUIConfigManager.scaleDpByBucket2Int(activity, 24))
                .setLogoTopYOffset(YDUIConfigManager.scaleDpByBucket2Int(activity, 12))
                //脱敏手机号
                .setMaskNumberColor(Color.parseColor("#FF444444"))
                .setMaskNumberTopYOffset(YDUIConfigManager.scaleDpByBucket2Int(activity, 64))
                .setMaskNumberDpSize(YDUIConfigManager.scaleDpByBucket2Int(activity, 22))
                .setMaskNumberListener(new MaskNumberListener() {
                    @Override
                    public void onGetMaskNumber(TextView textView, String phoneNumber) {
                        // Reaching this callback means the dialog is showing with a number. The
                        // flag is reset and the show event is reported before any view lookup can
                        // throw.
                        YDRBStatus.getInstance().setFinishYDUIByManual(false);
                        YDLoginGAReport.getInstance().reportYDLoginActShow("yidun");

                        // modify mask number style
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        textView.setIncludeFontPadding(false);

                        ViewGroup dialogRoot = null;
                        try{
                            // Assumes the number view sits exactly two levels below the dialog
                            // root. Any other hierarchy throws here and is only logged, which
                            // leaves dialogRoot null and skips every lookup below.
                            dialogRoot = (ViewGroup) textView.getParent().getParent();
                            // The login button is a sibling under the same root, so it is found by
                            // its resource id rather than by position.
                            Button ydLoginBtn = dialogRoot.findViewById(
                                    ResourceUtil.getId(textView.getContext(), "yd_btn_oauth"));

                            ydLoginBtn.setIncludeFontPadding(false);
                            ydLoginBtn.getPaint().setFakeBoldText(true);

                            // Runs after the button styling. If yd_btn_oauth is not found, the
                            // exception above skips this adjustment while dialogRoot stays set.
                            fixYDOffsetYBug(dialogRoot);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // 查找隐私协议文本
                        if(dialogRoot != null){
                            try{
                                // Each lookup has its own try, so a failed privacy-text lookup
                                // does not stop the button lookup below.
                                ydAcceptTextView[0] = dialogRoot.findViewById(
                                        ResourceUtil.getId(textView.getContext(), "yd_tv_privacy"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        if(dialogRoot != null){
                            try{
                                // Same id as the styling block, looked up again so the button is
                                // stored even when that block threw after dialogRoot was set. The
                                // confirm dialog later clicks this stored button.
                                ydLoginButton[0] = dialogRoot.findViewById(
                                        ResourceUtil.getId(textView.getContext(), "yd_btn_oauth"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        // The listener runs after the lookups, so ydLoginButton is already filled
                        // when it is called.
                        listener.onGetMaskNumber(textView, phoneNumber);

                        // The reference is empty if buildBackView never ran or the view was
                        // collected. In that case the icon keeps the VISIBLE state set at build
                        // time.
                        if (mBackView != null && mBackView.get() != null) {
                            mBackView.get().setVisibility(YDOnePassController.shouldShowBackIcon() ? View.VISIBLE : View.GONE);
                        }
                    }
                })
                // slogan
                .setSloganDpSize(YDUIConfigManager.scaleDpByBucket2Int(activity, 10))
                .setSloganColor(Color.parseColor("#FF999999"))
                .setSloganTopYOffset(YDUIConfigManager.scaleDpByBucket2Int(activity, 96))
                //一键登录
                .setLoginBtnText("本机号码登录")
                .setLoginBtnTextColor(Color.parseColor(YDUIConfigManager.getInstance().getGameConfig()
                        .yiDunPage.loginBtn.enableTextColor))
                .setLoginBtnWidth(YDUIConfigManager.scaleDpByBucket2Int(activity, 270))
                .setLoginBtnHeight(YDUIConfigManager.scaleDpByBucket2Int(activity, 32))
                .setLoginBtnTextDpSize(YDUIConfigManager.scaleDpByBucket2Int(activity, 15))
                .setLoginBtnTopYOffset(YDUIConfigManager.scaleDpByBucket2Int(activity, 132))
                .setLoginBtnBackgroundDrawable(enableLoginBtBgDra)
                //隐私协议
                .setPrivacyTextStart("我已阅读并同意")
                .setPrivacyTextEnd("")
                .setProtocolText("《用户协议》").setProtocolLink(protocol)
                .setProtocol2Text("《隐私政策》").setProtocol2Link(privacyLink)
                .setHidePrivacyCheckBox(false)
                .setPrivacyMarginLeft(0)
                .setPrivacyMarginRight(YDUIConfigManager.scaleDpByBucket2Int(activity, 13))
                .setPrivacyTextColor(Color.parseColor("#FF444444"))
                .setPrivacyProtocolColor(Color.parseColor("#FF1677FF"))
                .setPrivacyState(YDRBStatus.getInstance().isYDCheckBoxStatus())
                .setPrivacyDpSize(YDUIConfigManager.scaleDpByBucket2Int(activity, 10))
                .setProtocolConnect("、")
                .setPrivacyTextGravityCenter(false)
                .setCheckBoxGravity(Gravity.TOP)
                .setPrivacyLineSpacing(1f, 0f)
                .setCheckedImageDrawable(checkedDra)
                .setUnCheckedImageDrawable(uncheckedDra)
                .setPrivacyCheckBoxWidth(YDUIConfigManager.scaleDpByBucket2Int(activity, 27))
                .setPrivacyCheckBoxHeight(YDUIConfigManager.scaleDpByBucket2Int(activity, 29))
                .setPrivacyTextMarginLeft(YDUIConfigManager.scaleDpByBucket2Int(activity, -1))
                .setPrivacyBottomYOffset(YDUIConfigManager.scaleDpByBucket2Int(activity, 6))
                .addCustomView(buildLoginByOtherWaysView(activity), "tv_others_login", 0,
                        new LoginUiHelper.CustomViewListener() {
                            @Override
                            public void onClick(Context context, Activity activity, View view) {
                                listener.onClickLoginWithOtherWay();
                            }
                        })
                .addCustomView(buildBackView(activity), "iv_my_back", 2,
                        new LoginUiHelper.CustomViewListener() {
                            @Override
                            public void onClick(Context context, Activity activity, View view) {
                                listener.onClickBackIcon();
                            }
                        })
                .addCustomView(buildCloseView(activity), "iv_my_close", 2,
                        new LoginUiHelper.CustomViewListener() {
                            @Override
                            public void onClick(Context context, Activity activity, View view) {
                                listener.onClickCloseIcon();
                            }
                        })
                .setClickEventListener(new ClickEventListener() {
                    @Override
                    public void onClick(int viewType, int state) {
                        // viewType 4: 登录按钮, 2: 协议勾选框; state 1: 已勾选
                        if (viewType == 4) {
                            // state 1 becomes true; any other state, such as 0, is passed on as
                            // false. Other viewType values are ignored.
                            listener.onClickLoginBtn(state == 1);
                        } else if (viewType == 2) {
                            listener.onClickYDCheckBox(state == 1);
                        }
                    }
                })
                .setActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                    // Counts the library's activities created under this config. onDestroyYDUI
                    // fires only when the count returns to zero. Example: create, create, destroy
                    // leaves 1 and sends no callback; a second destroy reaches 0 and fires it.
                    private int liveActivityCount = 0;

                    @Override
                    public void onCreate(Activity activity) {
                        liveActivityCount++;
                    }

                    @Override
                    public void onStart(Activity activity) {

                    }

                    @Override
                    public void onResume(Activity activity) {
                        // Forwarded on every resume, not only the first.
                        listener.onResume(activity);
                    }

                    @Override
                    public void onPause(Activity activity) {

                    }

                    @Override
                    public void onStop(Activity activity) {

                    }

                    @Override
                    public void onDestroy(Activity activity) {
                        --liveActivityCount;
                        if (liveActivityCount == 0) {
                            listener.onDestroyYDUI(activity);
                        }
                    }
                })
                // 未勾选协议时，弹出协议确认框
                .setLoginListener(new LoginListener() {
                    @Override
                    public boolean onDisagreePrivacy(TextView tvPrivacy, Button yd_btn_oauth) {
                        // The confirm dialog shows the same privacy text the library displayed. It
                        // gets the shared button array so that it sees the button stored later by
                        // onGetMaskNumber.
                        showPrivacyAgreementConfirmDialog(
                                tvPrivacy.getContext(),
                                tvPrivacy.getText(),
                                listener,
                                ydLoginButton
                        );
                        return true;
                    }
                })
                .build(activity);
    }

    /**
     * Posting delays the work until after the current layout pass, when getHeight returns the
     * measured size. The root's top margin is set to the measured height minus the expected
     * height. Example: a root that measures 800 px against an expected 516 px gets topMargin 284
     * px.
     */
    private static void fixYDOffsetYBug(ViewGroup dialogRoot) {
        // at the end of layout, adjust by code to make work
        dialogRoot.post(new Runnable() {
            @Override
            public void run() {
                int viewH = dialogRoot.getHeight();
                // Rounding happens on the scaled dp value first, and the pixel conversion happens
                // after.
                int expectedH = dip2px(dialogRoot.getContext(), YDUIConfigManager.scaleDpByBucket2Int(dialogRoot.getContext(), DIALOG_HEIGHT));
                ViewGroup.LayoutParams lp = dialogRoot.getLayoutParams();

                SDKLog.d(TAG, "fixYDOffsetYBug, height:" + viewH + ", exceptHeight:" + expectedH + ", params:" + lp);
                // Only margin-capable params take the new value. The margin is negative when the
                // root is shorter than expected.
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).topMargin = viewH - expectedH;
                }

                // Reassigning the params requests a new layout, which makes the changed margin
                // take effect.
                dialogRoot.setLayoutParams(lp);
            }
        });
    }

    /**
     * Adds a third protocol only when both its text and its link are non-empty. Text X is shown as
     * 《X》. If either value is empty the builder is returned unchanged. The same builder is
     * returned for chaining.
     */
    public UnifyUiConfig.Builder applyChildrenProtocolLink(final UnifyUiConfig.Builder builder) {
        String childProtocolTxt = YDPrivacyHelper.getChildrenProtocolText();
        String childrenProtocolLink = YDPrivacyHelper.getChildrenProtocolLink();
        if (!TextUtils.isEmpty(childProtocolTxt) && !TextUtils.isEmpty(childrenProtocolLink)) {
            builder.setProtocol3Text("《" + childProtocolTxt + "》")
                    .setProtocol3Link(childrenProtocolLink);
        }
        return builder;
    }

    /**
     * Accepting first notifies the listener and then replays a tap on the stored login button. If
     * the button was never found, only the listener runs.
     */
    private void showPrivacyAgreementConfirmDialog(Context context, CharSequence text, UIListener listener, Button[] ydLoginButton) {
        TySdkPrivacyConfirmDialog dialog = new TySdkPrivacyConfirmDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickAcceptPrivacyInDialog();
                if (ydLoginButton[0] != null) {
                    ydLoginButton[0].performClick();
                }
            }
        });
        dialog.setContent(text);
        dialog.show();
    }

    /**
     * Square icon of 37 dp, bucket-scaled and converted to px, pinned to the top-left. It is
     * recorded in mBackView so that onGetMaskNumber can hide it later.
     */
    private ImageView buildBackView(Activity activity) {
        ImageView iv = new ImageView(activity);
        iv.setImageDrawable(activity.getResources().getDrawable(getDrawableResource(activity, "ty_sdk_back_arrow")));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                dip2px(activity, YDUIConfigManager.scaleDpByBucket2Int(activity, 37)),
                dip2px(activity, YDUIConfigManager.scaleDpByBucket2Int(activity, 37))
        );
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iv.setLayoutParams(lp);
        iv.setVisibility(View.VISIBLE);
        mBackView = new WeakReference<>(iv);
        return iv;
    }

    /**
     * Same size as the back icon, pinned to the top-right. It is not tracked, so its visibility
     * never changes after build.
     */
    private ImageView buildCloseView(Activity activity) {
        ImageView iv = new ImageView(activity);
        iv.setImageDrawable(activity.getResources().getDrawable(getDrawableResource(activity, "ty_sdk_login_close")));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                dip2px(activity, YDUIConfigManager.scaleDpByBucket2Int(activity, 37)),
                dip2px(activity, YDUIConfigManager.scaleDpByBucket2Int(activity, 37))
        );
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iv.setLayoutParams(lp);
        return iv;
    }

    /**
     * Centered text placed 182 scaled dp from the top. Unlike the other sizes, the padding uses
     * the unrounded scaleDpByBucket value and ResourceUtil.dpToPx. The bottom padding enlarges the
     * tap area below the text.
     */
    private static TextView buildLoginByOtherWaysView(Activity activity) {
        TextView tvOtherLogin = new TextView(activity);
        tvOtherLogin.setText("其他方式登录");
        tvOtherLogin.setTextColor(
                Color.parseColor(YDUIConfigManager.getInstance().getGameConfig()
                        .yiDunPage.otherLoginBtn.enableTextColor));
        // The size is given in DIP units, so the rounded scaled value is treated as dp.
        tvOtherLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, YDUIConfigManager.scaleDpByBucket2Int(activity, 12));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvOtherLogin.getPaint().setFakeBoldText(true);
        lp.topMargin = dip2px(activity, YDUIConfigManager.scaleDpByBucket2Int(activity, 182));
        tvOtherLogin.setLayoutParams(lp);
        int pad = ResourceUtil.dpToPx(activity, YDUIConfigManager.scaleDpByBucket(activity, 9));
        tvOtherLogin.setPadding(pad, 0, pad, pad);
        return tvOtherLogin;
    }

    /**
     * Delegates to Utils.dip2px. Every pixel size in this class goes through here, except the
     * padding in buildLoginByOtherWaysView.
     */
    public static int dip2px(Context context, float dip) {
        return Utils.dip2px(context, dip);
    }

    /**
     * getIdentifier returns 0 when no drawable of that name exists in the app package.
     */
    private int getDrawableResource(Context ctx, String name) {
        return ctx.getResources().getIdentifier(
                name, "drawable", ctx.getPackageName());
    }

    /**
     * Receives every user and lifecycle event from the dialog made by build. Each method is called
     * from the matching callback registered there.
     */
    interface UIListener {
        /* 获取到脱敏手机号码 */
        void onGetMaskNumber(TextView textView, String phoneNumber);

        /* YD UI onResume 时回调 */
        void onResume(Activity activity);

        /* 在YD UI关闭时回调 */
        void onDestroyYDUI(Activity activity);

        /* 点击运营商一键登录 */
        void onClickLoginBtn(boolean loginBtnStatus);

        /* 点击 其他方式登录 */
        void onClickLoginWithOtherWay();

        /* 点击关闭按钮 */
        void onClickCloseIcon();

        /* 点击返回按钮 */
        void onClickBackIcon();

        /* 在一键登录 UI点击协议勾选后回调 */
        void onClickYDCheckBox(boolean YDCheckBoxStatus);

        /* 在弹窗中点击同意按钮 */
        void onClickAcceptPrivacyInDialog();

    }
}

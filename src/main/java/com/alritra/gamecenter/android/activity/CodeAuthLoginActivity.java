/*
 * Runs a centered, dialog-sized login window with four pages: a saved-account list (with select
 * and delete modes), phone plus SMS code, phone plus password, and password reset by SMS code. The
 * singleton TyLoginController holds the current stage. updateUI hides every page, then lets that
 * stage reveal its own parts through the public show* methods, and clicks switch stages through
 * the controller. Each login action first passes through checkPrivacyAndShowAcceptDialog, which
 * runs the action at once if the shared agreement flag is set, or else after the user confirms a
 * dialog. A successful server callback sets the controller's close reason to 1 and finishes, and
 * onDestroy then reports that reason to the controller's LoginListener. Two 60-second countdown
 * timers lock the two "get code" buttons, and mLastPhoneNumber carries the typed phone number from
 * page to page.
 */
package com.alritra.gamecenter.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nis.quicklogin.ui.ProtocolDetailActivity;
import com.alritra.gamecenter.android.third.CountDownTimer;
import com.alritra.gamecenter.android.third.KeyboardFloatInputView;
import com.alritra.gamecenter.android.third.LoginRecordEntity;
import com.alritra.gamecenter.android.third.TyLoginController;
import com.alritra.gamecenter.android.third.TyLoginController.LoginListener;
import com.alritra.gamecenter.android.third.Utils;
import com.alritra.gamecenter.android.third.YDCreateStateListDrawableUtil;
import com.alritra.gamecenter.android.third.YDLoginGAReport;
import com.alritra.gamecenter.android.third.YDPrivacyHelper;
import com.alritra.gamecenter.android.third.YDRBStatus;
import com.alritra.gamecenter.android.third.YDOnePassUIBuilder;
import com.alritra.gamecenter.android.third.YDUIConfigManager;
import com.alritra.gamecenter.android.third.YdSampleTextWatcher;
import com.alritra.gamecenter.android.third.YiDunLogin;
import com.alritra.gamecenter.android.third.dialog.TySdkPrivacyConfirmDialog;
import com.alritra.gamecenter.android.third.dialog.TyYDBaseDialog;
import com.alritra.gamecenter.android.third.view.LoginUserInfoView;
import com.alritra.gamecenter.android.third.view.OnMultiClickListener;
import com.alritra.gamecenter.android.third.view.YDLocalUserInfoAdapter;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.view.AlriTraLoadingDialog;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Passed to the list adapter as its delete listener, which is how onClickDelRecord is reached from
 * a row in the saved-account list.
 */
public class CodeAuthLoginActivity extends Activity implements LoginUserInfoView.OperateListener {
    private final static String TAG = "CodeAuthLoginActivity";
    /**
     * Built with this activity at field-initialisation time, before any window exists; it is
     * attached at the end of onCreate and detached in onDestroy.
     */
    private final KeyboardFloatInputView floatInput = new KeyboardFloatInputView(this);
    private LoginUserInfoView selectedUserInfoView;
    private ViewGroup vgSelectedUserInfoViewContainer, vgUserListRoot,
            vgShowUserListContainer,
            llAddAccount, llDelAccount, llDelDone;
    private TextView vLoginBtn, vOtherLoginBtn;

    private ListView lvLocalUserInfo;
    private YDLocalUserInfoAdapter localUserInfoAdapter;

    /**
     * The phone text last typed on any of the three input pages. Each page's text watcher
     * overwrites it, and each show*UI method copies it back into that page's phone field when it
     * is non-null.
     */
    private String mLastPhoneNumber;

    /**
     * Refreshed by every getURLSpan call and read only when a span is tapped, so the links opened
     * are the ones from the most recent build of the agreement text.
     */
    private String yidun_privacy_link;
    private String yidun_protocol_link;

    private ViewGroup vgInputPhoneLayout;
    private EditText etPhone;
    private EditText etPhoneCode;
    private TextView tvPhoneCodeGet;
    private TextView btnLoginByPhoneCode;
    private LinearLayout vgOtherLoginContainer;
    private ImageView ivAcceptPrivacyCheck;
    private TextView tvAcceptPrivacy;
    private TextView tvOnePassEntry;
    private ImageView ivBack, ivClose;
    private TextView tvOnePassEntryInPwd;
    private View vOnePassEntrySep, vOnePassEntrySepInPwd;

    /**
     * Whole seconds left before the SMS code can be requested again on the phone-code page. Zero
     * means the button is ready; the timer callbacks write it and refreshReSendHintUIFromState
     * reads it.
     */
    private int mSendVerifyCodeCountDownSecond = 0;

    /**
     * Same as mSendVerifyCodeCountDownSecond, but for the get-code button on the reset-password
     * page.
     */
    private int mResetPwdCodeCountDownSecond = 0;

    /**
     * Singleton shared with the stage objects. It holds the current stage and its named states,
     * the selected and saved login records, the close reason and the LoginListener that this
     * activity reports to.
     */
    private final TyLoginController mController = TyLoginController.getIns();
    private final YDLoginGAReport mGAReport = YDLoginGAReport.getInstance();

    private EditText etPhoneCodeInForget;
    private TextView btnGetCodeInForget;
    private ImageView ivAcceptPrivacyCheckInForget;
    private TextView tvAcceptPrivacyInForget;

    private ViewGroup vgForgetPwdLayout;

    private EditText etPhoneInForget;

    private EditText etPwdInForget;
    private TextView btnLoginInForget;

    private ViewGroup vgInputPhonePwdLayout;
    private EditText etPhoneInPwd;
    private EditText etPwd;
    private TextView btnPwdForget;
    private TextView btnLoginInPwd;
    private ImageView ivAcceptPrivacyCheckInPwd;
    private TextView tvAcceptPrivacyInPwd;
    private LinearLayout vgOtherLoginContainerInPwd;

    /**
     * Runs for 60 seconds and ticks every 500 ms. The half-second tick lets the rounded seconds
     * value change roughly on each whole second, not up to a second late.
     */
    private final CountDownTimer mSendVerifyCodeCountDownTimer = new CountDownTimer(60 * 1000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);

            // Rounds to the nearest second instead of truncating. For example, 59,600 ms gives
            // 59.6 + 0.5 = 60.1, which is 60, and 59,400 ms gives 59.9, which is 59. The label
            // therefore starts at 60s and reaches 0 only through onFinish.
            mSendVerifyCodeCountDownSecond = (int) (millisUntilFinished / 1000f + 0.5f);
            refreshReSendHintUIFromState();
        }

        @Override
        public void onFinish() {
            mSendVerifyCodeCountDownSecond = 0;
            refreshReSendHintUIFromState();
        }
    };

    /**
     * Drives the reset-password get-code button the same way, rounding in the same manner and
     * redrawing through refreshResetPwdUIFromState.
     */
    private final CountDownTimer mResetPwdCodeCountDownTimer = new CountDownTimer(60 * 1000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);

            mResetPwdCodeCountDownSecond = (int) (millisUntilFinished / 1000f + 0.5f);
            refreshResetPwdUIFromState();
        }

        @Override
        public void onFinish() {
            mResetPwdCodeCountDownSecond = 0;
            refreshResetPwdUIFromState();
        }
    };

    /**
     * Created lazily by the first showLoading call and reused afterwards; it stays null until
     * then, which is why dismissLoading checks for null.
     */
    private AlriTraLoadingDialog mLoading;

    /**
     * Login way keys in config order. updateOtherLoginView turns each key into an icon, so this
     * order is the order of the icons on screen.
     */
    private final List<String> mSupportLoginWays = new LinkedList<>();

    /**
     * The starting state is handed over through the controller singleton rather than the intent;
     * onCreate reads it back with getMarkStartActivityState. Opening this activity any other way
     * starts from whatever state was marked last.
     */
    public static void startToIt(final Activity context, CodeAuthUIState state) {
        final Intent intent = new Intent(context, CodeAuthLoginActivity.class);

        TyLoginController.getIns().markStartActivityState(state);

        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKLog.d(TAG, "onCreate start");

        // Window features must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutResource("activity_code_auth_login"));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is sized like the one-pass dialog, scaled by density bucket, and
        // centered instead of filling the screen.
        lp.width = Utils.dip2px(this, YDUIConfigManager.scaleDpByBucket(this, YDOnePassUIBuilder.DIALOG_WIDTH));
        lp.height = Utils.dip2px(this, YDUIConfigManager.scaleDpByBucket(this, YDOnePassUIBuilder.DIALOG_HEIGHT));
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);

        // The controller is told about this activity before initState, so any stage logic run by
        // initState can reach it.
        mController.onCodeAuthCreate(this);

        mController.initState(mController.getMarkStartActivityState());

        // Close reason 0 (user closed) is the default, so leaving through the close icon, a back
        // stage that finishes, or the system makes onDestroy call onClose unless a success path
        // changes it.
        mController.setCloseFor(0);

        // Views must be found and wired before initData fills the adapter and before updateUI lets
        // the stage show or hide them.
        initViews();

        initData();
        // initData runs first so mSupportLoginWays is filled before a stage's show*UI builds the
        // other-login icons from it.
        updateUI();

        floatInput.attachToActivity();


        mGAReport.reportAuthOnCreate();

        SDKLog.d(TAG + ", onCreate x,mState:" + mController);
    }

    @Override
    protected void onDestroy() {
        // Only reasons 0 and 1 are reported. Reason 2, set when control passes to the one-pass UI,
        // falls through the switch, so the listener gets neither onSucc nor onClose from here.
        LoginListener loginListener = mController.getLoginListener();
        SDKLog.d("onDestroy, loginListener:" + loginListener + ", closeFor:" + mController.getCloseFor());
        if (loginListener != null) {
            // 1: 登录成功，0: 用户关闭页面
            switch (mController.getCloseFor()) {
                case 1:
                    loginListener.onSucc();
                    break;
                case 0:
                    loginListener.onClose();
                    break;
            }
        }

        // The controller is told before the timers and input helper are torn down, in the opposite
        // order from onCreate.
        mController.onCodeAuthDestroy(this);

        // Cancelled so no later tick or finish callback redraws views of a destroyed activity.
        mSendVerifyCodeCountDownTimer.cancel();
        mResetPwdCodeCountDownTimer.cancel();
        floatInput.detachFromActivity();
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and passed to the current stage, so the default back handling,
        // which would finish the activity, never runs. Whether the window closes is up to the
        // stage.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mGAReport.reportAuthClickOtherLoginView("on_key_down");
            mController.getCurrentStage().onBackByKeyDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each init method only looks up its page's views and attaches listeners. All pages exist in
     * one layout, and their visibility is set later by updateUI.
     */
    private void initViews() {
        initCommonUI();
        initLocalListUI();
        initPhoneCodeUI();
        initPhonePwdUI();
        initForgetPwdUI();
    }

    private void initCommonUI() {
        ivBack = (ImageView) findViewByName("iv_ty_sdk_login_back");
        ivClose = (ImageView) findViewByName("iv_ty_sdk_login_close");

        ivBack.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickBackIcon();
            }
        });

        ivClose.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickCloseIcon();
            }
        });


        // Copies the agreement checkbox state from the one-pass screen into this screen's flag, so
        // all three checkboxes here start as the user left that screen.
        YDRBStatus.getInstance().setCACheckBoxStatus(YDRBStatus.getInstance().isYDCheckBoxStatus());


    }

    private void initLocalListUI() {
        vgUserListRoot = (ViewGroup) findViewByName("vg_ty_sdk_login_user_list_layout");

        selectedUserInfoView = (LoginUserInfoView) findViewByName("infoView_ty_sdk_user_list_selected");
        vgSelectedUserInfoViewContainer = (ViewGroup) findViewByName("vg_ty_sdk_user_list_selected_container");
        vLoginBtn = (TextView) findViewByName("tv_ty_sdk_user_list_login_button");
        vOtherLoginBtn = (TextView) findViewByName("tv_ty_sdk_user_list_other_login_button");

        vgShowUserListContainer = (ViewGroup) findViewByName("ll_ty_sdk_user_list_container");
        lvLocalUserInfo = (ListView) findViewByName("lv_ty_sdk_user_list_data");
        llAddAccount = (ViewGroup) findViewByName("ll_ty_sdk_user_list_add_account");
        llDelAccount = (ViewGroup) findViewByName("ll_ty_sdk_user_list_del_account");
        llDelDone = (ViewGroup) findViewByName("ll_ty_sdk_user_list_del_done");
        // The same adapter serves both list mode 1 and delete mode 2; showLocalUserListUI and
        // showDelLocalUserUI switch between them.
        localUserInfoAdapter = new YDLocalUserInfoAdapter();
        localUserInfoAdapter.setOnClickDeleteRecordListener(this);
        lvLocalUserInfo.setAdapter(localUserInfoAdapter);

        selectedUserInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUserInfoView();
            }
        });

        llAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddAccount();
            }
        });

        llDelAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDelAccountUI();
            }
        });

        // The history-page button gets its enable color twice and null in the last slot, while the
        // phone pages pass their disable color there. This button is never disabled in this code.
        Drawable btnSld = YDCreateStateListDrawableUtil.create(this, "yidun_login_btn_normal",
                YDUIConfigManager.getInstance().getGameConfig().historyPage.loginBtn.enableBackgroundColor,
                YDUIConfigManager.getInstance().getGameConfig().historyPage.loginBtn.enableBackgroundColor,
                null);
        vLoginBtn.setBackground(btnSld);
        vLoginBtn.setTextColor(Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().historyPage.loginBtn.enableTextColor));
        vLoginBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickLoginSelectedUser();
            }
        });


        vOtherLoginBtn.setTextColor(Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().historyPage.otherLoginBtn.enableTextColor));
        vOtherLoginBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickLoginOtherWay();
            }
        });

        llDelDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDelAccountDone();
            }
        });
    }

    private void initPhoneCodeUI() {
        vgInputPhoneLayout = (ViewGroup) findViewByName("vg_ty_sdk_login_input_phone_layout");
        etPhone = (EditText) findViewByName("et_ty_sdk_login_phone_input");
        btnLoginByPhoneCode = (TextView) findViewByName("btn_ty_sdk_login_next_step");
        vgOtherLoginContainer = (LinearLayout) findViewByName("ll_ty_sdk_login_others");
        ivAcceptPrivacyCheck = (ImageView) findViewByName("tv_ty_sdk_login_input_phone_check_box");
        tvAcceptPrivacy = (TextView) findViewByName("tv_ty_sdk_login_accept_privacy");
        tvOnePassEntry = (TextView) findViewByName("tv_ty_sdk_login_input_phone_one_pass_entry");
        vOnePassEntrySep = findViewByName("v_ty_sdk_login_input_phone_sep");
        etPhoneCode = (EditText) findViewByName("et_ty_sdk_login_phone_code_input");
        tvPhoneCodeGet = (TextView) findViewByName("tv_ty_sdk_login_input_phone_code_get");

        // Starts disabled; afterPhoneAndCodeChanged enables it once the phone and code lengths
        // pass.
        btnLoginByPhoneCode.setEnabled(false);

        int placeholderTextColor = Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().phonePage.placeholderText.textColor);
        etPhone.setHintTextColor(placeholderTextColor);
        etPhoneCode.setHintTextColor(placeholderTextColor);
        // Watches both fields so changing either one re-checks the button, and binds the keyboard
        // action on the code field to the same button.
        setPhoneEditTextListener(etPhone, etPhoneCode, btnLoginByPhoneCode);
        btnLoginByPhoneCode.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickLoginByPhoneCode();
            }
        });
        btnLoginByPhoneCode.setTextColor(Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().phonePage.loginBtn.enableTextColor));

        Drawable btnSld = YDCreateStateListDrawableUtil.create(this, "ty_sdk_login_next_bg_enable",
                YDUIConfigManager.getInstance().getGameConfig().phonePage.loginBtn.enableBackgroundColor,
                YDUIConfigManager.getInstance().getGameConfig().phonePage.loginBtn.enableBackgroundColor,
                YDUIConfigManager.getInstance().getGameConfig().phonePage.loginBtn.disableBackgroundColor);
        btnLoginByPhoneCode.setBackground(btnSld);

        // All three pages' checkboxes share one handler and one global flag, so ticking one box
        // sets the flag for every page. The other boxes pick it up the next time their page is
        // shown.
        ivAcceptPrivacyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                onClickAcceptPrivacyCheckBox(ivAcceptPrivacyCheck);
            }
        });
        ivAcceptPrivacyCheck.setSelected(YDRBStatus.getInstance().isCACheckBoxStatus());

        // LinkMovementMethod is what makes the ClickableSpans from getURLSpan respond to taps, and
        // the transparent highlight stops a tapped link from being drawn with a tinted background.
        tvAcceptPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvAcceptPrivacy.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvAcceptPrivacy.setText(getURLSpan());

        tvOnePassEntry.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickOnePassEntry();
            }
        });

        // This listener is set here only for the first request; refreshReSendHintUIFromState
        // removes it during a countdown and attaches a new one when the countdown ends.
        tvPhoneCodeGet.setEnabled(true);
        tvPhoneCodeGet.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickGetPhoneLoginCode();
            }
        });
    }

    private void initPhonePwdUI() {
        vgInputPhonePwdLayout = (ViewGroup) findViewByName("vg_ty_sdk_login_input_phone_pwd_layout");
        etPhoneInPwd = (EditText) findViewByName("et_ty_sdk_login_phone_pwd_phone_input");
        tvOnePassEntryInPwd = (TextView) findViewByName("tv_ty_sdk_login_input_phone_pwd_one_pass_entry");
        vOnePassEntrySepInPwd = findViewByName("v_ty_sdk_login_input_phone_pwd_phone_sep");
        etPwd = (EditText) findViewByName("et_ty_sdk_login_phone_pwd_pwd_input");
        btnPwdForget = (TextView) findViewByName("tv_ty_sdk_login_input_phone_pwd_forget");
        btnLoginInPwd = (TextView) findViewByName("btn_ty_sdk_login_pwd_login");
        vgOtherLoginContainerInPwd = (LinearLayout) findViewByName("ll_ty_sdk_login_others_in_pwd");
        ivAcceptPrivacyCheckInPwd = (ImageView) findViewByName("tv_ty_sdk_login_input_phone_pwd_check_box");
        tvAcceptPrivacyInPwd = (TextView) findViewByName("tv_ty_sdk_login_pwd_accept_privacy");

        // Both the phone and password watchers call afterPhonePwdChanged, so the login button
        // state always reflects both fields.
        etPhoneInPwd.addTextChangedListener(new YdSampleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                afterPhonePwdChanged();
            }
        });

        etPwd.addTextChangedListener(new YdSampleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                afterPhonePwdChanged();
            }
        });

        int placeholderTextColor = Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.placeholderText.textColor);
        etPhoneInPwd.setHintTextColor(placeholderTextColor);
        etPwd.setHintTextColor(placeholderTextColor);

        btnPwdForget.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickForgetPwd();
            }
        });

        // The forget-password link colors are set once here from the phone-password page config
        // and never change.
        updatePhonePwdForgetPwdView(btnPwdForget);

        // Starts disabled; afterPhonePwdChanged enables it once the phone has 11 or more
        // characters and the password is not empty.
        btnLoginInPwd.setEnabled(false);
        btnLoginInPwd.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickLoginByPhonePwd();
            }
        });

        Drawable btnSld = YDCreateStateListDrawableUtil.create(this, "ty_sdk_login_next_bg_enable",
                YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.loginBtn.enableBackgroundColor,
                YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.loginBtn.enableBackgroundColor,
                YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.loginBtn.disableBackgroundColor);
        btnLoginInPwd.setBackground(btnSld);

        ivAcceptPrivacyCheckInPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                onClickAcceptPrivacyCheckBox(ivAcceptPrivacyCheckInPwd);
            }
        });
        ivAcceptPrivacyCheckInPwd.setSelected(YDRBStatus.getInstance().isCACheckBoxStatus());

        tvAcceptPrivacyInPwd.setMovementMethod(LinkMovementMethod.getInstance());
        tvAcceptPrivacyInPwd.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvAcceptPrivacyInPwd.setText(getURLSpan());

        tvOnePassEntryInPwd.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickOnePassEntry();
            }
        });
    }

    private void initForgetPwdUI() {
        vgForgetPwdLayout = (ViewGroup) findViewByName("vg_ty_sdk_login_forget_phone_pwd_layout");
        etPhoneInForget = (EditText) findViewByName("et_ty_sdk_login_forget_phone_pwd_phone_input");
        etPwdInForget = (EditText) findViewByName("et_ty_sdk_login_forget_phone_pwd_pwd_input");
        etPhoneCodeInForget = (EditText) findViewByName("et_ty_sdk_login_forget_phone_pwd_code_input");
        btnGetCodeInForget = (TextView) findViewByName("tv_ty_sdk_login_forget_phone_pwd_code_get");
        btnLoginInForget = (TextView) findViewByName("btn_ty_sdk_login_forget_pwd_login");
        ivAcceptPrivacyCheckInForget = (ImageView) findViewByName("tv_ty_sdk_login_forget_pwd_check_box");
        tvAcceptPrivacyInForget = (TextView) findViewByName("tv_ty_sdk_forget_pwd_accept_privacy");


        // The reset page shows no other-login icons and no one-pass entry; it only has its own
        // checkbox and agreement text.
        ivAcceptPrivacyCheckInForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                onClickAcceptPrivacyCheckBox(ivAcceptPrivacyCheckInForget);
            }
        });
        ivAcceptPrivacyCheckInForget.setSelected(YDRBStatus.getInstance().isCACheckBoxStatus());

        tvAcceptPrivacyInForget.setMovementMethod(LinkMovementMethod.getInstance());
        tvAcceptPrivacyInForget.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvAcceptPrivacyInForget.setText(getURLSpan());

        etPhoneInForget.addTextChangedListener(new YdSampleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                afterPhonePwdCodeChanged();
            }
        });

        etPwdInForget.addTextChangedListener(new YdSampleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                afterPhonePwdCodeChanged();
            }
        });

        etPhoneCodeInForget.addTextChangedListener(new YdSampleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                afterPhonePwdCodeChanged();
            }
        });

        // Stays disabled until afterPhonePwdCodeChanged sees the phone, new password and code all
        // long enough.
        btnLoginInForget.setEnabled(false);
        Drawable btnSld = YDCreateStateListDrawableUtil.create(this, "ty_sdk_login_next_bg_enable",
                YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.loginBtn.enableBackgroundColor,
                YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.loginBtn.enableBackgroundColor,
                YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.loginBtn.disableBackgroundColor);
        btnLoginInForget.setBackground(btnSld);
        btnGetCodeInForget.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickGetResetPwdCode();
            }
        });
        // Draws the get-code button in its ready colors before any countdown has run.
        updateResetPwdGetSmsCodeView(btnGetCodeInForget, true);


        btnLoginInForget.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickResetAndLogin();
            }
        });

        int placeholderTextColor = Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.placeholderText.textColor);
        etPhoneInForget.setHintTextColor(placeholderTextColor);
        etPwdInForget.setHintTextColor(placeholderTextColor);
        etPhoneCodeInForget.setHintTextColor(placeholderTextColor);
    }

    /**
     * Requires at least one ASCII letter, at least one digit, and 6 to 20 non-whitespace
     * characters in total. For example, "abc123" matches, "abcdef" has no digit and fails, and "ab
     * 123" fails on the space. A null argument throws.
     */
    public boolean isValidPassword(String password) {
        String regex = "^(?=.*[A-Za-z])(?=.*\\d)\\S{6,20}$";

        return password.matches(regex);
    }

    /**
     * The parameters shadow the fields of the same names, but afterPhoneAndCodeChanged reads the
     * fields, so the listener only works as meant when the page's own views are passed in.
     */
    private void setPhoneEditTextListener(final EditText etPhone, final EditText etCode, final TextView btnNextStep) {
        etCode.addTextChangedListener(new YdSampleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                afterPhoneAndCodeChanged();
            }
        });

        etPhone.addTextChangedListener(new YdSampleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                afterPhoneAndCodeChanged();
            }
        });

        // The keyboard action key on the code field works as the login button when that button is
        // enabled. Otherwise it hides the keyboard and returns false, so the default editor action
        // still runs.
        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (btnNextStep.isEnabled()) {
                    btnNextStep.performClick();
                    return true;
                }
                hideSoftKeyBoard(etPhone);
                return false;
            }
        });
    }

    /**
     * Only lengths are checked here; the phone format is checked by Utils.phoneRegx on click. For
     * example, "13800000000" (11 characters) with "123456" enables the button, and the same number
     * with "12345" disables it. The analytics report is sent on every edit that leaves both fields
     * valid, not just once.
     */
    private void afterPhoneAndCodeChanged() {

        String phone = String.valueOf(etPhone.getText());
        mLastPhoneNumber = phone;
        String code = String.valueOf(etPhoneCode.getText());

        SDKLog.i(TAG, "afterTextChanged， phone:" + phone);
        boolean isValidPhone = phone.length() >= 11;
        boolean isValidCode = code.length() == 6;
        if (isValidPhone && isValidCode) {
            btnLoginByPhoneCode.setEnabled(true);
            mGAReport.reportInputNumberEnd(phone, true);
        } else {
            btnLoginByPhoneCode.setEnabled(false);
        }
    }

    /**
     * Any non-empty password enables the button here; unlike the reset page, there is no format
     * check on this page before the server call.
     */
    private void afterPhonePwdChanged() {

        String phone = String.valueOf(etPhoneInPwd.getText());
        mLastPhoneNumber = phone;

        SDKLog.i(TAG, "afterTextChanged， phone:" + phone);
        boolean isValidPhone = phone.length() >= 11;
        boolean isPasswordEmpty = etPwd.getText() == null || etPwd.getText().length() <= 0;
        if (isValidPhone && !isPasswordEmpty) {
            btnLoginInPwd.setEnabled(true);
        } else {
            btnLoginInPwd.setEnabled(false);
        }
    }

    /**
     * The code needs 6 or more characters here (exactly 6 on the SMS login page) and the password
     * only 6 or more. The letter-and-digit rule from isValidPassword is applied later, when the
     * user taps a button.
     */
    private void afterPhonePwdCodeChanged() {

        String phone = String.valueOf(etPhoneInForget.getText());
        mLastPhoneNumber = phone;

        String password = String.valueOf(etPwdInForget.getText());
        String code = String.valueOf(etPhoneCodeInForget.getText());

        SDKLog.i(TAG, "afterPhonePwdCodeChanged， phone:" + phone);
        boolean isValidPhone = phone.length() >= 11;
        boolean isValidPassword = password.length() >= 6;
        boolean isValidCode = code.length() >= 6;

        if (isValidPhone && isValidPassword && isValidCode) {
            btnLoginInForget.setEnabled(true);
        } else {
            btnLoginInForget.setEnabled(false);
        }
    }


    /**
     * Checking the box only sets this screen's flag, but unchecking it also clears the one-pass
     * screen's flag, so withdrawing consent here also withdraws it there.
     */
    private void onClickAcceptPrivacyCheckBox(ImageView ivAcceptPrivacyCheckBox) {
        ivAcceptPrivacyCheckBox.setSelected(!ivAcceptPrivacyCheckBox.isSelected());
        YDRBStatus.getInstance().setCACheckBoxStatus(ivAcceptPrivacyCheckBox.isSelected());

        if (!ivAcceptPrivacyCheckBox.isSelected()) {
            YDRBStatus.getInstance().setYDCheckBoxStatus(false);
        }

        YDLoginGAReport.getInstance().reportTogglePrivacyPolicy(mController.getCurrentStage().getFlowPage(), ivAcceptPrivacyCheckBox.isSelected());
    }

    /**
     * The loading dialog is delayed by 300 ms, so a fast answer from tryOpenYDUI can finish the
     * activity before it appears. showLoading returns early once the activity is finishing.
     */
    private void onClickOnePassEntry() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        }, 300);

        // On success, the current state is popped and close reason 2 is set, so onDestroy reports
        // nothing to the listener. When yd is false, the finish is delayed by 100 ms.
        mController.getLoginListener().tryOpenYDUI(this, mController.getCurrentStage(), new LoginListener.OpenYDResult() {
            @Override
            public void onSucc(boolean yd) {
                dismissLoading();
                if (yd) {
                    mController.popCurrentState();
                    mController.setCloseFor(2);
                    finish();
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mController.popCurrentState();
                            mController.setCloseFor(2);
                            finish();
                        }
                    }, 100);
                }
            }

            @Override
            public void onFail(String reason) {
                // The dismiss is posted with the same 300 ms delay as the show, but later, so it
                // runs after the delayed show and does not leave the dialog open.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();

                    }
                }, 300);
                Toast.makeText(CodeAuthLoginActivity.this, reason, Toast.LENGTH_SHORT).show();

            }
        }, false);
    }

    /**
     * Follows the pattern every guarded login action uses. A true result means consent was already
     * given and the action runs now. Otherwise the same action runs from the dialog's confirm
     * button, so both branches must stay identical.
     */
    private void onClickWxLogin() {
        if (checkPrivacyAndShowAcceptDialog(new Runnable() {
            @Override
            public void run() {
                loginByWX();
            }
        })) {
            loginByWX();
        }
    }

    private void onClickDouyin() {
        if (checkPrivacyAndShowAcceptDialog(new Runnable() {
            @Override
            public void run() {
                loginByDouyin();
            }
        })) {
            loginByDouyin();
        }
    }

    private void onClickQuickGame() {
        if (checkPrivacyAndShowAcceptDialog(new Runnable() {
            @Override
            public void run() {
                loginByQuickGame();
            }
        })) {
            loginByQuickGame();
        }
    }

    private void onClickPhonePwd() {
        jumpToPhonePwd();
    }

    private void onClickPhoneCode() {
        jumpToPhoneCode();
    }

    /**
     * Leaves the saved-account list for the phone-code page, as onClickLoginOtherWay does.
     */
    private void onClickAddAccount() {
        mController.transformToState(mController.mInputPhoneNumberState);
    }

    /**
     * Switches the list into delete mode; showDelLocalUserUI sets adapter mode 2.
     */
    private void onClickDelAccountUI() {
        mController.transformToState(mController.mDelLocalUserState);
    }

    /**
     * Tapping the selected account opens the full saved-account list.
     */
    private void onClickUserInfoView() {
        mController.transformToState(mController.mShowLocalUserListState);
    }

    /**
     * updateUI is called right after the stage handles the back icon, so the stage may change
     * state without redrawing the pages itself.
     */
    private void onClickBackIcon() {
        SDKLog.d("onClickBackIcon, mViewModel:" + mController);
        mController.getCurrentStage().onClickBackIcon();
        updateUI();
    }

    /**
     * Sets close reason 0 again in case an earlier step changed it, so onDestroy reports onClose.
     */
    private void onClickCloseIcon() {
        SDKLog.d("onClickCloseIcon");
        mController.setCloseFor(0);
        finish();
    }

    /**
     * The record was chosen earlier through onSelectRecord; this only hands it to the controller
     * for login.
     */
    private void onClickLoginSelectedUser() {
        TyLoginController.getIns().loginByLoginRecordEntity(mController.getSelectedLoginRecord(), this);
    }

    /**
     * Deleting happens only in the dialog's confirm handler, and the adapter is reloaded from the
     * controller afterwards rather than edited in place, so it always matches the stored records.
     */
    @Override
    public void onClickDelRecord(final LoginRecordEntity entity) {
        TyYDBaseDialog dialog = new TyYDBaseDialog(this, new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // 点击删除后，清除本地的登录数据
                mController.deleteLoginAccount(entity);
                // 重置列表数据
                localUserInfoAdapter.resetData(mController.getLoginRecords());
                // 若列表数据为空的话，直接开启云盾，走一键登录流程
                if (localUserInfoAdapter.getCount() == 0) {
                    // With no saved accounts left, the state stack is cleared and the one-pass UI
                    // is tried. Success finishes with reason 2; failure falls back to the
                    // phone-code page.
                    showLoading();
                    mController.clearState();
                    mController.getLoginListener().tryOpenYDUI(CodeAuthLoginActivity.this, mController.getCurrentStage(), new LoginListener.OpenYDResult() {
                        @Override
                        public void onSucc(boolean yd) {
                            dismissLoading();
                            mController.setCloseFor(2);
                            finish();
                        }


                        @Override
                        public void onFail(String reason) {
                            dismissLoading();
                            mController.transformToState(mController.mInputPhoneNumberState, false);
                        }
                    }, false);
                }
            }
        });

        dialog.setTitle("温馨提示");
        dialog.setContent("是否确认删除该账号的登录记录?");
        dialog.setNegativeText("取消");
        dialog.setPositiveText("确认删除");
        dialog.show();
    }

    /**
     * The record is stored before the state switch, so the selected-user state finds it when it
     * shows the page.
     */
    @Override
    public void onSelectRecord(LoginRecordEntity entity) {
        mController.setSelectedLoginRecord(entity);
        mController.transformToState(mController.mSelectedLoginUserState);
    }

    private void onClickLoginOtherWay() {
        mController.transformToState(mController.mInputPhoneNumberState);
    }

    /**
     * Leaves delete mode and returns to the normal list.
     */
    private void onClickDelAccountDone() {
        mController.transformToState(mController.mShowLocalUserListState, false);
    }

    private void onClickForgetPwd() {
        mController.transformToState(mController.mForgetPwdState, true);
    }

    /**
     * Analytics get the raw phone, whether it matched phoneRegx, and the checkbox state before
     * consent is checked, so the report is sent even when the dialog ends up being shown.
     */
    private void onClickGetPhoneLoginCode() {
        SDKLog.i("--CodeAuthLoginActivity--onClickGetPhoneLoginCode--");
        boolean isRightPhone = Utils.phoneRegx(etPhone.getText().toString());
        mGAReport.reportAuthClickVerifyCodeView(String.valueOf(etPhone.getText()),
                String.valueOf(isRightPhone), String.valueOf(ivAcceptPrivacyCheck.isSelected()));
        // The format check is repeated inside the deferred action because the phone field can
        // change while the consent dialog is open.
        if (checkPrivacyAndShowAcceptDialog(new Runnable() {
            @Override
            public void run() {
                if (!Utils.phoneRegx(etPhone.getText().toString())) {
                    Toast.makeText(CodeAuthLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    requestServerLoginCode(etPhone.getText().toString());
                }
            }
        })) {
            if (!Utils.phoneRegx(etPhone.getText().toString())) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                requestServerLoginCode(etPhone.getText().toString());
            }
        }
    }

    /**
     * Same guard and phone check as the code request; the login itself reads both fields again in
     * loginByPhoneCode.
     */
    private void onClickLoginByPhoneCode() {
        if (checkPrivacyAndShowAcceptDialog(new Runnable() {
            @Override
            public void run() {
                if (!Utils.phoneRegx(etPhone.getText().toString())) {
                    Toast.makeText(CodeAuthLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    loginByPhoneCode();
                }
            }
        })) {
            if (!Utils.phoneRegx(etPhone.getText().toString())) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                loginByPhoneCode();
            }
        }
    }

    private void onClickLoginByPhonePwd() {
        if (checkPrivacyAndShowAcceptDialog(new Runnable() {
            @Override
            public void run() {
                loginByPhonePwd();
            }
        })) {
            loginByPhonePwd();
        }
    }

    /**
     * phone_number is captured before the dialog opens, but the format check reads the field
     * again, so the value sent can differ from the one checked if the field is edited meanwhile.
     */
    private void onClickGetResetPwdCode() {
        final String phone_number = String.valueOf(etPhoneInForget.getText());

        if (checkPrivacyAndShowAcceptDialog(new Runnable() {
            @Override
            public void run() {

                if (!Utils.phoneRegx(etPhoneInForget.getText().toString())) {
                    Toast.makeText(CodeAuthLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // The new password must pass isValidPassword before a code is even requested,
                    // so an invalid password is rejected before any SMS is sent.
                    if (etPwdInForget.getText() != null && isValidPassword(etPwdInForget.getText().toString())) {
                        requestServerResetPwdCode(true, phone_number);
                    } else {
                        Toast.makeText(CodeAuthLoginActivity.this, "新密码必须包含字母和数字，6-20字符", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        })) {

            if (!Utils.phoneRegx(etPhoneInForget.getText().toString())) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                if (etPwdInForget.getText() != null && isValidPassword(etPwdInForget.getText().toString())) {
                    requestServerResetPwdCode(true, phone_number);
                } else {
                    Toast.makeText(this, "新密码必须包含字母和数字，6-20字符", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Repeats the phone and password checks of onClickGetResetPwdCode; the code length was already
     * enforced by the button's enabled state.
     */
    private void onClickResetAndLogin() {

        if (checkPrivacyAndShowAcceptDialog(new Runnable() {
            @Override
            public void run() {
                if (!Utils.phoneRegx(etPhoneInForget.getText().toString())) {
                    Toast.makeText(CodeAuthLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    if (etPwdInForget.getText() != null && isValidPassword(etPwdInForget.getText().toString())) {
                        resetAndLogin();
                    } else {
                        Toast.makeText(CodeAuthLoginActivity.this, "新密码必须包含字母和数字，6-20字符", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        })) {

            if (!Utils.phoneRegx(etPhoneInForget.getText().toString())) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                if (etPwdInForget.getText() != null && isValidPassword(etPwdInForget.getText().toString())) {
                    resetAndLogin();
                } else {
                    Toast.makeText(this, "新密码必须包含字母和数字，6-20字符", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The account list is loaded from the controller before the first updateUI. The login way keys
     * come from YiDunLogin as a comma-separated string.
     */
    private void initData() {

        localUserInfoAdapter.resetData(mController.getLoginRecords());

        updateSupportLoginWaysFromString(YiDunLogin.ins().getLoginWays());


    }

    /**
     * The phone and code are reported to analytics under the "auth_code_confirm" key before
     * verification.
     */
    private void loginByPhoneCode() {
        String phoneNumber = String.valueOf(etPhone.getText());
        String verifyCode = String.valueOf(etPhoneCode.getText());
        mGAReport.reportAuthClickOtherLoginView("auth_code_confirm", phoneNumber, verifyCode);
        // Code 0 means verified and logged in: reason 1 makes onDestroy call onSucc. Any other
        // code only shows the message, and the page stays open.
        TyLoginController.getIns().verifySmsCode(this, phoneNumber, verifyCode, new SDKCallBack.Base1() {
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    mController.setCloseFor(1);
                    finish();
                } else {
                    SDKToast.Toast(msg);
                }
            }
        });
    }

    /**
     * Same success and failure handling as loginByPhoneCode, but through the password endpoint.
     */
    private void loginByPhonePwd() {
        String phoneNumber = etPhoneInPwd.getText() == null ? "" : String.valueOf(etPhoneInPwd.getText());
        String pwd = String.valueOf(etPwd.getText());

        TyLoginController.getIns().requestServerPwdLogin(this, phoneNumber, pwd, new SDKCallBack.Base1() {
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    mController.setCloseFor(1);
                    finish();
                } else {
                    SDKToast.Toast(msg);
                }
            }
        });
    }

    /**
     * Sends the new password and SMS code together; on success it closes the window as a normal
     * login.
     */
    private void resetAndLogin() {
        String phoneNumber = String.valueOf(etPhoneInForget.getText());
        String pwd = String.valueOf(etPwdInForget.getText());
        String code = String.valueOf(etPhoneCodeInForget.getText());

        TyLoginController.getIns().requestServerResetAndLogin(this, phoneNumber, pwd, code, new SDKCallBack.Base1() {
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    mController.setCloseFor(1);
                    finish();
                } else {
                    SDKToast.Toast(msg);
                }
            }
        });
    }

    private void loginByQuickGame() {
        thirdLogin("tyGuest", this);
    }

    private void loginByWX() {
        thirdLogin("weixin", this);
    }

    private void loginByDouyin() {
        thirdLogin("douyinOpen", this);
    }

    /**
     * The type keys passed here ("tyGuest", "weixin", "douyinOpen") differ from the icon keys in
     * mSupportLoginWays ("guest", "weixin", "douyin").
     */
    private void thirdLogin(String type, Activity activity) {
        TyLoginController.getIns().loginByThirdSDK(type, activity, new SDKCallBack.Base1() {
            @Override
            public void callback(int code, String msg) {
                SDKLog.d("thirdLogin, callback: code:" + code + ", msg:" + msg);
                if (code == 0) {
                    mController.setCloseFor(1);
                    finish();
                } else if (code != 1004) {
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(CodeAuthLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The current state is popped first and the password page then entered, so switching between
     * the two input pages replaces one with the other.
     */
    private void jumpToPhonePwd() {
        mController.popCurrentState();
        mController.transformToState(mController.mInputPhonePwdState, true);
    }

    private void jumpToPhoneCode() {
        mController.popCurrentState();
        mController.transformToState(mController.mInputPhoneNumberState, true);
    }


    /**
     * Builds the agreement line with clickable spans, each opening ProtocolDetailActivity with a
     * title and URL. The children's protocol link is added only when both its text and its URL are
     * non-empty.
     */
    public SpannableString getURLSpan() {
        yidun_privacy_link = YDPrivacyHelper.getPrivacyLink();
        yidun_protocol_link = YDPrivacyHelper.getProtocol();

        final String yidun_children_protocol_text = YDPrivacyHelper.getChildrenProtocolText();
        final String yidun_children_protocol_link = YDPrivacyHelper.getChildrenProtocolLink();

        ClickableSpan userProtocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(CodeAuthLoginActivity.this, ProtocolDetailActivity.class);
                intent.putExtra("title", "《用户协议》");
                intent.putExtra("url", yidun_protocol_link);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#FF1677FF"));
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(CodeAuthLoginActivity.this, ProtocolDetailActivity.class);
                intent.putExtra("title", "《隐私政策》");
                intent.putExtra("url", yidun_privacy_link);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#FF1677FF"));
            }
        };

        ClickableSpan childrenProtocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(CodeAuthLoginActivity.this, ProtocolDetailActivity.class);
                intent.putExtra("title", yidun_children_protocol_text);
                intent.putExtra("url", yidun_children_protocol_link);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#FF1677FF"));
            }
        };
        SpannableString spanableInfo;
        // Span offsets index this fixed prefix. Positions 7 to 12 hold 《用户协议》 and position 13 the
        // separator; positions 14 to 19 hold 《隐私政策》 and position 20 the separator.
        if (TextUtils.isEmpty(yidun_children_protocol_text) || TextUtils.isEmpty(yidun_children_protocol_link)) {
            spanableInfo = new SpannableString("我已阅读并同意《用户协议》、《隐私政策》");
        } else {
            spanableInfo = new SpannableString("我已阅读并同意《用户协议》、《隐私政策》、《" + yidun_children_protocol_text + "》");
            // The children's span starts at 21, the 《 right after the second separator, and runs
            // to the end including the closing 》.
            spanableInfo.setSpan(childrenProtocolSpan, 21, spanableInfo.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // The end offsets are exclusive, so 7 to 13 covers exactly the seven characters of the
        // first bracketed title and 14 to 20 the second.
        spanableInfo.setSpan(userProtocolSpan, 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanableInfo.setSpan(privacySpan, 14, 20, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spanableInfo;
    }

    /**
     * Everything is hidden first, then the current stage calls back the show* methods it needs. A
     * page that is not hidden here would stay visible on top of the next stage's page.
     */
    public void updateUI() {
        SDKLog.d("CodeAuthLoginActivity, updateUI");
        hideCommonUI();
        hideInputPhoneUI();
        hideInputPhonePwdUI();
        hideForgetPwdUI();

        hideUserListUI();

        mController.getCurrentStage().updateUI(this);
    }

    private void hideCommonUI() {
        ivClose.setVisibility(View.GONE);
        ivBack.setVisibility(View.GONE);
    }


    private void hideUserListUI() {
        vgUserListRoot.setVisibility(View.GONE);
        vgShowUserListContainer.setVisibility(View.GONE);
        vgSelectedUserInfoViewContainer.setVisibility(View.GONE);
        vLoginBtn.setVisibility(View.GONE);
        vOtherLoginBtn.setVisibility(View.GONE);
        llDelDone.setVisibility(View.GONE);

        llAddAccount.setVisibility(View.GONE);
        llDelAccount.setVisibility(View.GONE);
    }

    private void hideForgetPwdUI() {
        vgForgetPwdLayout.setVisibility(View.GONE);
    }

    private void hideInputPhonePwdUI() {
        vgInputPhonePwdLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the history page with the given record in the selected slot, its login and other-login
     * buttons, and the close icon; the list container stays hidden.
     */
    public void showSelectedUserUI(LoginRecordEntity entity) {
        vgUserListRoot.setVisibility(View.VISIBLE);

        selectedUserInfoView.setData(entity);
        vgSelectedUserInfoViewContainer.setVisibility(View.VISIBLE);
        vLoginBtn.setVisibility(View.VISIBLE);
        vOtherLoginBtn.setVisibility(View.VISIBLE);

        ivClose.setVisibility(View.VISIBLE);
    }

    public void showLocalUserListUI() {
        SDKLog.d("showLocalUserListUI, scrollY:" + lvLocalUserInfo.getScrollY());
        vgUserListRoot.setVisibility(View.VISIBLE);
        vgShowUserListContainer.setVisibility(View.VISIBLE);
        llAddAccount.setVisibility(View.VISIBLE);
        llDelAccount.setVisibility(View.VISIBLE);
        // 1: 普通列表模式
        localUserInfoAdapter.setMode(1);
        ivClose.setVisibility(View.VISIBLE);

        // Scrolls the list back to its first row each time the list page is shown.
        lvLocalUserInfo.setSelection(0);
    }

    /**
     * Unlike list mode, this shows no add or delete entries and no close icon; only the done
     * button is added.
     */
    public void showDelLocalUserUI() {
        vgUserListRoot.setVisibility(View.VISIBLE);
        vgShowUserListContainer.setVisibility(View.VISIBLE);
        llDelDone.setVisibility(View.VISIBLE);
        // 2: 删除模式
        localUserInfoAdapter.setMode(2);
    }

    /**
     * oneKey shows or hides the one-pass entry and its separator together. The code field is
     * cleared, which makes its watcher disable the login button again.
     */
    public void showInputPhoneUI(boolean oneKey) {
        vgInputPhoneLayout.setVisibility(View.VISIBLE);
        if (oneKey) {
            tvOnePassEntry.setVisibility(View.VISIBLE);
            vOnePassEntrySep.setVisibility(View.VISIBLE);
        } else {
            tvOnePassEntry.setVisibility(View.GONE);
            vOnePassEntrySep.setVisibility(View.GONE);
        }
        // setText runs the phone watcher, which writes the same value back into mLastPhoneNumber.
        if (mLastPhoneNumber != null) {
            etPhone.setText(mLastPhoneNumber);
        }
        etPhoneCode.setText("");

        // Cancelling and then calling onFinish directly resets the seconds to 0 and redraws the
        // button as ready. The label is set after onFinish because onFinish sets the resend text,
        // and the first view of the page should show the initial get-code text.
        mSendVerifyCodeCountDownTimer.cancel();
        mSendVerifyCodeCountDownTimer.onFinish();
        tvPhoneCodeGet.setText("获取验证码");
        updatePhoneCodeGetSmsCodeView(tvPhoneCodeGet, true);

        ivAcceptPrivacyCheck.setSelected(YDRBStatus.getInstance().isCACheckBoxStatus());

        updateOtherLoginView(vgOtherLoginContainer, "sms_code");
    }

    /**
     * Builds the other-login icons under the password page, excluding "phone_pwd" itself.
     */
    public void showInputPhonePwdUI(boolean oneKey) {
        vgInputPhonePwdLayout.setVisibility(View.VISIBLE);
        if (oneKey) {
            tvOnePassEntryInPwd.setVisibility(View.VISIBLE);
            vOnePassEntrySepInPwd.setVisibility(View.VISIBLE);
        } else {
            tvOnePassEntryInPwd.setVisibility(View.GONE);
            vOnePassEntrySepInPwd.setVisibility(View.GONE);
        }
        if (mLastPhoneNumber != null) {
            etPhoneInPwd.setText(mLastPhoneNumber);
        }
        etPwd.setText("");

        ivAcceptPrivacyCheckInPwd.setSelected(YDRBStatus.getInstance().isCACheckBoxStatus());

        updateOtherLoginView(vgOtherLoginContainerInPwd, "phone_pwd");
    }

    /**
     * Resets the reset-page countdown in the same way as showInputPhoneUI; clearing the password
     * and code fields also disables the confirm button through the watchers.
     */
    public void showForgetPwdUI() {
        vgForgetPwdLayout.setVisibility(View.VISIBLE);

        if (mLastPhoneNumber != null) {
            etPhoneInForget.setText(mLastPhoneNumber);
        }
        etPwdInForget.setText("");
        etPhoneCodeInForget.setText("");

        mResetPwdCodeCountDownTimer.cancel();
        mResetPwdCodeCountDownTimer.onFinish();
        btnGetCodeInForget.setText("获取验证码");


        ivAcceptPrivacyCheckInForget.setSelected(YDRBStatus.getInstance().isCACheckBoxStatus());


    }

    /**
     * Rebuilt from scratch on each show, so removeAllViews prevents duplicate icons. For example,
     * with ways "guest,weixin,sms_code" on the code page, "sms_code" is skipped and two icons are
     * added.
     */
    private void updateOtherLoginView(ViewGroup vgOtherLoginContainer, String selfLoginType) {
        vgOtherLoginContainer.removeAllViews();
        for (String type : mSupportLoginWays) {
            if (type.equals(selfLoginType)) {
                continue;
            }

            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    Utils.dip2px(this, YDUIConfigManager.scaleDpByBucket(this, 71.06f)), ViewGroup.LayoutParams.MATCH_PARENT);
            lp.leftMargin = Utils.dip2px(this, YDUIConfigManager.scaleDpByBucket(this, 5.2f));
            lp.rightMargin = Utils.dip2px(this, YDUIConfigManager.scaleDpByBucket(this, 5.2f));

            // A custom "ty_sdk_diy_" drawable is preferred, and the default one is used when the
            // lookup gives zero or less. A key outside these cases keeps resId 0 and gets no click
            // listener.
            int resId = 0;
            switch (type) {
                case "weixin":
                    resId = ResourceUtil.getDrawableId(this, "ty_sdk_diy_login_wx");
                    if (resId <= 0) {
                        resId = ResourceUtil.getDrawableId(this, "ty_sdk_login_wx");
                    }
                    iv.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            onClickWxLogin();
                        }
                    });
                    break;
                case "guest":
                    resId = ResourceUtil.getDrawableId(this, "ty_sdk_diy_login_guest");
                    if (resId <= 0) {
                        resId = ResourceUtil.getDrawableId(this, "ty_sdk_login_guest");
                    }
                    iv.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            onClickQuickGame();
                        }
                    });
                    break;
                case "douyin":
                    resId = ResourceUtil.getDrawableId(this, "ty_sdk_diy_login_douyin");
                    if (resId <= 0) {
                        resId = ResourceUtil.getDrawableId(this, "ty_sdk_login_douyin");
                    }
                    iv.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            onClickDouyin();
                        }
                    });
                    break;
                case "sms_code":
                    resId = ResourceUtil.getDrawableId(this, "ty_sdk_diy_login_phone_code");
                    if (resId <= 0) {
                        resId = ResourceUtil.getDrawableId(this, "ty_sdk_login_phone_code");
                    }
                    iv.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            onClickPhoneCode();
                        }
                    });
                    break;
                case "phone_pwd":
                    resId = ResourceUtil.getDrawableId(this, "ty_sdk_diy_login_phone_pwd");
                    if (resId <= 0) {
                        resId = ResourceUtil.getDrawableId(this, "ty_sdk_login_phone_pwd");
                    }
                    iv.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            onClickPhonePwd();
                        }
                    });
                    break;
            }

            // Each icon is sized by the scaled dp values: 71.06 wide, 5.2 margin on each side, and
            // full container height.
            iv.setImageResource(resId);
            vgOtherLoginContainer.addView(iv, lp);
        }
    }

    public void showBackIcon() {
        ivBack.setVisibility(View.VISIBLE);
    }

    public void showCloseIcon() {
        ivClose.setVisibility(View.VISIBLE);
    }


    private void hideInputPhoneUI() {
        vgInputPhoneLayout.setVisibility(View.GONE);
    }

    /**
     * The countdown starts only when the server returns code 0; any other result leaves the button
     * enabled and shows nothing here. The last argument is passed to the controller as is.
     */
    private void requestServerLoginCode(String phone) {
        TyLoginController.getIns().sendSmsCode(this, phone, new SDKCallBack.Base1() {
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    startReSendVerifyCodeCountDownTimer();
                }
            }
        }, "phone_number");
    }

    /**
     * With isValidPhone false, the phone field is cleared and a toast shown; otherwise the code is
     * requested and the reset countdown starts on code 0.
     */
    private void requestServerResetPwdCode(boolean isValidPhone, String phone) {
        if (!isValidPhone) {
            etPhoneInForget.setText("");
            Toast.makeText(this, "输入的电话号码无效,格式不正确。", Toast.LENGTH_SHORT).show();
        } else {
            TyLoginController.getIns().requestServerResetPwdCode(this, phone, new SDKCallBack.Base1() {
                @Override
                public void callback(int code, String msg) {
                    if (code == 0) {
                        startResetPwdCodeCountDownTimer();
                    }
                }
            });
        }
    }


    /**
     * Returns true only when the shared flag is already set. Otherwise it shows the consent dialog
     * and returns false, and the action passed in runs only if the user confirms. Confirming ticks
     * all three page checkboxes and sets the shared flag before running it.
     */
    private boolean checkPrivacyAndShowAcceptDialog(final Runnable onPrivacyAccepted) {
        if (YDRBStatus.getInstance().isCACheckBoxStatus()) {
            return true;
        }

        TySdkPrivacyConfirmDialog dialog = new TySdkPrivacyConfirmDialog(this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ivAcceptPrivacyCheck.setSelected(true);
                        ivAcceptPrivacyCheckInPwd.setSelected(true);
                        ivAcceptPrivacyCheckInForget.setSelected(true);
                        YDRBStatus.getInstance().setCACheckBoxStatus(true);

                        if (onPrivacyAccepted != null) {
                            onPrivacyAccepted.run();
                        }
                    }
                });
        // Reuses the agreement text with its spans from the phone-code page as the dialog body.
        dialog.setContent(tvAcceptPrivacy.getText());
        dialog.show();
        return false;
    }

    /**
     * Cancelling before start restarts the full 60 seconds if a code is requested while a
     * countdown is already running.
     */
    private void startReSendVerifyCodeCountDownTimer() {
        mSendVerifyCodeCountDownTimer.cancel();
        mSendVerifyCodeCountDownTimer.start();
    }

    private void startResetPwdCodeCountDownTimer() {
        mResetPwdCodeCountDownTimer.cancel();
        mResetPwdCodeCountDownTimer.start();
    }

    /**
     * At zero, the resend label is shown and the button re-enabled with a fresh click listener.
     * While counting down, the listener is removed and the button disabled, so a tap cannot send a
     * second request.
     */
    private void refreshReSendHintUIFromState() {
        int secondsLeft = mSendVerifyCodeCountDownSecond;
        if (secondsLeft <= 0) {
            tvPhoneCodeGet.setText("重新发送");
            updatePhoneCodeGetSmsCodeView(tvPhoneCodeGet, true);
            tvPhoneCodeGet.setEnabled(true);
            tvPhoneCodeGet.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    onClickGetPhoneLoginCode();
                }
            });
        } else {
            // Pads single-digit seconds. For example, 9 gives "9s", which has length 2 and becomes
            // "09s", while 42 stays "42s".
            String time = secondsLeft + "s";
            if (time.length() == 2) {
                time = "0" + time;
            }
            tvPhoneCodeGet.setText(time);
            updatePhoneCodeGetSmsCodeView(tvPhoneCodeGet, false);
            tvPhoneCodeGet.setOnClickListener(null);
            tvPhoneCodeGet.setEnabled(false);
        }
    }

    /**
     * The fixed text colors set in each branch are overwritten by updateResetPwdGetSmsCodeView,
     * which runs last in both branches, so the config colors are the ones shown.
     */
    private void refreshResetPwdUIFromState() {
        int secondsLeft = mResetPwdCodeCountDownSecond;
        if (secondsLeft <= 0) {
            btnGetCodeInForget.setText("重新发送");
            btnGetCodeInForget.setTextColor(Color.parseColor("#5C5E64"));
            btnGetCodeInForget.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    onClickGetResetPwdCode();

                }
            });
            btnGetCodeInForget.setEnabled(true);
            updateResetPwdGetSmsCodeView(btnGetCodeInForget, true);
        } else {
            String time = secondsLeft + "s";
            if (time.length() == 2) {
                time = "0" + time;
            }
            btnGetCodeInForget.setText(time);
            btnGetCodeInForget.setTextColor(Color.parseColor("#B8B8B8"));
            btnGetCodeInForget.setOnClickListener(null);
            btnGetCodeInForget.setEnabled(false);
            updateResetPwdGetSmsCodeView(btnGetCodeInForget, false);
        }
    }


    /**
     * Continues from a saved record according to its loginType; a null loginType throws from the
     * string switch, and an unlisted type does nothing. Guest, WeChat and Douyin records move to
     * the phone page first and then start that login, so a failed login leaves the user on the
     * phone page.
     */
    public void jumpTokenLoginType(LoginRecordEntity userInfo) {

        String loginType = userInfo.loginType;
        switch (loginType) {
            case "tyGuest":
                mController.transformToState(mController.mInputPhoneNumberState);
                onClickQuickGame();
                break;
            // Phone-based records only prefill the phone field on the code page; the user still
            // has to request and enter a code.
            case "phoneAndcode":
            case "phoneAndpassword":
            case "phoneAndpassword_reset":
                mController.transformToState(mController.mInputPhoneNumberState);
                etPhone.setText(userInfo.mobile);
                break;

            case "weixin":
                mController.transformToState(mController.mInputPhoneNumberState);
                onClickWxLogin();
                break;
            case "yidunlogin":
                // One-pass records try the one-pass UI directly. On success the window finishes
                // with reason 2; on failure the phone page is shown with the record's number
                // filled in.
                showLoading();

                mController.getLoginListener().tryOpenYDUI(this, mController.getCurrentStage(), new LoginListener.OpenYDResult() {
                    @Override
                    public void onSucc(boolean yd) {
                        dismissLoading();
                        mController.setCloseFor(2);
                        finish();
                    }


                    @Override
                    public void onFail(String reason) {
                        dismissLoading();
                        mController.transformToState(mController.mInputPhoneNumberState, true);
                        etPhone.setText(userInfo.mobile);
                    }
                }, false);

                break;
            case "douyinOpen":
                mController.transformToState(mController.mInputPhoneNumberState);
                onClickDouyin();

                break;
        }
    }

    /**
     * Views are looked up by resource name at run time in the app's own package; getIdentifier
     * returns 0 for a name it cannot find.
     */
    private View findViewByName(String name) {
        return findViewById(getIdResource(name));
    }

    private int getIdResource(String name) {
        return this.getResources().getIdentifier(name, "id", getPackageName());
    }

    private int getLayoutResource(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    /**
     * On each touch down, if an EditText has focus and the touch falls outside its bounds, the
     * keyboard is hidden. The event is always passed on, so the tap still reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SDKLog.d(TAG, "dispatchTouchEvent");
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reached only for touches no child view consumed. A release outside the list's bounds asks
     * the controller to close the list.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (shouldCloseListView(lvLocalUserInfo, event)) {
                    mController.closeListView();
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    private boolean shouldCloseListView(ListView listView, MotionEvent event) {
        int[] location = {0, 0};
        listView.getLocationInWindow(location);
        int left = location[0],
                top = location[1],
                bottom = top + listView.getHeight(),
                right = left + listView.getWidth();
        // The comparisons are strict, so a touch exactly on the list's edge counts as outside.
        return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
    }

    /**
     * Only an EditText with focus can trigger hiding; a null or non-EditText focus returns false.
     */
    private boolean shouldHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was opened explicitly by the user, unlike the 0
     * flag used in hideSoftKeyBoard.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void hideSoftKeyBoard(View editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * Does nothing once the activity is finishing or destroyed, which stops delayed posts from
     * showing a dialog on a closing window. Only later calls show the dialog explicitly.
     */
    public void showLoading() {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (mLoading == null) {
            mLoading = (AlriTraLoadingDialog) DialogFactory.loading(this);
        } else if (!mLoading.isShowing()) {
            mLoading.show();
        }
    }



    /**
     * Safe to call before any loading dialog exists, since it only acts on a created instance.
     */
    public void dismissLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    /**
     * An empty or null config falls back to guest then WeChat.
     */
    private void updateSupportLoginWaysFromString(String loginWaysStr) {
        mSupportLoginWays.clear();
        if (TextUtils.isEmpty(loginWaysStr)) {
            mSupportLoginWays.add("guest");
            mSupportLoginWays.add("weixin");
        } else {
            // Entries are kept exactly as split, with no trimming, so "guest,weixin" gives "guest"
            // and "weixin" but "guest, weixin" gives "guest" and " weixin".
            String[] loginWays = loginWaysStr.split(",");
            mSupportLoginWays.addAll(Arrays.asList(loginWays));
        }
    }

    /**
     * The drawable is rebuilt from the phone-page config on every call, and isGetSmsNow chooses
     * between the enable and disable text colors.
     */
    private void updatePhoneCodeGetSmsCodeView(TextView btnGetSmsCode, boolean isGetSmsNow) {
        Drawable sldGetSms = YDCreateStateListDrawableUtil.create(CodeAuthLoginActivity.this, "ty_sdk_yd_get_sms_code_bg",
                YDUIConfigManager.getInstance().getGameConfig().phonePage.sendSmsCodeBtn.enableBackgroundColor,
                YDUIConfigManager.getInstance().getGameConfig().phonePage.sendSmsCodeBtn.enableBackgroundColor,
                YDUIConfigManager.getInstance().getGameConfig().phonePage.sendSmsCodeBtn.disableBackgroundColor);
        int btnTextColor = isGetSmsNow ? Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().phonePage.sendSmsCodeBtn.enableTextColor) :
                Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().phonePage.sendSmsCodeBtn.disableTextColor);

        btnGetSmsCode.setBackground(sldGetSms);
        btnGetSmsCode.setTextColor(btnTextColor);
    }

    /**
     * Only enable colors are read, since this link is never disabled.
     */
    private void updatePhonePwdForgetPwdView(TextView forgetPwd) {
        Drawable sldForgetPwd = YDCreateStateListDrawableUtil.create(CodeAuthLoginActivity.this, "ty_sdk_yd_get_sms_code_bg",
                YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.forgetPwdBtn.enableBackgroundColor,
                YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.forgetPwdBtn.enableBackgroundColor,
                null);
        int btnTextColor = Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().phonePwdPage.forgetPwdBtn.enableTextColor);

        forgetPwd.setBackground(sldForgetPwd);
        forgetPwd.setTextColor(btnTextColor);
    }

    /**
     * Same as updatePhoneCodeGetSmsCodeView but reads the reset-password page's button config.
     */
    private void updateResetPwdGetSmsCodeView(TextView btnGetSmsCode, boolean isGetSmsNow) {
        Drawable sldGetSms = YDCreateStateListDrawableUtil.create(CodeAuthLoginActivity.this, "ty_sdk_yd_get_sms_code_bg",
                YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.sendSmsCodeBtn.enableBackgroundColor,
                YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.sendSmsCodeBtn.enableBackgroundColor,
                YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.sendSmsCodeBtn.disableBackgroundColor);
        int btnTextColor = isGetSmsNow ? Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.sendSmsCodeBtn.enableTextColor) :
                Color.parseColor(YDUIConfigManager.getInstance().getGameConfig().updatePwdPage.sendSmsCodeBtn.disableTextColor);

        btnGetSmsCode.setBackground(sldGetSms);
        btnGetSmsCode.setTextColor(btnTextColor);
    }
}

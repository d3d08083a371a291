/*
 * open stores the page to go back to, gives the quick-login SDK a page built by YDOnePassUIBuilder
 * with this controller as its listener, and prefetches the device's number. On success it starts
 * onePass and reports that the page has taken over; on failure it reports the SDK's message. When
 * the SDK returns a token, TyLoginController logs in, and that also saves the login record; on
 * success the page closes and the login listener is told. Each close this class makes goes through
 * closeYDUI, which marks the close as manual so that onDestroyYDUI does not report it as a cancel.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.widget.TextView;

import com.alritra.gamecenter.android.activity.CodeAuthLoginActivity;
import com.alritra.gamecenter.android.activity.CodeAuthUIState;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

/**
 * One-pass login: builds the page, asks the SDK for the device's number and, once the player taps
 * login, logs in with the SDK's token. The page's back icon returns to the code/password page it
 * came from; "other ways" opens that page or the start page.
 */
public class YDOnePassController implements YDOnePassUIBuilder.UIListener {
    private static final String TAG = "YDOnePassController";
    /**
     * Static, so it is shared by all instances and overwritten by each open. Null means there is
     * no code/password page behind the one-pass page.
     */
    private static CodeAuthUIState sBackState;
    private final Activity mGameActivity;

    public YDOnePassController(Activity gameActivity) {
        mGameActivity = gameActivity;
    }

    public static boolean shouldShowBackIcon() {
        return sBackState != null;
    }

    public void open(Activity activity, CodeAuthUIState backState, final TyLoginController.LoginListener.OpenYDResult result) {
        sBackState = backState;
        final QuickLogin quickLogin = QuickLogin.getInstance();
        quickLogin.setUnifyUiConfig(new YDOnePassUIBuilder().build(activity, this));
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                // onePass starts only after the number prefetch succeeds. result.onSucc(true)
                // tells the caller that the one-pass page now owns the login.
                quickLogin.onePass(mTokenListener);
                result.onSucc(true);
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                SDKLog.d(TAG, "prefetch failed: " + msg);
                // Nothing else is started on failure; the caller receives the SDK's message.
                result.onFail(msg);
            }
        });
    }

    private final QuickLoginTokenListener mTokenListener = new QuickLoginTokenListener() {
        @Override
        public void onGetTokenSuccess(String YDToken, String accessCode) {
            TyLoginController.getIns().loginByOnePass(YDToken, accessCode, new SDKCallBack.Base1() {
                @Override
                public void callback(int code, String msg) {
                    // On a failed login the page stays open, with only a toast, because closeYDUI
                    // is not called.
                    if (code == 0) {
                        closeYDUI();
                        TyLoginController.getIns().getLoginListener().onSucc();
                    } else {
                        SDKToast.Toast(msg);
                    }
                }
            });
        }

        @Override
        public void onGetTokenError(String YDToken, String msg) {
            // A token error also only shows a toast and leaves the page open.
            SDKToast.Toast(msg);
        }
    };

    private void closeYDUI() {
        // The flag is set before quitActivity, so the destroy that quitting causes finds it in
        // onDestroyYDUI and reports no cancel.
        YDRBStatus.getInstance().setFinishYDUIByManual(true);
        QuickLogin.getInstance().quitActivity();
    }

    @Override
    public void onGetMaskNumber(TextView textView, String phoneNumber) {
        SDKLog.d(TAG, "onGetMaskNumber, " + phoneNumber);
    }

    @Override
    public void onResume(Activity activity) {
        SDKLog.d(TAG, "onResume, " + activity);
    }

    /** Closed by the system back key rather than by our own code: the login is cancelled. */
    @Override
    public void onDestroyYDUI(Activity activity) {
        if (!YDRBStatus.getInstance().isFinishYDUIByManual()) {
            TyLoginController.getIns().getLoginListener().onClose();
        }
    }

    @Override
    public void onClickLoginBtn(boolean loginBtnStatus) {
        SDKLog.d(TAG, "onClickLoginBtn, checked:" + loginBtnStatus);
    }

    @Override
    public void onClickLoginWithOtherWay() {
        closeYDUI();
        // With no stored back page, this opens getStartState instead: the newest saved account's
        // page, or the phone-code page when no account is saved.
        CodeAuthLoginActivity.startToIt(mGameActivity,
                sBackState != null ? sBackState : TyLoginController.getIns().getStartState());
    }

    @Override
    public void onClickCloseIcon() {
        closeYDUI();
        // The close icon reports onClose itself, because the manual flag set just above keeps
        // onDestroyYDUI from reporting it.
        TyLoginController.getIns().getLoginListener().onClose();
    }

    @Override
    public void onClickBackIcon() {
        closeYDUI();
        // Reopens the code/password screen on the page stored by the last open.
        CodeAuthLoginActivity.startToIt(mGameActivity, sBackState);
    }

    @Override
    public void onClickYDCheckBox(boolean YDCheckBoxStatus) {
        // The checkbox state is kept in YDRBStatus. Accepting the privacy dialog below also sets
        // it to checked.
        YDRBStatus.getInstance().setYDCheckBoxStatus(YDCheckBoxStatus);
    }

    @Override
    public void onClickAcceptPrivacyInDialog() {
        YDRBStatus.getInstance().setYDCheckBoxStatus(true);
    }
}

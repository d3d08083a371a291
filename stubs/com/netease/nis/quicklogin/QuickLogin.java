// Stand-in for the one-pass sign-in SDK (com.netease.nis.quicklogin): getting the device's number needs
// the carrier's network, which this device has none of, so the prefetch fails with that reason and no
// login page is ever shown. Answers arrive on the main thread.
package com.netease.nis.quicklogin;

import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    private static final QuickLogin sIns = new QuickLogin();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private UnifyUiConfig mUiConfig;

    public static QuickLogin getInstance() {
        return sIns;
    }

    /** The look of the login page that onePass would show. */
    public void setUnifyUiConfig(UnifyUiConfig config) {
        mUiConfig = config;
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetMobileNumberError("", "预取号失败：未检测到运营商网络");
            }
        });
    }

    /** Shows the login page for the prefetched number; with no number prefetched it fails. */
    public void onePass(final QuickLoginTokenListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenError("", "一键登录失败：未取得本机号码");
            }
        });
    }

    /** Closes the login page; none is open here. */
    public void quitActivity() {
    }
}

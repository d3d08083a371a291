// Stand-in for the one-pass sign-in SDK (com.netease.nis.quicklogin): the number prefetch's answer.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    void onGetMobileNumberError(String YDToken, String msg);
}

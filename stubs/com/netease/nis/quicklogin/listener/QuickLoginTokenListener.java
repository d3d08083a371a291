// Stand-in for the one-pass sign-in SDK (com.netease.nis.quicklogin): the one-pass token's answer.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String YDToken, String accessCode);

    void onGetTokenError(String YDToken, String msg);
}

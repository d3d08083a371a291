// Stand-in for the one-pass sign-in SDK (com.netease.nis.quicklogin): the masked number shown on the one-pass page.
package com.netease.nis.quicklogin.listener;

import android.widget.TextView;

public interface MaskNumberListener {
    void onGetMaskNumber(TextView textView, String phoneNumber);
}

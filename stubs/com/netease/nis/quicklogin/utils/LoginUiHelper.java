// Stand-in for the one-pass sign-in SDK: the listener of custom views added to its login page.
package com.netease.nis.quicklogin.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class LoginUiHelper {
    public interface CustomViewListener {
        void onClick(Context context, Activity activity, View view);
    }
}

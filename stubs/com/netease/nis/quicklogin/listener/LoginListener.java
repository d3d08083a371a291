// Stand-in for the one-pass sign-in SDK: asked when the login button is tapped with the agreement unticked.
package com.netease.nis.quicklogin.listener;

import android.widget.Button;
import android.widget.TextView;

public interface LoginListener {
    /** true when the app handles it (the SDK then shows nothing of its own). */
    boolean onDisagreePrivacy(TextView tvPrivacy, Button yd_btn_oauth);
}

// Stand-in for the one-pass sign-in SDK (com.netease.nis.quicklogin): its agreement page, which shows the
// title and the URL it is given (the SDK loads the URL in a web view).
package com.netease.nis.quicklogin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProtocolDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        TextView url = new TextView(this);
        url.setText(getIntent().getStringExtra("url"));
        root.addView(title);
        root.addView(url);
        setContentView(root);
    }
}

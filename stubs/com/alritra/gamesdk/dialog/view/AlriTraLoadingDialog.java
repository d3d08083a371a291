// Stand-in for the maker's game SDK: its loading dialog, a spinner that the user cannot cancel.
package com.alritra.gamesdk.dialog.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class AlriTraLoadingDialog extends Dialog {
    public AlriTraLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}

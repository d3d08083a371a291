// Stand-in for the maker's game SDK: its dialogs.
package com.alritra.gamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.alritra.gamesdk.dialog.view.AlriTraLoadingDialog;

public class DialogFactory {
    /** Shows a loading dialog over the activity and returns it. */
    public static Dialog loading(Activity activity) {
        AlriTraLoadingDialog dialog = new AlriTraLoadingDialog(activity);
        dialog.show();
        return dialog;
    }
}

// Stand-in for the maker's game SDK: its short toasts, shown in the application's context.
package com.alritra.gamesdk.util;

import android.widget.Toast;

import com.alritra.gamesdk.login.AccountService;

public class SDKToast {
    public static void Toast(String msg) {
        Toast.makeText(AccountService.appContext(), msg, Toast.LENGTH_SHORT).show();
    }
}

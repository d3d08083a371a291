package com.alritra.gamecenter.android.third;

import android.content.Context;

public class Utils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A mainland mobile number: 11 digits starting with 1 and then 3 to 9.
     */
    public static boolean phoneRegx(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }
}

package com.alritra.gamecenter.android.third;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.alritra.gamesdk.util.ResourceUtil;

/**
 * Builds a state list from one named drawable, tinted per state: disabled, pressed, and normal.
 * A null color leaves that state out; the drawable must exist.
 */
public class YDCreateStateListDrawableUtil {

    public static Drawable create(Context ctx, String drawableName, String normalColor, String pressedColor, String disabledColor) {
        int resId = ResourceUtil.getDrawableId(ctx, drawableName);
        StateListDrawable sld = new StateListDrawable();
        if (disabledColor != null) {
            sld.addState(new int[]{-android.R.attr.state_enabled}, tinted(ctx, resId, disabledColor));
        }
        if (pressedColor != null) {
            sld.addState(new int[]{android.R.attr.state_pressed}, tinted(ctx, resId, pressedColor));
        }
        if (normalColor != null) {
            sld.addState(new int[]{}, tinted(ctx, resId, normalColor));
        }
        return sld;
    }

    private static Drawable tinted(Context ctx, int resId, String color) {
        Drawable drawable = ctx.getResources().getDrawable(resId).mutate();
        drawable.setTint(Color.parseColor(color));
        return drawable;
    }
}

/*
 * Builds a confirm dialog entirely in code: a white vertical panel with a title, a content text
 * and a row of two equal-width buttons. The button colors come from the game config's dialog page
 * and are read once, at construction. Subclasses fill the texts through the setters. Either button
 * dismisses the dialog, and the positive one then calls the given listener with the clicked view.
 */
package com.alritra.gamecenter.android.third.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.Utils;
import com.alritra.gamecenter.android.third.YDUIConfigManager;

/**
 * A confirm dialog: title, content, and a negative and a positive button, colored by the UI
 * config's dialog page. Either button closes it; the positive one then runs the given listener.
 */
public class TyYDBaseDialog extends Dialog {
    private final TextView tvTitle;
    protected final TextView tvContent;
    private final TextView tvNegative;
    private final TextView tvPositive;

    public TyYDBaseDialog(Context context, final View.OnClickListener onPositive) {
        super(context);
        // Must come before setContentView, since Android rejects a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The config is only read here, so later changes to it do not restyle a dialog that
        // already exists.
        YDUIConfigManager.DialogPage style = YDUIConfigManager.getInstance().getGameConfig().dialogPage;
        // 12 dp in pixels is used for the panel's padding on all sides and for the content's top
        // and bottom padding.
        int pad = Utils.dip2px(context, 12);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.parseColor("#FF222222"));
        tvContent = new TextView(context);
        tvContent.setTextColor(Color.parseColor("#FF444444"));
        tvContent.setPadding(0, pad, 0, pad);

        LinearLayout buttons = new LinearLayout(context);
        tvNegative = button(context, style.cancelBtn);
        tvPositive = button(context, style.agreeBtn);
        // Width 0 with weight 1 on both buttons splits the row evenly; each button is 36 dp high.
        buttons.addView(tvNegative, new LinearLayout.LayoutParams(0, Utils.dip2px(context, 36), 1));
        buttons.addView(tvPositive, new LinearLayout.LayoutParams(0, Utils.dip2px(context, 36), 1));
        root.addView(tvTitle);
        root.addView(tvContent);
        root.addView(buttons);
        setContentView(root);

        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then runs the listener; onPositive must not be null, or the
                // positive click throws.
                dismiss();
                onPositive.onClick(v);
            }
        });
    }

    private static TextView button(Context context, YDUIConfigManager.StateBtnStyle style) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        // Only the enable colors are used; Color.parseColor throws IllegalArgumentException on a
        // malformed color string.
        tv.setBackgroundColor(Color.parseColor(style.enableBackgroundColor));
        tv.setTextColor(Color.parseColor(style.enableTextColor));
        return tv;
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setContent(CharSequence content) {
        tvContent.setText(content);
    }

    public void setNegativeText(String text) {
        tvNegative.setText(text);
    }

    public void setPositiveText(String text) {
        tvPositive.setText(text);
    }
}

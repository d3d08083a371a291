package com.alritra.gamecenter.android.third.dialog;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;

/**
 * Asks for consent to the agreements before a login goes on; agreeing runs the given listener.
 * The content keeps its links clickable.
 */
public class TySdkPrivacyConfirmDialog extends TyYDBaseDialog {

    public TySdkPrivacyConfirmDialog(Context context, View.OnClickListener onAgree) {
        super(context, onAgree);
        setTitle("用户协议及隐私保护");
        setNegativeText("不同意");
        setPositiveText("同意并继续");
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

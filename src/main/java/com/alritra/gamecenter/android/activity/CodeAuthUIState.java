package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;

/**
 * One page of the code/password screen. It shows its page, the back icon where a page lies behind
 * it, and the close icon; back steps to the page behind it.
 */
public abstract class CodeAuthUIState {
    private final String mFlowPage;

    protected CodeAuthUIState(String flowPage) {
        mFlowPage = flowPage;
    }

    /** The page's name in analytics. */
    public String getFlowPage() {
        return mFlowPage;
    }

    protected abstract void showPage(CodeAuthLoginActivity activity);

    public void updateUI(CodeAuthLoginActivity activity) {
        showPage(activity);
        if (TyLoginController.getIns().hasPreviousState()) {
            activity.showBackIcon();
        }
        activity.showCloseIcon();
    }

    /** The back key: to the page behind this one, or, on the first page, closes the screen. */
    public void onBackByKeyDown() {
        TyLoginController.getIns().backOrClose();
    }

    /** The back icon: to the page behind this one; the activity then redraws. */
    public void onClickBackIcon() {
        if (TyLoginController.getIns().hasPreviousState()) {
            TyLoginController.getIns().popCurrentState();
        }
    }

    @Override
    public String toString() {
        return mFlowPage;
    }
}

/*
 * Attaching adds a hidden, full-width TextView at the top of the activity's content frame and
 * registers layout and focus listeners on that frame's view tree. A focus change moves a text
 * watcher onto the newly focused EditText. Every layout pass, focus change or edit then calls
 * refresh, which measures how much of the window the keyboard hides and shows or hides the bar.
 * detachFromActivity removes everything attach added and needs it to have run first, because it
 * finds the content frame through the bar's parent.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * In a full-screen window the soft keyboard covers the field being typed in. While the keyboard is
 * open, this shows what the focused field holds in a bar at the top of the window.
 */
public class KeyboardFloatInputView {
    private final Activity mActivity;
    private TextView mFloatView;
    /**
     * The focused EditText that carries the text watcher, or null when focus is not in an
     * EditText.
     */
    private EditText mWatched;

    private final YdSampleTextWatcher mTextWatcher = new YdSampleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            refresh();
        }
    };

    /**
     * Layout passes happen whenever the keyboard opens or closes, because the window's visible
     * frame changes then.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            refresh();
        }
    };

    private final ViewTreeObserver.OnGlobalFocusChangeListener mFocusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // The watcher leaves the old field before it joins the new one, so only one field ever
            // feeds the bar.
            if (mWatched != null) {
                mWatched.removeTextChangedListener(mTextWatcher);
            }
            mWatched = newFocus instanceof EditText ? (EditText) newFocus : null;
            if (mWatched != null) {
                mWatched.addTextChangedListener(mTextWatcher);
            }
            refresh();
        }
    };

    public KeyboardFloatInputView(Activity activity) {
        mActivity = activity;
    }

    public void attachToActivity() {
        FrameLayout content = mActivity.findViewById(android.R.id.content);
        mFloatView = new TextView(mActivity);
        mFloatView.setBackgroundColor(Color.WHITE);
        mFloatView.setTextColor(Color.parseColor("#FF222222"));
        mFloatView.setPadding(Utils.dip2px(mActivity, 12), Utils.dip2px(mActivity, 8), 0, Utils.dip2px(mActivity, 8));
        mFloatView.setVisibility(View.GONE);
        // Added after the content frame's other children, so it draws above them, pinned to the
        // top by its gravity.
        content.addView(mFloatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        content.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        content.getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusListener);
    }

    public void detachFromActivity() {
        // This needs attachToActivity to have run and detach not to have run since; otherwise
        // mFloatView is null here.
        ViewGroup content = (ViewGroup) mFloatView.getParent();
        content.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        content.getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusListener);
        if (mWatched != null) {
            mWatched.removeTextChangedListener(mTextWatcher);
        }
        content.removeView(mFloatView);
        mFloatView = null;
    }

    /**
     * The keyboard counts as open when it takes more than a quarter of the screen's height.
     */
    private void refresh() {
        View decor = mActivity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int screenHeight = decor.getRootView().getHeight();
        // With a root height of 2400 and visible.bottom at 1400, 1000 is more than 600, so the
        // keyboard counts as open. With visible.bottom at 2300, such as behind a 100 px navigation
        // bar, 100 is not more than 600, so it counts as closed.
        boolean keyboardOpen = screenHeight - visible.bottom > screenHeight / 4;
        if (keyboardOpen && mWatched != null) {
            // The field's transformation method is copied, so a password field shows masked in the
            // bar as well.
            mFloatView.setTransformationMethod(mWatched.getTransformationMethod());
            // The text is copied rather than bound, so it stays current only because the text
            // watcher calls refresh after each edit.
            mFloatView.setText(mWatched.getText());
            mFloatView.setVisibility(View.VISIBLE);
        } else {
            mFloatView.setVisibility(View.GONE);
        }
    }
}

/*
 * Gives the native game side a single on-screen EditText that it can show, move, fill and hide,
 * with every entry point posting its view work to the main looper. The view is created lazily,
 * attached to the window's decor view off-screen, then placed over a rectangle measured from the
 * bottom-left of the content area. Edits, confirm actions and completion are handed back to native
 * code on the game thread, and a flag set around programmatic setText calls stops those changes
 * from being echoed back as input. While the box is shown, a 50 ms poll reads the keyboard inset
 * and reports each height change, and hiding stops the poll and reports a height of 0.
 */
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 内联式输入框
 */
public class CocosInlineEditBox {

    private static final String TAG = "CocosInlineEditBox";

    /** 键盘高度上报轮询间隔（毫秒） */
    private static final long KEYBOARD_POLL_INTERVAL_MS = 50;

    // 仅允许在 UI 线程访问
    private static EditText sEditText;
    /**
     * Created on first use by getUiHandler and bound to the main looper, so every post from a
     * native-thread entry point runs on the UI thread.
     */
    private static Handler sUiHandler;
    /**
     * Kept so the watcher can be removed on the next show or on hide; otherwise watchers would
     * stack up and each edit would be reported once per watcher.
     */
    private static TextWatcher sTextWatcher;
    // 标记：当前的 setText 是否由 JS 侧触发，避免 JS->Java->JS 回灌
    private static volatile boolean sSettingTextFromJS = false;
    /**
     * Set by startKeyboardHeightPolling and cleared by stopKeyboardHeightPolling; a second start
     * while it is true does nothing, so only one poll loop runs at a time.
     */
    private static boolean sPolling = false;
    private static Runnable sPollRunnable;
    /**
     * -1 means nothing has been reported in this session, so the first reading, even 0, differs
     * from it and is sent.
     */
    private static int sLastReportedKeyboardHeight = -1;
    /**
     * -1 means not yet looked up; once looked up, the value is cached even when the lookup yields
     * 0.
     */
    private static int sCachedNavBarHeight = -1;

    private static Handler getUiHandler() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }

    /**
     * All four native callbacks below are called only from runnables handed to
     * CocosHelper.runOnGameThread, never directly from the UI thread.
     */
    @SuppressWarnings("unused")
    private static native void onInputNative(String text);

    @SuppressWarnings("unused")
    private static native void onConfirmNative(String text);

    @SuppressWarnings("unused")
    private static native void onCompleteNative(String text);

    @SuppressWarnings("unused")
    private static native void onKeyboardHeightChangedNative(int keyboardHeight, int isVisible);

    /**
     * The activity is read on the calling thread and the call is dropped when there is none.
     * Coordinates and sizes are in pixels, and y is measured upward from the content area's bottom
     * edge (see applyInlineFrame).
     */
    @SuppressWarnings("unused")
    private static void showInlineNative(final String defaultValue, final int maxLength, final int maxVisibleLines,
                                         final boolean isMultiline, final String confirmType, final String inputType,
                                         final int fontSizePx, final int fontColor,
                                         final int inlineX, final int inlineY, final int inlineW, final int inlineH) {
        final Activity activity = GlobalObject.getActivity();
        if (activity == null) return;
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                showInlineOnUi(activity, defaultValue, maxLength, maxVisibleLines, isMultiline,
                    confirmType, inputType, fontSizePx, fontColor, inlineX, inlineY, inlineW, inlineH);
            }
        });
    }

    /**
     * Hiding is also posted, so it runs after any show or text update that was queued earlier.
     */
    @SuppressWarnings("unused")
    private static void hideInlineNative() {
        final Activity activity = GlobalObject.getActivity();
        if (activity == null) return;
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                hideInlineOnUi(activity);
            }
        });
    }

    /**
     * Only moves or resizes the box. If the EditText has never been created, applyInlineFrame
     * returns without doing anything.
     */
    @SuppressWarnings("unused")
    private static void updateInlineFrameNative(final int x, final int y, final int w, final int h) {
        final Activity activity = GlobalObject.getActivity();
        if (activity == null) return;
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                applyInlineFrame(activity, x, y, w, h);
            }
        });
    }

    /**
     * No activity is needed here; the update is dropped when no EditText exists yet. Null text
     * becomes an empty string, and the finally block clears the echo flag even if setText throws.
     */
    @SuppressWarnings("unused")
    private static void setInlineTextNative(final String text, final boolean cursorAtEnd) {
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (sEditText == null) return;
                String safe = text == null ? "" : text;
                sSettingTextFromJS = true;
                try {
                    sEditText.setText(safe);
                    if (cursorAtEnd) {
                        sEditText.setSelection(sEditText.getText().length());
                    }
                } finally {
                    sSettingTextFromJS = false;
                }
            }
        });
    }

    /**
     * The order matters here: old listeners go first, then input settings, frame and default text,
     * and only then is the new watcher attached. This keeps the default value from being reported
     * as user input.
     */
    private static void showInlineOnUi(final Activity activity, final String defaultValue, final int maxLength,
                                       final int maxVisibleLines, final boolean isMultiline,
                                       final String confirmType, final String inputType,
                                       final int fontSizePx, final int fontColor,
                                       final int inlineX, final int inlineY, final int inlineW, final int inlineH) {
        EditText editText = ensureEditText(activity);
        if (editText == null) return;

        // 清理旧监听
        if (sTextWatcher != null) {
            editText.removeTextChangedListener(sTextWatcher);
            sTextWatcher = null;
        }
        editText.setOnEditorActionListener(null);

        // 输入属性与上限
        editText.setSingleLine(!isMultiline);
        // 注意：Android 的 EditText 并不严格支持“最多可视行数”，这里仅以 maxLength 为主
        InputFilter lengthFilter = new InputFilter.LengthFilter(maxLength > 0 ? maxLength : 65535);
        // setFilters replaces any earlier filters. A maxLength of 0 or less means a cap of 65535
        // characters rather than no cap.
        editText.setFilters(new InputFilter[]{ lengthFilter });
        applyConfirmType(editText, confirmType != null ? confirmType : "done");
        applyInputType(editText, inputType != null ? inputType : "text", isMultiline);

        // A size of 0 or less leaves the previous text size in place.
        if (fontSizePx > 0) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);
        }

        // 布局与外观
        applyInlineFrame(activity, inlineX, inlineY, inlineW, inlineH);
        configureInlineAppearance(editText, fontColor);

        // 默认值：程序化设置不应回灌
        String safeDefault = defaultValue != null ? defaultValue : "";
        // Guards the default value the same way setInlineTextNative guards its text; the selection
        // is moved to the end so typing appends.
        sSettingTextFromJS = true;
        try {
            editText.setText(safeDefault);
            editText.setSelection(editText.getText().length());
        } finally {
            sSettingTextFromJS = false;
        }

        // 监听输入
        sTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // User edits are copied to a String on the UI thread before posting, so the game
                // thread gets a snapshot even if more typing follows.
                if (sSettingTextFromJS) {
                    return;
                }
                final String text = s.toString();
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        onInputNative(text);
                    }
                });
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        editText.addTextChangedListener(sTextWatcher);

        // 完成事件
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only single-line boxes report the IME action, as confirm followed by complete.
                // Returning false leaves the action unconsumed, so the TextView's default handling
                // still runs.
                if (!isMultiline) {
                    final String text = v.getText().toString();
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            onConfirmNative(text);
                            onCompleteNative(text);
                        }
                    });
                }
                return false;
            }
        });

        // 显示并获取焦点，弹出键盘
        editText.setVisibility(View.VISIBLE);
        editText.setEnabled(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Focus is requested before showSoftInput because the input method shows only for the
        // focused view.
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        // Safe to call on every show, because an active poll loop makes this a no-op.
        startKeyboardHeightPolling(activity);
    }

    private static void hideInlineOnUi(final Activity activity) {
        // Even without an EditText, the game side is told the keyboard height is 0 and polling is
        // stopped. No completion is reported because there is no text.
        if (sEditText == null) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    onKeyboardHeightChangedNative(0, 0);
                }
            });
            stopKeyboardHeightPolling();
            return;
        }
        // The text is captured before the listeners are detached and the view is hidden, and it is
        // later passed to onCompleteNative.
        final String finalText = sEditText.getText() == null ? "" : sEditText.getText().toString();
        if (sTextWatcher != null) {
            sEditText.removeTextChangedListener(sTextWatcher);
            sTextWatcher = null;
        }
        sEditText.setOnEditorActionListener(null);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token is null when the view is detached, in which case there is no keyboard
        // to hide from it.
        if (imm != null && sEditText.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(sEditText.getWindowToken(), 0);
        }
        sEditText.clearFocus();
        // INVISIBLE keeps the view attached, so ensureEditText can reuse it on the next show.
        sEditText.setVisibility(View.INVISIBLE);
        stopKeyboardHeightPolling();
        // Resetting to -1 makes the next session report its first reading.
        sLastReportedKeyboardHeight = -1;
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // Completion is reported before the zero height, in that order on the game thread.
                onCompleteNative(finalText);
                onKeyboardHeightChangedNative(0, 0);
            }
        });
    }

    private static EditText ensureEditText(Activity activity) {
        // The cached view is reused only while it has a parent. A detached one is replaced by a
        // new view added to the current activity's decor.
        if (sEditText != null && sEditText.getParent() != null) {
            return sEditText;
        }
        try {
            EditText editText = new EditText(activity);
            // 禁止自动填充
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            }
            // Starts as 1x1 at -2000 margins, well off-screen, until applyInlineFrame gives it its
            // real rectangle.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1, 1);
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.leftMargin = -2000;
            lp.topMargin = -2000;
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(editText, lp);
            sEditText = editText;
            return sEditText;
        } catch (Throwable t) {
            sEditText = null;
            return null;
        }
    }

    /**
     * Converts a bottom-left-origin rectangle into top-left FrameLayout margins in decor
     * coordinates, with the content view's window position as the reference.
     */
    private static void applyInlineFrame(Activity activity, int x, int y, int width, int height) {
        if (activity == null) return;
        if (sEditText == null) return;
        ViewGroup.LayoutParams layoutParams = sEditText.getLayoutParams();
        // Only FrameLayout params can be adjusted, which ensureEditText supplied when it added the
        // view.
        if (!(layoutParams instanceof FrameLayout.LayoutParams)) return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutParams;
        // Width and height are clamped to at least 1 px, so a zero or negative size still gives a
        // valid layout.
        int clampedW = Math.max(1, width);
        int clampedH = Math.max(1, height);

        int parentHeight = 0;
        int contentLeft = 0;
        int contentBottom = 0;
        try {
            View contentView = activity.findViewById(android.R.id.content);
            if (contentView != null) {
                int[] loc = new int[2];
                contentView.getLocationInWindow(loc);
                contentLeft = loc[0];
                // parentHeight becomes the content view's bottom in window coordinates, not its
                // own height, so a status bar above the content is included.
                contentBottom = loc[1] + contentView.getHeight();
                parentHeight = contentBottom;
            } else {
                View decor = activity.getWindow().getDecorView();
                parentHeight = decor.getHeight();
            }
        } catch (Throwable t) {
            parentHeight = activity.getWindow().getDecorView().getHeight();
            contentLeft = 0;
        }
        // 传入坐标以内容区左下角为原点，换算为自顶部起的外边距
        int leftMargin = contentLeft + x;
        // Example: content at window y 80 with height 2000 gives parentHeight 2080. With x 100, y
        // 300 and h 60, leftMargin is 100 and topMargin is 2080 - 300 - 60 = 1720, so the box's
        // bottom sits 300 px above the content bottom.
        int topMargin = parentHeight - y - clampedH;

        boolean changed = false;
        // setLayoutParams, which triggers a relayout, is called only when some value has actually
        // changed.
        if (lp.width != clampedW) { lp.width = clampedW; changed = true; }
        if (lp.height != clampedH) { lp.height = clampedH; changed = true; }
        if (lp.leftMargin != leftMargin) { lp.leftMargin = leftMargin; changed = true; }
        if (lp.topMargin != topMargin) { lp.topMargin = topMargin; changed = true; }
        if (changed) {
            sEditText.setLayoutParams(lp);
        }
    }

    private static void configureInlineAppearance(EditText editText, int fontColor) {
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setCursorVisible(true); // 光标显示
        editText.setPadding(0, 0, 0, 0);
        // Alpha is dropped and forced to opaque; for example, 0x00FF0000 becomes 0xFFFF0000.
        int colorRgb = fontColor & 0x00FFFFFF;
        int opaqueColor = 0xFF000000 | colorRgb;
        editText.setTextColor(opaqueColor);
    }

    private static void applyConfirmType(EditText editText, String confirmType) {
        // Unknown or null-defaulted types fall back to IME_ACTION_DONE. IME_FLAG_NO_EXTRACT_UI
        // keeps the keyboard from switching to its fullscreen extract editor.
        int action = EditorInfo.IME_ACTION_DONE;
        if ("done".equals(confirmType)) action = EditorInfo.IME_ACTION_DONE;
        else if ("next".equals(confirmType)) action = EditorInfo.IME_ACTION_NEXT;
        else if ("search".equals(confirmType)) action = EditorInfo.IME_ACTION_SEARCH;
        else if ("go".equals(confirmType)) action = EditorInfo.IME_ACTION_GO;
        else if ("send".equals(confirmType)) action = EditorInfo.IME_ACTION_SEND;
        editText.setImeOptions(action | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    private static void applyInputType(EditText editText, String inputType, boolean isMultiline) {
        // The multi-line flag is added only for plain text. Email, number, phone and password
        // boxes stay single-line even when isMultiline is true, and number accepts signed
        // decimals.
        int type = InputType.TYPE_CLASS_TEXT;
        if ("email".equals(inputType)) {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if ("number".equals(inputType)) {
            type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if ("phone".equals(inputType)) {
            type = InputType.TYPE_CLASS_PHONE;
        } else if ("password".equals(inputType)) {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (isMultiline) {
            type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        editText.setInputType(type);
    }

    private static void startKeyboardHeightPolling(final Activity activity) {
        if (sPolling) {
            return;
        }
        sPolling = true;
        sPollRunnable = new Runnable() {
            @Override
            public void run() {
                // A tick that runs after stopKeyboardHeightPolling exits without rescheduling
                // itself.
                if (!sPolling) {
                    return;
                }
                int height = CocosInlineEditBox.computeImeHeight(activity);
                // Only changes are forwarded, so the game side gets one event per height change
                // rather than one every 50 ms. Hiding resets the last value to -1, so the next
                // session always reports its first reading, even 0. A height above 0 is reported
                // as a visible keyboard.
                if (height != sLastReportedKeyboardHeight) {
                    sLastReportedKeyboardHeight = height;
                    final int payload = height;
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosInlineEditBox.onKeyboardHeightChangedNative(payload, payload > 0 ? 1 : 0);
                        }
                    });
                }
                // The runnable reschedules itself every 50 ms for as long as sPolling stays true.
                CocosInlineEditBox.getUiHandler().postDelayed(this, CocosInlineEditBox.KEYBOARD_POLL_INTERVAL_MS);
            }
        };
        // The first reading is taken on the next UI loop turn rather than after a delay.
        getUiHandler().post(sPollRunnable);
    }

    private static void stopKeyboardHeightPolling() {
        // The flag is cleared first, so a tick that is already running does not reschedule after
        // removeCallbacks.
        sPolling = false;
        if (sPollRunnable != null) {
            getUiHandler().removeCallbacks(sPollRunnable);
            sPollRunnable = null;
        }
    }

    /**
     * On API 30 and above the IME inset is read directly. On API 23 to 29 the bottom system-window
     * inset is used, which can include the navigation bar. Below API 23 the result is always 0.
     * The space below the content view is then subtracted. Example: an inset of 900 with decor
     * height 2400 and content bottom 2270 gives an offset of 130 and a keyboard height of 770.
     */
    private static int computeImeHeight(Activity activity) {
        if (activity == null) return 0;
        View decor = activity.getWindow().getDecorView();
        if (decor == null) return 0;
        int contentBottomOffset = computeContentBottomOffset(activity, decor);
        int imeBottom = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = decor.getRootWindowInsets();
            if (insets != null) {
                Insets imeInsets = insets.getInsets(WindowInsets.Type.ime());
                imeBottom = imeInsets != null ? imeInsets.bottom : 0;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = decor.getRootWindowInsets();
            if (insets != null) {
                imeBottom = Math.max(0, insets.getSystemWindowInsetBottom());
            }
        } else {
            return 0;
        }
        int keyboardHeight = imeBottom - contentBottomOffset;
        return keyboardHeight < 0 ? 0 : keyboardHeight;
    }

    private static int computeContentBottomOffset(Activity activity, View decor) {
        try {
            View contentView = activity.findViewById(android.R.id.content);
            if (contentView == null) {
                return 0;
            }
            int[] loc = new int[2];
            contentView.getLocationInWindow(loc);
            int contentBottom = loc[1] + contentView.getHeight();
            // A negative offset is treated as 0, and any exception also yields 0, so the keyboard
            // height is never increased by this subtraction.
            int offset = decor.getHeight() - contentBottom;
            return offset < 0 ? 0 : offset;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Looks up the platform's navigation_bar_height dimension once and caches the result; a
     * missing resource or an exception caches 0.
     */
    private static int getNavigationBarHeight(Resources res) {
        if (sCachedNavBarHeight >= 0) {
            return sCachedNavBarHeight;
        }
        int height = 0;
        try {
            int resId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resId > 0) {
                height = res.getDimensionPixelSize(resId);
            }
        } catch (Throwable ignore) {}
        sCachedNavBarHeight = height;
        return sCachedNavBarHeight;
    }
}

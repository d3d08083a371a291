/*
 * Tests the inline edit box by shadowing its four native callbacks. The shadow asserts that each
 * callback runs on the main looper and records it in engine. Private static entry points are
 * called through reflection to show the box, set text and hide it, while real EditText edits and
 * fake IME insets drive input and keyboard reports. engineAfterIdle runs pending work, then
 * returns and clears what reached the engine.
 */
package com.cocos.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.text.InputType;
import android.view.InsetsSource;
import android.view.InsetsState;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cocos.game.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CocosInlineEditBoxTest.ShadowCocosInlineEditBox.class)
public class CocosInlineEditBoxTest {
    /** What reached the engine's side, each call on the game thread. */
    static final List<String> engine = new ArrayList<>();

    @Implements(CocosInlineEditBox.class)
    public static class ShadowCocosInlineEditBox {
        /**
         * The test fails when a callback reaches the engine from any thread other than the main
         * looper.
         */
        private static void reach(String call) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            engine.add(call);
        }

        @Implementation
        protected static void onInputNative(String text) { reach("input " + text); }

        @Implementation
        protected static void onConfirmNative(String text) { reach("confirm " + text); }

        @Implementation
        protected static void onCompleteNative(String text) { reach("complete " + text); }

        @Implementation
        protected static void onKeyboardHeightChangedNative(int keyboardHeight, int isVisible) {
            reach("keyboard " + keyboardHeight + " " + isVisible);
        }
    }

    private static List<String> engineAfterIdle() {
        ShadowLooper.idleMainLooper();
        List<String> calls = new ArrayList<>(engine);
        engine.clear();
        return calls;
    }

    private static void keyboard(ViewRootImpl root, int height) {
        // Copies the current insets and adds an IME source of the given height at the bottom of a
        // 470-pixel area, visible only when height > 0.
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        InsetsSource ime = new InsetsSource(InsetsSource.ID_IME, WindowInsets.Type.ime());
        ime.setFrame(0, 470 - height, 320, 470).setVisible(height > 0);
        state.addSource(ime);
        root.getInsetsController().onStateChanged(state);
        // Advances the main looper clock by 50 ms so delayed reports run before the check.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void inlineEditBoxReportsInputConfirmHideAndKeyboardHeights() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Passes text "hi", action "search", type "email", color 0x80FF0000, and x 10, y 100,
        // width 200, height 40; the other arguments are just passed through.
        ReflectionHelpers.callStaticMethod(CocosInlineEditBox.class, "showInlineNative",
            ClassParameter.from(String.class, "hi"), ClassParameter.from(int.class, 20),
            ClassParameter.from(int.class, 1), ClassParameter.from(boolean.class, false),
            ClassParameter.from(String.class, "search"), ClassParameter.from(String.class, "email"),
            ClassParameter.from(int.class, 24), ClassParameter.from(int.class, 0x80FF0000),
            ClassParameter.from(int.class, 10), ClassParameter.from(int.class, 100),
            ClassParameter.from(int.class, 200), ClassParameter.from(int.class, 40));
        // Showing the box reports the keyboard as 0 0 first.
        assertEquals(Arrays.asList("keyboard 0 0"), engineAfterIdle());

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        EditText editText = (EditText) decor.getChildAt(decor.getChildCount() - 1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) editText.getLayoutParams();
        View content = activity.findViewById(android.R.id.content);
        assertEquals(470, content.getHeight());
        // y is measured from the bottom: 470 − 100 − 40 = 330 gives the top margin.
        assertEquals(Arrays.asList(10, 470 - 100 - 40, 200, 40), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        assertEquals("hi", editText.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, editText.getInputType());
        assertEquals(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI, editText.getImeOptions());
        // The color's alpha is made opaque: 0x80FF0000 becomes 0xFFFF0000.
        assertEquals(0xFFFF0000, editText.getCurrentTextColor());
        assertTrue(editText.hasFocus());

        // Each edit sends the whole current text as input.
        editText.append("!");
        assertEquals(Arrays.asList("input hi!"), engineAfterIdle());
        // The search action sends confirm and then complete, both carrying the current text.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("confirm hi!", "complete hi!"), engineAfterIdle());
        // Text set from the game changes the field but is not echoed back as input.
        ReflectionHelpers.callStaticMethod(CocosInlineEditBox.class, "setInlineTextNative",
            ClassParameter.from(String.class, "from game"), ClassParameter.from(boolean.class, true));
        assertEquals(Arrays.asList(), engineAfterIdle());
        assertEquals("from game", editText.getText().toString());

        ViewRootImpl root = decor.getViewRootImpl();
        keyboard(root, 300);
        assertEquals(Arrays.asList("keyboard 300 1"), engineAfterIdle());
        // The same height reported twice is sent only once; dropping to 0 sends 0 0.
        keyboard(root, 300);
        assertEquals(Arrays.asList(), engineAfterIdle());
        keyboard(root, 0);
        assertEquals(Arrays.asList("keyboard 0 0"), engineAfterIdle());

        ReflectionHelpers.callStaticMethod(CocosInlineEditBox.class, "hideInlineNative");
        // Hiding sends complete with the current text plus a final 0 0 and hides the view; the
        // extra 200 ms idle shows that nothing more follows.
        assertEquals(Arrays.asList("complete from game", "keyboard 0 0"), engineAfterIdle());
        assertEquals(View.INVISIBLE, editText.getVisibility());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(), engineAfterIdle());
    }
}

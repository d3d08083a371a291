package com.alritra.gamecenter.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.LoginRecordEntity;
import com.alritra.gamecenter.android.third.TyLoginController;
import com.cocos.game.AppActivity;
import com.cocos.game.BridgeJS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CodeAuthLoginTest {
    private AppActivity app;
    private ActivityController<CodeAuthLoginActivity> screen;

    @Before
    public void startGame() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** BridgeJS.loginByYiDun(): one-pass fails here, so the screen opens; returns it. */
    private CodeAuthLoginActivity login() {
        BridgeJS.loginByYiDun();
        ShadowLooper.idleMainLooper();
        return open(app);
    }

    private CodeAuthLoginActivity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CodeAuthLoginActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(CodeAuthLoginActivity.class, intent).setup();
        return screen.get();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(String id) {
        Activity a = screen.get();
        return (T) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private void type(String id, String text) {
        ((TextView) v(id)).setText(text);
    }

    /** Clicks after the click guard's 500 ms. */
    private void click(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    private void click(String id) {
        click(v(id));
    }

    private static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(find(dialog.getWindow().getDecorView(), text));
    }

    private boolean shown(String id) {
        return v(id).isShown();
    }

    private String lastSmsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AccountService")) {
            Matcher m = Pattern.compile("sms code (\\d{6}) sent to " + phone).matcher(item.msg);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    /** Finishing the screen hands the login on; returns what JavaScript received. */
    private String closeAndReadJs() {
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        ShadowLooper.idleMainLooper();
        List<ShadowLog.LogItem> js = ShadowLog.getLogsForTag("CocosJS");
        String last = null;
        for (ShadowLog.LogItem item : js) {
            if (item.msg.startsWith("and.onLoginResult(")) {
                last = item.msg;
            }
        }
        return last;
    }

    @Test
    public void phoneCodeLogin() {
        login();
        assertTrue(shown("vg_ty_sdk_login_input_phone_layout"));
        assertFalse(shown("iv_ty_sdk_login_back"));

        type("et_ty_sdk_login_phone_input", "1380013");
        click("tv_ty_sdk_login_input_phone_code_get");
        clickInDialog("同意并继续");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(((View) v("tv_ty_sdk_login_input_phone_check_box")).isSelected());

        type("et_ty_sdk_login_phone_input", "13800138000");
        click("tv_ty_sdk_login_input_phone_code_get");
        TextView getCode = v("tv_ty_sdk_login_input_phone_code_get");
        assertEquals("60s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("50s", getCode.getText().toString());

        assertFalse(((View) v("btn_ty_sdk_login_next_step")).isEnabled());
        type("et_ty_sdk_login_phone_code_input", lastSmsCode("13800138000"));
        click("btn_ty_sdk_login_next_step");
        String js = closeAndReadJs();
        assertTrue(js, js.contains("\"code\":0") && js.contains("\"mobile\":\"13800138000\""));

        List<LoginRecordEntity> records = TyLoginController.getIns().getLoginRecords();
        assertEquals(1, records.size());
        assertEquals("13800138000", records.get(0).mobile);
        assertEquals("phoneAndcode", records.get(0).loginType);
    }
}

/*
 * Drives the code-auth login screen in Robolectric by typing into views found by resource name and
 * clicking them, then checks toasts, which layout is shown, the saved login records and the last
 * login result logged for JavaScript. Each test starts from a fresh host activity; login() asks
 * the bridge for a login, and because one-pass login fails here the screen opens and is kept in
 * screen, which every view helper reads, so login() must come before any lookup and each call
 * replaces the screen. closeAndReadJs() requires the screen to be finishing and destroys it, so it
 * ends one login round.
 */
package com.alritra.gamecenter.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.LoginRecordEntity;
import com.alritra.gamecenter.android.third.TyLoginController;
import com.cocos.game.AppActivity;
import com.netease.nis.quicklogin.ui.ProtocolDetailActivity;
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
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CodeAuthLoginTest {
    /**
     * Host activity whose started intents open() inspects.
     */
    private AppActivity app;
    /**
     * Controller of the most recently opened login screen; v(), shown() and closeAndReadJs() all
     * act on it.
     */
    private ActivityController<CodeAuthLoginActivity> screen;

    @Before
    public void startGame() {
        // setup() takes the activity through create, start and resume, so it can start the login
        // screen when the bridge asks.
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** BridgeJS.loginByYiDun(): one-pass fails here, so the screen opens; returns it. */
    private CodeAuthLoginActivity login() {
        BridgeJS.loginByYiDun();
        // Runs the main-thread work the bridge call posted, so the screen's start intent is
        // recorded before open() reads it.
        ShadowLooper.idleMainLooper();
        return open(app);
    }

    private CodeAuthLoginActivity open(Activity from) {
        // getNextStartedActivity consumes the intent, so each call sees the next screen started;
        // the assert fails fast if something other than the login screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CodeAuthLoginActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(CodeAuthLoginActivity.class, intent).setup();
        return screen.get();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(String id) {
        Activity a = screen.get();
        // Looks the id up by its resource name at run time, so tests name views by string instead
        // of through the generated R class.
        return (T) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private void type(String id, String text) {
        ((TextView) v(id)).setText(text);
    }

    /** Clicks after the click guard's 500 ms. */
    private void click(View view) {
        // Waiting 600 ms first lets each click pass the screen's 500 ms guard even when clicks
        // follow one another; performClick is true only when the view has a click listener.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(view.performClick());
        // Runs the work the click posted, such as toasts, dialogs or finishing, before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private void click(String id) {
        click(v(id));
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string;
     * contentEquals also matches styled text, and null comes back when nothing matches.
     */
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
        // The most recent dialog must still be showing, so a test fails here when the expected
        // dialog was never opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(find(dialog.getWindow().getDecorView(), text));
    }

    private boolean shown(String id) {
        return v(id).isShown();
    }

    /**
     * Returns the six-digit code from the last matching AccountService log line, or null when no
     * code was sent to that phone; for "sms code 123456 sent to 13800138000" and phone
     * "13800138000" it yields "123456".
     */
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
        // The JavaScript result is logged only once the finished screen is destroyed and the main
        // looper runs, so both steps must come before reading the log.
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        ShadowLooper.idleMainLooper();
        List<ShadowLog.LogItem> js = ShadowLog.getLogsForTag("CocosJS");
        String last = null;
        for (ShadowLog.LogItem item : js) {
            // Keeps the last login-result call, so earlier rounds in the same test are skipped;
            // null if none was logged.
            if (item.msg.startsWith("and.onLoginResult(")) {
                last = item.msg;
            }
        }
        return last;
    }

    @Test
    public void phoneCodeLogin() {
        login();
        // With no saved records the screen opens on phone-code login, and no back arrow is offered
        // because there is nowhere to go back to.
        assertTrue(shown("vg_ty_sdk_login_input_phone_layout"));
        assertFalse(shown("iv_ty_sdk_login_back"));

        // A seven-digit number is rejected only after the privacy dialog is accepted, and
        // accepting it ticks the agreement box shown below.
        type("et_ty_sdk_login_phone_input", "1380013");
        click("tv_ty_sdk_login_input_phone_code_get");
        clickInDialog("同意并继续");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(((View) v("tv_ty_sdk_login_input_phone_check_box")).isSelected());

        type("et_ty_sdk_login_phone_input", "13800138000");
        click("tv_ty_sdk_login_input_phone_code_get");
        TextView getCode = v("tv_ty_sdk_login_input_phone_code_get");
        // The countdown starts at 60s with the button disabled; 10 s later it reads 50s, and after
        // 60 s in all it offers resend and is enabled again.
        assertEquals("60s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("50s", getCode.getText().toString());
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // Next step stays disabled until a code is entered.
        assertFalse(((View) v("btn_ty_sdk_login_next_step")).isEnabled());
        type("et_ty_sdk_login_phone_code_input", lastSmsCode("13800138000"));
        click("btn_ty_sdk_login_next_step");
        String js = closeAndReadJs();
        assertTrue(js, js.contains("\"code\":0") && js.contains("\"mobile\":\"13800138000\""));

        // One successful phone-code login leaves exactly one saved record carrying the number and
        // the login type.
        List<LoginRecordEntity> records = TyLoginController.getIns().getLoginRecords();
        assertEquals(1, records.size());
        assertEquals("13800138000", records.get(0).mobile);
        assertEquals("phoneAndcode", records.get(0).loginType);
    }

    /** The other-way icon at index i of the page's row. */
    private void clickOtherWay(String row, int i) {
        // Index 0 of the other-way row opens password login and index 1 is guest login;
        // otherWays() checks 2 and 3.
        click(((ViewGroup) v(row)).getChildAt(i));
    }

    @Test
    public void passwordLoginAndForgetPassword() {
        login();
        // Switches to password login and from there to the forgot-password page.
        clickOtherWay("ll_ty_sdk_login_others", 0);
        assertTrue(shown("vg_ty_sdk_login_input_phone_pwd_layout"));
        click("tv_ty_sdk_login_input_phone_pwd_forget");
        assertTrue(shown("vg_ty_sdk_login_forget_phone_pwd_layout"));

        type("et_ty_sdk_login_forget_phone_pwd_phone_input", "13900139000");
        type("et_ty_sdk_login_forget_phone_pwd_pwd_input", "abcdef");
        click("tv_ty_sdk_login_forget_phone_pwd_code_get");
        clickInDialog("同意并继续");
        // A password without digits is refused before any SMS is sent, which assertNull confirms
        // by finding no code in the log.
        assertEquals("新密码必须包含字母和数字，6-20字符", ShadowToast.getTextOfLatestToast());
        assertNull(lastSmsCode("13900139000"));
        type("et_ty_sdk_login_forget_phone_pwd_pwd_input", "abc123");
        click("tv_ty_sdk_login_forget_phone_pwd_code_get");
        // A valid password starts the countdown on the forgot-password page's own code button.
        assertEquals("60s", ((TextView) v("tv_ty_sdk_login_forget_phone_pwd_code_get")).getText().toString());
        type("et_ty_sdk_login_forget_phone_pwd_code_input", lastSmsCode("13900139000"));
        click("btn_ty_sdk_login_forget_pwd_login");
        // Resetting the password logs in at once with its own reset login type.
        assertTrue(closeAndReadJs().contains("\"loginType\":\"phoneAndpassword_reset\""));

        login();
        // A saved record now exists, so the screen opens on the account list and the other-login
        // button is needed to reach the login pages.
        click("tv_ty_sdk_user_list_other_login_button");
        clickOtherWay("ll_ty_sdk_login_others", 0);
        type("et_ty_sdk_login_phone_pwd_phone_input", "13900139000");
        type("et_ty_sdk_login_phone_pwd_pwd_input", "abc999");
        click("btn_ty_sdk_login_pwd_login");
        // The privacy dialog appears on the first attempt only; the retry below gets no dialog.
        clickInDialog("同意并继续");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password only toasts, and the screen stays open for another try.
        assertFalse(screen.get().isFinishing());
        type("et_ty_sdk_login_phone_pwd_pwd_input", "abc123");
        click("btn_ty_sdk_login_pwd_login");
        String js = closeAndReadJs();
        // The password set through the reset is the one accepted here.
        assertTrue(js, js.contains("\"code\":0") && js.contains("\"loginType\":\"phoneAndpassword\""));
    }

    private void guestLogin() {
        login();
        // The other-login button is shown only when saved records exist, so the first guest login
        // skips it.
        if (shown("tv_ty_sdk_user_list_other_login_button")) {
            click("tv_ty_sdk_user_list_other_login_button");
        }
        clickOtherWay("ll_ty_sdk_login_others", 1);
        // Accepting the privacy dialog finishes guest login at once, with no more input.
        clickInDialog("同意并继续");
        assertTrue(closeAndReadJs().contains("\"loginType\":\"tyGuest\""));
    }

    private View row(int i) {
        ListView list = v("lv_ty_sdk_user_list_data");
        // Robolectric lays out list rows only on request; without populateItems getChildAt finds
        // no row.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    @Test
    public void savedAccounts() {
        guestLogin();
        guestLogin();
        List<LoginRecordEntity> records = TyLoginController.getIns().getLoginRecords();
        // Records are newest first, so index 1 is the earlier guest account; logging in with it
        // moves it back to index 0.
        String older = records.get(1).userId;

        login();
        assertTrue(shown("vg_ty_sdk_user_list_selected_container"));
        click("infoView_ty_sdk_user_list_selected");
        assertTrue(shown("lv_ty_sdk_user_list_data"));
        assertEquals(2, ((ListView) v("lv_ty_sdk_user_list_data")).getCount());
        // Choosing a row closes the list and offers a login button for that account.
        click(row(1));
        assertTrue(shown("tv_ty_sdk_user_list_login_button"));
        assertFalse(shown("lv_ty_sdk_user_list_data"));
        click("tv_ty_sdk_user_list_login_button");
        assertTrue(closeAndReadJs().contains("\"userId\":\"" + older + "\""));
        assertEquals(older, TyLoginController.getIns().getLoginRecords().get(0).userId);

        login();
        click("infoView_ty_sdk_user_list_selected");
        // Adding an account shows phone login with a back arrow, which returns to the list.
        click("ll_ty_sdk_user_list_add_account");
        assertTrue(shown("vg_ty_sdk_login_input_phone_layout"));
        click("iv_ty_sdk_login_back");
        assertTrue(shown("lv_ty_sdk_user_list_data"));

        // In delete mode a row click asks for confirmation, and confirming removes the stored
        // record and the list row together.
        click("ll_ty_sdk_user_list_del_account");
        assertTrue(shown("ll_ty_sdk_user_list_del_done"));
        click(row(0));
        clickInDialog("确认删除");
        assertEquals(1, TyLoginController.getIns().getLoginRecords().size());
        assertEquals(1, ((ListView) v("lv_ty_sdk_user_list_data")).getCount());
        click("ll_ty_sdk_user_list_del_done");
        click("iv_ty_sdk_login_back");
        assertTrue(shown("vg_ty_sdk_user_list_selected_container"));
        click("infoView_ty_sdk_user_list_selected");
        click("ll_ty_sdk_user_list_del_account");
        click(row(0));
        clickInDialog("确认删除");
        // Deleting the last record falls back to phone-code login with no back arrow, as on first
        // use.
        assertTrue(TyLoginController.getIns().getLoginRecords().isEmpty());
        assertTrue(shown("vg_ty_sdk_login_input_phone_layout"));
        assertFalse(shown("iv_ty_sdk_login_back"));
    }

    @Test
    public void otherWays() {
        login();
        ViewGroup icons = v("ll_ty_sdk_login_others");
        // Four other-way icons are expected; the row is indexed by position.
        assertEquals(4, icons.getChildCount());
        clickOtherWay("ll_ty_sdk_login_others", 2);
        // Only the first other-way click here brings up the privacy dialog; later clicks go
        // straight on.
        clickInDialog("同意并继续");
        // Icons 2 and 3 stand for third-party apps missing on the test device, so each only toasts
        // and the screen stays open.
        assertEquals("未安装微信，无法登录", ShadowToast.getTextOfLatestToast());
        clickOtherWay("ll_ty_sdk_login_others", 3);
        assertEquals("未安装抖音，无法登录", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.get().isFinishing());
        clickOtherWay("ll_ty_sdk_login_others", 1);
        String js = closeAndReadJs();
        assertTrue(js, js.contains("\"code\":0") && js.contains("\"loginType\":\"tyGuest\""));
    }

    private void clickLink(String id, int i) {
        TextView tv = v(id);
        Spanned text = (Spanned) tv.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans does not promise text order, so spans are sorted by start offset to make index
        // i the i-th link as read.
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        spans[i].onClick(tv);
    }

    @Test
    public void onePassEntryBackCloseAndLinks() {
        login();
        click("tv_ty_sdk_login_input_phone_one_pass_entry");
        // One-pass entry fails its pre-fetch in the test environment; resetting the toast makes
        // sure the second assert sees a new toast from the password page.
        assertEquals("预取号失败：未检测到运营商网络", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        clickOtherWay("ll_ty_sdk_login_others", 0);
        click("tv_ty_sdk_login_input_phone_pwd_one_pass_entry");
        assertEquals("预取号失败：未检测到运营商网络", ShadowToast.getTextOfLatestToast());

        click("tv_ty_sdk_login_input_phone_pwd_forget");
        assertTrue(shown("iv_ty_sdk_login_back"));
        // The back arrow, and below it the hardware back key, both return from forgot-password to
        // password login, which shows no back arrow.
        click("iv_ty_sdk_login_back");
        assertTrue(shown("vg_ty_sdk_login_input_phone_pwd_layout"));
        assertFalse(shown("iv_ty_sdk_login_back"));
        click("tv_ty_sdk_login_input_phone_pwd_forget");
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown("vg_ty_sdk_login_input_phone_pwd_layout"));

        String[][] expected = {
                {"《用户协议》", "https://example.com/user-agreement.html"},
                {"《隐私政策》", "https://example.com/privacy-policy.html"},
                {"儿童隐私保护指引", "https://example.com/children-privacy.html"}};
        for (int i = 0; i < expected.length; i++) {
            String[] link = expected[i];
            // Each link is expected to open the protocol screen with the title and url extras
            // listed above, in text order.
            clickLink("tv_ty_sdk_login_pwd_accept_privacy", i);
            Intent intent = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(ProtocolDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(link[0], intent.getStringExtra("title"));
            assertEquals(link[1], intent.getStringExtra("url"));
        }

        // Closing the screen reports a cancelled login with code -1.
        click("iv_ty_sdk_login_close");
        String js = closeAndReadJs();
        assertTrue(js, js.contains("\"code\":-1") && js.contains("用户取消登录"));
    }

    @Test
    public void recordWhoseTokenNoLongerWorksGoesBackToItsLoginWay() {
        // Seeds a saved record with a token the account service rejects; commit writes it at once,
        // so the screen sees it when it opens.
        app.getSharedPreferences("ty_sdk_login_records", 0).edit().putString("records",
                "[{\"userId\":\"1\",\"token\":\"old\",\"mobile\":\"13700137000\",\"loginType\":\"phoneAndcode\"}]").commit();
        login();
        click("tv_ty_sdk_user_list_login_button");
        // A rejected token toasts and sends the user back to that record's login way, phone code,
        // with its number filled in and the screen still open.
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(shown("vg_ty_sdk_login_input_phone_layout"));
        assertEquals("13700137000", ((TextView) v("et_ty_sdk_login_phone_input")).getText().toString());
        assertFalse(screen.get().isFinishing());
    }
}

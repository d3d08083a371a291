// Stand-in for the maker's game SDK sign-in service: accounts in memory. Each SMS code it "sends" is
// logged under the tag AccountService; codes, passwords and tokens are checked against what it holds.
package com.alritra.gamesdk.login;

import android.content.Context;
import android.util.Log;

import com.alritra.gamesdk.api.SDKCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountService {
    private static final String TAG = "AccountService";
    private static final AccountService sIns = new AccountService();

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccountsById = new HashMap<>();
    private final Map<String, Account> mAccountsByMobile = new HashMap<>();
    /** The last code sent per scene and phone, until it is used. */
    private final Map<String, String> mSmsCodes = new HashMap<>();
    private long mNextUserId = 100001;
    private String mCurrentUserId = "";

    private static class Account {
        String userId;
        String mobile = "";
        String password;
        String token;
        String nickName;
        boolean registered;
    }

    public static AccountService getIns() {
        return sIns;
    }

    /** The application the SDK runs in. */
    public static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized String getCurrentUserId() {
        return mCurrentUserId;
    }

    /** scene: "phone_number" for login, "reset_pwd" for a password reset. */
    public synchronized void sendSmsCode(String phone, String scene, SDKCallBack.Base1 callback) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(scene + ":" + phone, code);
        Log.i(TAG, "sms code " + code + " sent to " + phone + " for " + scene);
        callback.callback(0, "验证码已发送");
    }

    /** Logs in the phone's account, registering it on first use. */
    public synchronized void loginBySmsCode(String phone, String code, SDKCallBack.Base1 callback) {
        if (!useCode("phone_number", phone, code)) {
            callback.callback(1001, "验证码错误");
            return;
        }
        answer(callback, accountOf(phone), "phoneAndcode");
    }

    public synchronized void loginByPassword(String phone, String password, SDKCallBack.Base1 callback) {
        Account account = mAccountsByMobile.get(phone);
        if (account == null || account.password == null || !account.password.equals(password)) {
            callback.callback(1002, "账号或密码错误");
            return;
        }
        answer(callback, account, "phoneAndpassword");
    }

    /** Sets the new password of the phone's account (registering it on first use) and logs it in. */
    public synchronized void resetPasswordAndLogin(String phone, String password, String code, SDKCallBack.Base1 callback) {
        if (!useCode("reset_pwd", phone, code)) {
            callback.callback(1001, "验证码错误");
            return;
        }
        Account account = accountOf(phone);
        account.password = password;
        answer(callback, account, "phoneAndpassword_reset");
    }

    public synchronized void loginByToken(String userId, String token, String loginType, SDKCallBack.Base1 callback) {
        Account account = mAccountsById.get(userId);
        if (account == null || !account.token.equals(token)) {
            callback.callback(1003, "登录已失效，请重新登录");
            return;
        }
        answer(callback, account, loginType);
    }

    public synchronized void loginAsGuest(SDKCallBack.Base1 callback) {
        answer(callback, register(""), "tyGuest");
    }

    /** WeChat and Douyin logins hand over to their apps, which this device does not have. */
    public void loginByThirdApp(String loginType, SDKCallBack.Base1 callback) {
        String app = "weixin".equals(loginType) ? "微信" : "douyinOpen".equals(loginType) ? "抖音" : loginType;
        callback.callback(1005, "未安装" + app + "，无法登录");
    }

    /** One-pass tokens are checked with the carrier, which this service cannot reach. */
    public void loginByOnePass(String token, String accessCode, SDKCallBack.Base1 callback) {
        callback.callback(1006, "无法连接运营商校验本机号码");
    }

    private boolean useCode(String scene, String phone, String code) {
        String key = scene + ":" + phone;
        if (code == null || !code.equals(mSmsCodes.get(key))) {
            return false;
        }
        mSmsCodes.remove(key);
        return true;
    }

    private Account accountOf(String phone) {
        Account account = mAccountsByMobile.get(phone);
        return account != null ? account : register(phone);
    }

    private Account register(String phone) {
        Account account = new Account();
        account.userId = String.valueOf(mNextUserId++);
        account.mobile = phone;
        account.nickName = phone.isEmpty() ? "游客" + account.userId : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
        mAccountsById.put(account.userId, account);
        if (!phone.isEmpty()) {
            mAccountsByMobile.put(phone, account);
        }
        account.registered = true;
        return account;
    }

    /** Answers the login, then tells the register listeners when this login created the account. */
    private void answer(SDKCallBack.Base1 callback, Account account, String loginType) {
        callback.callback(0, loginResult(account, loginType));
        if (account.registered) {
            account.registered = false;
            UserRegisterManager.onRegister(account.userId, account.nickName);
        }
    }

    /** A new token each login; the user JSON is {"result":{userId, token, nickName, mobile, loginType}}. */
    private String loginResult(Account account, String loginType) {
        account.token = UUID.randomUUID().toString();
        mCurrentUserId = account.userId;
        try {
            JSONObject user = new JSONObject()
                    .put("userId", account.userId)
                    .put("token", account.token)
                    .put("nickName", account.nickName)
                    .put("mobile", account.mobile)
                    .put("loginType", loginType);
            return new JSONObject().put("result", user).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

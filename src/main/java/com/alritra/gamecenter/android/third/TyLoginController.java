package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.alritra.gamecenter.android.activity.CodeAuthLoginActivity;
import com.alritra.gamecenter.android.activity.CodeAuthUIState;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.login.AccountService;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Drives the code/password screen: its pages as a stack of states (the first is the current one),
 * the saved login records (newest first), and the sign-in requests the screen makes.
 */
public class TyLoginController {
    private static final TyLoginController sIns = new TyLoginController();
    private static final String SP_NAME = "ty_sdk_login_records";
    private static final String SP_KEY_RECORDS = "records";

    public final CodeAuthUIState mInputPhoneNumberState = new CodeAuthUIState("phone_code") {
        @Override
        protected void showPage(CodeAuthLoginActivity activity) {
            activity.showInputPhoneUI(true);
        }
    };
    public final CodeAuthUIState mInputPhonePwdState = new CodeAuthUIState("phone_pwd") {
        @Override
        protected void showPage(CodeAuthLoginActivity activity) {
            activity.showInputPhonePwdUI(true);
        }
    };
    public final CodeAuthUIState mForgetPwdState = new CodeAuthUIState("forget_pwd") {
        @Override
        protected void showPage(CodeAuthLoginActivity activity) {
            activity.showForgetPwdUI();
        }
    };
    public final CodeAuthUIState mShowLocalUserListState = new CodeAuthUIState("history_list") {
        @Override
        protected void showPage(CodeAuthLoginActivity activity) {
            activity.showLocalUserListUI();
        }
    };
    public final CodeAuthUIState mDelLocalUserState = new CodeAuthUIState("history_delete") {
        @Override
        protected void showPage(CodeAuthLoginActivity activity) {
            activity.showDelLocalUserUI();
        }
    };
    public final CodeAuthUIState mSelectedLoginUserState = new CodeAuthUIState("history_selected") {
        @Override
        protected void showPage(CodeAuthLoginActivity activity) {
            activity.showSelectedUserUI(getSelectedLoginRecord());
        }
    };

    private final LinkedList<CodeAuthUIState> mStates = new LinkedList<>();
    private CodeAuthUIState mMarkStartActivityState;
    private CodeAuthLoginActivity mCodeAuthActivity;
    /** 1: logged in, 0: closed by the user, 2: handed to one-pass login. */
    private int mCloseFor;
    private Context mContext;
    private LoginListener mLoginListener;
    private LoginRecordEntity mSelectedLoginRecord;
    private String mLoginResult;

    /**
     * How the screen hands on: a login, the user closing it, and opening one-pass login.
     */
    public interface LoginListener {
        void onSucc();

        void onClose();

        /** backState: the page the one-pass page's back icon returns to (null for none). */
        void tryOpenYDUI(Activity activity, CodeAuthUIState backState, OpenYDResult result, boolean fromLoginStart);

        interface OpenYDResult {
            /** yd: the one-pass page has taken over. */
            void onSucc(boolean yd);

            void onFail(String reason);
        }
    }

    public static TyLoginController getIns() {
        return sIns;
    }

    public void init(Context context, LoginListener loginListener) {
        mContext = context.getApplicationContext();
        mLoginListener = loginListener;
    }

    public LoginListener getLoginListener() {
        return mLoginListener;
    }

    /** The page a login opens on: the newest saved account where there is one, else the phone-code page. */
    public CodeAuthUIState getStartState() {
        List<LoginRecordEntity> records = getLoginRecords();
        if (records.isEmpty()) {
            return mInputPhoneNumberState;
        }
        setSelectedLoginRecord(records.get(0));
        return mSelectedLoginUserState;
    }

    // ---- states ----

    public void markStartActivityState(CodeAuthUIState state) {
        mMarkStartActivityState = state;
    }

    public CodeAuthUIState getMarkStartActivityState() {
        return mMarkStartActivityState;
    }

    public void onCodeAuthCreate(CodeAuthLoginActivity activity) {
        mCodeAuthActivity = activity;
    }

    public void onCodeAuthDestroy(CodeAuthLoginActivity activity) {
        if (mCodeAuthActivity == activity) {
            mCodeAuthActivity = null;
        }
    }

    public void setCloseFor(int closeFor) {
        mCloseFor = closeFor;
    }

    public int getCloseFor() {
        return mCloseFor;
    }

    public void initState(CodeAuthUIState state) {
        mStates.clear();
        mStates.push(state);
    }

    public void transformToState(CodeAuthUIState state) {
        transformToState(state, true);
    }

    /**
     * Shows state. Without history the current state is replaced; a state already in the stack is
     * returned to, dropping the states above it.
     */
    public void transformToState(CodeAuthUIState state, boolean keepHistory) {
        if (!keepHistory) {
            mStates.poll();
        }
        if (mStates.contains(state)) {
            while (mStates.peek() != state) {
                mStates.pop();
            }
        } else {
            mStates.push(state);
        }
        SDKLog.d("transformToState, states:" + mStates);
        updateUI();
    }

    public void popCurrentState() {
        mStates.poll();
    }

    public void clearState() {
        mStates.clear();
    }

    public CodeAuthUIState getCurrentStage() {
        return mStates.peek();
    }

    public boolean hasPreviousState() {
        return mStates.size() > 1;
    }

    /** Back to the previous page, or, with none, closes the screen as the user's choice. */
    public void backOrClose() {
        if (hasPreviousState()) {
            mStates.pop();
            updateUI();
        } else {
            setCloseFor(0);
            mCodeAuthActivity.finish();
        }
    }

    /** A touch outside the account list closes the list. */
    public void closeListView() {
        if (getCurrentStage() == mShowLocalUserListState && hasPreviousState()) {
            mStates.pop();
            updateUI();
        }
    }

    private void updateUI() {
        if (mCodeAuthActivity != null) {
            mCodeAuthActivity.updateUI();
        }
    }

    @Override
    public String toString() {
        return "TyLoginController{states=" + mStates + ", closeFor=" + mCloseFor + "}";
    }

    // ---- saved login records ----

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public List<LoginRecordEntity> getLoginRecords() {
        String json = prefs().getString(SP_KEY_RECORDS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<LoginRecordEntity>>() {
        }.getType());
    }

    private void saveLoginRecords(List<LoginRecordEntity> records) {
        prefs().edit().putString(SP_KEY_RECORDS, new Gson().toJson(records)).apply();
    }

    private static void removeRecord(List<LoginRecordEntity> records, String userId) {
        Iterator<LoginRecordEntity> it = records.iterator();
        while (it.hasNext()) {
            if (it.next().userId.equals(userId)) {
                it.remove();
            }
        }
    }

    /** Deleting the selected record selects the newest one left (none when none is left). */
    public void deleteLoginAccount(LoginRecordEntity entity) {
        List<LoginRecordEntity> records = getLoginRecords();
        removeRecord(records, entity.userId);
        saveLoginRecords(records);
        if (mSelectedLoginRecord != null && mSelectedLoginRecord.userId.equals(entity.userId)) {
            mSelectedLoginRecord = records.isEmpty() ? null : records.get(0);
        }
    }

    public LoginRecordEntity getSelectedLoginRecord() {
        return mSelectedLoginRecord;
    }

    public void setSelectedLoginRecord(LoginRecordEntity entity) {
        mSelectedLoginRecord = entity;
    }

    /** The last login's user JSON, {"result":{userId, token, nickName, mobile, loginType}}. */
    public String getLoginResult() {
        return mLoginResult;
    }

    /** Keeps a login's user and saves it as the newest record, replacing the account's older one. */
    private SDKCallBack.Base1 saveLogin(final SDKCallBack.Base1 callback) {
        return new SDKCallBack.Base1() {
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    mLoginResult = msg;
                    LoginRecordEntity entity = new Gson().fromJson(
                            JsonParser.parseString(msg).getAsJsonObject().get("result"), LoginRecordEntity.class);
                    List<LoginRecordEntity> records = getLoginRecords();
                    removeRecord(records, entity.userId);
                    records.add(0, entity);
                    saveLoginRecords(records);
                }
                callback.callback(code, msg);
            }
        };
    }

    // ---- sign-in requests ----

    /** scene: "phone_number" for login, "reset_pwd" for a password reset. */
    public void sendSmsCode(Activity activity, String phone, final SDKCallBack.Base1 callback, String scene) {
        AccountService.getIns().sendSmsCode(phone, scene, new SDKCallBack.Base1() {
            @Override
            public void callback(int code, String msg) {
                SDKToast.Toast(msg);
                callback.callback(code, msg);
            }
        });
    }

    public void verifySmsCode(Activity activity, String phone, String code, SDKCallBack.Base1 callback) {
        AccountService.getIns().loginBySmsCode(phone, code, saveLogin(callback));
    }

    public void requestServerPwdLogin(Activity activity, String phone, String pwd, SDKCallBack.Base1 callback) {
        AccountService.getIns().loginByPassword(phone, pwd, saveLogin(callback));
    }

    public void requestServerResetPwdCode(Activity activity, String phone, SDKCallBack.Base1 callback) {
        sendSmsCode(activity, phone, callback, "reset_pwd");
    }

    public void requestServerResetAndLogin(Activity activity, String phone, String pwd, String code, SDKCallBack.Base1 callback) {
        AccountService.getIns().resetPasswordAndLogin(phone, pwd, code, saveLogin(callback));
    }

    /** type: "tyGuest", "weixin" or "douyinOpen". */
    public void loginByThirdSDK(String type, Activity activity, SDKCallBack.Base1 callback) {
        if ("tyGuest".equals(type)) {
            AccountService.getIns().loginAsGuest(saveLogin(callback));
        } else {
            AccountService.getIns().loginByThirdApp(type, saveLogin(callback));
        }
    }

    public void loginByOnePass(String ydToken, String accessCode, SDKCallBack.Base1 callback) {
        AccountService.getIns().loginByOnePass(ydToken, accessCode, saveLogin(callback));
    }

    /**
     * Logs in again with the record's token. Where the token no longer works, the screen goes on the
     * way the record first logged in.
     */
    public void loginByLoginRecordEntity(final LoginRecordEntity entity, final CodeAuthLoginActivity activity) {
        AccountService.getIns().loginByToken(entity.userId, entity.token, entity.loginType, saveLogin(new SDKCallBack.Base1() {
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    setCloseFor(1);
                    activity.finish();
                } else {
                    SDKToast.Toast(msg);
                    activity.jumpTokenLoginType(entity);
                }
            }
        }));
    }
}

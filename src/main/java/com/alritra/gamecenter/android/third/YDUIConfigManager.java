/*
 * Loads the UI color config from the asset ty_sdk_yd_ui_config.json with Gson and fills each
 * missing section and color with built-in defaults. One shared instance holds the result. It also
 * scales dp values by the screen's smallestScreenWidthDp bucket, and the dialog builder takes its
 * sizes from this scaling. getGameConfig returns null until initGameConfig has run, so
 * initialization must come before any UI reads a color.
 */
package com.alritra.gamecenter.android.third;

import android.content.Context;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.alritra.gamesdk.util.SDKLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class YDUIConfigManager {

    /**
     * Created eagerly. Each initGameConfig call replaces uiConfig as a whole.
     */
    private static final YDUIConfigManager sIns = new YDUIConfigManager();
    private UIConfig uiConfig = null;

    private YDUIConfigManager() {

    }

    public static YDUIConfigManager getInstance() {
        return sIns;
    }

    /**
     * A missing or unreadable asset falls back to an empty UIConfig. In both cases applyDefault
     * then fills the nulls, so after this call every page and style object is non-null. Malformed
     * JSON is not caught here and propagates from fromJson.
     */
    public void initGameConfig(Context ctx) {
        String content = readAsset(ctx);
        if (content != null) {
            uiConfig = new Gson().fromJson(content, UIConfig.class);
        } else {
            uiConfig = new UIConfig();
        }
        uiConfig.applyDefault();
        SDKLog.d("YDUIConfigManager, initGameConfig, uiConfig:" + uiConfig);
    }

    public UIConfig getGameConfig() {
        return uiConfig;
    }

    /**
     * Any exception, including a missing asset, ends in a null return. Try-with-resources closes
     * the stream on both paths.
     */
    private static String readAsset(Context ctx) {
        try (InputStream is = ctx.getAssets().open("ty_sdk_yd_ui_config.json")) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // 读取失败时使用默认配置
        }
        return null;
    }

    /**
     * Returns the scaled value unrounded, for callers that convert floats themselves.
     */
    public static float scaleDpByBucket(Context context, float dpValue) {
        Configuration configuration = context.getResources().getConfiguration();
        return dpValue * getScale(configuration.smallestScreenWidthDp);
    }

    public static int scaleDpByBucket2Int(Context context, float dpValue) {
        Configuration configuration = context.getResources().getConfiguration();

        float f = dpValue * getScale(configuration.smallestScreenWidthDp);
        // Rounds half away from zero. Example: 12 dp at 1.05 gives 12.6, plus 0.5 is 13.1,
        // truncated to 13. For -1 dp, -1.05 minus 0.5 is -1.55, truncated to -1.
        return (int) (f > 0 ? (f + 0.5f) : (f - 0.5f));
    }

    /**
     * Thresholds are checked from the largest down, so each width matches exactly one bucket.
     * Example: 411 dp fails 480, passes 400, and gets 1.11. Anything under 380, including 0, gets
     * 1.0.
     */
    private static float getScale(int smallestScreenWidthDp) {
        float scale;
        if (smallestScreenWidthDp >= 480) {
            scale = 1.33f;
        } else if (smallestScreenWidthDp >= 400) {
            scale = 1.11f;
        } else if (smallestScreenWidthDp >= 380) {
            scale = 1.05f;
        } else {
            scale = 1.0f;
        }
        return scale;
    }

    /**
     * YD界面UI配置
     */
    public static class UIConfig {
        /**
         * Field names double as the JSON keys Gson fills. A section left out of the file keeps
         * this initializer, while one given as null in the file becomes null until applyDefault
         * runs.
         */
        public YiDunPage yiDunPage = new YiDunPage();
        public HistoryPage historyPage = new HistoryPage();
        public PhonePage phonePage = new PhonePage();
        public PhonePwdPage phonePwdPage = new PhonePwdPage();
        public UpdatePwdPage updatePwdPage = new UpdatePwdPage();
        public DialogPage dialogPage = new DialogPage();

        /**
         * Recreates any null section first, so the cascade below never calls applyDefault on null.
         */
        public void applyDefault() {
            if (yiDunPage == null) {
                yiDunPage = new YiDunPage();
            }
            if (historyPage == null) {
                historyPage = new HistoryPage();
            }
            if (phonePage == null) {
                phonePage = new PhonePage();
            }
            if (phonePwdPage == null) {
                phonePwdPage = new PhonePwdPage();
            }
            if (updatePwdPage == null) {
                updatePwdPage = new UpdatePwdPage();
            }
            if (dialogPage == null) {
                dialogPage = new DialogPage();
            }
            yiDunPage.applyDefault();
            historyPage.applyDefault();
            phonePage.applyDefault();
            phonePwdPage.applyDefault();
            updatePwdPage.applyDefault();
            dialogPage.applyDefault();
        }
    }

    /**
     * The dialog builder reads loginBtn's enable background and text colors and otherLoginBtn's
     * enable text color from this section. Color.parseColor throws IllegalArgumentException if the
     * JSON gives an invalid string there.
     */
    public static class YiDunPage {
        public StateBtnStyle loginBtn;
        public StateBtnStyle otherLoginBtn;

        public void applyDefault() {
            if (loginBtn == null) {
                loginBtn = new StateBtnStyle();
            }
            // Disabled colors default to null, so they stay unset unless the JSON supplies them.
            loginBtn.applyDefault("#1677FF", null, "#FFFFFF", null);
            if (otherLoginBtn == null) {
                otherLoginBtn = new StateBtnStyle();
            }
            otherLoginBtn.applyDefault(null, null, "#1677FF", null);
        }
    }

    public static class HistoryPage {
        public StateBtnStyle loginBtn;
        public StateBtnStyle otherLoginBtn;

        public void applyDefault() {
            if (loginBtn == null) {
                loginBtn = new StateBtnStyle();
            }
            loginBtn.applyDefault("#1677FF", null, "#FFFFFF", null);
            if (otherLoginBtn == null) {
                otherLoginBtn = new StateBtnStyle();
            }
            otherLoginBtn.applyDefault(null, null, "#1677FF", null);
        }
    }

    public static class PhonePage {
        public StateBtnStyle sendSmsCodeBtn;
        public StateBtnStyle loginBtn;
        public TextStyle placeholderText;

        public void applyDefault() {
            if (sendSmsCodeBtn == null) {
                sendSmsCodeBtn = new StateBtnStyle();
            }
            if (loginBtn == null) {
                loginBtn = new StateBtnStyle();
            }
            if (placeholderText == null) {
                placeholderText = new TextStyle();
            }
            // The send-code button keeps a white background in both states and only its text color
            // changes.
            sendSmsCodeBtn.applyDefault("#FFFFFF", "#FFFFFF", "#5C5E64", "#B8B8B8");
            loginBtn.applyDefault("#1677FF", "#B5D4FF", "#FFFFFF", null);
            placeholderText.applyDefault("#B8B8B8");
        }
    }

    public static class PhonePwdPage {
        public StateBtnStyle loginBtn;
        public StateBtnStyle forgetPwdBtn;
        public TextStyle placeholderText;

        public void applyDefault() {
            if (forgetPwdBtn == null) {
                forgetPwdBtn = new StateBtnStyle();
            }
            if (placeholderText == null) {
                placeholderText = new TextStyle();
            }
            if (loginBtn == null) {
                loginBtn = new StateBtnStyle();
            }
            forgetPwdBtn.applyDefault("#FFFFFF", null, "#5C5E64", null);
            placeholderText.applyDefault("#B8B8B8");
            loginBtn.applyDefault("#1677FF", "#B5D4FF", "#FFFFFF", "#FFFFFF");
        }
    }

    public static class UpdatePwdPage {
        public StateBtnStyle loginBtn;
        public StateBtnStyle sendSmsCodeBtn;
        public TextStyle placeholderText;

        public void applyDefault() {
            if (sendSmsCodeBtn == null) {
                sendSmsCodeBtn = new StateBtnStyle();
            }
            if (placeholderText == null) {
                placeholderText = new TextStyle();
            }
            if (loginBtn == null) {
                loginBtn = new StateBtnStyle();
            }
            sendSmsCodeBtn.applyDefault("#FFFFFF", "#FFFFFF", "#5C5E64", "#B8B8B8");
            placeholderText.applyDefault("#B8B8B8");
            loginBtn.applyDefault("#1677FF", "#B5D4FF", "#FFFFFF", "#FFFFFF");
        }
    }

    public static class DialogPage {
        public StateBtnStyle agreeBtn;
        public StateBtnStyle cancelBtn;

        public void applyDefault() {
            if (agreeBtn == null) {
                agreeBtn = new StateBtnStyle();
            }
            if (cancelBtn == null) {
                cancelBtn = new StateBtnStyle();
            }
            agreeBtn.applyDefault("#1677FF", null, "#FFFFFF", null);
            cancelBtn.applyDefault("#FFFFFF", null, "#1677FF", null);
        }
    }


    /**
     * Each color is filled only when it is null, so values from the JSON always win. A default of
     * null leaves the field null.
     */
    public static class StateBtnStyle {
        public String enableBackgroundColor;
        public String disableBackgroundColor;
        public String enableTextColor;
        public String disableTextColor;

        public void applyDefault(String enableBg, String disableBg, String enableText, String disableText) {
            if (enableBackgroundColor == null) {
                enableBackgroundColor = enableBg;
            }
            if (disableBackgroundColor == null) {
                disableBackgroundColor = disableBg;
            }
            if (enableTextColor == null) {
                enableTextColor = enableText;
            }
            if (disableTextColor == null) {
                disableTextColor = disableText;
            }
        }
    }

    public static class TextStyle {
        public String textColor = null;

        /**
         * Same rule as StateBtnStyle: a color from the JSON is kept, and only null takes the
         * default.
         */
        public void applyDefault(String color) {
            if (textColor == null) {
                textColor = color;
            }
        }
    }
}

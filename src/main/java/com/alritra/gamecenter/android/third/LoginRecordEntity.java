package com.alritra.gamecenter.android.third;

/**
 * A saved login: the account, its token for logging in again, and how it logged in
 * ("phoneAndcode", "phoneAndpassword", "phoneAndpassword_reset", "tyGuest", "weixin",
 * "douyinOpen", "yidunlogin").
 */
public class LoginRecordEntity {
    public String userId;
    public String token;
    public String nickName;
    public String mobile;
    public String loginType;
}

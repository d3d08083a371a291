/*
 * Holds compile-time settings for one build: the login type, the app, game, cloud, project and
 * client ids, the login and pay server base, analytics keys, a debug switch and the push type.
 */
package com.raldarel.aggregate.api.impl;

/**
 * This build's settings. Sample values: the login and pay server is this machine.
 */
public class AggregateConstant {
    public static final String LOGIN_TYPE = "bdgame";
    public static final String APP_ID = "10001";
    public static final int GAME_ID = 1001;
    public static final int CLOUD_ID = 1;
    public static final String PROJECT_ID = "101";
    /**
     * CLIENT_ID is LOGIN_TYPE and APP_ID joined by an underscore, and CLIENT_ID_INT is the same
     * APP_ID as a number, so the three must be changed together.
     */
    public static final String CLIENT_ID = "bdgame_10001";
    public static final int CLIENT_ID_INT = 10001;
    public static final String LOGIN_AND_PAY_SERVER_URL = "http://127.0.0.1:8080/";
    public static final String UMENG_APPKEY = "sample_umeng_appkey";
    public static final String UMENG_APPSECRET = "sample_umeng_appsecret";
    public static final boolean DEBUG = true;
    public static final String PUSH_TYPE = "UPush";
}

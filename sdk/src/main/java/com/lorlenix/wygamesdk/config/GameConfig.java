/*
 * Process-wide settings and login state, held in public static fields that any SDK class reads and
 * writes directly, with no locking. Strings start empty, flags start false and loginAccounts is
 * null until something sets them. FloatingMagnetView appends "center" to serverUrl, TestFrameView
 * shows roleInfoText, and Api sends imei, userId and token.
 */
package com.lorlenix.wygamesdk.config;

import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

/**
 * SDK 运行时配置与登录状态
 */
public class GameConfig {
    public static String sdkVersionName = "3.0.18";
    //游戏服务器地址，以 "/" 结尾
    public static String serverUrl = "";
    public static String mqttUrl = "";
    public static String appId = "";
    public static String appSecret = "";
    /**
     * Identifies the device in Api.visitorLogin; an empty value is sent as it is.
     */
    public static String imei = "";
    public static String productId = "";
    public static String campaignId = "";
    public static String environment = "";
    public static String gameName = "";
    public static String h5GameUrl = "";
    public static String wxAppId = "";
    public static String privacyUrl = "";
    public static String logoImageUrl = "";
    public static String oneKeyAppId = "";
    public static String oneKeyAppKey = "";
    /**
     * TestFrameView.add reads this when it builds its label.
     */
    public static String roleInfoText = "";

    public static boolean hasStoragePermission;
    public static boolean hasPhonePermission;
    public static boolean fastLoginEnabled;
    public static boolean mqttEnabled;
    public static boolean floatBallDisabled;
    public static boolean privacyPolicySkipIfAgreed;
    public static boolean loginViewShowing;
    public static boolean autoLoginEnabled;

    //登录用户
    public static String userId = "";
    public static String userName = "";
    /**
     * Together with userId, this identifies the user to create_order in Api.fusionPay.
     */
    public static String token = "";
    public static String sessionKey = "";
    /**
     * Null until assigned, so readers must check it before iterating.
     */
    public static List<AccountInfo> loginAccounts;
    //登录后需要执行的动作及是否有订阅动作
    public static String loginActions = "";
    public static boolean isSubscribe;

    //融合渠道参数
    public static String channel1AppId = "";
    public static String channel1AppKey = "";
    public static String channel1AppSecret = "";
    public static String channel2AppId = "";
    public static String channel2AppKey = "";
    public static String channel4AppId = "";
    public static String channel4AppKey = "";
    public static String channel5AppId = "";
    public static String channel5AppKey = "";
    public static String channel5AppSecret = "";
    public static String channel6AppId = "";
    public static String channel6AppKey = "";
    public static String channel6AppSecret = "";
    public static String channel6ExtraKey = "";
    public static String channel6ExtraSecret = "";
    public static String channelSign = "";

    //广告投放渠道参数
    public static String gdtFirstParam = "";
    public static String gdtSecondParam = "";
    public static String ttFirstParam = "";
    public static String ttSecondParam = "";
    public static String bdParam = "";
    public static String ucParam = "";
    public static String otherChannelParam = "";
}

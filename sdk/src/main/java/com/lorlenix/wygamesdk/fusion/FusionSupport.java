/*
 * Declares the contract each channel adapter must fulfil so the SDK can drive any channel the same
 * way. It covers host Activity lifecycle forwarding, channel SDK setup, login, logout and account
 * switching, payment, role and server reporting, ads, exit handling, and package and capability
 * queries. Every method is abstract, so a subclass has to implement all of them. The only state
 * the base class holds is the public isShowBindMobileOrRealName flag, which subclasses and callers
 * share.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;

/**
 * 融合渠道接口，每个渠道的 FusionUtil 实现全部方法
 */
public abstract class FusionSupport {
    /**
     * 为 true 时，绑定手机或实名后的登录结果回调给 WyGame.sIResultFusionSdkLogin
     */
    public boolean isShowBindMobileOrRealName;

    public abstract void fusionOnCreate(Activity activity);

    /**
     * Takes six plain strings and returns nothing; what each string means is left entirely to the
     * implementing channel.
     */
    public abstract void fusionAssemblyRuleInit(Context context, String url, String info, String time, String yszc, String endUrl);

    public abstract void fusionOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void fusionOnPause(Activity activity);

    public abstract void fusionOnNewIntent(Activity activity, Intent intent);

    public abstract void fusionOnWindowFocusChanged(Activity activity, boolean hasFocus);

    public abstract void fusionOnResume(Activity activity);

    public abstract void fusionOnDestroy(Activity activity);

    public abstract void fusionOnStart(Activity activity);

    public abstract void fusionOnStop(Activity activity);

    public abstract void fusionOnRestart(Activity activity);

    /**
     * Has no Activity parameter, unlike the other lifecycle hooks, so an implementation must reach
     * any UI it needs by another route.
     */
    public abstract void fusionOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void fusionInit(Context context, String appId, String appKey, String appSecret, String extraKey, String extraSecret);

    public abstract void fusionAfterInit();

    /**
     * @return true 表示由渠道处理登录
     */
    public abstract boolean fusionLogin(Activity activity);

    /**
     * No-argument overload. It is separate from fusionLogin(Activity), which is the variant that
     * reports whether the channel took over login.
     */
    public abstract void fusionLogin();

    public abstract void channelLogin(String userId, String sessionId);

    /**
     * Returns a boolean, unlike fusionExitGame below, which returns nothing; the two are declared
     * independently.
     */
    public abstract boolean exitGame(Activity activity);

    public abstract void fusionExitGame(Activity activity);

    public abstract void fusionLogout();

    public abstract void fusionSwitchAccount(Activity activity);

    /**
     * Payment overload that returns a boolean and takes PaymentInfo; the overload below takes only
     * an order id and a sign.
     */
    public abstract boolean fusionPayAction(Activity activity, PaymentInfo orderInfo);

    public abstract void fusionPayAction(String orderId, String sign);

    public abstract void callBackCp(AccountInfo accountInfo);

    public abstract void fusionSendRoleInfo(RoleInfo roleInfo);

    public abstract void fusionCreateRole(RoleInfo roleInfo);

    public abstract void fusionSelectServer(String serverId, String serverName, String uid);

    public abstract void fusionEnterGame(RoleInfo roleInfo);

    public abstract void fusionRegister(String memberId, String userName);

    public abstract void fusionShowAds(Activity activity, String adType, String adId);

    public abstract void fusionOnConfigurationChanged(Activity activity, Configuration newConfig);

    /**
     * Declared independently of isChannelPackage, so nothing here forces exactly one of the two to
     * be true.
     */
    public abstract boolean isOriginalPackage();

    public abstract boolean isChannelPackage();

    /**
     * The set of accepted function strings is defined by each implementation.
     */
    public abstract boolean isSupportFunction(String function);

    public abstract boolean isChannelSdk(String s);

    public abstract String getOtherChannelId(Context context);

    public abstract void setOaid(String oaid);
}

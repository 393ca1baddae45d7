/*
 * Routes the game's SDK calls (init, login, pay, logout, role reporting, ads, exit) either to a
 * fused channel through FusionUtil or to the SDK's own login and pay views, and passes results on
 * to the WyGame listeners. All state is static and shared by every caller in the process.
 * initState decides what login does: 0 starts init, 1 defers the login, and 2 proceeds. loggedIn
 * gates pay, role reports, events and ads, and logoutPending makes the next login go through
 * reLogin. The three ICallBack fields receive asynchronous results. Opening a dialog hides the
 * float ball, and closing it shows the ball again through InitUtil.isShowFloatBall.
 */
package com.lorlenix.wygamesdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.ball.TestEnv.TestFrameView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.req.ReqCreateOrder.ReqCreateOrderExtend;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.fusion.OtherUtils;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.init.WyVideoActivity;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.fast.OneClickUtils;
import com.lorlenix.wygamesdk.login.fast.OneKeyLoginHelper;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.subscribe.Marquee.MarqueeFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.AppInitializer;
import com.lorlenix.wygamesdk.utils.ChannelInfo;
import com.lorlenix.wygamesdk.utils.DensityUtils;
import com.lorlenix.wygamesdk.utils.DeviceInfoUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ScreenStateWatcher;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.UriParamUtil;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.view.WyActivityManager;

/**
 * Has only static members, so the cached views below outlive the activity they were added to; the
 * StaticFieldLeak suppressions cover those fields.
 */
public final class WyGameHandler {
    /**
     * 初始状态（未初始化、初始化中、已初始化）
     */
    private static int initState = 0;
    /**
     * 标记是否已经初始化
     */
    public static boolean sdkInitialized = false;
    /**
     * 标记等待初始化完成后再弹出登录框
     */
    private static boolean waitingForInit;
    private static boolean isBackground;
    /**
     * 记录当前Activity
     */
    public static Activity currentActivity;
    /**
     * 是否已登录
     */
    private static boolean loggedIn;
    /**
     * 重新登陆：登出账号
     */
    private static boolean logoutPending;
    /**
     * 记录用户是否执行了支付流程
     */
    public static boolean payInProgress;
    /**
     * 待处理的支付参数
     */
    public static String pendingPayParam = "";
    /**
     * 支付弹框
     */
    private static PayDialogFrame payDialog;
    /**
     * 弹窗弹框
     */
    private static PopupDialogFrame popupDialog;
    /**
     * 为true时不走一键登录
     */
    public static boolean fastLoginDisabled;
    /**
     * 是否自动登录
     */
    public static boolean autoLogin;
    /**
     * 是否是代币支付
     */
    public static boolean coinPayMode;
    /**
     * 快速登录错误重试
     */
    private static int fastLoginRetryCount;
    /**
     * 登录类型
     */
    private static String loginType ="0";
    /**
     * 登录悬浮层
     */
    private static LoginViewDialogFrame loginDialog;
    /**
     * 悬浮球逻辑处理
     */
    @SuppressLint("StaticFieldLeak")
    private static FloatingView floatBall;
    /**
     * 调试悬浮层
     */
    @SuppressLint("StaticFieldLeak")
    private static TestFrameView testFrame;
    /**
     * 跑马灯逻辑处理
     */
    @SuppressLint("StaticFieldLeak")
    private static MarqueeFrameView marqueeView;
    /**
     * 弹屏逻辑处理
     */
    @SuppressLint("StaticFieldLeak")
    private static PopupFrameView popupView;

    /**
     * 初始化回调
     */
    public static ICallBack<String> initCallback = new ICallBack<String>() {
        // initCallback.onSuccess runs the post-init steps in a fixed order: state, game listener,
        // one-click setup, channel post-init, then any deferred login.
        @Override
        public void onSuccess(String msg) {
            // Set to 2 before anything else, so a login() made from the listeners below already
            // sees the SDK as ready and is not queued again.
            setInitState(2);

            if (WyGame.sIResultInit != null) {
                WyGame.sIResultInit.onSuccess(msg);
            }
            // 一键登录初始化
            if (FusionUtil.getInstance().isShowFloat && GameConfig.fastLoginEnabled) {
                // The one-click setup runs only when the channel shows the float ball and
                // fastLoginEnabled is set. NoClassDefFoundError is caught so that, if the
                // one-click login classes cannot be loaded, init still reaches fusionAfterInit and
                // the deferred login.
                try {
                    if (!TextUtils.isEmpty(GameConfig.oneKeyAppId)) {
                        initFastLogin();
                    }
                    if (!TextUtils.isEmpty(GameConfig.oneKeyAppKey)) {
                        OneKeyLoginHelper.getInstance().initOneKeyLogin();
                    }
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                }
            }
            FusionUtil.getInstance().fusionAfterInit();

            // waitingForInit is set by login() when it is called before init is done. It is
            // cleared first so the deferred login runs once. The login is skipped if a login view
            // is already pending or no activity was recorded, and it reuses the autoLogin and
            // loginType that the earlier call saved.
            if (waitingForInit) {
                waitingForInit = false;
                // 如果没有其他登录流程，则登录
                if (!LoginViewDialogFrame.sPendingFlag && currentActivity != null) {
                    login(currentActivity, autoLogin, loginType);
                }
            }
            LogUtils.log("初始化成功:" + GameConfig.sdkVersionName);
        }

        @Override
        public void onFail(String msg) {
            // Back to 0 rather than 1, so the next login() call starts init again instead of
            // waiting for an init that has already ended.
            setInitState(0);
            ToastUtils.showError(msg);
            LogUtils.log(msg);
            if (WyGame.sIResultInit != null) {
                WyGame.sIResultInit.onFail(msg);
            }
        }
    };
    /**
     * 登录回调
     */
    public static ICallBack<LoginInfo> loginCallback = new ICallBack<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo info) {
            // The session is kept in GameConfig, where clearLoginInfo wipes it on logout or
            // relogin; loggedIn then opens pay, role reports, events and ads.
            GameConfig.userId = info.getUid();
            GameConfig.token = info.getToken();
            loggedIn = true;

            // The ball appears only when the channel allows it, and showFloatBall itself also
            // returns early when floatBallDisabled is set.
            if (FusionUtil.getInstance().isShowFloat) {
                showFloatBall();
            }
            FusionUtil.getInstance().fusionLogin();
            //mqtt
            if (GameConfig.mqttEnabled) {
                //激活mqtt服务
                WyMqttService.subscribe(info.getUid(), info.getToken());
            }

            if (WyGame.sIResultLoginInfo != null) {
                WyGame.sIResultLoginInfo.onSuccess(info);
            }

            // Counts every successful login in the process, including those after a switch or
            // relogin; in the test environment the debug overlay is added as well.
            WyGame.sLoginSuccessTimes++;
            LogUtils.log("登录成功次数: " + WyGame.sLoginSuccessTimes + "，id:" + info.getUid());
            if (currentActivity != null && GameConfig.environment.equals("test")) {
                showTestFrame();
            }
        }

        @Override
        public void onFail(String msg) {
            // Only loggedIn is cleared; GameConfig's uid and token are left as they were.
            loggedIn = false;
            LogUtils.log(msg);
            if (WyGame.sIResultLoginInfo != null) {
                WyGame.sIResultLoginInfo.onFail(msg);
            }
        }
    };
    /**
     * 支付回调
     */
    public static ICallBack<String> payCallback = new ICallBack<String>() {
        @Override
        public void onSuccess(String msg) {
            //需要过滤，分两类
            if (coinPayMode) {
                if (WyGame.sIResultCoinPay != null) {
                    WyGame.sIResultCoinPay.onSuccess(msg);
                }
            } else {
                if (WyGame.sIResultPay != null) {
                    WyGame.sIResultPay.onSuccess(msg);
                }
            }
        }

        @Override
        public void onFail(String msg) {
            if (coinPayMode) {
                if (WyGame.sIResultCoinPay != null) {
                    WyGame.sIResultCoinPay.onFail(msg);
                }
            } else {
                if (WyGame.sIResultPay != null) {
                    WyGame.sIResultPay.onFail(msg);
                }
            }
        }
    };

    /**
     * 清除登录相关信息
     */
    private static void clearLoginInfo() {
        // Used by logout and both reLogin branches; sessionKey is cleared along with uid and
        // token.
        GameConfig.token = "";
        GameConfig.sessionKey = "";
        GameConfig.userId = "";
    }

    /**
     * 初始化快速登录
     */
    private static void initFastLogin() {
        // Retries failed one-click setup up to three times, one second apart. Failures 1, 2 and 3
        // each schedule a retry; the fourth (count 4 > 3) resets the counter to 0 and stops, so a
        // later call gets three fresh retries. new Handler() binds to the calling thread's Looper,
        // so the failure callback must arrive on a thread that has one.
        OneClickUtils.getInstance().start(new IResult<String>() {
            @Override
            public void onSuccess(String msg) {

            }

            @Override
            public void onFail(String msg) {
                fastLoginRetryCount++;
                if (fastLoginRetryCount > 3) {
                    fastLoginRetryCount = 0;
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.logWarn("fast login init:重试" + fastLoginRetryCount + "次");
                            initFastLogin();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Values used in this class: 0 means not started or failed and makes login start init, 1 makes
     * login wait, and 2 means ready. Any other value set through setInitState sends login to the
     * not-initialized toast.
     */
    public static int getInitState() {
        return initState;
    }

    public static void setInitState(int state) {
        initState = state;
    }

    /**
     * 初始化api. 融合
     *
     * @param activity
     */
    public static void initSdk(Activity activity) {
        // The context is cast to Application, so SdkUtils.getContext() must return the application
        // context or this throws ClassCastException. The steps run in order: app initializers,
        // campaign id, channel parameter check, screen watcher, channel init and fusionOnCreate.
        new AppInitializer().init((Application) SdkUtils.getContext());
        GameConfig.campaignId = ChannelInfo.getInstance().getCampaignId();
        OtherUtils.getInstance().checkFunsionParameter(FusionUtil.getInstance().channelNum);
        // Registers a new screen-on listener each time initSdk runs.
        watchScreenState();

        // The channel number picks which GameConfig credentials go to fusionInit. "3" passes only
        // blanks. "5" initializes twice, first with the channel5 set and then with the full
        // channel6 set. An unlisted number skips fusionInit but still reaches fusionOnCreate.
        switch (FusionUtil.getInstance().channelNum) {
            case "1":
                FusionUtil.getInstance().fusionInit(SdkUtils.getContext(), GameConfig.channel1AppId, GameConfig.channel1AppKey, GameConfig.channel1AppSecret, "", "");
                break;
            case "2":
                FusionUtil.getInstance().fusionInit(SdkUtils.getContext(), GameConfig.channel2AppId, GameConfig.channel2AppKey, "", "", "");
                break;
            case "3":
                FusionUtil.getInstance().fusionInit(SdkUtils.getContext(), "", "", "", "", "");
                break;
            case "4":
                FusionUtil.getInstance().fusionInit(SdkUtils.getContext(), GameConfig.channel4AppId, GameConfig.channel4AppKey, "", "", "");
                break;
            case "5":
                FusionUtil.getInstance().fusionInit(SdkUtils.getContext(), GameConfig.channel5AppId, GameConfig.channel5AppKey, GameConfig.channel5AppSecret, "", "");
                FusionUtil.getInstance().fusionInit(SdkUtils.getContext(), GameConfig.channel6AppId, GameConfig.channel6AppKey, GameConfig.channel6AppSecret, GameConfig.channel6ExtraKey, GameConfig.channel6ExtraSecret);
                break;
            case "6":
                FusionUtil.getInstance().fusionInit(SdkUtils.getContext(), GameConfig.channel6AppId, GameConfig.channel6AppKey, GameConfig.channel6AppSecret, GameConfig.channel6ExtraKey, GameConfig.channel6ExtraSecret);
                break;
        }
        //融合
        FusionUtil.getInstance().fusionOnCreate(activity);

        // Only this flag is set here; initState is moved separately by initCallback and
        // setInitState.
        sdkInitialized = true;
    }

    /**
     * 初始化api. 融合
     *
     * @param activity
     */
    protected static void init(@NonNull Activity activity) {
        // Records the activity for later dialogs; InitUtil.onCreate runs only when the state is 1,
        // and any other state just logs.
        currentActivity = activity;
        if (getInitState() == 1) {
            InitUtil.getInstance().onCreate(activity);
        } else {
            LogUtils.log("init loading");
        }
    }

    /**
     * 登录接口. 融合(有登录, 跳到渠道登录), 否则弹出登录框
     *
     * @param activity
     */
    protected static void login(@NonNull Activity activity, boolean auto, String type) {
        // Saved before the state check, so initCallback can replay this exact login (same auto
        // flag and type) once init finishes.
        currentActivity = activity;
        autoLogin = auto;
        loginType = type;
        if (getInitState() == 2) {
            // A pending logout turns this call into reLogin, which clears logoutPending itself and
            // opens the switch-account view; the requested type is ignored for this call.
            if (logoutPending) {
                reLogin();
                logoutPending = false;
                return;
            }
            // Type "0" tries the channel login first and falls back to the SDK login view when
            // fusionLogin returns false. Type "1" does a visitor login through Api. Any other type
            // fails at once through sIResultLoginInfo with the wy_login_fail text plus a fixed
            // suffix.
            switch (type) {
                case "0"://默认登陆
                    if (!FusionUtil.getInstance().fusionLogin(activity)) {
                        // When oneKeyAppId is set and fast login is not disabled, the one-click
                        // helper is started before the view opens. Both its success and its
                        // failure open the same view, so the start only affects what the view can
                        // offer.
                        if (!TextUtils.isEmpty(GameConfig.oneKeyAppId) && !fastLoginDisabled) {
                            OneClickUtils.getInstance().start(new IResult<String>() {
                                @Override
                                public void onSuccess(String msg) {
                                    showLoginView("0", true);
                                }

                                @Override
                                public void onFail(String message) {
                                    showLoginView("0", true);
                                }
                            });
                        } else {
                            showLoginView("0", true);
                        }
                    }
                    break;
                case "1":
                    Api.getInstance().visitorLogin(activity);
                    break;
                default:
                    if (WyGame.sIResultLoginInfo != null) {
                        WyGame.sIResultLoginInfo.onFail(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:登录方式类型错误");
                    }
                    break;
            }
        } else if (getInitState() == 1) {
            waitingForInit = true;
            LogUtils.log("wait for initialization to complete");
        } else if (getInitState() == 0) {
            waitingForInit = true;
            InitUtil.getInstance().onCreate(activity);
        } else {
            ToastUtils.showError(SdkUtils.getString(SdkUtils.getResourceId("wy_un_init", "string")));
        }
    }

    /**
     * 支付接口. 融合(有支付, 跳到渠道支付), 否则弹出支付框
     *
     * @param activity
     */
    protected static void pay(@NonNull Activity activity, @NonNull PaymentInfo info, boolean haveFusionPayInterface) {
        coinPayMode = haveFusionPayInterface;
        // Checked before login, so a non-numeric amount fails through payCallback, routed by the
        // coinPayMode just set.
        if (!SdkUtils.isNumeric(info.getOrderAmount())) {
            if (payCallback != null) {
                payCallback.onFail(SdkUtils.getString(SdkUtils.getResourceId("wy_fill_in_completely", "string")));
                LogUtils.log("pay fail:The amount is not a number");
            }
            return;
        }
        // A pay while payInProgress is set gets the busy toast instead of a second dialog, and a
        // pay before login gets the login-first toast; neither of these toasts calls payCallback.
        // A missing server name is only logged and the pay still proceeds.
        if (loggedIn && !payInProgress) {
            if (TextUtils.isEmpty(info.getServerName())) {
                LogUtils.log(GameConfig.gameName + ",支付缺少区服名称参数！");
            }
            //融合支付
            if (!FusionUtil.getInstance().fusionPayAction(activity, info)) {
                showPayDialog(activity, info, haveFusionPayInterface);
            }
        } else {
            if (payInProgress) {
                ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_paying_please_retry", "string")));
            } else {
                ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_please_login_first", "string")));
            }
        }
    }

    /**
     * 展示隐私协议
     */
    public static void showPrivacyPolicy(@NonNull Activity activity, boolean skipIfAgreed) {
        // The privacy page is login view type "6". With skipIfAgreed set, the stored
        // showPrivacyPolicy preference decides: when it is false or absent the page opens, and
        // when it is true agreement is reported straight to sIResultPrivacyPolicy without any UI.
        currentActivity = activity;
        GameConfig.privacyPolicySkipIfAgreed = skipIfAgreed;
        if (skipIfAgreed) {
            if (!SharedPrefsUtils.getInstance().getBoolean("showPrivacyPolicy", false)) {
                showLoginView("6", false);
            } else {
                LogUtils.log("用户已同意过隐私协议，不再展示");
                if (WyGame.sIResultPrivacyPolicy != null) {
                    WyGame.sIResultPrivacyPolicy.onSuccess("用户同意隐私协议");
                }
            }
        } else {
            showLoginView("6", false);
        }
    }

    /**
     * 移除悬浮球
     */
    public static void removeFloatBall() {
        // Removes the cached ball and drops the reference, so the next showFloatBall builds a new
        // one; hideFloatBall only toggles visibility and keeps the instance.
        if (floatBall != null) {
            floatBall.remove();
            floatBall = null;
        }
    }

    /**
     * 移除测试悬浮层
     */
    public static void removeTestFrame() {
        if (testFrame != null) {
            testFrame.remove();
            testFrame = null;
        }
    }

    /**
     * 隐藏悬浮球
     */
    public static void hideFloatBall() {
        if (floatBall != null) {
            floatBall.setVisibility(false);
        }
    }

    /**
     * 展示悬浮球
     */
    private static void showFloatBall() {
        // The first call creates the ball through FloatingView.get().add(), and later calls re-add
        // the cached instance; floatBallDisabled blocks both.
        if (GameConfig.floatBallDisabled) {
            return;
        }
        if (floatBall == null) {
            floatBall = FloatingView.get().add();
        } else {
            floatBall.add();
        }
    }

    /**
     * 展示调试悬浮层
     */
    public static void showTestFrame() {
        // No config check here; loginCallback calls this only when the environment is "test".
        if (testFrame == null) {
            testFrame = TestFrameView.get().add();
        } else {
            testFrame.add();
        }
    }

    /**
     * 展示支付界面
     */
    private static void showPayDialog(Activity activity, PaymentInfo info, boolean haveFusionPayInterface) {
        // An open pay dialog is removed first, which sets isShowFloatBall to true and shows the
        // ball; the lines below then turn both off again. pendingPayParam is passed to the new
        // dialog along with the payment info.
        if (payDialog != null) {
            //强制关闭前一个
            removePayDialog();
            payDialog = null;
        }
        payDialog = PayDialogFrame.get();
        payDialog.show(activity, info, pendingPayParam, haveFusionPayInterface);
        InitUtil.isShowFloatBall = false;
        hideFloatBall();
    }

    /**
     * 移除支付界面
     */
    public static void removePayDialog() {
        // Works with no dialog open: the ball flag is restored to true and the ball shown in
        // either case.
        if (payDialog != null) {
            payDialog.onRemove();
            payDialog = null;
        }
        InitUtil.isShowFloatBall = true;
        showFloatBallIfAllowed();
    }

    /**
     * 登录界面dialog
     */
    public static void showAskBindPhone(boolean allowOtherWays) {
        // Each wrapper maps to a login view type: showAskBindPhone "5", showBindPhone "3",
        // showRealName "4", showSwitchAccount "1", showChangePwd "2"; login uses "0" and the
        // privacy page uses "6".
        showLoginView("5", allowOtherWays);
    }

    /**
     * 登录界面dialog
     */
    public static void showBindPhone(boolean allowOtherWays) {
        showLoginView("3", allowOtherWays);
    }

    /**
     * 登录界面dialog
     */
    public static void showRealName(boolean allowOtherWays) {
        showLoginView("4", allowOtherWays);
    }

    /**
     * 登录界面dialog
     */
    private static void showSwitchAccount(boolean allowBack) {
        showLoginView("1", allowBack);
    }

    /**
     * 登录界面dialog
     */
    public static void showChangePwd(boolean allowOtherWays) {
        showLoginView("2", allowOtherWays);
    }

    /**
     * 登录界面dialog
     */
    private static void showLoginView(String type, boolean allowOtherWays) {
        // sPendingFlag allows one login view at a time; a second request while one is open only
        // shows the logging-in toast. The flag is cleared in onLoginViewClosed, so every close
        // must go through that method or later views stay blocked. The view opens on
        // currentActivity, which an earlier init, login or privacy call must have set.
        if (!LoginViewDialogFrame.sPendingFlag) {
            LoginViewDialogFrame.sPendingFlag = true;
            if (loginDialog != null) {
                loginDialog = null;
            }
            loginDialog = LoginViewDialogFrame.get();
            loginDialog.showDialog(currentActivity, type, allowOtherWays);
            InitUtil.isShowFloatBall = false;
            hideFloatBall();
        } else {
            ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_logging_please_retry", "string")));
        }
    }

    /**
     * 融合登录请求
     */
    protected static void fusionLoginRequest(String uid, String token, String channel, String extraData, ReqLoginOauthUserExtend extend) {
        // Passes the channel's uid, token, channel and extras unchanged to Api.fusionLogin.
        Api.getInstance().fusionLogin(uid, token, channel, extraData, extend);
    }

    /**
     * 登录界面关闭后处理登录结果
     */
    public static void onLoginViewClosed(boolean success, AccountInfo info, String errorMsg) {
        // The cached view is removed and dropped before the result is handled, so loginDialog is
        // null for the next showLoginView.
        if (loginDialog != null) {
            loginDialog.onRemove();
            loginDialog = null;
        }
        // The result is delivered only when sAllowCancel is set, login was not automatic and a
        // login view was pending. Otherwise sAllowCancel is reset to true, so a false value
        // suppresses the result of exactly one close.
        if (LoginViewDialogFrame.sAllowCancel && !autoLogin) {
            if (LoginViewDialogFrame.sPendingFlag) {
                // On success the ball returns and handleLoginInfo builds the LoginInfo, falling
                // back to GameConfig's session when info is null. A failure with an empty errorMsg
                // reports nothing to the game.
                if (success) {
                    InitUtil.isShowFloatBall = true;
                    showFloatBallIfAllowed();
                    handleLoginInfo(info);
                } else if (!TextUtils.isEmpty(errorMsg)) {
                    if (loginCallback != null) {
                        loginCallback.onFail(errorMsg);
                    }
                }
            }
        } else {
            LoginViewDialogFrame.sAllowCancel = true;
        }
        // A view opened after login (real name, privacy, password) hid the ball: it comes back on close.
        if (loggedIn) {
            InitUtil.isShowFloatBall = true;
            showFloatBallIfAllowed();
        }
        // Cleared last, after the result callbacks, so a login() made inside those callbacks still
        // finds a view pending and gets the logging-in toast.
        LoginViewDialogFrame.sPendingFlag = false;
        GameConfig.loginViewShowing = false;
    }

    /**
     * 打开弹框地址
     */
    public static void openPopupUrl(String url) {
        // The popup command is carried in the URL's query. action=close removes the popup view but
        // keeps it cached. Otherwise the url parameter is URL-decoded and shown, and each flag
        // (is_alpha, close_button, shade_close, close_docker) is on only when it equals "1". For
        // example, width=300 becomes DensityUtils.dp2px(300) pixels.
        Uri uri = Uri.parse(url);
        String u = UriParamUtil.getParam(uri, "url");
        String action = UriParamUtil.getParam(uri, "action");
        String type = UriParamUtil.getParam(uri, "landscape");
        boolean background = UriParamUtil.getParam(uri, "is_alpha").equals("1");
        boolean isShowButton = UriParamUtil.getParam(uri, "close_button").equals("1");
        if (action.equals("close")) {
            removePopupView(false);
        } else {
            int w = 0;
            int h = 0;
            // A non-numeric size lands in the catch. If width parsed but height did not, w keeps
            // its value and h stays 0; if width failed, both stay 0.
            try {
                w = !TextUtils.isEmpty(UriParamUtil.getParam(uri, "width")) ? DensityUtils.dp2px(Integer.parseInt(UriParamUtil.getParam(uri, "width"))) : 0;
                h = !TextUtils.isEmpty(UriParamUtil.getParam(uri, "height")) ? DensityUtils.dp2px(Integer.parseInt(UriParamUtil.getParam(uri, "height"))) : 0;
            } catch (Exception e) {
                LogUtils.logWarn("popup宽度异常，重置为0");
            }
            boolean clickBlank = !TextUtils.isEmpty(UriParamUtil.getParam(uri, "shade_close")) ? UriParamUtil.getParam(uri, "shade_close").equals("1") : false;
            boolean hideFloatBall = !TextUtils.isEmpty(UriParamUtil.getParam(uri, "close_docker")) ? UriParamUtil.getParam(uri, "close_docker").equals("1") : false;
            // Without a url parameter nothing is shown, even when other parameters are present.
            if (!TextUtils.isEmpty(u)) {
                showPopupView(w, h, SdkUtils.urlDecode(u), clickBlank, background, isShowButton, type, hideFloatBall);
            }
        }
    }

    /**
     * 展示弹屏webview
     */
    public static void showPopupView(int width, int height, String url, boolean isClickBlank, boolean hasBackground, boolean showCloseButton, String landscape, boolean hintFloatBall) {
        // The cached PopupFrameView is re-added with the new parameters rather than replaced; an
        // empty url does nothing.
        if (!TextUtils.isEmpty(url)) {
            if (popupView == null) {
                popupView = PopupFrameView.get().add(width, height, url, isClickBlank, hasBackground, showCloseButton, landscape, hintFloatBall);
            } else {
                popupView.add(width, height, url, isClickBlank, hasBackground, showCloseButton, landscape, hintFloatBall);
            }
        }
    }

    /**
     * 移除弹屏webview
     */
    public static void removePopupView(boolean totally) {
        // With totally false the view is removed but the instance is kept for showPopupView to
        // reuse; with true the instance is dropped as well.
        if (popupView != null) {
            popupView.remove(totally);
            if (totally) {
                popupView = null;
            }
        }
    }

    /**
     * 通知悬浮球
     */
    public static void notifyFloatBall(String icon, String redPoint) {
        // Ignored until the ball exists, which showFloatBall creates only after a successful
        // login.
        if (floatBall != null) {
            floatBall.floatBallNotification(icon, redPoint);
        }
    }

    /**
     * 展示跑马灯
     */
    public static void showMarquee(Context context, String content, String fontColor, String textType, String margin, String bottom, String borderColor, String loop, String interval, boolean hide, String speed, String align) {
        // Same create-or-reuse pattern as the popup view; all style values are passed through as
        // strings.
        if (marqueeView == null) {
            marqueeView = MarqueeFrameView.get().add(context, content, fontColor, textType, margin, bottom, borderColor, loop, interval, hide, speed, align);
        } else {
            marqueeView.add(context, content, fontColor, textType, margin, bottom, borderColor, loop, interval, hide, speed, align);
        }
    }

    /**
     * 移除跑马灯
     */
    public static void removeMarqueeView(boolean totally) {
        // remove() takes no argument here; totally only decides whether the instance is dropped
        // afterwards.
        if (marqueeView != null) {
            marqueeView.remove();
            if (totally) {
                marqueeView = null;
            }
        }
    }

    /**
     * 重新登录
     */
    protected static void reLogin() {
        // Turns off auto login in every branch, including the not-logged-in toast. After a logout
        // only the session is cleared; while still logged in, sSwitchAccountListener is also told
        // and loggedIn is cleared. In both cases MQTT disconnects, the channel login is tried and
        // the switch-account view opens when it returns false, and a one-click start runs if
        // oneKeyAppId is set.
        GameConfig.autoLoginEnabled = false;
        //登出成功后，才弹框
        if (logoutPending) {
            logoutPending = false;
            clearLoginInfo();
            WyMqttService.getInstance().disconnect();
            if (!FusionUtil.getInstance().fusionLogin(currentActivity)) {
                showSwitchAccount(true);
            }
            if (!TextUtils.isEmpty(GameConfig.oneKeyAppId)) {
                OneClickUtils.getInstance().start();
            }
        } else {
            // 未登出，已登录则重新登录
            if (loggedIn) {
                if (WyGame.sSwitchAccountListener != null) {
                    WyGame.sSwitchAccountListener.onSwitchAccount();
                }
                loggedIn = false;
                clearLoginInfo();
                WyMqttService.getInstance().disconnect();
                if (!FusionUtil.getInstance().fusionLogin(currentActivity)) {
                    showSwitchAccount(true);
                }
                if (!TextUtils.isEmpty(GameConfig.oneKeyAppId)) {
                    OneClickUtils.getInstance().start();
                }
            } else {
                ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_please_login_first", "string")));
            }
        }
    }

    /**
     * 登出
     */
    protected static void logout() {
        //登录成功后才能登出，否则提示
        if (loggedIn) {
            // logoutPending makes the next login() call go through reLogin instead of the normal
            // login path. The ball is only hidden, not removed, so showFloatBall after the next
            // login re-adds the same instance.
            loggedIn = false;
            logoutPending = true;
            clearLoginInfo();
            WyMqttService.getInstance().disconnect();
            hideFloatBall();
            FusionUtil.getInstance().fusionLogout();
            ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_please_login_exit", "string")));
        } else {
            ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_please_login_first", "string")));
        }
    }

    /**
     * 延时展示支付界面
     *
     * @param activity
     * @param haveFusionPayInterface
     */
    public static void showPayAfterDelay(@NonNull Activity activity, boolean haveFusionPayInterface) {
        // Reopens the pay dialog after 700 ms only when a pay is in progress and pendingPayParam
        // is non-empty; the dialog gets a null PaymentInfo together with pendingPayParam. The
        // Handler binds to the calling thread's Looper.
        if (payInProgress && !TextUtils.isEmpty(pendingPayParam)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPayDialog(activity, null, haveFusionPayInterface);
                }
            }, 700);
        }
    }

    /**
     * 播放视频
     *
     * @param url
     */
    public static void playVideo(Activity activity, String url) {
        // FLAG_ACTIVITY_NEW_TASK is added to the intent; any exception from starting it, such as
        // ActivityNotFoundException, is only logged.
        try {
            Intent intent = new Intent(activity, WyVideoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(WyVideoActivity.VIDEO_URL_EXTRA, url);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.log("视频播放失败，无法跳转视频页！");
        }
    }

    /**
     * 创建wxapi
     */
    public static IWXAPI createWxApi() {
        // Uses GameConfig.wxAppId if set, otherwise the id stored under "wxAppId" in preferences,
        // which is also copied into GameConfig. Returns null when neither is set, so callers must
        // check. Each call creates and registers a new IWXAPI.
        if (!TextUtils.isEmpty(GameConfig.wxAppId)) {
            IWXAPI mWXApi = WXAPIFactory.createWXAPI(SdkUtils.getContext(), GameConfig.wxAppId, false);
            mWXApi.registerApp(GameConfig.wxAppId);
            return mWXApi;
        } else if (!TextUtils.isEmpty(SharedPrefsUtils.getInstance().getString("wxAppId"))) {
            GameConfig.wxAppId = SharedPrefsUtils.getInstance().getString("wxAppId");
            IWXAPI mWXApi = WXAPIFactory.createWXAPI(SdkUtils.getContext(), GameConfig.wxAppId, false);
            mWXApi.registerApp(GameConfig.wxAppId);
            return mWXApi;
        } else {
            return null;
        }
    }

    /**
     * 退出游戏(窗口). 渠道
     */
    protected static void exitGame(@NonNull final Activity activity) {
        // The channel's exit handler goes first, and the SDK confirm dialog appears only when it
        // returns false. On confirm the close event is sent; only when sOnExitListener is set is
        // the game told, the ball, channel and MQTT shut down, activities finished and the process
        // killed. Cancel, or confirm with no listener, just dismisses the dialog.
        if (!FusionUtil.getInstance().exitGame(activity)) {
            new CommonDialog(activity, true, SdkUtils.getResourceId("wy_my_dialog", "style"), SdkUtils.getString(SdkUtils.getResourceId("wy_are_you_sure_quit_game", "string")), new CommonDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        DeviceInfoUtils.sendCloseApp("", String.valueOf(System.currentTimeMillis()));
                        OnExitListener exitListener = WyGame.sOnExitListener;
                        if (exitListener != null) {
                            exitListener.onExit();
                            //移除悬浮球
                            removeFloatBall();
                            // 融合sdk
                            FusionUtil.getInstance().fusionExitGame(activity);
                            //关闭mqtt服务
                            WyMqttService.getInstance().disconnect();
                            WyActivityManager.getInstance().appExit(SdkUtils.getContext());
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                    dialog.dismiss();
                }
            }).setPositiveButton(SdkUtils.getString(SdkUtils.getResourceId("wy_game_confirm", "string"))).setNegativeButton(SdkUtils.getString(SdkUtils.getResourceId("wy_game_cancel", "string")))
                    .setTitle(SdkUtils.getString(SdkUtils.getResourceId("wy_warm_prompt", "string")))
                    .show();
        }
    }

    /**
     * 上报角色选择游戏区服信息. ---
     */
    protected static void selectServer(String gameServerId, String gameServerName, String uid) {
        // Empty parameters are only logged; the call still goes to the channel with whatever
        // values it received.
        if (TextUtils.isEmpty(gameServerId) || TextUtils.isEmpty(gameServerName) || TextUtils.isEmpty(uid)) {
            LogUtils.log("selectServer接口参数异常,gameServerId:" + gameServerId + ",gameServerName:" + gameServerName + ",uid:" + uid);
        }
        // 融合sdk
        FusionUtil.getInstance().fusionSelectServer(gameServerId, gameServerName, uid);
    }

    /**
     * 上报创建角色信息.---
     */
    protected static void createRole(@NonNull final RoleInfo info) {
        // A uid of "0" counts as invalid, the same as an empty one, but the check only logs and
        // the role still goes to the channel.
        if (TextUtils.isEmpty(info.getGameServerId()) || TextUtils.isEmpty(info.getGameServerName()) ||
                TextUtils.isEmpty(info.getRoleLev()) || TextUtils.isEmpty(info.getRoleName())
                || TextUtils.isEmpty(info.getUid()) || TextUtils.isEmpty(info.getRoleId())
                || info.getUid().equals("0")) {
            LogUtils.log("createRoleInfo接口参数异常：" + info.toString());
        }
        FusionUtil.getInstance().fusionCreateRole(info);
    }

    /**
     * 上报游戏角色信息提交. (直接调用)---
     */
    protected static void enterGame(@NonNull RoleInfo info) {
        if (TextUtils.isEmpty(info.getGameServerId()) || TextUtils.isEmpty(info.getGameServerName()) ||
                TextUtils.isEmpty(info.getRoleLev()) || TextUtils.isEmpty(info.getRoleName())
                || TextUtils.isEmpty(info.getUid()) || TextUtils.isEmpty(info.getRoleId())
                || info.getUid().equals("0")) {
            LogUtils.log("enterGame接口参数异常:" + info.toString());
        }
        // Sends the role to the server with sendFusion false, so commitRoleInfo does not pass it
        // to the channel a second time after fusionEnterGame.
        FusionUtil.getInstance().fusionEnterGame(info);
        //上报角色信息
        commitRoleInfo(info, false);
    }

    /**
     * 上报游戏角色信息提交
     */
    protected static void commitRoleInfo(@NonNull final RoleInfo roleInfo, final boolean sendFusion) {
        // A stricter check than the other report methods: "0" for server id, level, uid or role id
        // is also flagged, but it still only logs.
        if (TextUtils.isEmpty(roleInfo.getGameServerId()) || TextUtils.isEmpty(roleInfo.getRoleLev()) ||
                TextUtils.isEmpty(roleInfo.getRoleName()) || TextUtils.isEmpty(roleInfo.getUid()) || TextUtils.isEmpty(roleInfo.getRoleId())
                || roleInfo.getGameServerId().equals("0") || roleInfo.getRoleLev().equals("0") || roleInfo.getUid().equals("0") || roleInfo.getRoleId().equals("0")) {
            LogUtils.log("commitRoleInfo接口参数异常:" + roleInfo.toString());
        }
        if (TextUtils.isEmpty(roleInfo.getGameServerName())) {
            LogUtils.log(GameConfig.gameName + ",commitRoleInfo缺少区服名称参数！");
        }

        //检测登录后才能上报
        if (loggedIn) {
            //上报角色信息
            RetrofitUtils.getInstance().sendRoleInfo(RequestParamsBuilder.getInstance().buildRoleInfo(roleInfo), new WyObserver<ResponseBody>() {
                @Override
                public void onComplete() {
                    super.onComplete();
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onNext(@NonNull ResponseBody responseBody) {
                    super.onNext(responseBody);
                    try {
                        // getBody is the WyObserver helper, read after super.onNext has run on the
                        // response.
                        ResultPublicBody body = getBody(ResultPublicBody.class);
                        if (body != null) {
                            // Only status "ok" passes the role to the channel (when sendFusion is
                            // set) and, in the test environment, stores a summary such as
                            // "name:Hero; id:1001; Lev:12" in GameConfig.roleInfoText.
                            if (body.getStatus().equals("ok")) {
                                if (sendFusion) {
                                    FusionUtil.getInstance().fusionSendRoleInfo(roleInfo);
                                }
                                if (GameConfig.environment.equals("test")) {
                                    GameConfig.roleInfoText = "name:" + roleInfo.getRoleName() + "; id:" + roleInfo.getRoleId() + "; Lev:" + roleInfo.getRoleLev();
                                }
                            } else {
                                if (body.getErrmsg() != null) {
                                    LogUtils.log("角色信息汇报error:" + body.getErrmsg());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any error while handling the body, including a null status, is printed
                        // and dropped; the game gets no callback from this report.
                        e.printStackTrace();
                    }
                }

                // The Disposable is not kept, so this request cannot be cancelled from here.
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }
            });
        } else {
            ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_please_login_first", "string")));
        }
    }

    /**
     * 上报转化事件. ---
     */
    protected static void reportEvent(@NonNull String orderNum, @NonNull String eventType, @NonNull String param, @NonNull String money, @NonNull String actionName) {
        // Skipped without any toast or callback when not logged in.
        if (loggedIn) {
            DeviceInfoUtils.sendAdView(orderNum, eventType, param, money, actionName);
        }
    }

    /**
     * 处理登录结果并回调
     */
    private static void handleLoginInfo(AccountInfo info) {
        // When info is null, GameConfig's uid and token are used, and the login fails when either
        // of them is empty. While isShowBindMobileOrRealName is set and sIResultFusionSdkLogin
        // exists, the result goes there instead of loginCallback. In that case uid and token are
        // not stored, loggedIn is not set, and neither the ball nor MQTT is started.
        LoginInfo loginInfo = null;
        if (info != null) {
            loginInfo = new LoginInfo(info.getUid(), info.getToken());
        } else {
            if (!TextUtils.isEmpty(GameConfig.userId) && !TextUtils.isEmpty(GameConfig.token)) {
                loginInfo = new LoginInfo(GameConfig.userId, GameConfig.token);
            }
        }
        if (loginInfo != null) {
            if (FusionUtil.getInstance().isShowBindMobileOrRealName && WyGame.sIResultFusionSdkLogin != null) {
                WyGame.sIResultFusionSdkLogin.onSuccess(loginInfo);
                return;
            }
            if (loginCallback != null) {
                loginCallback.onSuccess(loginInfo);
            }
        } else {
            if (FusionUtil.getInstance().isShowBindMobileOrRealName && WyGame.sIResultFusionSdkLogin != null) {
                WyGame.sIResultFusionSdkLogin.onFail(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:loginInfo is null");
                return;
            }
            if (loginCallback != null) {
                loginCallback.onFail(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:loginInfo is null");
            }
        }
    }

    /**
     * 融合用到的支付接口
     */
    protected static void fusionPay(String orderNum, PaymentInfo info, final ReqCreateOrderExtend extend) {
        // Passes the order number, payment info and extras unchanged to Api.fusionPay.
        Api.getInstance().fusionPay(orderNum, info, extend);
    }

    /**
     * 展示弹窗webview. 融合
     */
    public static void showPopupDialog(Activity activity, int width, int height, String url, boolean touchBlack, boolean isShowBackground, boolean isShowCloseButton, String landscape, final String cpRequestId, IResult<String> listener) {
        // Creates a new frame on each call and hides the ball while it is open; removePopupDialog
        // brings the ball back.
        popupDialog = new PopupDialogFrame();
        popupDialog.showPopupDialog(activity, width, height, url, touchBlack, isShowBackground, isShowCloseButton, landscape, false, cpRequestId, listener);
        InitUtil.isShowFloatBall = false;
        hideFloatBall();
    }

    /**
     * 移除弹窗
     */
    public static void removePopupDialog() {
        // Like removePayDialog, it restores the ball flag and shows the ball even when no dialog
        // was open.
        if (popupDialog != null) {
            popupDialog.onRemove();
            popupDialog = null;
        }
        InitUtil.isShowFloatBall = true;
        showFloatBallIfAllowed();
    }

    /**
     * 展示广告
     */
    public static void showAds(Activity activity, String adType, String adId) {
        // When not logged in, the failure goes to sShowAdsListener instead of a toast.
        if (loggedIn) {
            FusionUtil.getInstance().fusionShowAds(activity, adType, adId);
        } else {
            if (WyGame.sShowAdsListener != null) {
                WyGame.sShowAdsListener.onFail(SdkUtils.getString(SdkUtils.getResourceId("wy_please_login_first", "string")));
            }
        }
    }

    /**
     * 允许时展示悬浮球
     */
    public static void showFloatBallIfAllowed() {
        // Only makes an existing ball visible and never creates one, so before the first login
        // this does nothing.
        if (!GameConfig.floatBallDisabled && floatBall != null) {
            floatBall.setVisibility(true);
        }
    }

    /**
     * 标记应用是否在后台
     */
    public static void setBackground(boolean background) {
        isBackground = background;
    }

    /**
     * 销毁时移除SDK的悬浮层和弹框
     */
    public static void onDestroy() {
        // The ball is removed first, so when removePayDialog and removePopupDialog later set
        // isShowFloatBall to true and call showFloatBallIfAllowed, nothing reappears.
        removeFloatBall();
        removeTestFrame();
        removePayDialog();
        removePopupView(true);
        removeMarqueeView(true);
        removePopupDialog();
    }

    /**
     * 监听屏幕状态，恢复悬浮球显示
     */
    private static void watchScreenState() {
        // Registers a new watcher on each call. When the screen turns on, a cleared
        // isShowFloatBall is set back to true and the ball shown, even if a pay, login or popup
        // dialog had turned it off.
        ScreenStateWatcher watcher = new ScreenStateWatcher(SdkUtils.getContext());
        watcher.register(new ScreenStateWatcher.OnScreenStateListener() {
            @Override
            public void onScreenOn() {
                if (!InitUtil.isShowFloatBall) {
                    InitUtil.isShowFloatBall = true;
                    showFloatBallIfAllowed();
                }
            }
        });
    }
}

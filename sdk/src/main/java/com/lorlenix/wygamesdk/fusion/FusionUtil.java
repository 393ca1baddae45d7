/*
 * Connects the game's fusion layer to UCGameSdk: fusionOnCreate registers an event receiver and
 * initialises the SDK with the numeric appId, and later SDK events are forwarded to the login and
 * pay callbacks held by WyGameHandler. Login takes two steps: fusionLogin opens the SDK login, the
 * receiver's event-4 handler passes the returned session id to channelLogin, and
 * WyGame.fusionSdkLogin turns it into a LoginInfo for the game. Payment also takes two steps: an
 * order is first created through WyGame.fusionSdkPayInit, and its id is then passed to the SDK's
 * pay call. The shared instance holds the channel parameters these calls read, and fusionOnDestroy
 * unregisters the receiver.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginUserOauthUser;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.DeviceInfoUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.view.WyActivityManager;

import java.lang.reflect.Method;
import java.util.Map;

public class FusionUtil extends FusionSupport{
    /**
     * Created lazily by getInstance; volatile, so a thread that reads a non-null value also sees
     * the object's fields fully initialised.
     */
    private static volatile FusionUtil sInstance;

    /**
     * Compared by isOriginalPackage against "0" and by isChannelPackage against "3", so with this
     * default the build reports itself as a channel package and not as the original one.
     */
    public String channelNum = "3";
    /**
     * 联运参数
     */
    public String appId = "0";
    public String appKey = "YOUR_APP_KEY";
    /**
     * Sent as the source identifier in both WyGame.fusionSdkLogin and WyGame.fusionSdkPayInit.
     */
    public String src = "9gamedj";
    public String fusionSign = "";

    public boolean isShowFloat = false;
    public ResultLoginUserOauthUser resultLoginUserOauthUser = null;
    public String serverNotifyUrl = "";

    private Activity mainActivity;
    public static String orderAmount = "";

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * second check inside the lock keeps two threads that both saw null from each building an
     * instance.
     */
    public static FusionUtil getInstance() {
        if (sInstance == null) {
            synchronized (FusionUtil.class) {
                if (sInstance == null) {
                    sInstance = new FusionUtil();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void fusionOnCreate(Activity activity) {

        // The @Subscribe handlers in eventReceiver only run while it is registered;
        // fusionOnDestroy removes this same object.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);

        // appId must hold a decimal integer, because Integer.parseInt below throws
        // NumberFormatException otherwise and initSdk is then never reached; the default "0" gives
        // game id 0.
        ParamInfo paramInfo = new ParamInfo();

        /**游戏ID*/
        paramInfo.setGameId(Integer.parseInt(appId));

        /**游戏横竖屏方向*/
        paramInfo.setOrientation(UCOrientation.LANDSCAPE);

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", paramInfo);

        /**客户端是否接管应用权限管理功能*/
        sdkParams.put("game_had_request_permission", true);

        // A missing activity is only printed here; an init failure that the SDK reports as an
        // event goes to onInitFailed, which only logs it.
        try {
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fusionAssemblyRuleInit(Context context, String url, String info, String time, String yszc, String endUrl) {

    }


    @Override
    public void fusionOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void fusionOnPause(Activity activity) {

    }

    @Override
    public void fusionOnNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void fusionOnWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void fusionOnResume(Activity activity) {

    }

    @Override
    public void fusionOnDestroy(Activity activity) {
        /**注销SDK事件接收器*/
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }

    @Override
    public void fusionOnStart(Activity activity) {

    }

    @Override
    public void fusionOnStop(Activity activity) {

    }

    @Override
    public void fusionOnRestart(Activity activity) {

    }

    @Override
    public void fusionOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void fusionInit(Context context, String appId, String appKey, String appSecret, String extraKey, String extraSecret) {

    }

    @Override
    public void fusionAfterInit() {

    }

    @Override
    public boolean fusionLogin(Activity activity) {
        mainActivity = activity;
        try {
            // Init and activity exceptions fail the login through loginCallback; the method returns
            // true either way.
            UCGameSdk.defaultSdk().login(activity, null);
        } catch (AliNotInitException | AliLackActivityException e) {
            if (WyGameHandler.loginCallback != null) {
                WyGameHandler.loginCallback.onFail(e.toString());
            }
        }
        return true;
    }

    @Override
    public void fusionLogin() {

    }

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        @Subscribe(event = 1)
        private void onInitSucc() {
            LogUtils.logError("uc 9.3.12_7.6.3.9 初始化成功");
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            LogUtils.logError("uc 9.3.12_7.6.3.9 初始化失败:" + msg);
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // The SDK supplies only a session id, so channelLogin gets an empty userId and this
            // sid as sessionId, and WyGame.fusionSdkLogin finishes the login.
            channelLogin("", sid);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String reason) {
            if (WyGameHandler.loginCallback != null) {
                WyGameHandler.loginCallback.onFail(reason);
            }
            LogUtils.logError("登录失败:" + reason);
        }

        @Subscribe(event = 7)
        private void onPaySucc(Bundle param) {
            // The Bundle is marked with result "00", and payCallback receives its cp_order_id,
            // which is the order id that fusionPayAction put into the pay params.
            param.putString("result", "00");
            if (WyGameHandler.payCallback != null) {
                WyGameHandler.payCallback.onSuccess(param.getString("cp_order_id"));
            }
        }

        @Subscribe(event = 8)
        private void onPayFailed(String error_msg) {
            if (WyGameHandler.payCallback != null) {
                WyGameHandler.payCallback.onFail(error_msg);
            }
        }

        //退出游戏的回调
        @Subscribe(event = 15)
        private void onExitSucc() {
            // The order matters: the game's exit listener runs first, then the MQTT connection is
            // closed and the tracked activities are finished, and the process is killed last, so
            // no code after killProcess runs.
            if(WyGame.sOnExitListener != null) {
                WyGame.sOnExitListener.onExit();
            }
            WyMqttService.getInstance().disconnect();
            WyActivityManager.getInstance().appExit(SdkUtils.getContext());
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        //取消退出游戏的回调
        @Subscribe(event = 16)
        private void onExitCanceled() {
        }
    };

    /**
     * Exchanges the channel user and session ids, together with src and appId, for a LoginInfo
     * through WyGame.fusionSdkLogin. Both outcomes go to WyGameHandler.loginCallback when one is
     * set; when none is set, the result is only logged.
     */
    @Override
    public void channelLogin(String userId, String sessionId) {
        WyGame.fusionSdkLogin(src, appId, userId, sessionId, null, new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                if(WyGameHandler.loginCallback != null){
                    WyGameHandler.loginCallback.onSuccess(loginInfo);
                }
                LogUtils.logInfo("登录成功");
            }

            @Override
            public void onFail(String errorInfo) {
                if (WyGameHandler.loginCallback != null) {
                    WyGameHandler.loginCallback.onFail(errorInfo);
                }
                LogUtils.logInfo(errorInfo);
            }
        });
    }

    @Override
    public boolean exitGame(Activity activity) {
        try {
            // The outcome arrives later as the exit or exit-cancelled event. A channel that is not
            // initialised returns false, so the SDK's own exit dialog is shown.
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (AliNotInitException e) {
            return false;
        } catch (AliLackActivityException e) {
        }
        return true;
    }

    @Override
    public void fusionExitGame(Activity activity) {

    }

    @Override
    public void fusionLogout() {

    }

    @Override
    public void fusionSwitchAccount(Activity activity) {

    }

    @Override
    public boolean fusionPayAction(final Activity activity, final PaymentInfo orderInfo) {
        // The order is created first, and the SDK pay screen opens only after
        // WyGame.fusionSdkPayInit returns an order id. The method returns true before either
        // outcome is known.
        WyGame.fusionSdkPayInit(src, orderInfo, null, new IResult<String>() {
            @Override
            public void onSuccess(String orderId) {

                int payPrice = (int) Math.round(Double.parseDouble(orderInfo.getOrderAmount()) * 100);

                // order_amount is the original amount string, notify_url and attach_info are sent
                // empty, and cp_order_id is the server order id that comes back in the Bundle
                // handled by onPaySucc.
                SDKParams params = new SDKParams();
                params.put("app_name", DeviceInfoUtils.getAppName());
                params.put("product_name", orderInfo.getSubject());
                params.put("order_amount", orderInfo.getOrderAmount());
                params.put("notify_url", "");
                params.put("attach_info", "");
                params.put("cp_order_id", orderId);

                try {
                    // Exceptions from pay fail the payment through payCallback.
                    UCGameSdk.defaultSdk().pay(activity, params);
                } catch (IllegalArgumentException | AliNotInitException | AliLackActivityException e) {
                    if (WyGameHandler.payCallback != null) {
                        WyGameHandler.payCallback.onFail(e.toString());
                    }
                }
            }

            @Override
            public void onFail(String errorInfo) {
                if (WyGameHandler.payCallback != null) {
                    WyGameHandler.payCallback.onFail(errorInfo);
                }
            }
        });
        return true;
    }

    @Override
    public void fusionPayAction(String orderId, String sign) {

    }

    @Override
    public void callBackCp(AccountInfo accountInfo) {

    }

    @Override
    public void fusionSendRoleInfo(RoleInfo roleInfo) {

    }

    @Override
    public void fusionCreateRole(RoleInfo roleInfo) {

    }

    @Override
    public void fusionSelectServer(String serverId, String serverName, String uid) {

    }

    @Override
    public void fusionEnterGame(RoleInfo roleInfo) {

    }


    @Override
    public void fusionRegister(String memberId, String userName) {

    }

    @Override
    public void fusionShowAds(Activity activity, String adType, String adId) {

    }

    @Override
    public void fusionOnConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public boolean isOriginalPackage() {
        return channelNum.equals("0");
    }

    @Override
    public boolean isChannelPackage() {
        return channelNum.equals("3");
    }

    /**
     * Reports a function as supported when this class has a public method of that name that takes
     * a Map, or failing that one with no arguments; getMethod also finds inherited public methods.
     * For example, "fusionLogin" fails the Map lookup but matches the no-argument overload, so the
     * result is true; any other signature gives false.
     */
    @Override
    public boolean isSupportFunction(String function) {
        try {
            Method method = getClass().getMethod(function, Map.class);
            if (method != null) {
                return true;
            }
        } catch (NoSuchMethodException e) {
            try {
                Method method = getClass().getMethod(function);
                if (method != null) {
                    return true;
                }
            } catch (NoSuchMethodException e1) {

            }
        }
        return false;
    }

    /**
     * Returns true exactly when a class named com.org.MainActivity can be loaded; the argument
     * does not change the result.
     */
    @Override
    public boolean isChannelSdk(String s) {
        try {
            Class.forName("com.org.MainActivity");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public String getOtherChannelId(Context context) {
        String channelId = "";
        if (!TextUtils.isEmpty(channelId)) {
            return channelId;
        }
        return channelId;
    }

    @Override
    public void setOaid(String oaid) {

    }

}

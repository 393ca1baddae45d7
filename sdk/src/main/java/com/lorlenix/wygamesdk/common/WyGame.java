/*
 * Static entry point the game calls into the SDK: it checks call order and arguments, stores the
 * game's callbacks in public static fields, and hands each request to WyGameHandler or FusionUtil.
 * Setup must run onCreate and then init. Init saves the app credentials and reads the storage and
 * phone-state permission state, and it may ask for those permissions. It then waits briefly for a
 * device id before starting WyGameHandler, and a permission answer re-enters that path through
 * onRequestPermissionsResult. login needs onResume to have run, login, switchAccount and pay
 * refuse to run off the main thread, and the lifecycle methods forward to the fusion layer while
 * tracking foreground state to pause and resume the subscription service.
 */
package com.lorlenix.wygamesdk.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.req.ReqCreateOrder.ReqCreateOrderExtend;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.RegisterAccountListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.FileStore;
import com.lorlenix.wygamesdk.utils.DeviceInfoUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.view.WyActivityManager;

/**
 * 游戏中需要调用的接口集合类
 */
public class WyGame {

    /**
     * Starts true. onStop sets it from SdkUtils.isAppInForeground, and onResume only re-subscribes
     * and records a return time when it was false, so the background and foreground steps run in
     * pairs.
     */
    public static boolean isForeground = true;
    /**
     * 获取权限的requestCode
     */
    private static final int WY_REQUEST_CODE = 33;
    /**
     * Returned by getWyApi when set. When it is null, getWyApi asks WyGameHandler to create one
     * instead, and nothing in this class assigns it.
     */
    public static IWXAPI iwxapi;
    /**
     * The listener fields below are public and static, so they are readable anywhere in the
     * process. Each setter or API call overwrites the previous value, so only the listener from
     * the latest call of that kind is held.
     */
    public static SwitchAccountListener sSwitchAccountListener;
    public static RegisterAccountListener sRegisterAccountListener;
    public static IResult<String> sShowAdsListener;
    public static IResult<String> sIResultInit;
    public static IResult<LoginInfo> sIResultLoginInfo;
    public static IResult<String> sIResultPay;
    public static IResult<String> sIResultPrivacyPolicy;
    public static IResult<String> sIResultCoinPay;
    public static IResult<LoginInfo> sIResultFusionSdkLogin;
    public static IResult<String> sIResultFusionPay;
    public static IResult<RealNameInfo> sIResultRealName;
    public static OnExitListener sOnExitListener;
    /**
     * 等待设备标识的重试次数
     */
    private static int connectTimes = 0;
    /**
     * Set only by onCreate and never cleared in this class. init refuses to run until it is true.
     */
    private static boolean isOnCreate;

    /**
     * 游戏页面是否处于onResume状态，用于判断WyGame.login()接口调用顺序
     */
    private static boolean isOnResume;

    /**
     * MainActivity，用于权限申请结果返回后继续初始化
     */
    private static Activity mainActivity;

    /**
     * log： 记录login接口的调用次数
     */
    private static int sInvokeLoginTimes = 0;

    public static int sLoginSuccessTimes;

    /**
     * 游戏初始化，默认弹框提示用户进行权限同意，
     * 检查是否授权SD卡读写、设备信息的权限
     *
     * @param appId     appId
     * @param appSecret appSecret
     * @param activity  activity
     * @param result    初始化回调接口
     */
    public static void init(String appId, String appSecret,@NonNull Activity activity,IResult<String> result) {
        // Delegates with checkPermissions true, so the permission explanation or the system prompt
        // may appear.
        init(appId, appSecret, activity, true, result);
    }

    /**
     * 初始化
     *
     * @param appId            appId
     * @param appSecret        appSecret
     * @param activity         activity
     * @param checkPermissions 检查是否授权SD卡读写、设备信息的权限，true：检查，false：不检查
     * @param result         初始化回调结果
     */
    public static void init(String appId, String appSecret,@NonNull Activity activity, boolean checkPermissions,IResult<String> result) {
        // Call-order guard: if onCreate has not run, init only shows and logs an error, and the
        // init callback is neither stored nor called.
        if (isOnCreate) {
            // State 1 marks init as started. requestPermissionsResult continues initialization
            // only while the state is 1.
            WyGameHandler.setInitState(1);

            // A missing activity or empty credentials stop init with a toast and a log, without
            // calling result.
            if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_init_parameter_error", "string")));
                LogUtils.log(SdkUtils.getString(SdkUtils.getResourceId("wy_init_parameter_error", "string")));
                return;
            }
            LogUtils.log("init: " + activity.toString());
            // Credentials go both into GameConfig for this process and into shared preferences
            // under fixed keys.
            GameConfig.appId = appId;
            SharedPrefsUtils.getInstance().putString("WY_APP_ID", appId);
            GameConfig.appSecret = appSecret;
            SharedPrefsUtils.getInstance().putString("WY_APP_SECRET", appSecret);
            // Stored before the permission step so the result can still be delivered after the
            // asynchronous permission prompt and the device-id wait.
            sIResultInit = result;
            getPermission(activity, checkPermissions);
        } else {
            ToastUtils.showLong("接入错误，WyGame.onCreate()方法未调用");
            LogUtils.log("接入错误，WyGame.onCreate()方法未调用");
        }
    }

    /**
     * 获取权限 默认弹框提示用户进行权限同意
     */
    private static void getPermission(@NonNull Activity activity, boolean checkPermissions) {
        // Kept so that requestPermissionsResult, which has no Activity parameter, can resume
        // initialization on the same activity.
        mainActivity = activity;
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        for (String permission : permissions) {
            // For a permission not yet granted, the flag takes the rationale value, which is true
            // when the user has already refused it once and false otherwise. A true flag therefore
            // means granted or previously refused, not only granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                //权限未授权，若返回值为true,说明当前用户已经拒绝过该权限
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    GameConfig.hasStoragePermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    GameConfig.hasPhonePermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);
                }
            } else {
                //权限已授权
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    GameConfig.hasStoragePermission = true;
                }
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    GameConfig.hasPhonePermission = true;
                    // The device id is read only when phone permission is granted. Storage comes
                    // first in the array, so hasStoragePermission is already updated for this pass
                    // when the file save is decided.
                    String imei = DeviceInfoUtils.getDeviceIdCompat();
                    if (!TextUtils.isEmpty(imei)) {
                        // Spaces are stripped before the id is stored in GameConfig, in shared
                        // preferences and, when storage is allowed, in a file.
                        imei = imei.replaceAll(" ", "");
                        GameConfig.imei = imei;
                        SharedPrefsUtils.getInstance().putString(SdkUtils.getString(SdkUtils.getResourceId("wy_user_info_imei", "string")), imei);
                        if (GameConfig.hasStoragePermission) {
                            FileStore.save("wysdkdataimei.xml", imei);
                        }
                    }
                }
            }
        }
        // The prompt appears only when checking is on and both flags are false. If either flag is
        // true, for example storage granted and phone never asked, initialization goes ahead
        // without asking.
        if (checkPermissions && !GameConfig.hasStoragePermission && !GameConfig.hasPhonePermission) {
            showPermissionsInfo(activity, permissions);
        } else {
            initAfterGetPermission(activity);
        }
    }

    /**
     * 动态申请授权，用户同意或拒绝之后的处理
     *
     * @param requestCode  请求码
     * @param permissions  权限类型
     * @param grantResults 权限授予结果
     */
    public static void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty permissions array, which Android delivers when a request is interrupted, is
        // ignored entirely.
        if (permissions.length > 0) {
            // Flags are updated only for this class's own request code. Other codes still reach
            // the resume step below.
            if (requestCode == WY_REQUEST_CODE) {
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Here the storage flag becomes the actual grant result, replacing the
                        // rationale value set by getPermission.
                        GameConfig.hasStoragePermission = grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            GameConfig.hasPhonePermission = true;
                            String imei = DeviceInfoUtils.getDeviceIdCompat();
                            if (!TextUtils.isEmpty(imei)) {
                                imei = imei.replaceAll(" ", "");
                                GameConfig.imei = imei;
                                SharedPrefsUtils.getInstance().putString(SdkUtils.getString(SdkUtils.getResourceId("wy_user_info_imei", "string")), imei);
                                if (GameConfig.hasStoragePermission) {
                                    FileStore.save("wysdkdataimei.xml", imei);
                                }
                            }
                        }
                    }
                }
            }
            // Initialization resumes only while init has marked state 1, using the activity saved
            // in getPermission. This continues the flow that stopped to show the prompt.
            if (WyGameHandler.getInitState() == 1) {
                initAfterGetPermission(mainActivity);
            }
        }
    }

    /**
     * 获取权限后的初始化操作
     */
    private static void initAfterGetPermission(@NonNull Activity activity) {
        // initSdk runs once per process. The retries below re-enter this method and skip it.
        if (!WyGameHandler.sdkInitialized) {
            WyGameHandler.initSdk(activity);
        }

        // From Android 10 on, start waits for the device uid to become available. Older versions
        // start the handler at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final String oaid = DeviceInfoUtils.getDeviceUid();
            if (!TextUtils.isEmpty(oaid) ) {
                // Reset so that a later call gets the full retry budget again.
                connectTimes = 0;
                WyGameHandler.init(activity);
            } else {
                // Trace: each empty read increments the counter and, while it stays at 8 or below,
                // schedules another attempt 200 ms later. The ninth empty read makes it 9, resets
                // it and starts anyway, so the wait is at most about 1.6 seconds.
                connectTimes++;
                if (connectTimes <= 8) {
                    // new Handler() binds to the calling thread's Looper, so this path needs a
                    // thread that has one, normally the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initAfterGetPermission(activity);
                        }
                    }, 200);
                } else {
                    connectTimes = 0;
                    WyGameHandler.init(activity);
                }
            }
        }else {
            WyGameHandler.init(activity);
        }
    }

    /**
     * 展示权限的内容
     *
     * @param permissions 权限类型数组
     */
    public static void showPermissionsInfo(final Activity activity, final String[] permissions) {
        // When FusionUtil reports the original package, the system prompt is requested directly.
        // Otherwise an explanation dialog comes first.
        if (FusionUtil.getInstance().isOriginalPackage()) {
            ActivityCompat.requestPermissions(activity, permissions, WY_REQUEST_CODE);
        } else {
            CommonDialog mDialog = new CommonDialog(activity, false, SdkUtils.getResourceId("wy_my_dialog", "style"),
                    "\u4e3a\u4fdd\u8bc1\u6b63\u5e38\u4f53\u9a8c\u6e38\u620f\u5185\u5bb9\uff0c\u7279\u5411\u60a8\u7533\u8bf7\u4ee5\u4e0b\u6743\u9650\uff0c\u7533\u8bf7\u540e\u53ef\u4e8e\u7cfb\u7edf\u8bbe\u7f6e\u8fdb\u884c\u5173\u95ed\u6388\u6743\u3002\n\n1.\u8bbe\u5907\u4fe1\u606f\uff1a\u4fdd\u969c\u60a8\u6e38\u620f\u8d26\u53f7\u5b89\u5168\u53ca\u5e7f\u544a\u6570\u636e\u9a8c\u8bc1\u3002 \n\n 2.\u8bfb\u5199\u5b58\u50a8\uff1a\u5b58\u50a8\u8d26\u53f7\u4fe1\u606f\u3001\u4fdd\u969c\u8d26\u53f7\u5b89\u5168\u53ca\u6e38\u620f\u6570\u636e\u5b58\u50a8\u3002",
                    new CommonDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            // Only a confirm leads to the system prompt, whose answer arrives
                            // through onRequestPermissionsResult and resumes initialization there.
                            if (confirm) {
                                ActivityCompat.requestPermissions(activity, permissions, WY_REQUEST_CODE);
                            }
                            // The dialog is dismissed in both cases, after the request has been
                            // made on confirm.
                            dialog.dismiss();
                        }
                    }).setPositiveButton(SdkUtils.getString(SdkUtils.getResourceId("wy_continue", "string"))).setNegativeButton("").setTitle("权限使用说明");
            mDialog.show();
        }
    }

    /**
     * 游戏登陆
     *
     * @param activity 游戏的Activity
     * @param listener 游戏登陆结果的回调接口
     */
    public static void login(@NonNull Activity activity, IResult<LoginInfo> listener) {
        // login needs onResume to have run at least once. isOnResume is never reset in this class,
        // so a later pause does not block login.
        if (isOnResume) {
            if (activity == null) {
                ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_login_parameter_error", "string")));
                return;
            }
            // Calls from other threads only toast and log, and their listener is not stored.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                sInvokeLoginTimes++;
                LogUtils.log("login总次数: " + sInvokeLoginTimes + "  activity:" + activity.toString() + ",product_id:" + GameConfig.productId);
                // Replaces any earlier login listener.
                sIResultLoginInfo = listener;
                // Passes auto false and login type "0", the defaults the four-argument overload
                // falls back to.
                WyGameHandler.login(activity, false, "0");
            } else {
                ToastUtils.showShort("未在主线程调用接口");
                LogUtils.log("未在主线程调用接口");
            }
        } else {
            ToastUtils.showLong("WyGame.onResume()接口未调用");
            LogUtils.log("接入错误，WyGame.onResume()接口未调用");
        }
    }

    /**
     * 游戏登陆
     *
     * @param activity 游戏的Activity
     * @param auto      是否自动登录
     * @param loginType 登录方式，为空时按"0"处理
     * @param listener 游戏登陆结果的回调接口
     */
    public static void login(@NonNull Activity activity,boolean auto,String loginType,IResult<LoginInfo> listener) {
        // Same order, null check and thread check as the two-argument login. Only the values
        // passed on to WyGameHandler differ.
        if (isOnResume) {
            if (activity == null) {
                ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_login_parameter_error", "string")));
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                sInvokeLoginTimes++;
                LogUtils.log("login总次数: " + sInvokeLoginTimes + "  activity:" + activity.toString() + ",product_id:" + GameConfig.productId);
                sIResultLoginInfo = listener;
                // An empty or null loginType is sent as "0", the same value the two-argument login
                // uses.
                if (!TextUtils.isEmpty(loginType)){
                    WyGameHandler.login(activity, auto, loginType);
                }else {
                    WyGameHandler.login(activity, auto, "0");
                }
            } else {
                ToastUtils.showShort("未在主线程调用接口");
                LogUtils.log("未在主线程调用接口");
            }
        } else {
            ToastUtils.showLong("WyGame.onResume()接口未调用");
            LogUtils.log("接入错误，WyGame.onResume()接口未调用");
        }
    }
    /**
     * 隐私政策弹框
     *
     * @param activity 激活的Activity
     * @param listener 回调信息
     */
    public static void showPrivacyPolicy(@NonNull Activity activity, IResult<String> listener) {
        // activity.toString() is called for the log, so a null activity throws here before the
        // listener is stored.
        LogUtils.log("showPrivacyPolicy:" + activity.toString());
        sIResultPrivacyPolicy = listener;
        // Always has the SDK handle the dialog. The three-argument overload lets the game choose.
        WyGameHandler.showPrivacyPolicy(activity, true);
    }

    /**
     * 展示隐私弹框，可控制是否由SDK处理
     *
     * @param activity         激活的Activity
     * @param isProcessedBySdk 是否由SDK处理
     * @param listener         回调信息
     */
    public static void showPrivacyPolicy(@NonNull Activity activity, boolean isProcessedBySdk, IResult<String> listener) {
        LogUtils.log("showPrivacyPolicy，isProcessedBySdk：" + isProcessedBySdk + "," + activity.toString());
        sIResultPrivacyPolicy = listener;
        WyGameHandler.showPrivacyPolicy(activity, isProcessedBySdk);
    }

    public static void setSwitchAccountListener(SwitchAccountListener switchAccountListener) {
        LogUtils.log("setSwitchAccountListener");
        // Replaces any previous switch-account listener, and null clears it.
        sSwitchAccountListener = switchAccountListener;
    }

    /**
     * 获取渠道子包id
     *
     * @return 渠道子包id
     */
    public static String getWyPackageId() {
        LogUtils.log("getWyPackageId");
        // Returns the same campaignId as getWyCampaignId, so both names read one field.
        return GameConfig.campaignId;
    }

    /**
     * 获取渠道子包id
     *
     * @return 渠道子包id
     */
    public static String getWyCampaignId() {
        LogUtils.log("getWyCampaignId");
        return GameConfig.campaignId;
    }

    /**
     * 获取SDK版本号
     */
    public static String getWySdkVersion() {
        return SdkUtils.version;
    }

    /**
     * 切换账号
     */
    public static void switchAccount() {
        LogUtils.log("switchAccount");
        // Relogin runs only on the main thread. Any other thread gets just a toast and a log.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            WyGameHandler.reLogin();
        } else {
            ToastUtils.showShort("未在主线程调用接口");
            LogUtils.log("未在主线程调用接口");
        }
    }

    /**
     * 注销
     */
    public static void logout() {
        LogUtils.log("logout");
        // Unlike login and switchAccount, logout has no thread check and goes straight to the
        // handler.
        WyGameHandler.logout();
    }

    /**
     * 实名认证
     */
    public static void realName(IResult<RealNameInfo> listener) {
        LogUtils.log("realName");
        // The listener is stored first, and false is passed unchanged to
        // WyGameHandler.showRealName.
        sIResultRealName = listener;
        WyGameHandler.showRealName(false);
    }

    /**
     * 退出游戏
     */
    public static void exit(@NonNull Activity activity,OnExitListener exitListener) {
        LogUtils.log("exit");
        // The listener is stored before the handler runs, so it is in place for whatever exit flow
        // the handler starts.
        sOnExitListener = exitListener;
        WyGameHandler.exitGame(activity);
    }

    /**
     * 聚合渠道支付接口
     */
    public static void fusionSdkPayInit(String userId, PaymentInfo paymentInfo, ReqCreateOrderExtend extend, IResult<String> listener) {
        // Unlike pay, there are no fast-click, null or thread checks here, and the arguments go to
        // the handler as given.
        sIResultFusionPay = listener;
        WyGameHandler.fusionPay(userId, paymentInfo, extend);
    }

    /**
     * 聚合渠道登录接口
     */
    public static void fusionSdkLogin(String userId, String token, String extend, String userName,
                                      ReqLoginOauthUserExtend oauthExtend, IResult<LoginInfo> listener) {
        // The listener is set before the request is sent, replacing any earlier fusion login
        // listener.
        sIResultFusionSdkLogin = listener;
        WyGameHandler.fusionLoginRequest(userId, token, extend, userName, oauthExtend);
    }

    /**
     * 提交角色信息接口
     */
    public static void commitRoleInfo(@NonNull RoleInfo roleInfo) {
        LogUtils.log("commitRoleInfo");
        WyGameHandler.commitRoleInfo(roleInfo, true);
    }

    /**
     * 选择服务器接口
     */
    public static void selectServer(String serverId, String serverName, String serverExtra) {
        LogUtils.log("selectServer:" + serverId);
        WyGameHandler.selectServer(serverId, serverName, serverExtra);
    }

    /**
     * 创建角色接口
     */
    public static void createRoleInfo(@NonNull RoleInfo roleInfo) {
        LogUtils.log("createRoleInfo");
        WyGameHandler.createRole(roleInfo);
    }

    /**
     * 进入游戏接口
     */
    public static void enterGame(@NonNull RoleInfo roleInfo) {
        LogUtils.log("enterGame");
        WyGameHandler.enterGame(roleInfo);
    }

    /**
     * 普通支付接口
     */
    public static void pay(@NonNull Activity activity, @NonNull PaymentInfo paymentInfo, IResult<String> listener) {
        LogUtils.log("pay");
        // A repeat reported by SdkUtils.isFastClick ends the call silently with no callback, so a
        // quick second tap does not reach the handler.
        if (SdkUtils.isFastClick()) {
            return;
        }
        if (activity == null) {
            ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_create_order_parameter_error", "string")));
            return;
        }
        // A null uid skips this check. A non-null uid has to equal the logged-in GameConfig.userId,
        // or the payment is rejected before an order is made.
        if (paymentInfo.getUid() != null && !paymentInfo.getUid().equals(GameConfig.userId)) {
            ToastUtils.showLong(SdkUtils.getString(SdkUtils.getResourceId("wy_pay_parameter_error", "string")));
            LogUtils.log("支付参数uid异常");
            return;
        }
        // The pay listener is replaced only after every check passes, so a rejected call leaves
        // the earlier listener in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sIResultPay = listener;
            // false selects the normal payment path, while h5CoinPay passes true.
            WyGameHandler.pay(activity, paymentInfo, false);
        } else {
            ToastUtils.showShort("未在主线程调用接口");
            LogUtils.log("未在主线程调用接口");
        }

    }

    /**
     * H5游戏货币支付接口
     *
     * @param activity    activity
     * @param paymentInfo 支付参数信息
     * @param onH5PayListener 支付结果回调
     */
    public static void h5CoinPay(@NonNull Activity activity, @NonNull PaymentInfo paymentInfo,
                                 IResult<String> onH5PayListener) {
        // Same fast-click, activity and uid checks as pay, but with no main-thread check, and the
        // result goes to the coin-pay listener.
        if (SdkUtils.isFastClick()) {
            return;
        }
        if (activity == null) {
            ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_create_order_parameter_error", "string")));
            return;
        }
        if (paymentInfo.getUid() != null && !paymentInfo.getUid().equals(GameConfig.userId)) {
            ToastUtils.showLong(SdkUtils.getString(SdkUtils.getResourceId("wy_pay_parameter_error", "string")));
            LogUtils.log("支付参数uid异常");
            return;
        }
        sIResultCoinPay = onH5PayListener;
        WyGameHandler.pay(activity, paymentInfo, true);
    }

    /**
     * 标记onCreate已调用，并登记Activity
     */
    public static void onCreate(@NonNull Activity activity) {
        LogUtils.log("onCreate: ");
        // Sets the flag init depends on and registers the activity with WyActivityManager. Nothing
        // in this class clears the flag.
        isOnCreate = true;
        WyActivityManager.getInstance().addActivity(activity);
    }

    /**
     * SDK提供的生命周期
     */
    public static void onResume(@NonNull Activity activity) {
        LogUtils.log("onResume: " + activity.toString());
        // Set on every resume, which unlocks login.
        isOnResume = true;
        FusionUtil.getInstance().fusionOnResume(activity);
        // Only a return from background, as detected in onStop, re-subscribes and records the
        // return time. That time goes in the first argument, the opposite slot to the one onStop
        // fills.
        if (!isForeground) {
            WyMqttService.getInstance().subUnTopic();
            //前台
            DeviceInfoUtils.setAppSwitchTime(System.currentTimeMillis() + "", "");
            isForeground = true;
        }
        InitUtil.getInstance().initOnResume(activity);
        // Passes the current coin-pay mode to showPayAfterDelay on every resume.
        if (WyGameHandler.coinPayMode) {
            WyGameHandler.showPayAfterDelay(activity, true);
        } else {
            WyGameHandler.showPayAfterDelay(activity, false);
        }
    }

    public static void onPause(@NonNull Activity activity) {
        LogUtils.log("onPause: ");
        FusionUtil.getInstance().fusionOnPause(activity);
    }

    public static void onStop(@NonNull Activity activity) {
        LogUtils.log("onStop: ");
        // Foreground state is recomputed for the whole app, so stopping one activity while another
        // is still visible skips the background branch.
        isForeground = SdkUtils.isAppInForeground();
        // Going to background unsubscribes, marks the handler as background, records the leave
        // time in the second argument and removes the floating ball.
        if (!isForeground) {
            WyMqttService.getInstance().unsub();
            WyGameHandler.setBackground(true);
            DeviceInfoUtils.setAppSwitchTime("", System.currentTimeMillis() + "");
            FloatingMagnetView.removeFloatBallSidebar();
        }
        // The InitUtil and FusionUtil stop hooks run on every stop, whether the app went to
        // background or not.
        InitUtil.getInstance().initOnStop();
        FusionUtil.getInstance().fusionOnStop(activity);
    }

    public static void onStart(@NonNull Activity activity) {
        LogUtils.log("onStart: ");
        FusionUtil.getInstance().fusionOnStart(activity);
    }

    public static void onRestart(@NonNull Activity activity) {
        LogUtils.log("onRestart: ");
        FusionUtil.getInstance().fusionOnRestart(activity);
    }

    public static void onDestroy(@NonNull Activity activity) {
        LogUtils.log("onDestroy: ");
        // The handler is cleaned up before FusionUtil receives the destroy callback.
        WyGameHandler.onDestroy();
        FusionUtil.getInstance().fusionOnDestroy(activity);
    }

    public static void onActivityResult(@NonNull Activity activity, @NonNull int requestCode, @NonNull int resultCode, @NonNull Intent data) {
        LogUtils.log("onActivityResult:  requestCode: " + requestCode
                + "resultCode: " + resultCode);
        FusionUtil.getInstance().fusionOnActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtils.log("onRequestPermissionsResult:requestCode:" + requestCode);
        // The SDK's own permission handling runs first, so initialization may resume before the
        // fusion layer sees the result.
        requestPermissionsResult(requestCode, permissions, grantResults);
        FusionUtil.getInstance().fusionOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onNewIntent(@NonNull Activity activity, @NonNull Intent data) {
        LogUtils.log("onNewIntent: ");
        FusionUtil.getInstance().fusionOnNewIntent(activity, data);
    }

    public static void onWindowFocusChanged(@NonNull Activity activity, boolean hasFocus) {
        LogUtils.log("onWindowFocusChanged：" + hasFocus);
        FusionUtil.getInstance().fusionOnWindowFocusChanged(activity, hasFocus);
    }

    public static void onConfigurationChanged(@NonNull Activity activity, Configuration newConfig) {
        LogUtils.log("onConfigurationChanged");
        FusionUtil.getInstance().fusionOnConfigurationChanged(activity, newConfig);
    }

    /**
     * 是否支持登录界面广告位，当前始终返回false
     *
     * @return 是否支持登录界面广告位
     */
    public static boolean isSurportAds() {
        LogUtils.log("isSurportAds");
        // Fixed to false, and no state is read.
        return false;
    }

    /**
     * 展示广告
     *
     * @param activity      activity
     * @param adType        广告类型
     * @param adId          广告ID
     * @param iAdShowListener 展示广告回调
     */
    public static void wyShowAds(Activity activity, String adType, String adId, IResult<String> iAdShowListener) {
        // A fast repeat returns without calling the listener.
        if (SdkUtils.isFastClick()) {
            return;
        }
        LogUtils.log("wyShowAds");
        // Stored before the activity check, so a null activity still replaces the previous ad
        // listener and then fails the new one directly.
        sShowAdsListener = iAdShowListener;
        if (null != activity) {
            WyGameHandler.showAds(activity, adType, adId);
        } else {
            if (null != iAdShowListener) {
                iAdShowListener.onFail("广告接口传入参数异常");
            }
        }
    }

    /**
     * 注册用户Listener
     */
    public static void setRegisterAccountListener(RegisterAccountListener registerAccountListener) {
        LogUtils.log("setRegisterAccountListener");
        sRegisterAccountListener = registerAccountListener;
    }

    /**
     * 广告位
     *
     * @param adPosition  广告位类型
     * @param adId        广告ID
     * @param adName      广告标识
     * @param onlyType    广告唯一标识
     * @param adOnlyType  广告类型标识
     */
    public static void adView(@NonNull String adPosition,@NonNull String adId,@NonNull String adName,@NonNull String onlyType,@NonNull String adOnlyType) {
        LogUtils.log("adView");
        // All five values go unchanged to WyGameHandler.reportEvent.
        WyGameHandler.reportEvent(adPosition,adId,adName,onlyType, adOnlyType);
    }

    /**
     * 游戏内展示视频，url须以http开头
     */
    public static void showVideo(Activity activity,String url) {
        // Rejects a null activity, an empty url, or a url that does not start with "http". An
        // "https" url passes because it shares that prefix.
        if (activity == null || TextUtils.isEmpty(url)||!url.startsWith("http")) {
            ToastUtils.showShort("参数异常，请检查！");
            return;
        }
        WyGameHandler.playVideo(activity,url);
    }

    public static String getWyOaid(){
        // Uses the device uid first and falls back to DeviceInfoUtils.getOaid when it is empty.
        String oaid = DeviceInfoUtils.getDeviceUid();
        if (TextUtils.isEmpty(oaid)){
            oaid = DeviceInfoUtils.getOaid();
        }
        // Hyphens are removed and the remainder is checked with SdkUtils.containsAllChars against
        // "0". A match returns an empty string instead of the id.
        if (SdkUtils.containsAllChars(oaid.replace("-", ""), "0")){
            return "";
        }
        return oaid;
    }

    public static IWXAPI getWyApi(){
        // Returns the cached field when set, otherwise whatever WyGameHandler.createWxApi returns.
        // The result is not stored here.
        if(iwxapi!=null){
            return iwxapi;
        }else {
            return WyGameHandler.createWxApi();
        }
    }

    /**
     * 获取h5游戏在线打开地址
     */
    public static String getH5GameUrl() {
        return GameConfig.h5GameUrl;
    }

    /**
     * 浮标广播通知
     * @param title
     * @param content
     */
    public static void floatBallNotification(String title, String content) {
        // Forwards the title and content unchanged to WyGameHandler.notifyFloatBall.
        WyGameHandler.notifyFloatBall(title,content);
    }

}

/*
 * Runs phone-number one-key login as a lazily created singleton. initOneKeyLogin sets up the
 * one-key manager and, on its success code, prefetches the number. startOneKeyLogin shows a
 * loading dialog, styles the auth page with buildAuthUiConfig and opens it. The returned phone
 * token goes to the game server through loginWithToken. On success the account is stored, and
 * routeAfterLogin uses the server's action list to either open real-name verification or close the
 * login view through WyGameHandler. progressDialog is shared between showLoadingDialog and
 * dismissLoadingDialog, and callerFragment is set by startOneKeyLogin and read later by
 * openRealNameVerification.
 */
package com.lorlenix.wygamesdk.login.fast;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.tendinsv.OneKeyLoginManager;
import com.tencent.tendinsv.listener.GetPhoneInfoListener;
import com.tencent.tendinsv.listener.InitListener;
import com.tencent.tendinsv.listener.OneKeyLoginListener;
import com.tencent.tendinsv.listener.OpenLoginAuthListener;
import com.tencent.tendinsv.tool.TenDINsvUIConfig;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.db.AccountDatabase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.DensityUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginHelper {
    /**
     * volatile lets other threads see a fully constructed instance once the reference is published
     * by the double-checked lock below.
     */
    private static volatile OneKeyLoginHelper instance = null;
    /**
     * Holds the dialog most recently created by showLoadingDialog, so the auth-page callback can
     * dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Sent as the channel parameter of the fast-login request built in loginWithToken.
     */
    private String sdkChannel = "qcloud";
    private boolean loginStarted = false;
    /**
     * Set on every startOneKeyLogin call; its fragment manager later hosts RealNameFragment, and
     * when it is null openRealNameVerification closes the login view instead.
     */
    private Fragment callerFragment;

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static OneKeyLoginHelper getInstance() {
        //保证异步处理安全操作
        if (instance == null) {
            synchronized (OneKeyLoginHelper.class) {
                if (instance == null) {
                    instance = new OneKeyLoginHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化一键登录，初始化成功后预取号
     */
    public void initOneKeyLogin() {
        // Uses the SDK-wide context and the app key from GameConfig. Only code 1022 leads to the
        // number prefetch; any other code is logged with its reason and nothing is retried.
        OneKeyLoginManager.getInstance().init(SdkUtils.getContext(), GameConfig.oneKeyAppKey, new InitListener() {
            @Override
            public void a(int code, String reason) {
                if (code == 1022) {
                    requestPhoneInfo();
                } else {
                    LogUtils.log("tx oneClick init fail：" + reason);
                }
            }
        });
    }

    /**
     * 预登录（预取号）
     */
    public void requestPhoneInfo() {
        // The callback ignores both code and reason, so a failed prefetch is silent here.
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void a(int code, String reason) {
            }
        });
    }

    /**
     * Shows the text as a short toast and writes the same text to the log.
     */
    private void showMessage(String msg) {
        ToastUtils.showShort(msg);
        LogUtils.log(msg);
    }

    /**
     * Does nothing when no login callback is registered; only uid and token are passed on to the
     * caller.
     */
    private void notifyLoginSuccess(AccountInfo accountInfo) {
        if (null != WyGameHandler.loginCallback) {
            LoginInfo loginInfo = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            WyGameHandler.loginCallback.onSuccess(loginInfo);
        }
    }

    /**
     * 执行一键登录：显示加载框并拉起授权页
     */
    public void startOneKeyLogin(Activity activity, Fragment fragment) {
        // Stored before the auth page opens because the login result arrives asynchronously and
        // may need this fragment's manager to show real-name verification.
        this.callerFragment = fragment;
        showLoadingDialog(activity, SdkUtils.getString(SdkUtils.getResourceId("wy_fast_login_loading_hide", "string")));
        // The theme is set on the manager before openLoginAuth, so the page being opened uses it.
        TenDINsvUIConfig authThemeConfig = buildAuthUiConfig(SdkUtils.getContext());
        OneKeyLoginManager.getInstance().setAuthThemeConfig(authThemeConfig);
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void a(int code, String reason) {
                //唤起授权页回调
                dismissLoadingDialog();
                // Any open-auth callback first dismisses the loading dialog. For code 1023 the
                // reason is parsed as JSON and its innerDesc is appended to the failure toast; if
                // it is not JSON, the network hint is shown instead. Code 1000 shows nothing, and
                // every other code shows the network hint.
                if (code == 1023) {
                    try {
                        JSONObject jsonObject = new JSONObject(reason);
                        ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))
                                + ","
                                + jsonObject.optString("innerDesc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail_please_check_network", "string")));
                    }
                } else if (code != 1000) {
                    ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail_please_check_network", "string")));
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void a(int code, String result) {
                //一键登录回调
                try {
                    // Code 1000 reads token from the JSON result; a non-empty token goes to the
                    // server, while an empty or absent one ends login as a failure. Code 1011 is
                    // ignored. Any other code only toasts innerDesc and leaves the login view
                    // open.
                    if (code == 1000) {
                        JSONObject jsonObject = new JSONObject(result);
                        String phoneToken = jsonObject.optString("token");
                        if (!TextUtils.isEmpty(phoneToken)) {
                            loginWithToken(phoneToken);
                        } else {
                            //phoneToken is null or ""
                            finishLogin(false, null, SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string")));
                        }
                    } else if (code != 1011) {
                        JSONObject jsonObject = new JSONObject(result);
                        ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))
                                + ","
                                + jsonObject.optString("innerDesc"));
                    }
                } catch (JSONException e) {
                    //json error
                    finishLogin(false, null, SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))
                            + ","
                            + e);
                    // A result that is not valid JSON, for code 1000 or any other handled code,
                    // closes the login view as failed with the exception text appended.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static and independent of the singleton's state. 700 / 2 and 480 / 2 give a 350 by 240
     * dialog. Only the nav return button size goes through dp2px; every other size and offset is
     * passed as a raw number.
     */
    public static TenDINsvUIConfig buildAuthUiConfig(Context context) {
        Drawable backdraw = context.getResources().getDrawable(SdkUtils.getResourceId("", "drawable"));
        Drawable dialogBg = context.getResources().getDrawable(SdkUtils.getResourceId("wy_coupon_un_select_list_bg", "drawable"));
        Drawable navBg = context.getResources().getDrawable(SdkUtils.getResourceId("", "drawable"));
        int dialogBgWidth = 700 / 2;
        int dialogBgHeight = 480 / 2;
        TenDINsvUIConfig.Builder builder = new TenDINsvUIConfig.Builder()
                //控制全屏/dialog 样式
                .setDialogTheme(true, dialogBgWidth, dialogBgHeight, 0, 0, false)
                .setAuthBGImgPath(dialogBg)
                //顶部导航栏控制
                .setNavText("")// 授权页顶部导航栏的标题
                .setNavReturnImgPath(navBg)
                .setNavReturnBtnWidth(DensityUtils.dp2px(25))
                .setNavReturnBtnHeight(DensityUtils.dp2px(25))
                .setNavReturnBtnOffsetX(20)
                .setNavReturnBtnOffsetRightX(300)
                //logo控制
                .setLogoHidden(true) //隐藏logo图示
                //号码栏控制
                .setNumFieldOffsetY(0)
                .setNumberBold(true)
                .setNumberSize(25)
                //标语控制
                .setSloganOffsetY(40)
                .setSloganTextSize(13)
                //登录按钮控制
                .setLogBtnOffsetY(70)  //登录按钮
                .setLogBtnWidth(250)
                .setLogBtnHeight(50)
                .setLogBtnText("")
                .setLogBtnTextSize(18)
                .setLogBtnImgPath(backdraw)  //设置登录按钮背景
                .setCheckBoxHidden(true)//隐藏隐私协议checkbox
                .setCheckBoxWH(15, 15)
                .setPrivacyOffsetX(20) //隐私协议文本左间距（居左对齐时）
                .setcheckBoxOffsetXY(0, 0)
                .setPrivacyOffsetBottomY(20)
                .setPrivacyOffsetGravityLeft(true)
                .setPrivacyTextSize(12)
                .setOperatorPrivacyAtLast(true)
                .setPrivacySmhHidden(true) //隐藏smh符号
                .setAppPrivacyColor(Color.parseColor(""), Color.parseColor(""))
                .setAppPrivacyOne("", GameConfig.privacyUrl != null ? GameConfig.privacyUrl : "")
                .setPrivacyText(SdkUtils.getString(SdkUtils.getResourceId("wy_fast_login_hit", "string")) + "", "", "", "", "");
        return builder.build();
    }


    /**
     * Sends the phone token with the fast-login type string and sdkChannel. The response is
     * checked step by step: null body, unexpected status (errmsg shown), then null user, each
     * ending in a message. Network errors and failures only show a message and never call
     * finishLogin, so the login view stays open.
     */
    protected void loginWithToken(@NonNull String phoneToken) {
        RetrofitUtils.getInstance().login(
                RequestParamsBuilder.getInstance().buildLoginParams("", "", "", "", SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_fast", "string")),
                        "", "", "", phoneToken, sdkChannel, null),
                SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_fast", "string")),
                new WyObserver<ResponseBody>("") {
                    // The Disposable is not kept, so this request cannot be cancelled from here.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        showMessage(SdkUtils.getString(SdkUtils.getResourceId("wy_net_work_error", "string"))
                                + ",msg:"
                                + e);
                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        // super.onNext runs before getBody reads the body as ResultLoginBody.
                        super.onNext(responseBody);
                        try {
                            ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                            if (null != resultLoginBody) {
                                if (resultLoginBody.getStatus().equals("")) {
                                    if (null != resultLoginBody.getUser()) {
                                        // A created flag of "1" marks a new account. The fusion
                                        // register event and the register listener fire before
                                        // handleLoginBody, so registration is reported ahead of
                                        // login success.
                                        if (resultLoginBody.getUser().getCreated().equals("1")) {
                                            FusionUtil.getInstance().fusionRegister("oneclick", resultLoginBody.getUser().getId());
                                            if (null != WyGame.sRegisterAccountListener) {
                                                LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                                WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                            }
                                        }
                                        handleLoginBody(resultLoginBody);
                                    } else {
                                        showMessage(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))
                                                + ",msg:resultLoginBody.getUser() is null");
                                    }
                                } else {
                                    showMessage(resultLoginBody.getErrmsg());
                                }
                            } else {
                                showMessage(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))
                                        + ",msg:resultLoginBody is null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessage(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))
                                    + ",msg:"
                                    + e);
                        }
                    }
                });
    }

    /**
     * 显示Dialog提示框
     */
    public void showLoadingDialog(Context context, String tip) {
        if (null != progressDialog) {
            progressDialog = null;
        }
        // A new spinner dialog is created on each call, so context must be able to host a dialog,
        // such as the Activity passed by startOneKeyLogin. It is cancelable, so the user can back
        // out of it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(tip);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * 隐藏Dialog提示框
     */
    public void dismissLoadingDialog() {
        // Does nothing if no dialog has been shown yet; the reference is kept after dismissing.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }


    /**
     * Persists the result twice: via SdkUtils.saveLoginInfo, then in AccountDatabase with the
     * password encrypted and empty login type and phone. The AccountInfo passed on instead carries
     * the unencrypted password, the fast-login type string and the current time.
     */
    private void handleLoginBody(ResultLoginBody resultLoginBody) {
        SdkUtils.saveLoginInfo(resultLoginBody, null);
        // 保存账号信息
        saveAccount(resultLoginBody.getUser().getId(),
                resultLoginBody.getUser().getName(),
                EncryptUtils.encrypt(resultLoginBody.getUser().getPassword()),
                resultLoginBody.getUser().getToken(),
                "",
                "");

        AccountInfo accountInfo = new AccountInfo(
                resultLoginBody.getUser().getId(),
                resultLoginBody.getUser().getName(),
                resultLoginBody.getUser().getPassword(),
                resultLoginBody.getUser().getToken(),
                SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_fast", "string")),
                "",
                System.currentTimeMillis());
        // 根据用户行为跳转
        routeAfterLogin(accountInfo, resultLoginBody);
    }

    /**
     * 保存账号.
     */
    private void saveAccount(@NonNull String uid,
                             @NonNull String userName,
                             @NonNull String password,
                             @NonNull String token,
                             @NonNull String loginType,
                             @NonNull String phone) {
        AccountDatabase.saveAccount(uid, userName, password, token, loginType, phone);
    }


    /**
     * Every action of type subscribe sets isSubscribe. Mobile and real_name actions each set their
     * behavior string, chosen by whether force equals "1". If both strings are set they are joined
     * with "&" (m and r give "m&r"); if one is set, that one is used; otherwise behavior stays
     * empty. Results go to GameConfig before any callback runs.
     */
    public void routeAfterLogin(AccountInfo accountInfo, ResultLoginBody resultLoginBody) {
        // 根据用户行为跳转
        List<ResulLoginActions> actions = resultLoginBody.getActions();
        String behavior = "";
        boolean isSubscribe = false;
        String mobileBehavior = "";
        String realNameBehavior = "";
        // A null or empty action list leaves behavior empty and isSubscribe false, so login
        // finishes directly.
        if (actions != null && actions.size() > 0) {
            for (ResulLoginActions action : actions) {
                if (action.getType().equals("subscribe")) {
                    isSubscribe = true;
                }
                if (action.getType().equals("mobile")) {
                    if (action.getForce().equals("1")) {
                        mobileBehavior = "";
                    } else {
                        mobileBehavior = "";
                    }
                } else if (action.getType().equals("real_name")) {
                    if (action.getForce().equals("1")) {
                        realNameBehavior = "";
                    } else {
                        realNameBehavior = "";
                    }
                }
            }
            if (!mobileBehavior.equals("") && !realNameBehavior.equals("")) {
                // 两种行为都有
                behavior = mobileBehavior + "&" + realNameBehavior;
            } else if (mobileBehavior.equals("") && realNameBehavior.equals("")) {
                // 无用户行为
                behavior = "";
            } else {
                // mobileBehavior、realNameBehavior 其中一个有值
                behavior = mobileBehavior + realNameBehavior;
            }
        }
        GameConfig.loginActions = behavior;
        GameConfig.isSubscribe = isSubscribe;

        // With autoLogin on, the caller gets success before routing, so this happens even when
        // real-name verification follows.
        if (WyGameHandler.autoLogin) {
            notifyLoginSuccess(accountInfo);
        }

        // Only the exact values real_name and real_name_must open verification; any other
        // non-empty value, including a combined "&" string, finishes login as success.
        if (!behavior.equals("")) {
            //有用户行为
            switch (behavior) {
                case "real_name":
                case "real_name_must":
                    openRealNameVerification(accountInfo);
                    break;
                default:
                    finishLogin(true, accountInfo, "");
            }
        } else {
            //无用户行为
            finishLogin(true, accountInfo, "");
        }
    }

    /**
     * Passes the account to RealNameFragment as a Parcelable under a key read from string
     * resources, and shows it in the wy_content_fl container. Without a caller fragment, the login
     * view is closed as successful straight away.
     */
    public void openRealNameVerification(AccountInfo accountInfo) {
        Fragment fragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
        fragment.setArguments(bundle);
        if (null != callerFragment) {
            FragmentUtils.showFragment(callerFragment.getFragmentManager(), fragment,
                    SdkUtils.getResourceId("wy_content_fl", ""));
        } else {
            WyGameHandler.onLoginViewClosed(true, accountInfo, "");
        }
    }

    /**
     * All paths that close the login view from this helper pass through here to WyGameHandler.
     */
    private void finishLogin(boolean isSuccess, AccountInfo accountInfo, String msg) {
        WyGameHandler.onLoginViewClosed(isSuccess, accountInfo, msg);
    }
}

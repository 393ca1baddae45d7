/*
 * Drives sign-in and registration with an account name and password. submit checks the typed
 * fields and tells the view when they pass, and requestAuth sends the account and the encrypted
 * password to the model's login or register call. A successful reply is stored through SdkUtils
 * and the model and turned into an AccountInfo. Its list of follow-up actions is then folded into
 * one string, which is written to GameConfig and picks the next step: phone binding, real-name
 * entry or finished login. When WyGameHandler.fastLoginDisabled is set, the callback held in
 * WyGameHandler.initCallback hears of the login before that step is chosen. Each failure after a
 * request is sent dismisses the view's loading state.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.text.TextUtils;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtils;

import java.util.List;

/**
 * Implements AccountAuthView, yet reaches the view's setPresenter through a cast to BaseView in
 * its constructor.
 */
public class AccountAuthPresenter implements AccountAuthView {

    /**
     * Supplies the typed account and password and receives messages, loading changes and
     * next-screen calls. It must also be a BaseView, because the constructor casts it.
     */
    private AccountLoginContract.LoginView view;
    /**
     * Runs the login and register requests and stores the account locally.
     */
    private AccountLoginContract.AccountModel model;

    /**
     * Registers itself as the view's presenter through a BaseView cast, so a view that is not a
     * BaseView throws ClassCastException here.
     */
    public AccountAuthPresenter(AccountLoginContract.LoginView view, AccountLoginContract.AccountModel model) {
        this.view = view;
        this.model = model;
        ((BaseView) view).setPresenter(this);
    }

    @Override
    public void start() {

    }

    /**
     * The checks run in order and the first failure shows its message and returns, so at most one
     * message appears. onValidated is called only when all three pass, and no request is sent from
     * here.
     */
    @Override
    public void submit() {
        String username = view.getAccount();
        String password = view.getPassword();
        // The account must match the pattern that SdkUtils reads from configuration.
        if(!SdkUtils.isMatchConfigRegex(username)){
            view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_please_enter_correct_account","string")));
            return;
        }
        if(TextUtils.isEmpty(password)){
            view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_please_enter_the_pwd","string")));
            return;
        }
        // The minimum comes from an integer resource. With a minimum of 6, a five-character
        // password is rejected and a six-character one passes.
        if(password.length() < SdkUtils.getInteger(SdkUtils.getResourceId("wy_pwd_min_length","integer"))){
            view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_pwd_length","string")));
            return;
        }
        view.onValidated();
    }

    /**
     * isLogin chooses between the model's login call and its register call. Both receive the same
     * account and encrypted password, and both replies are handled alike, except that registration
     * also reports a newly created account.
     */
    @Override
    public void requestAuth(boolean isLogin) {
        String username = view.getAccount();
        // The password is encrypted once here. This encrypted form goes to the model, to local
        // storage and into the AccountInfo built later in saveAccountAndProceed.
        String password = EncryptUtils.encrypt(view.getPassword());
        if(isLogin){
            model.loginAccount(username, password, new WyObserver<ResponseBody>("") {
                // The body is empty, so the base observer's onSubscribe is not run and the
                // Disposable is not kept.
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // After the base observer handles the error, only the loading state is
                    // dismissed; this method shows no message.
                    super.onError(e);
                    view.dismissLoading();
                }

                @Override
                public void onNext(@NonNull ResponseBody responseBody) {
                    // super.onNext runs before getBody, which is passed only the target class and
                    // so parses from the observer's own state.
                    super.onNext(responseBody);
                    // saveAccountAndProceed and handleLoginActions run inside this block too. An
                    // exception from parsing, from the status check or from either of them ends in
                    // the catch, which shows the login-failed text followed by the exception.
                    try {
                        ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);// 通过数据解析bean获取结果数据
                        if (resultLoginBody != null) {
                            // A null status throws here and lands in the catch. Any status other
                            // than ok shows the server's errmsg unchanged.
                            if (resultLoginBody.getStatus().equals("ok")) {
                                if (resultLoginBody.getUser() != null) {
                                    saveAccountAndProceed(resultLoginBody, username, password, "");
                                } else {
                                    view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))+",msg:resultLoginBody.getUser() is null");
                                    view.dismissLoading();
                                }
                            } else {
                                LogUtils.log(resultLoginBody.getErrmsg());
                                view.showMsg(resultLoginBody.getErrmsg());
                                view.dismissLoading();
                            }
                        } else {
                            view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))+",msg:resultLoginBody is null");
                            view.dismissLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))+",msg:"+e);
                        view.dismissLoading();
                    }
                }
            });
        }else {
            model.registerAccount(username, password, new WyObserver<ResponseBody>("") {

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
                    view.dismissLoading();
                }

                @Override
                public void onNext(@NonNull ResponseBody responseBody) {
                    super.onNext(responseBody);
                    try {
                        ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);// 通过数据解析bean获取结果数据
                        if (resultLoginBody != null) {
                            if (resultLoginBody.getStatus().equals("ok")) {
                                if (resultLoginBody.getUser() != null) {
                                    // A created value of 1 marks an account made by this call. It
                                    // is reported to FusionUtil under the WyAccount label and, if
                                    // a register listener is set, to that listener with the uid
                                    // and token, before the account is saved like a normal login.
                                    if(resultLoginBody.getUser().getCreated().equals("1")){
                                        FusionUtil.getInstance().fusionRegister("WyAccount", resultLoginBody.getUser().getId());
                                        if(WyGame.sRegisterAccountListener != null){
                                            LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                            WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                        }
                                    }

                                    // Runs for every ok reply that has a user, whether or not the
                                    // account was just created.
                                    saveAccountAndProceed(resultLoginBody,username,password,"");
                                } else {
                                    view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_register_exception","string"))+",msg:resultLoginBody.getUser() is null");
                                    view.dismissLoading();
                                }
                            } else {
                                view.showMsg(resultLoginBody.getErrmsg());
                                view.dismissLoading();
                                LogUtils.log(resultLoginBody.getErrmsg());
                            }
                        }else {
                            view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_register_exception","string"))+",msg:resultLoginBody is null");
                            view.dismissLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_register_exception","string"))+",msg:"+e);
                        view.dismissLoading();
                    }
                }
            });
        }
    }

    /**保存账号，并进行拿账号操作*/
    private void saveAccountAndProceed(ResultLoginBody resultLoginBody, String username, String password,String phone) {
        // Login data is saved through SdkUtils first, then the model stores the account with the
        // login type read from resources. phone is empty from both callers.
        SdkUtils.saveLoginInfo(resultLoginBody, null);
        model.saveAccount(
                resultLoginBody.getUser().getId(),
                username,
                password,
                resultLoginBody.getUser().getToken(),
                SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_wk_account","string")),
                phone);
        // The same id, account, encrypted password, token and login type go into the AccountInfo,
        // along with an empty string and the current time in milliseconds. This object is what the
        // view and the callback receive.
        AccountInfo account = new AccountInfo(
                resultLoginBody.getUser().getId(),
                username,
                password,
                resultLoginBody.getUser().getToken(),
                SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_wk_account","string")),
                "",
                System.currentTimeMillis());
        handleLoginActions(account,resultLoginBody);
    }

    /**处理登录操作*/
    private void handleLoginActions(AccountInfo account, ResultLoginBody resultLoginBody) {
        // type stays empty unless the reply lists at least one action, so a null or empty list
        // finishes login with no extra screen.
        String type = "";
        boolean isSubscribed = false;
        List<ResulLoginActions> actions = resultLoginBody.getActions();
        if (actions != null && actions.size() > 0) {
            // must holds the phone-binding requirement and real holds the real-name one. A later
            // action of the same type overwrites an earlier one.
            String must = "";
            String real = "";
            for (ResulLoginActions resulLoginActions : actions) {
                // A subscribe action only sets the flag. It has no continue, but it matches
                // neither check below. Any other type besides mobile and real_name is ignored.
                if (resulLoginActions.getType().equals("subscribe")) {
                    isSubscribed = true;
                }
                if (resulLoginActions.getType().equals("mobile")) {
                    // A force of 1 makes the step mandatory; any other value makes it optional.
                    if (resulLoginActions.getForce().equals("1")) {
                        must = "mobile_must";
                    } else {
                        must = "mobile";
                    }
                    continue;
                }
                if (resulLoginActions.getType().equals("real_name")) {
                    if (resulLoginActions.getForce().equals("1")) {
                        real = "real_name_must";
                    } else {
                        real = "real_name";
                    }
                    continue;
                }
            }
            // For mobile with force 1 plus real_name with force 0, must is mobile_must and real is
            // real_name, giving mobile_must&real_name. When only one part is set, that part alone
            // becomes the type.
            if (!must.equals("") && !real.equals("")) {
                type = must + "&" + real;
            } else if (must.equals("") && real.equals("")) {
                type = "";
            } else {
                type = must + real;
            }
        }
        // Both static values are written before any screen is chosen, so other code reading
        // GameConfig sees this login's actions, including an empty string when there are none.
        GameConfig.loginActions = type;
        GameConfig.isSubscribe = isSubscribed;
        // With this flag set, the game's callback is told of the login here, before any phone or
        // real-name screen below is shown or completed.
        if(WyGameHandler.fastLoginDisabled){
            notifyLoginSuccess(account);
        }
        if (!type.equals("")) {// 如果为空说明即不需要跳转，无权限弹窗
            // Loading is dismissed on both branches before the view moves on.
            view.dismissLoading();
            switch (type) {
                // The stored time is compared with 86400000 ms, which is 24 hours. A time stored
                // 10 hours earlier gives 36000000 ms, so login finishes without the binding
                // screen.
                case "mobile":
                    //已选择不再提示时，1天后再提示
                    boolean isTipsReAccess = SharedPrefsUtils.getInstance().getBoolean(SdkUtils.getString(SdkUtils.getResourceId("wy_key_no_remind_again","string")), false);
                    if(isTipsReAccess){
                        long preTime = SharedPrefsUtils.getInstance().getLong("key_no_remind_again_time");
                        long diffTime = System.currentTimeMillis() - preTime;
                        if(diffTime >= 86400000L){
                            view.showBindPhone(account);
                        }else{
                            view.onLoginSuccess(true,account,"");
                        }
                    }else{
                        view.showBindPhone(account);
                    }
                    break;
                // A forced phone step always opens the binding screen first, whatever the
                // real-name part is and regardless of the no-remind choice.
                case "mobile_must":
                case "mobile_must&real_name":
                case "mobile_must&real_name_must":
                    view.showBindPhone(account);//进入绑定手机界面
                    break;
                // Real-name entry is shown whether it is forced or not; no no-remind check applies
                // to it.
                case "real_name"://实名
                case "real_name_must"://实名强制
                    view.showRealName(account);
                    break;
                // When the no-remind choice is less than 24 hours old, the view goes straight to
                // real-name entry instead of finishing login. Otherwise the binding screen is
                // shown.
                case "mobile&real_name":
                case "mobile&real_name_must":
                    //已选择不再提示时，1天后再提示
                    //默认先显示绑定手机界面，
                    boolean isTipsReAccess2 = SharedPrefsUtils.getInstance().getBoolean(SdkUtils.getString(SdkUtils.getResourceId("wy_key_no_remind_again","string")), false);
                    if(isTipsReAccess2){
                        long preTime = SharedPrefsUtils.getInstance().getLong("key_no_remind_again_time");
                        long diffTime = System.currentTimeMillis() - preTime;
                        if(diffTime >= 86400000L){
                            view.showBindPhone(account);
                        }else{
                            view.showRealName(account);
                        }
                    }else{
                        view.showBindPhone(account);
                    }
                    break;
                default://登录成功，不拿权限。
                    view.onLoginSuccess(true, account,"");
                    break;

            }
        } else {
            view.dismissLoading();
            view.onLoginSuccess(true, account, "");
        }
    }

    /**进行登录验证通知*/
    private void notifyLoginSuccess(AccountInfo account) {
        // Builds LoginInfo from the account's uid and token. The object in initCallback is cast to
        // ICallBack, so it must be one, and nothing is sent while it is null.
        if (WyGameHandler.initCallback != null) {
            LoginInfo loginInfo = new LoginInfo(account.getUid(), account.getToken());
            ((ICallBack) WyGameHandler.initCallback).onSuccess(loginInfo);
        }
    }

}

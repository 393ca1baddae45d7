/*
 * Drives the login dialog. start picks first login or a delayed auto-login based on whether any
 * account is stored, and the on* methods read the saved account and tell the view which screen to
 * show. Auto-login re-sends the saved credentials with a token-check login type. On an "ok" reply
 * with a user, handleLoginSuccess updates and persists the account, stores the server's required
 * actions in GameConfig, and routes to phone binding, real-name, or a finished login. Every
 * failure shows a message and falls back to the switch-account screen.
 */
package com.lorlenix.wygamesdk.login;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtils;

import java.util.List;

public class LoginPresenterImpl implements LoginContract.LoginPresenter {

    private LoginContract.LoginView view;
    private LoginContract.LoginModel model;
    public LoginPresenterImpl(LoginContract.LoginView loginView,LoginContract.LoginModel loginModel) {
        view = loginView;
        model  = loginModel;
        // Construction registers this presenter with the view, so callers can discard the new
        // object and still reach it through the view.
        view.setPresenter(this);
    }

    @Override
    public void onChangePwd()
    {
        view.showChangePwd();
    }

    @Override
    public void onPrivacyPolicy() {
        view.showPrivacyPolicy();
    }

    @Override
    public void onRealName()
    {
        AccountInfo accountInfo = model.getSavedAccount();
        view.showRealName(accountInfo);
    }
    @Override
    public void onAskBindPhone()
    {
        AccountInfo accountInfo = model.getSavedAccount();
        view.showAskBindPhone(accountInfo);
    }
    @Override
    public void onBindPhone() {
        view.showBindPhone();
    }
    @Override
    public void onAutoLogin() {
        // requestLogin dereferences this account, so a stored account is a precondition; start
        // only schedules this path when the model reports at least one row.
        AccountInfo loginAccountInfo = this.model.getSavedAccount();
        String loginType = SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_check_token", "string"));
        // Login info is saved from the stored account before the request; after success it is
        // saved again from the response body with a null account.
        SdkUtils.saveLoginInfo(null, loginAccountInfo);
        requestLogin(loginAccountInfo, loginType);
    }

    private void requestLogin(final AccountInfo account, String loginType) {
        model.login(
                account.getAccount(),
                account.getPwd(),
                loginType,
                new WyObserver<ResponseBody>("") {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        // getBody comes from the WyObserver base and is called only after
                        // super.onNext has received the response.
                        super.onNext(responseBody);
                        try {
                            ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                            // Every failure branch below, and the catch, ends the same way: show a
                            // message, hide progress, then open switch-account with the same
                            // account so the user can choose again.
                            if (resultLoginBody != null) {
                                // A null status throws here and lands in the catch, which gives
                                // the same fallback as other failures.
                                if (resultLoginBody.getStatus().equals("ok")) {
                                    if (resultLoginBody.getUser() != null) {
                                        account.setUid(resultLoginBody.getUser().getId());
                                        account.setToken(resultLoginBody.getUser().getToken());
                                        account.setPhone("");//登录成功账号默认重置手机号码
                                        handleLoginSuccess(account, resultLoginBody);
                                    }else {
                                        String msg =
                                                SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))+",msg:resultLoginBody.getUser() is null";
                                        view.showMsg(msg);
                                        view.hideProgress();
                                        view.showSwitchAccount(account);
                                    }
                                } else {
                                    view.showMsg(resultLoginBody.getErrmsg());
                                    view.hideProgress();
                                    view.showSwitchAccount(account);
                                    LogUtils.logError(resultLoginBody.getErrmsg());
                                }
                            } else {
                                String msg =
                                        SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))+",msg:resultLoginBody is null";
                                view.showMsg(msg);
                                view.hideProgress();
                                view.showSwitchAccount(account);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            String msg =
                                    SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))+",msg:"+e;
                            view.showMsg(msg);
                            view.hideProgress();
                            view.showSwitchAccount(account);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Network or stream errors show no message of their own here; only the
                        // screen falls back.
                        super.onError(e);
                        view.hideProgress();
                        view.showSwitchAccount(account);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                }
        );
    }

    /**
     * Passes uid and token to the game's registered login callback; nothing happens when no
     * callback is set.
     */
    final void reportLoginSuccess(AccountInfo account) {
        if (WyGameHandler.loginCallback != null) {
            LoginInfo result = new LoginInfo(account.getUid(), account.getToken());
            WyGameHandler.loginCallback.onSuccess(result);
        }
    }

    private void handleLoginSuccess(AccountInfo account, ResultLoginBody resultLoginBody) {
        view.hideProgress();
        // Login info and the updated account are persisted before actions are read, so the stored
        // account already holds the new uid and token.
        SdkUtils.saveLoginInfo(resultLoginBody, null);
        model.saveAccount(account);
        boolean isSubscribe = false;
        String actionType = "";
        List<ResulLoginActions> actions = resultLoginBody.getActions();
        // combine the phone-binding and real-name requirements, e.g. "mobile_must&real_name"
        if (actions != null && actions.size() > 0) {
            String mobile_ = "";
            String real_name_ = "";
            // Each matching action overwrites its slot, so with repeated types the last one wins;
            // force "1" picks the "_must" form. For example, [mobile force "0", real_name force
            // "1"] gives mobile_="mobile", real_name_="real_name_must", hence
            // "mobile&real_name_must".
            for (ResulLoginActions action : actions) {
                // Subscription is tracked only as a flag and never enters actionType.
                if (action.getType().equals("subscribe")) {
                    isSubscribe = true;
                }
                if (action.getType().equals("mobile")) {
                    if (action.getForce().equals("1"))
                        mobile_ = "mobile_must";
                    else
                        mobile_ = "mobile";
                } else if (action.getType().equals("real_name")) {
                    if (action.getForce().equals("1"))
                        real_name_ = "real_name_must";
                    else
                        real_name_ = "real_name";
                }
            }
            // With a single requirement, concatenation yields just that part, e.g. only real_name
            // with force "1" gives "real_name_must".
            if (!mobile_.equals("") && !real_name_.equals("")) {
                actionType = mobile_ + "&" + real_name_;
            } else if (mobile_.equals("") && real_name_.equals("")) {
                actionType = "";
            } else {
                actionType = mobile_ + real_name_;
            }
        }
        // Written even when empty, which clears any value left by a previous login.
        GameConfig.loginActions = actionType;
        GameConfig.isSubscribe = isSubscribe;

        // The game callback fires here only when WyGameHandler.autoLogin is set, before any
        // binding or real-name screen is shown.
        if (WyGameHandler.autoLogin) {
            reportLoginSuccess(account);
        }

        if (actionType.equals("")) {
            view.onLoginResult(true, account,"");
        } else {
            switch (actionType) {
                case "mobile":
                    // an optional binding prompt is skipped for a day after "no remind again"
                    boolean remind =
                            SharedPrefsUtils.getInstance().getBoolean(SdkUtils.getString(SdkUtils.getResourceId("wy_key_no_remind_again", "string")),
                                    false);
                    if (remind) {
                        // A day is 86,400,000 ms. If "no remind" was set 10 hours ago, the
                        // difference is 36,000,000, below the limit, so login finishes without the
                        // prompt.
                        long remindTime = SharedPrefsUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - remindTime >= 24 * 60 * 60 * 1000)
                            view.showAskBindPhone(account);
                        else
                        {
                            view.onLoginResult(true, account, "");
                        }
                    } else {
                        view.showAskBindPhone(account);
                    }
                    break;
                // Falls through: mandatory and optional real-name open the same screen here.
                case "real_name_must":

                case "real_name":
                    view.showRealName(account);
                    break;
                // Within the quiet day the phone prompt is skipped, but the real-name screen still
                // follows rather than finishing login.
                case "mobile&real_name":
                case "mobile&real_name_must":
                    boolean remind_1 =
                            SharedPrefsUtils.getInstance().getBoolean(SdkUtils.getString(SdkUtils.getResourceId("wy_key_no_remind_again", "string")),
                                    false);
                    if (remind_1) {
                        long remindTime = SharedPrefsUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - remindTime >= 24 * 60 * 60 * 1000)
                            view.showAskBindPhone(account);
                        else
                            view.showRealName(account);
                    } else {
                        view.showAskBindPhone(account);
                    }
                    break;
                // Mandatory binding always shows the prompt, ignoring the no-remind flag; the
                // real-name part is not opened from here.
                case "mobile_must&real_name":
                case "mobile_must&real_name_must":
                case "mobile_must":
                    view.showAskBindPhone(account);
                    break;
                // Every string the loop can build matches a case above, so this only finishes
                // login for any other value.
                default:
                    view.onLoginResult(true, account,"");
                    break;
            }
        }
    }


    @Override
    public void onSwitchAccount() {
        // A null saved account, meaning no stored rows, sends the user to first login instead.
        AccountInfo accountInfo = model.getSavedAccount();
        if (accountInfo != null)
            view.showSwitchAccount(accountInfo);
        else
            view.showFirstLogin();
    }

    @Override
    public void start() {
        // With stored accounts, login is not sent at once; the view schedules onAutoLogin after a
        // delay.
        if (model.isAccountEmpty()) {
            view.showFirstLogin();
        } else {
            view.autoLoginDelayed();
        }
    }
}

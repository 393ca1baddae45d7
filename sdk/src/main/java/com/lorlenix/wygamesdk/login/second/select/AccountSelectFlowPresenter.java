/*
 * Runs re-login with a saved account. The model's stored accounts go into the view's popup and can
 * be deleted by id, and a chosen account is sent through the model's password login. The response
 * observer turns the reply into a ResultLoginBody. On success it copies uid and token into the
 * account and hands off to handleLoginResult; every failure shows a message and calls
 * onLoginError. handleLoginResult saves the login and the account and folds the server's action
 * list into one actionType string kept on GameConfig. It may notify the init callback, then sends
 * the view to phone binding, real-name verification or a finished login.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtils;

import java.util.List;

public class AccountSelectFlowPresenter implements AccountContract.AccountPresenter {
    private AccountContract.AccountView accountView;
    private AccountContract.AccountModel accountModel;

    public AccountSelectFlowPresenter(AccountContract.AccountView accountView, AccountContract.AccountModel accountModel) {
        this.accountView = accountView;
        this.accountModel = accountModel;
        // Registers itself on the view so that view events call back into this presenter; the view
        // passed in must not be null.
        accountView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    /**
     * 使用管理的账号登录
     */
    public void loginWithAccount(AccountInfo account) {
        // Login info is saved twice: here with a null result and the account before the request,
        // and again in handleLoginResult with the result and a null account.
        SdkUtils.saveLoginInfo(null, account);
        // The login type is read from a string resource; the model puts it in the request
        // parameters and also passes it separately to RetrofitUtils.
        loginWithPassword(account, SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_wk_account", "string")));
    }

    /**
     * 加载已经保存的账号
     */
    public void loadAccounts() {
        List<AccountInfo> accountList = accountModel.loadAccounts();
        // The model always builds a new list, so an empty database gives the popup an empty list,
        // not null.
        accountView.showAccountPopup(accountList);
    }

    /**
     * 删除管理的账号
     *
     * @param id
     */
    @Override
    public void removeAccount(String id) {
        // Only removes the database row; the popup is not reloaded here, so the view must refresh
        // its own list.
        accountModel.deleteAccount(id);
    }

    /**
     * 通过账号登录
     *
     * @param account
     */
    private void loginWithPassword(final AccountInfo account, String loginType) {
        // The stored account name is passed into the model's parameter named phone.
        accountModel.login(account.getAccount(), account.getPwd(), loginType, new WyObserver<ResponseBody>("") {

            @Override
            public void onNext(@NonNull ResponseBody body) {
                // getBody is given only the target class, so the superclass call runs first with
                // the raw body.
                super.onNext(body);
                try {
                    ResultLoginBody loginBody = getBody(ResultLoginBody.class);

                    if (loginBody != null) {
                        String status;
                        status = loginBody.getStatus();

                        // A null status throws here; the catch below reports it as a login failure
                        // like any other.
                        if (status.equals("ok")) {
                            if (loginBody.getUser() != null) {
                                account.setUid(loginBody.getUser().getId());
                                account.setToken(loginBody.getUser().getToken());
                                // Clears the phone so the row saved by saveAccount stores an empty
                                // phone for this account.
                                account.setPhone("");
                                handleLoginResult(account, loginBody);
                            } else {
                                accountView.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                                accountView.onLoginError();
                            }
                        } else {
                            accountView.showMsg(loginBody.getErrmsg());
                            accountView.onLoginError();
                            LogUtils.logError(loginBody.getErrmsg());
                        }
                    } else {
                        accountView.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
                        accountView.onLoginError();
                    }
                } catch (Exception e) {
                    // Any parse or handling error, including one thrown inside handleLoginResult,
                    // ends here and is shown with the exception text.
                    e.printStackTrace();
                    accountView.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                    accountView.onLoginError();
                }
            }

            // The Disposable is not kept and the superclass method is not called.
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Transport errors get the superclass handling first, then onLoginError ends the
                // view's loading state.
                super.onError(e);
                accountView.onLoginError();
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 登录成功处理
     *
     * @param resultLoginBody
     */
    private void handleLoginResult(AccountInfo account, ResultLoginBody resultLoginBody) {
        //关闭加载动画
        accountView.onLoginError();
        //保存一些信息

        SdkUtils.saveLoginInfo(resultLoginBody, null);
        //保存到DB里面
        accountModel.saveAccount(account);
        // Stays empty when actions is null or empty, which leads straight to a successful login
        // result.
        String actionType = "";
        boolean isSubscribe = false;
        //解析实名验证类型等信息
        List<ResulLoginActions> actions = resultLoginBody.getActions();
        if (actions != null && actions.size() > 0) {
            String mobileTemp = "";
            String realNameTemp = "";
            // A later action of the same type overwrites an earlier one, so the last mobile or
            // real_name entry decides.
            for (ResulLoginActions action : actions) {
                // Subscribe is checked on its own and never changes actionType.
                if (action.getType().equals("subscribe")) {//是否有订阅动作
                    isSubscribe = true;
                }
                if (action.getType().equals("mobile")) {
                    if (action.getForce().equals("1")) {//必须绑定手机
                        mobileTemp = "mobile_must";
                    } else {
                        mobileTemp = "mobile";
                    }
                } else if (action.getType().equals("real_name")) {
                    if (action.getForce().equals("1")) {//必须实名验证
                        realNameTemp = "real_name_must";
                    } else {
                        realNameTemp = "real_name";
                    }
                }
            }
            // Both set joins them with "&"; for example mobile with force "1" and real_name with
            // force "0" gives "mobile_must&real_name".
            if (!mobileTemp.equals("") && !realNameTemp.equals("")) {
                actionType = mobileTemp + "&" + realNameTemp;
            } else if (mobileTemp.equals("") && realNameTemp.equals("")) {
                actionType = "";
            } else {
                // Only one is set here, so the result equals that value, for example
                // "real_name_must".
                actionType = mobileTemp + realNameTemp;
            }
        }
        // Static fields, overwritten on every successful login through this presenter.
        GameConfig.loginActions = actionType;
        GameConfig.isSubscribe = isSubscribe;

        // The callback fires before any routing below, so the game receives uid and token even if
        // a binding screen follows.
        if (WyGameHandler.fastLoginDisabled) {
            notifyLoginSuccess(account);
        }
        //跳转相应的界面
        if (!actionType.equals("")) {
            switch (actionType) {
                case "mobile":
                    // Optional binding: if the no-remind flag is set and under 24 hours (86400000
                    // ms) have passed, for example 3 hours = 10800000 ms, the screen is skipped
                    // and login is reported as finished.
                    if (SharedPrefsUtils.getInstance().getBoolean(
                            SdkUtils.getString(SdkUtils.getResourceId("wy_key_no_remind_again", "string")), false)) {
                        //判断，当时间超过1天的时候，也弹
                        long time = SharedPrefsUtils.getInstance().getLong("key_no_remind_again_time");
                        if ((System.currentTimeMillis() - time) >= 86400000L) {
                            accountView.showBindPhoneFragment(account);
                        } else {
                            accountView.onLoginResult(true, account, "");
                        }
                    } else {
                        accountView.showBindPhoneFragment(account);
                    }
                    break;

                // Forced phone binding always shows the bind screen and ignores the no-remind
                // flag.
                case "mobile_must":
                case "mobile_must&real_name":
                case "mobile_must&real_name_must":
                    accountView.showBindPhoneFragment(account);
                    break;

                // Same no-remind check as "mobile", but a skipped bind screen moves on to
                // real-name verification instead of finishing.
                case "mobile&real_name":
                case "mobile&real_name_must":
                    if (SharedPrefsUtils.getInstance().getBoolean(SdkUtils.getString(SdkUtils.getResourceId("wy_key_no_remind_again", "string")), false)) {
                        //判断，当时间超过1天的时候，也弹
                        long time = SharedPrefsUtils.getInstance().getLong("key_no_remind_again_time");
                        if ((System.currentTimeMillis() - time) >= 86400000L) {
                            accountView.showBindPhoneFragment(account);
                        } else {
                            accountView.showRealNameFragment(account);
                        }
                    } else {
                        accountView.showBindPhoneFragment(account);
                    }
                    break;

                case "real_name":
                case "real_name_must":
                    accountView.showRealNameFragment(account);
                    break;
                // Reached by any actionType not listed above, and reports login success.
                default:
                    accountView.onLoginResult(true, account, "");
                    break;
            }
        } else {
            accountView.onLoginResult(true, account, "");
        }
    }

    /**
     * The callback is cast to ICallBack, so an initCallback of another type throws
     * ClassCastException here.
     */
    private void notifyLoginSuccess(AccountInfo account) {
        if (WyGameHandler.initCallback != null) {
            LoginInfo loginInfo = new LoginInfo(account.getUid(), account.getToken());
            ((ICallBack) WyGameHandler.initCallback).onSuccess(loginInfo);
        }

    }
}

/*
 * Groups the three roles of account login and registration. The view supplies input and shows
 * results, the presenter checks input and starts the request, and the model talks to the server
 * and stores accounts.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * 账号密码登录、注册的契约。
 */
public interface AccountLoginContract {

    /**
     * submit is expected to end in LoginView.onValidated when the input passes, and onValidated in
     * turn calls requestAuth.
     */
    interface LoginPresenter extends BasePresenter {
        //校验输入
        void submit();

        //true 登录，false 注册
        void requestAuth(boolean isLogin);
    }

    interface LoginView extends BaseView<LoginPresenter> {
        String getAccount();

        String getPassword();

        void showMsg(String msg);

        //输入校验通过
        void onValidated();

        void dismissLoading();

        //绑定手机页面
        void showBindPhone(AccountInfo accountInfo);

        //实名认证页面
        void showRealName(AccountInfo accountInfo);

        void onLoginSuccess(boolean isSuccess, AccountInfo accountInfo, String msg);
    }

    /**
     * Requests report through the given Observer, and saveAccount keeps the account fields
     * locally.
     */
    interface AccountModel {
        void loginAccount(String username, String password, Observer<ResponseBody> callback);

        void saveAccount(String uid, String username, String password, String token, String type, String phone);

        void registerAccount(String account, String password, Observer<ResponseBody> callback);
    }
}

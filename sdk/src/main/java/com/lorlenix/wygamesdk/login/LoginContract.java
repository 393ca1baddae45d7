/*
 * Declares the view, presenter and model roles of the login flow. The presenter decides which
 * screen comes next and calls show* methods on the view, which swaps screens. It reads and writes
 * the stored account and sends login requests through the model.
 */
package com.lorlenix.wygamesdk.login;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

public interface LoginContract {

    /**
     * Each show* call replaces the visible login screen; onLoginResult reports the final outcome
     * and ends the flow.
     */
    interface LoginView extends BaseView<LoginPresenter> {

        void showMsg(String msg);

        void showSwitchAccount(AccountInfo accountInfo);

        void showFirstLogin();

        void showRealName(AccountInfo accountInfo);

        void showChangePwd();

        void showPhoneLogin(AccountInfo accountInfo);

        void showRegisterOrLogin(AccountInfo accountInfo);

        void showAskBindPhone(AccountInfo accountInfo);

        void hideProgress();

        void onLoginResult(boolean isSuccess, AccountInfo accountInfo, String message);

        void showBindPhone();

        void autoLoginDelayed();

        void showPrivacyPolicy();

    }

    /**
     * Each on* method is an entry point that chooses which view screen to open, usually from the
     * saved account.
     */
    interface LoginPresenter extends BasePresenter {

        void onBindPhone();

        void onAskBindPhone();

        void onRealName();

        void onAutoLogin();

        void onSwitchAccount();

        void onChangePwd();

        void onPrivacyPolicy();
    }

    /**
     * Accounts persist locally; login results arrive asynchronously through the given observer.
     */
    interface LoginModel {
        AccountInfo getSavedAccount();

        void saveAccount(AccountInfo accountInfo);

        void login(String account, String pwd, String loginType, Observer<ResponseBody> observer);

        boolean isAccountEmpty();
    }

}

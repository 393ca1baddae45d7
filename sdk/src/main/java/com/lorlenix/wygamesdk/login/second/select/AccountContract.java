/*
 * Declares the model, view and presenter roles for choosing a previously logged-in account. The
 * model stores accounts and sends the login request. The presenter drives loading, removal and
 * login. The view shows the account list and the screens that can follow a login.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

public interface AccountContract {
    interface AccountModel{
        List<AccountInfo> loadAccounts();

        void saveAccount(AccountInfo accountInfo);

        void deleteAccount(String uid);

        /**
         * The server response reaches observer asynchronously instead of being returned.
         */
        void login(String name, String password, String loginType, Observer<ResponseBody> observer);
    }

    interface AccountView extends BaseView<AccountPresenter> {
        void showMsg(String error);
        void showWkAccountLogin(String account);
        void showAccountPopup(List<AccountInfo> accounts);
        void showRealNameFragment(AccountInfo accountInfo);

        void onLoginError();

        void showBindPhoneFragment(AccountInfo accountInfo);

        void showPhoneLogin(String phoneNum);

        /**
         * Reports the final outcome; SwitchLoggedinAccountFragment passes it straight on to
         * WyGameHandler.
         */
        void onLoginResult(boolean isSuccess, AccountInfo accountInfo, String msg);
    }

    interface AccountPresenter extends BasePresenter{

        void loadAccounts();

        void removeAccount(String uid);

        void loginWithAccount(AccountInfo accountInfo);
    }
}

/*
 * Groups the interfaces that split the first-login screen into a presenter that owns the login
 * logic and a view that only renders and forwards input. The two declare matching refresh, clear
 * and account-state methods, so the presenter can push each change to the page. The repository
 * interface is an empty marker.
 */
package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

/**
 * 首次登录页面的契约：页面、presenter 与数据仓库。
 */
public interface FirstLoginContract {

    /**
     * Extends BasePresenter, so any contract BasePresenter adds applies too.
     */
    interface FirstLoginPresenter extends BasePresenter {
        //提交登录信息
        void submitLogin(String username, String password);

        void showMessage(String msg);

        //查询游戏登录记录
        List<AccountInfo> getAccounts();

        /**
         * Paired with setLoginEnabled on the view, which is what actually toggles the button.
         */
        void enableLogin();

        void clearInput();

        void refreshView();

        void updateAccountState();
    }

    /**
     * Typed on FirstLoginPresenter through BaseView, so the view receives its presenter through
     * setPresenter.
     */
    interface FirstLoginView extends BaseView<FirstLoginPresenter> {
        //填入账号密码
        void fillInput(String username, String password);

        void showMessage(String msg);

        void setLoginEnabled(boolean enabled);

        void clearInput();

        void refreshView();

        void updateAccountState();
    }

    /**
     * presenter 只保存不调用，故没有方法。
     */
    interface FirstLoginRepository {
    }
}

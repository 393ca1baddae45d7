/*
 * Presenter for the first-login screen that passes its calls on to the view and reads saved login
 * records from the account database. The constructor registers it with the view, so the view calls
 * back into it. The view field has package access, and LegacyLoginPresenter reaches the same view
 * through it. getAccounts builds a fresh list from the database on each call, while
 * updateAccountState sets the login button from the shared GameConfig.loginAccounts list.
 */
package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.db.AccountDatabase;

import java.util.ArrayList;
import java.util.List;

public class FirstLoginPresenterImpl implements FirstLoginContract.FirstLoginPresenter {
    /**
     * Package-private so a wrapping presenter in this package can register itself on the same
     * view.
     */
    FirstLoginContract.FirstLoginView view;
    private FirstLoginContract.FirstLoginRepository repository;

    public FirstLoginPresenterImpl(FirstLoginContract.FirstLoginView view, FirstLoginContract.FirstLoginRepository repository) {
        this.view = view;
        this.view.setPresenter(this);
        this.repository = repository;
    }

    @Override
    public void submitLogin(String username, String password) {
        //将用户名密码填入界面
        view.fillInput(username, password);
    }

    @Override
    public void showMessage(String msg) {
        view.showMessage(msg);
    }

    //查询游戏登录记录
    @Override
    public List<AccountInfo> getAccounts() {
        List<AccountInfo> accountList = new ArrayList<>();
        AccountCursor accountCursor = new AccountCursor(AccountDatabase.queryAccounts());
        try {
            // For an empty result the loop body does not run and the list stays empty. The finally
            // block closes the cursor even when reading a row throws.
            accountCursor.moveToFirst();
            while (!accountCursor.isAfterLast()) {
                accountList.add(accountCursor.getAccountInfo());
                accountCursor.moveToNext();
            }
        } finally {
            accountCursor.close();
        }
        return accountList;
    }

    //启用登录
    @Override
    public void enableLogin() {
        view.setLoginEnabled(true);
    }

    //清除输入框
    @Override
    public void clearInput() {
        view.clearInput();
    }

    //更新页面
    @Override
    public void refreshView() {
        view.refreshView();
    }

    //更新账户登录记录
    @Override
    public void updateAccountState() {
        view.updateAccountState();
        // Login is enabled only when the shared list exists and has at least one entry; null and
        // empty both disable the button.
        if (GameConfig.loginAccounts != null) {
            if (GameConfig.loginAccounts.size() > 0) {
                view.setLoginEnabled(true);
            } else {
                view.setLoginEnabled(false);
            }
        } else {
            view.setLoginEnabled(false);
        }
    }

    @Override
    public void start() {

    }

}

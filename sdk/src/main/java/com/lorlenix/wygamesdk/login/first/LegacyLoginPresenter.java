/*
 * Wraps a FirstLoginPresenterImpl and takes its place as the view's presenter. It forwards most
 * calls to the wrapped instance but reads account records itself. The wrapped presenter keeps the
 * view reference, so every view update still goes through it.
 */
package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.db.AccountDatabase;
import com.lorlenix.wygamesdk.db.AccountCursor;

import java.util.ArrayList;
import java.util.List;

public class LegacyLoginPresenter implements FirstLoginContract.FirstLoginPresenter {
    private FirstLoginPresenterImpl presenter;

    public LegacyLoginPresenter(FirstLoginPresenterImpl presenter, FirstLoginContract firstLoginContract) {
        this.presenter = presenter;
        // The wrapped presenter already registered itself in its own constructor; this call
        // replaces it, so the view now calls this wrapper. It must run after the wrapped presenter
        // is built.
        this.presenter.view.setPresenter(this);
    }

    //提交登录信息
    public void submitLogin(String username, String psw) {
        // Forwards to the wrapped presenter, which only fills the input fields.
        this.presenter.submitLogin(username, psw);
    }

    @Override
    public void start() {
    }

    //获取登录历史记录
    @Override
    public List<AccountInfo> getAccounts() {
        List<AccountInfo> accountList = new ArrayList<>();
        // This is the same read loop as FirstLoginPresenterImpl, through the same AccountDatabase.
        // An empty result yields an empty list.
        AccountCursor accountCursor = new AccountCursor(AccountDatabase.queryAccounts());
        try {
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

    @Override
    public void showMessage(String message) {
        presenter.showMessage(message);
    }

	//登录按钮启用
    @Override
    public void enableLogin() {
        this.presenter.enableLogin();
    }

    @Override
    public void clearInput() {
        this.presenter.clearInput();
    }

    @Override
    public void refreshView() {
        this.presenter.refreshView();
    }

	//账户状态更新
    @Override
    public void updateAccountState() {
        this.presenter.refreshView();
    }

}

/*
 * Gives the account-select presenters their data. Saved accounts are read from and written to
 * AccountDatabase through an AccountCursor. Password logins go out through RetrofitUtils, with the
 * caller's observer getting the raw ResponseBody.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.db.AccountDatabase;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountSelectModel implements AccountContract.AccountModel {

    @Override
    public List<AccountInfo> loadAccounts() {
        //从数据库里加载已经保存的帐号
        List<AccountInfo> accounts = new ArrayList<>();
        // Wraps the query result so that each row can be read back as an AccountInfo.
        AccountCursor accountCursor = new AccountCursor(AccountDatabase.queryAccounts());
        try {
            accountCursor.moveToFirst();
            while (!accountCursor.isAfterLast()) {
                AccountInfo accountInfo = accountCursor.getAccountInfo();
                accounts.add(accountInfo);
                accountCursor.moveToNext();
            }
        } finally {
            // In finally, the cursor is closed even if reading a row throws.
            accountCursor.close();
        }
        return accounts;
    }

    @Override
    public void saveAccount(AccountInfo account) {
        //本地数据库添加账号
        AccountDatabase.saveAccount(account.getUid(), account.getAccount(), account.getPwd(), account.getToken(), account.getLoginType(), account.getPhone());
    }

    @Override
    public void deleteAccount(String uid) {
        //删除数据库中该uid的账号数据
        AccountDatabase.delete("uid = ?", new String[]{uid});
    }

    /**
     * 账号密码登录
     */
    @Override
    public void login(String phone, String password, String type, Observer<ResponseBody> observer) {
        //构建请求数据
        RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance()
                .buildLoginParams("", "", phone, password, type, "", "", "", "", "", null), type, observer);
    }
}

/*
 * Implements account storage over AccountDatabase and the network login over RetrofitUtils.
 * Loading walks a database cursor from the first row until it is past the last one and turns each
 * row into an AccountInfo. Saving passes every stored field straight through, and deleting is
 * keyed by uid.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.db.AccountDatabase;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountModelImpl  implements AccountContract.AccountModel{
    @Override
    public List<AccountInfo> loadAccounts() {
        List<AccountInfo> accounts = new ArrayList<>();
        AccountCursor cursor = new AccountCursor(AccountDatabase.queryAccounts());
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                accounts.add(cursor.getAccountInfo());
                cursor.moveToNext();
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            cursor.close();
        }
        return accounts;
    }

    @Override
    public void saveAccount(AccountInfo accountInfo) {
        AccountDatabase.saveAccount(accountInfo.getUid(),accountInfo.getAccount(),
                            accountInfo.getPwd(),accountInfo.getToken(),
                            accountInfo.getLoginType(),accountInfo.getPhone());
    }

    @Override
    public void deleteAccount(String uid) {
        // Deletes every row whose uid column matches; the value is bound to the placeholder
        // instead of being joined into the SQL text.
        AccountDatabase.delete("uid = ?", new String[]{uid});
    }

    @Override
    public void login(String name, String password, String loginType, Observer<ResponseBody> observer) {
        // Only name, password and login type are filled in; the other login parameters go in as
        // empty strings and one null. loginType is also passed to RetrofitUtils.login on its own.
        RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance().buildLoginParams(
                "", "", name, password, loginType, "", "", "", "", "", null
        ), loginType, observer);
    }
}

/*
 * Connects the login flow to the network and to local account storage, and keeps no state of its
 * own. The login request goes out through RetrofitUtils, and its response reaches the caller's
 * observer. Saved accounts are written to AccountDatabase and read back from it, and each read
 * closes its cursor before returning.
 */
package com.lorlenix.wygamesdk.login;

import android.database.Cursor;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.db.AccountDatabase;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

public class AccountRepository implements LoginContract {
    public void saveAccount(AccountInfo accInfo) {
        AccountDatabase.saveAccount(accInfo.getUid(),
                accInfo.getAccount(),
                accInfo.getPwd(),
                accInfo.getToken(),
                accInfo.getLoginType(),
                accInfo.getPhone());
    }

    public void login(String account, String pwd, String loginType, Observer<ResponseBody> observer) {
        RequestParamsBuilder gsParams = RequestParamsBuilder.getInstance();
        // Only account, password and loginType are filled in; loginType is also passed again on
        // its own.
        RetrofitUtils.getInstance().login(
                gsParams.buildLoginParams("", "", account, pwd, loginType, "", "", "",
                        "", "", null),
                loginType,
                observer);
    }

    public boolean isAccountEmpty() {
        Cursor cursor = AccountDatabase.queryAccounts();
        // The count is taken before the cursor is closed.
        int count = cursor.getCount();
        cursor.close();
        return count <= 0;
    }

    public AccountInfo getSavedAccount() {
        AccountCursor accountCursor = new AccountCursor(AccountDatabase.queryAccounts());
        AccountInfo accountInfo = null;
        // Only the first row is read, so with no saved rows this returns null.
        if (accountCursor.moveToFirst()) {
            accountInfo = accountCursor.getAccountInfo();
        }
        accountCursor.close();
        return accountInfo;
    }

}

/*
 * Sends the password change request to the server and rewrites the locally saved account with the
 * new password.
 */
package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.db.AccountDatabase;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

//修改密码的网络请求与本地账号保存
public class ChangePwdModelImpl {

    /**
     * Posts uid, token and both passwords to change_pwd. The observer receives the response and
     * decides what success means.
     */
    public void changePwd(String uid, String token, String oldPassword, String newPassword, Observer<ResponseBody> observer) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        RetrofitUtils.getInstance().post("change_pwd", params, observer);
    }

    //保存账号的新密码（没有该账号的登录记录时不保存）
    public void savePassword(String uid, String password) {
        // Walks the saved accounts and rewrites only the first one with a matching uid, keeping
        // its account name, token, login type and phone. uid must not be null. The finally block
        // closes the cursor on the early return too.
        AccountCursor cursor = new AccountCursor(AccountDatabase.queryAccounts());
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                AccountInfo info = cursor.getAccountInfo();
                if (uid.equals(info.getUid())) {
                    AccountDatabase.saveAccount(uid, info.getAccount(), password, info.getToken(), info.getLoginType(), info.getPhone());
                    return;
                }
            }
        } finally {
            cursor.close();
        }
    }
}

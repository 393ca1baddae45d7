/*
 * Logs in and registers with an account name and password, and stores a logged-in account on the
 * device. Login and register build their request parameters through RequestParamsBuilder and send
 * them with RetrofitUtils, which hands the raw ResponseBody to the caller's Observer. saveAccount
 * writes to AccountDatabase. The class holds no state of its own, so its methods can be called in
 * any order.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import androidx.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.db.AccountDatabase;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.SdkUtils;

public class AccountRepository implements AccountLoginContract.AccountModel {

    @Override
    public void loginAccount(String username, String password, Observer<ResponseBody> callback) {
        // The account login type is read from the same string resource twice: once into the login
        // parameters and once as the type RetrofitUtils gets. For this kind of login the other
        // parameters are sent empty and the last one as null.
        RetrofitUtils.getInstance().login(
                RequestParamsBuilder.getInstance().buildLoginParams("",
                        "",
                        username,
                        password,
                        SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_wk_account", "string")),
                        "",
                        "",
                        "",
                        "",
                        "",
                        null),
                SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_wk_account", "string")),
                callback);
    }

    @Override
    public void saveAccount(@NonNull String uid, @NonNull String username, @NonNull String password, @NonNull String token, @NonNull String type,@NonNull String phone) {
        AccountDatabase.saveAccount(uid, username, password, token, type,phone);
    }

    @Override
    public void registerAccount(String account, String password, Observer<ResponseBody> callback) {
        RetrofitUtils.getInstance().register(RequestParamsBuilder.getInstance().buildRegisterParams(account, password), callback);
    }
}

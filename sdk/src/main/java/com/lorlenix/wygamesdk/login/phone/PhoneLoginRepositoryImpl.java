/*
 * Repository for the phone-login contract. It builds each call's request with
 * RequestParamsBuilder, sends it through RetrofitUtils and delivers the reply to the caller's
 * observer; it also saves account rows to AccountDatabase.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.db.AccountDatabase;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;

//处理网络请求、数据的保存
public class PhoneLoginRepositoryImpl implements PhoneLoginContract.PhoneLoginRepository {
    @Override
    public void requestSmsCode(String phone, Observer<ResponseBody> observer) {
        // Requests an SMS code for this phone, tagged with the code-login purpose string.
        RetrofitUtils.getInstance().getVerificationCode(RequestParamsBuilder.getInstance().buildSmsCodeParams(phone, SdkUtils.getString(SdkUtils.getResourceId("wy_verification_code_login", "string"))), observer);
    }

    @Override
    public void loginWithCode(String phone, String verificationCode,Observer<ResponseBody> observer) {
        // Builds code-login params with only the login type, phone and code set, then passes the
        // login type to login again alongside the params.
        RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance().buildLoginParams("",
                "","","", SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string")),
                "",phone,verificationCode,"","",null), SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string")), observer);

    }

    //用户信息保存
    @Override
    public void saveAccount(@NonNull String uid, @NonNull String userName, @NonNull String password, @NonNull String token, @NonNull String loginType, @NonNull String mobile) {
        AccountDatabase.saveAccount(uid, userName, password, token, loginType,mobile);
    }

}

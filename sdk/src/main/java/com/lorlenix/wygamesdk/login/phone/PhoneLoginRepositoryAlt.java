/*
 * Repository for phone login. It sends the SMS-code and code-login requests through the shared
 * RetrofitUtils instance, hands each reply to the caller's observer and writes accounts to
 * AccountDatabase.
 */
package com.lorlenix.wygamesdk.login.phone;

import androidx.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.db.AccountDatabase;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

/**
 * Sends the same requests as PhoneLoginRepositoryImpl, but builds them with RequestParamsBuilder and
 * SdkUtils and saves through AccountDatabase. It implements the outer PhoneLoginContract, so these
 * are plain public methods, not overrides.
 */
public class PhoneLoginRepositoryAlt implements PhoneLoginContract {
    public void requestSmsCode(String phone, Observer<ResponseBody> observer) {
        // The second parameter is the code-login purpose string from resources, sent along with
        // the phone.
        RetrofitUtils.getInstance().getVerificationCode(RequestParamsBuilder.getInstance().buildSmsCodeParams(phone, SdkUtils.getString(SdkUtils.getResourceId("wy_verification_code_login", "string"))), observer);
    }

    public void loginWithCode(String phone, String verificationCode, Observer<ResponseBody> observer) {
        // Only the login-type string, phone and code are filled; the other slots are empty strings
        // and the last is null. The same login type is passed again to login as a separate
        // argument.
        RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance().buildLoginParams("", "", "", "", SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string")), "", phone, verificationCode, "", "", null), SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string")), observer);
    }

    public void saveAccount(@NonNull String uid, @NonNull String userName, @NonNull String password, @NonNull String token, @NonNull String loginType, @NonNull String mobile) {
        AccountDatabase.saveAccount(uid, userName, password, token, loginType, mobile);
    }
}

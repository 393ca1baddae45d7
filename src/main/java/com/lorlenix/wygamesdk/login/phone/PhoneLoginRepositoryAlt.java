package com.lorlenix.wygamesdk.login.phone;

import androidx.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.data.AccountApi;
import com.lorlenix.wygamesdk.utils.RequestBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

/**
 * Sends the same requests as PhoneLoginRepositoryImpl, but builds them with RequestBuilder and
 * ResourceUtils and saves through AccountApi. It implements the outer PhoneLoginContract, so these
 * are plain public methods, not overrides.
 */
public class PhoneLoginRepositoryAlt implements PhoneLoginContract {
    public void requestSmsCode(String phone, Observer<ResponseBody> observer) {
        RetrofitUtils.getInstance().getVerificationCode(RequestBuilder.getInstance().buildSmsCodeParams(phone, ResourceUtils.getString(ResourceUtils.getResourceId("wy_verification_code_login", "string"))), observer);
    }

    public void loginWithCode(String phone, String verificationCode, Observer<ResponseBody> observer) {
        // The login type resource is read twice: once as a request parameter and once as the type
        // argument to login.
        RetrofitUtils.getInstance().login(RequestBuilder.getInstance().buildLoginParams("", "", "", "", ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_type_phone_verification_code", "string")), "", phone, verificationCode, "", "", null), ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_type_phone_verification_code", "string")), observer);
    }

    public void saveAccount(@NonNull String uid, @NonNull String userName, @NonNull String password, @NonNull String token, @NonNull String loginType, @NonNull String mobile) {
        AccountApi.saveAccount(uid, userName, password, token, loginType, mobile);
    }
}

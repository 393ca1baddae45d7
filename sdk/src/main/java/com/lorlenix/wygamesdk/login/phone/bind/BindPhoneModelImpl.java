/*
 * Sends the two phone-binding requests; callers pass the response observer in.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

//绑定手机的网络请求
public class BindPhoneModelImpl {

    //获取绑定用的验证码
    public void requestSmsCode(String phone, Observer<ResponseBody> observer) {
        // The SMS purpose is read from the wy_verification_code_bind string resource, which marks
        // the code as being for binding.
        RetrofitUtils.getInstance().getVerificationCode(RequestParamsBuilder.getInstance().buildSmsCodeParams(phone, SdkUtils.getString(SdkUtils.getResourceId("wy_verification_code_bind", "string"))), observer);
    }

    /**
     * Posts uid, token, phone and code to "bind_phone". The observer receives the raw body, and
     * any checks on the values are left to the caller.
     */
    public void bindPhone(String uid, String token, String phone, String code, Observer<ResponseBody> observer) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("phone", phone);
        params.put("code", code);
        RetrofitUtils.getInstance().post("bind_phone", params, observer);
    }
}

/*
 * Declares the three roles of the SMS-code login screen. The presenter's actions take no arguments
 * and read their input from the view. The view supplies the typed phone and code and shows results
 * or the next screens. The repository's network calls report back asynchronously through an RxJava
 * Observer of the raw response body.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

public interface PhoneLoginContract {
    interface PhoneLoginPresenter extends BasePresenter {
        //请求验证码
        void requestSmsCode();

        //验证码登录
        void login();
    }

    interface PhoneLoginView extends BaseView<PhoneLoginPresenter> {

        //获取手机号
        String getPhone();

        //获取验证码
        String getVerificationCode();

        //获取验证码等待
        void startCountDown();

        //提示
        void showToast(String msg);

        //绑定手机页面
        void showBindPhoneScreen(AccountInfo accountInfo);

        //实名认证页面
        void showRealNameScreen(AccountInfo accountInfo);

        void finishLogin(boolean successFlag, AccountInfo accountInfo, String msg);

        void showMsg(String answer);
    }

    interface PhoneLoginRepository {
        void requestSmsCode(String phone, Observer<ResponseBody> observer);

        void loginWithCode(String phone, String verificationCode,Observer<ResponseBody> observer);

        /**
         * Called after a successful login to keep the account record; every argument is marked
         * non-null.
         */
        void saveAccount(@NonNull String uid, @NonNull String userName, @NonNull String password, @NonNull String token, @NonNull String loginType, @NonNull String mobile);
    }
}

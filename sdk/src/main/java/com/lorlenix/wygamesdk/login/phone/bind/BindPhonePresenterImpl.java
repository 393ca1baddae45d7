/*
 * Sits between BindPhoneFragment and BindPhoneModelImpl. It checks the input locally before each
 * request, then reacts only to the ok outcome from PublicAnswer.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.text.TextUtils;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.result.PublicAnswer;
import com.lorlenix.wygamesdk.utils.SdkUtils;

/**
 * 绑定手机：校验手机号与验证码，发送请求，成功后交给页面结束这一步。
 */
public class BindPhonePresenterImpl {

    private BindPhoneFragment view;
    private BindPhoneModelImpl model;

    public BindPhonePresenterImpl(BindPhoneFragment view, BindPhoneModelImpl model) {
        this.view = view;
        this.model = model;
        // Registering itself here means building the presenter is enough to link it to the page.
        view.setPresenter(this);
    }

    //获取验证码
    public void requestSmsCode(String phone) {
        // A failed format check shows a message and sends no request.
        if (!SdkUtils.isPhoneNumber(phone)) {
            view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        model.requestSmsCode(phone, new PublicAnswer() {
            @Override
            protected void onOk() {
                // The countdown starts only after the server accepted the request, so a failed
                // send leaves the button usable.
                view.startCountDown();
                view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_verification_code_sent", "string")));
            }
        });
    }

    //绑定手机
    public void bindPhone(AccountInfo accountInfo, String phone, String code) {
        // The phone is checked before the code, so an invalid phone is reported first even when
        // the code is empty too.
        if (!SdkUtils.isPhoneNumber(phone)) {
            view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_please_enter_verification_code", "string")));
            return;
        }
        // accountInfo is dereferenced here, so the page must hold a non-null account before
        // binding.
        model.bindPhone(accountInfo.getUid(), accountInfo.getToken(), phone, code, new PublicAnswer() {
            @Override
            protected void onOk() {
                view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_bind_phone_success", "string")));
                // The success toast shows before the page moves on through finishPhoneStep.
                view.onBindSuccess();
            }
        });
    }
}

/*
 * Shows the phone-binding form and passes every action to BindPhonePresenterImpl. The presenter
 * validates input, makes the requests and calls back into showMsg, startCountDown and
 * onBindSuccess. The account and the follow-up action come from the arguments that
 * AskBindPhoneFragment supplied. On success the stored action decides, through finishPhoneStep,
 * whether real-name comes next.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

/**
 * 绑定手机页面：手机号、验证码、获取验证码、绑定。
 */
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set by BindPhonePresenterImpl's constructor; the click handlers rely on it.
     */
    private BindPhonePresenterImpl presenter;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private AccountInfo accountInfo;
    //绑定后的动作（wy_login_result_action），含 real_name 时进入实名页面
    private String action;

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    public void setPresenter(BindPhonePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With no arguments, accountInfo and action stay null; a null action later means no
        // real-name step.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountInfo = bundle.getParcelable(SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info", "string")));
            action = bundle.getString(SdkUtils.getString(SdkUtils.getResourceId("wy_login_result_action", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(SdkUtils.getResourceId("wy_fragment_bind_phone", "layout"), container, false);
        root.setOnTouchListener(this);
        phoneEdit = root.findViewById(SdkUtils.getResourceId("wy_phone_num_et", "id"));
        codeEdit = root.findViewById(SdkUtils.getResourceId("wy_verification_code_et", "id"));
        getCodeButton = root.findViewById(SdkUtils.getResourceId("wy_get_verification_code_btn", "id"));
        getCodeButton.setOnClickListener(this);
        root.findViewById(SdkUtils.getResourceId("wy_bind_phone_btn", "id")).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // The phone number is read and trimmed on every click, so both buttons see the current
        // input.
        String phone = phoneEdit.getText().toString().trim();
        if (v.getId() == SdkUtils.getResourceId("wy_get_verification_code_btn", "id")) {
            presenter.requestSmsCode(phone);
        } else {
            presenter.bindPhone(accountInfo, phone, codeEdit.getText().toString().trim());
        }
    }

    public void showMsg(String msg) {
        ToastUtils.showShort(msg);
    }

    //获取验证码等待
    public void startCountDown() {
        getCodeButton.setEnabled(false);
        // The total time is wy_sms_count_down seconds. A value of 60 gives 60000 ms with a
        // one-second tick. Integer division truncates, so 59,999 ms shows "59". The button stays
        // disabled until onFinish re-enables it with the retry label.
        new CountDownTimer(1000L * SdkUtils.getInteger(SdkUtils.getResourceId("wy_sms_count_down", "integer")), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(SdkUtils.getString(SdkUtils.getResourceId("wy_re_get_verification_code", "string")));
            }
        }.start();
    }

    //绑定成功
    public void onBindSuccess() {
        // Uses the action captured in onCreate, not the current GameConfig value.
        AskBindPhoneFragment.finishPhoneStep(getFragmentManager(), accountInfo, action);
    }
}

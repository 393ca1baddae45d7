/*
 * Android fragment that shows the phone and verification-code form and serves as the view for the
 * phone-login presenter. Clicks on the two buttons go to the presenter, which reads the trimmed
 * input back through getPhone and getVerificationCode. The presenter answers by starting the
 * resend countdown, showing messages, or swapping this fragment for the bind-phone or real-name
 * screen. A phone number passed in the arguments is read in onCreate and written into the field in
 * onActivityCreated, after onCreateView has built the views. The presenter is attached from
 * outside through setPresenter and must be set before any button is clicked.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;
import com.lorlenix.wygamesdk.utils.FragmentUtils;

public class PhoneLoginFragment extends BaseFragment implements PhoneLoginContract.PhoneLoginView, View.OnClickListener {

    private Button getCodeButton;
    private View splitLine;
    private PhoneLoginContract.PhoneLoginPresenter presenter;
    private Button loginButton;
    private EditText codeEdit;
    private EditText phoneEdit;
    private String presetPhone;
    private TextView titleText;
    private LinearLayout loginLayout;
    /**
     * Kept so onDestroyView can cancel a running countdown; it is replaced on each startCountDown
     * call.
     */
    private CountDownTimer countDownTimer;

    public static PhoneLoginFragment newInstance() {
        return new PhoneLoginFragment();
    }

    //获取手机号
    @Override
    public String getPhone() {
        // Trimmed, so surrounding spaces never reach validation or the request, and an entry of
        // only spaces becomes empty.
        return phoneEdit.getText().toString().trim();
    }

    //获取验证码
    @Override
    public String getVerificationCode() {
        return codeEdit.getText().toString().trim();
    }

    //弹窗提示
    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //手机号填充
        if (!TextUtils.isEmpty(presetPhone)) {
            phoneEdit.setText(presetPhone);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by resource name through SdkUtils on each click and compared with the
        // clicked view's id; clicks on any other view are ignored.
        if (v.getId() == SdkUtils.getResourceId("wy_login_btn", "id")) {
            //登录
            presenter.login();
        } else if (v.getId() == SdkUtils.getResourceId("wy_get_verification_code_btn", "id")) {
            //获取验证码
            presenter.requestSmsCode();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument key is itself a string resource, so the sender must use the same
            // resource value. Without arguments presetPhone stays null and the field is left
            // blank.
            presetPhone = bundle.getString(SdkUtils.getString(SdkUtils.getResourceId("wy_key_phone_num", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(SdkUtils.getResourceId("wy_fragment_phone_login", "layout"), container, false);
        // Root touches go to the touch listener this fragment inherits from BaseFragment, since
        // the class itself declares only the click listener.
        root.setOnTouchListener(this);
        initViews(root);
        return root;
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void showBindPhoneScreen(AccountInfo accountInfo) {
        Fragment fragment = new AskBindPhoneFragment();

        Bundle bundle = new Bundle();
        // The account travels as a Parcelable under a key taken from string resources, and the new
        // fragment replaces this one in the wy_content_fl container.
        bundle.putParcelable(SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_content_fl", "id"));
    }

    private void initViews(View root) {
        phoneEdit = root.findViewById(SdkUtils.getResourceId("wy_phone_num_et", "id"));
        codeEdit = root.findViewById(SdkUtils.getResourceId("wy_verification_code_et", "id"));
        loginButton = root.findViewById(SdkUtils.getResourceId("wy_login_btn", "id"));
        loginLayout = root.findViewById(SdkUtils.getResourceId("wy_fragment_phone_login_ly", "id"));
        getCodeButton = root.findViewById(SdkUtils.getResourceId("wy_get_verification_code_btn", "id"));
        //分割线
        splitLine = root.findViewById(SdkUtils.getResourceId("wy_split_line_view", "id"));

        MarqueTextView.setupEditText(codeEdit);
		//登录
        loginButton.setOnClickListener(this);
		//获取验证码
        getCodeButton.setOnClickListener(this);
        ViewUtils.applyContainerStyle(loginLayout);
        ViewUtils.adaptButton(getCodeButton);
        ViewUtils.adaptButton(loginButton);

    }

    @Override
    public void setPresenter(PhoneLoginContract.PhoneLoginPresenter presenter) {
        this.presenter = presenter;
    }

    //获取验证码等待
    @Override
    public void startCountDown() {
        splitLine.setVisibility(View.VISIBLE);
        //禁用按钮并改为白底黑字
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        //变为秒数
        getCodeButton.setText(SdkUtils.getInteger(SdkUtils.getResourceId("wy_sms_count_down", "integer")) + "");
        //调整按钮大小
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        // The original width is captured before it is changed, so onFinish can restore it through
        // resetCountDownButton.
        final int preWidth = layoutParams.width;
        layoutParams.width = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_btn_count_down_width", "dimen"));
        getCodeButton.requestLayout();
        // Total time is the configured count in seconds times 1000, ticking once a second. onTick
        // shows whole seconds left by integer division; for example, 4,500 ms remaining shows 4.
        countDownTimer = new CountDownTimer(1000 * SdkUtils.getInteger(SdkUtils.getResourceId("wy_sms_count_down", "integer")), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                resetCountDownButton(preWidth);
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown ends with the view it updates.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Undoes startCountDown: it re-enables the button and restores its width, background, style
     * and white text. It then shows the resend label and hides the split line again.
     */
    private void resetCountDownButton(int preWidth) {
        getCodeButton.setEnabled(true);
        //调整按钮大小
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        layoutParams.width = preWidth;
        getCodeButton.setBackground(SdkUtils.getContext().getResources().getDrawable(SdkUtils.getResourceId("wy_selector_btn_deep_green", "drawable")));
        ViewUtils.adaptButton(getCodeButton);
        getCodeButton.setTextColor(Color.WHITE);
        getCodeButton.requestLayout();
        getCodeButton.setText(SdkUtils.getString(SdkUtils.getResourceId("wy_re_get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }

    //实名认证页面
    @Override
    public void showRealNameScreen(AccountInfo accountInfo) {
        // Same hand-off as showBindPhoneScreen, but opens the real-name fragment.
        Fragment fragment = new RealNameFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_content_fl", "id"));
    }

    @Override
    public void finishLogin(boolean successFlag, AccountInfo accountInfo, String msg) {
        // Ends the login flow through the shared handler, passing on the presenter's success flag,
        // account and message.
        WyGameHandler.onLoginViewClosed(successFlag, accountInfo, msg);
    }

}

/*
 * A screen that takes an account and password and runs either login or registration through a
 * LoginPresenter, depending on a bundle flag. A button click calls presenter.submit. Once the
 * input passes, onValidated shows a loading state and calls requestAuth with the flag. The
 * presenter later answers through dismissLoading, showBindPhone, showRealName or onLoginSuccess.
 * The presenter must be set with setPresenter before the first click.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

/**
 * 账号密码登录或注册页面。参数 wy_key_is_login_view 为 true 时登录，否则注册；wy_key_wk_account 预填账号。
 */
public class WyAccountRegisterOrLoginFragment extends BaseFragment implements AccountLoginContract.LoginView, View.OnClickListener {

    private AccountLoginContract.LoginPresenter presenter;
    private EditText accountEdit;
    private EditText pwdEdit;
    private boolean isLoginView;
    private String presetAccount;

    public static WyAccountRegisterOrLoginFragment newInstance() {
        return new WyAccountRegisterOrLoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments isLoginView stays false, so the screen acts as registration and the
        // account field starts empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isLoginView = bundle.getBoolean(SdkUtils.getString(SdkUtils.getResourceId("wy_key_is_login_view", "string")));
            presetAccount = bundle.getString(SdkUtils.getString(SdkUtils.getResourceId("wy_key_wk_account", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(SdkUtils.getResourceId("wy_fragment_account_login", "layout"), container, false);
        root.setOnTouchListener(this);
        accountEdit = root.findViewById(SdkUtils.getResourceId("wy_account_et", "id"));
        pwdEdit = root.findViewById(SdkUtils.getResourceId("wy_pwd_et", "id"));
        Button button = root.findViewById(SdkUtils.getResourceId("wy_login_btn", "id"));
        button.setOnClickListener(this);
        // Only register mode changes the button text; login mode keeps the layout's own label.
        if (!isLoginView) {
            button.setText(SdkUtils.getString(SdkUtils.getResourceId("wy_register", "string")));
        }
        if (presetAccount != null) {
            accountEdit.setText(presetAccount);
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        presenter.submit();
    }

    @Override
    public void setPresenter(AccountLoginContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getAccount() {
        // The account is trimmed, so leading or trailing spaces never reach the presenter.
        return accountEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // The password is passed untrimmed, so spaces the user types count toward its value and
        // length.
        return pwdEdit.getText().toString();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showShort(msg);
    }

    //校验通过：requestAuth(true) 登录，false 注册
    @Override
    public void onValidated() {
        // The loading state shown here stays until the presenter calls dismissLoading.
        showLoading();
        presenter.requestAuth(isLoginView);
    }

    @Override
    public void dismissLoading() {
        hideLoading();
    }

    @Override
    public void showBindPhone(AccountInfo accountInfo) {
        AskBindPhoneFragment.show(getFragmentManager(), new AskBindPhoneFragment(), accountInfo);
    }

    @Override
    public void showRealName(AccountInfo accountInfo) {
        // RealNameFragment is put on screen through the same AskBindPhoneFragment.show helper,
        // with the account handed along.
        AskBindPhoneFragment.show(getFragmentManager(), new RealNameFragment(), accountInfo);
    }

    @Override
    public void onLoginSuccess(boolean isSuccess, AccountInfo accountInfo, String msg) {
        // isSuccess is forwarded unchanged, so this method also carries failures to
        // WyGameHandler.onLoginViewClosed.
        WyGameHandler.onLoginViewClosed(isSuccess, accountInfo, msg);
    }
}

/*
 * Builds the first-login page and links two presenters. The FirstLoginPresenter supplied from
 * outside drives the saved-account list and the login button. An AccountLoginPresenter created in
 * onCreateView runs the actual account and password check through the anonymous accountView. A
 * login tap goes presenter.submitLogin, then fillInput, then accountPresenter.submit. After
 * validation accountView.onValidated starts requestAuth, and the outcome leads to bind-phone,
 * real-name or WyGameHandler.onLoginViewClosed. The phone-login and register links replace this
 * page in wy_content_fl with fragments that each get a new presenter.
 */
package com.lorlenix.wygamesdk.login.first;

import android.os.Bundle;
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
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginFragment;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginPresenterImpl;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginRepositoryImpl;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.AccountLoginContract;
import com.lorlenix.wygamesdk.login.wyaccount.AccountLoginPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.AccountRepository;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

/**
 * 首次登录页面：账号密码登录、登录记录（点击填入账号）、手机号登录与账号注册入口。
 * 登录按钮经 presenter.submitLogin 填入账号密码，再按账号密码登录（AccountLoginPresenter）。
 */
public class FirstLoginFragment extends BaseFragment implements FirstLoginContract.FirstLoginView, View.OnClickListener {

    /**
     * Assigned through setPresenter by whoever builds this fragment. It must be set before
     * onActivityCreated, which calls refreshView on it.
     */
    private FirstLoginContract.FirstLoginPresenter presenter;
    /**
     * Assigned only inside accountView.setPresenter; it stays null until the AccountLoginPresenter
     * built in onCreateView supplies it.
     */
    private AccountLoginContract.LoginPresenter accountPresenter;
    private EditText accountEdit;
    private EditText pwdEdit;
    private Button loginButton;
    private LinearLayout accountsLayout;

    /**
     * 账号密码登录的页面回调，结果与账号登录页面相同地处理。
     */
    private final AccountLoginContract.LoginView accountView = new AccountLoginContract.LoginView() {
        @Override
        public void setPresenter(AccountLoginContract.LoginPresenter p) {
            accountPresenter = p;
        }

        @Override
        public String getAccount() {
            // The account is trimmed, but the password below is not, so spaces inside a password
            // are kept.
            return accountEdit.getText().toString().trim();
        }

        @Override
        public String getPassword() {
            return pwdEdit.getText().toString();
        }

        @Override
        public void showMsg(String msg) {
            showMessage(msg);
        }

        @Override
        public void onValidated() {
            // Shows the spinner before the auth request; dismissLoading is the matching callback
            // that hides it.
            showLoading();
            accountPresenter.requestAuth(true);
        }

        @Override
        public void dismissLoading() {
            hideLoading();
        }

        @Override
        public void showBindPhone(AccountInfo accountInfo) {
            // Bind-phone and real-name both go through AskBindPhoneFragment.show, which attaches
            // accountInfo and replaces the content container.
            AskBindPhoneFragment.show(getFragmentManager(), new AskBindPhoneFragment(), accountInfo);
        }

        @Override
        public void showRealName(AccountInfo accountInfo) {
            AskBindPhoneFragment.show(getFragmentManager(), new RealNameFragment(), accountInfo);
        }

        @Override
        public void onLoginSuccess(boolean isSuccess, AccountInfo accountInfo, String msg) {
            WyGameHandler.onLoginViewClosed(isSuccess, accountInfo, msg);
        }
    };

    public static FirstLoginFragment newInstance() {
        return new FirstLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views come from resource lookups by name, so the layout must define every id used below.
        View root = inflater.inflate(SdkUtils.getResourceId("wy_fragment_first_login", "layout"), container, false);
        root.setOnTouchListener(this);
        accountEdit = root.findViewById(SdkUtils.getResourceId("wy_account_et", "id"));
        pwdEdit = root.findViewById(SdkUtils.getResourceId("wy_pwd_et", "id"));
        loginButton = root.findViewById(SdkUtils.getResourceId("wy_login_btn", "id"));
        accountsLayout = root.findViewById(SdkUtils.getResourceId("wy_saved_accounts_ll", "id"));
        loginButton.setOnClickListener(this);
        root.findViewById(SdkUtils.getResourceId("wy_phone_login_tv", "id")).setOnClickListener(this);
        root.findViewById(SdkUtils.getResourceId("wy_register_tv", "id")).setOnClickListener(this);
        // accountPresenter is filled only through accountView.setPresenter, so the presenter
        // created here is the one that supplies it.
        new AccountLoginPresenter(accountView, new AccountRepository());
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so accountsLayout already exists when the saved-account list is
        // built.
        presenter.refreshView();
    }

    @Override
    public void onClick(View v) {
        // Any click that is neither the login button nor the phone link falls to the last branch
        // and opens registration.
        if (v.getId() == SdkUtils.getResourceId("wy_login_btn", "id")) {
            // The login values go through the presenter first; per the class comment, the
            // presenter answers with fillInput, which performs the actual submit.
            presenter.submitLogin(accountView.getAccount(), accountView.getPassword());
        } else if (v.getId() == SdkUtils.getResourceId("wy_phone_login_tv", "id")) {
            //手机号登录
            PhoneLoginFragment fragment = PhoneLoginFragment.newInstance();
            // The presenter is created before the replace so the new fragment is wired by the time
            // it is shown.
            new PhoneLoginPresenterImpl(fragment, new PhoneLoginRepositoryImpl());
            FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_content_fl", "id"));
        } else {
            //账号注册
            WyAccountRegisterOrLoginFragment fragment = WyAccountRegisterOrLoginFragment.newInstance();
            Bundle bundle = new Bundle();
            // false opens the shared fragment in register mode, and the typed account is carried
            // over as a prefill.
            bundle.putBoolean(SdkUtils.getString(SdkUtils.getResourceId("wy_key_is_login_view", "string")), false);
            bundle.putString(SdkUtils.getString(SdkUtils.getResourceId("wy_key_wk_account", "string")), accountView.getAccount());
            fragment.setArguments(bundle);
            new AccountLoginPresenter(fragment, new AccountRepository());
            FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_content_fl", "id"));
        }
    }

    @Override
    public void setPresenter(FirstLoginContract.FirstLoginPresenter presenter) {
        this.presenter = presenter;
    }

    //填入账号密码并登录
    @Override
    public void fillInput(String username, String password) {
        // The text is set before submit(), so accountView's getAccount and getPassword return
        // these new values.
        accountEdit.setText(username);
        pwdEdit.setText(password);
        accountPresenter.submit();
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void setLoginEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
    }

    @Override
    public void clearInput() {
        accountEdit.setText("");
        pwdEdit.setText("");
    }

    /**
     * 列出登录记录；点击一条填入账号（保存的是加密后的密码，不能填入密码框）。
     */
    @Override
    public void refreshView() {
        // Also stores the list in the global GameConfig.loginAccounts, so other code sees the same
        // records.
        GameConfig.loginAccounts = presenter.getAccounts();
        // Clearing first stops repeated refreshes from stacking duplicate rows.
        accountsLayout.removeAllViews();
        for (final AccountInfo info : GameConfig.loginAccounts) {
            TextView item = new TextView(getActivity());
            item.setText(info.getAccount());
            // Padding values are raw pixels, so the row height varies with screen density.
            item.setPadding(0, 12, 0, 12);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountEdit.setText(info.getAccount());
                    // Clears the password box, because the saved password is encrypted and cannot
                    // be filled in.
                    pwdEdit.setText("");
                }
            });
            accountsLayout.addView(item);
        }
    }

    @Override
    public void updateAccountState() {
        refreshView();
    }
}

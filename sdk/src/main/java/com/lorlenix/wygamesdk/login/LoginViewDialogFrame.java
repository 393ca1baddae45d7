/*
 * Hosts the SDK's login screens as a singleton dialog fragment whose child fragments are swapped
 * inside one container. showDialog records the open type and shows the shared instance. onCreate
 * then builds a fresh LoginPresenterImpl and sends the type to one presenter entry point. The
 * presenter calls back the show* methods here, and each one creates its fragment, an argument
 * bundle keyed by resource strings, and the fragment's own presenter before replacing the
 * container. Final results go to WyGameHandler.onLoginViewClosed, and onRemove cancels the pending
 * auto-login and drops the singleton.
 */
package com.lorlenix.wygamesdk.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.base.BaseDialogFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenterImpl;
import com.lorlenix.wygamesdk.login.first.LegacyLoginContract;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginFragment;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginPresenterImpl;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginRepositoryImpl;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneModelImpl;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhonePresenterImpl;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.second.select.AccountModelImpl;
import com.lorlenix.wygamesdk.login.second.select.AccountSelectPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.AccountRepository;
import com.lorlenix.wygamesdk.login.wyaccount.AccountLoginPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyPrivacyPolicyFragment;
import com.lorlenix.wygamesdk.login.wyaccount.changepwd.ChangePwdFragment;
import com.lorlenix.wygamesdk.login.wyaccount.changepwd.ChangePwdModelImpl;
import com.lorlenix.wygamesdk.login.wyaccount.changepwd.ChangePwdPresenterImpl;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

public class LoginViewDialogFrame extends BaseDialogFragment
        implements LoginContract.LoginView
{
    /**
     * Assigned by LoginPresenterImpl's constructor through setPresenter, not by this class
     * directly.
     */
    private LoginContract.LoginPresenter presenter;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();

    /**
     * volatile is what makes the double-checked locking in get publish a fully built instance.
     */
    private static volatile LoginViewDialogFrame sInstance;
    private Activity activity;
    public static final String IS_BIND_MOBILE = "isBindMobile";
    public static final String IS_CHANGE_PWD = "isChangePwd";
    public static final String IS_SWITCH_ACCOUNT = "isSwitchAccount";
    public static final String IS_USER_PRIVACY = "isUserPrivacy";
    /**
     * Posted by autoLoginDelayed and removed in onRemove, so closing the dialog first cancels a
     * scheduled auto-login.
     */
    private Runnable delayedLoginTask = new Runnable()
    {
        @Override
        public void run()
        {
            LoginViewDialogFrame.this.presenter.onAutoLogin();
        }
    };
    private boolean isLoginPending = false;
    private boolean isBindPending = false;
    private boolean isRegisterPending = false;
    /**
     * Empty until showDialog sets it; onCreate refuses to open any screen while it is empty.
     */
    private String openType = "";
    public static boolean sAllowCancel = true;
    public static boolean sPendingFlag;

    /**
     * Lazily creates the single shared instance; it stays until onRemove clears it, after which
     * the next call builds a new one.
     */
    public static LoginViewDialogFrame get()
    {
        if (sInstance == null) {
            synchronized (LoginViewDialogFrame.class) {
                if (null == sInstance) {
                    sInstance = new LoginViewDialogFrame();
                }
            }
        }
        return sInstance;
    }

    private void openByType(String type) {
        // The presenter is not stored here; its constructor sets this.presenter, which the switch
        // below relies on.
        new LoginPresenterImpl(this, new LoginModelImpl());
        // The type must be a decimal string; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException. For example, "1" opens switch account.
        switch (Integer.parseInt(type))
        {
            case 0:
                this.presenter.start();
                break;
            case 1:
                this.presenter.onSwitchAccount();
                break;
            case 2:
                this.presenter.onChangePwd();
                break;
            case 3:
                this.presenter.onBindPhone();
                break;
            case 4:
                this.presenter.onRealName();
                break;
            case 5:
                this.presenter.onAskBindPhone();
                break;
            case 6:
                this.presenter.onPrivacyPolicy();
                break;
            // Numbers outside 0–6 show a toast and report a failed close to WyGameHandler.
            default:
                ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_login_parameter_error", "string")));
                WyGameHandler.onLoginViewClosed(false, null, SdkUtils.getString(SdkUtils.getResourceId("wy_login_parameter_error", "string")));
        }
    }

    @Override
    public void showAskBindPhone(AccountInfo accountInfo)
    {
        Fragment localFragment = new AskBindPhoneFragment();
        Bundle localBundle = new Bundle();
        String str = SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info", "string"));
        // The account is passed as a Parcelable under the key read from the "wy_key_account_info"
        // string resource; the target fragment must read the same key.
        localBundle.putParcelable(str, accountInfo);
        localFragment.setArguments(localBundle);
        replaceFragment(localFragment);
    }

    @Override
    public void showSwitchAccount(AccountInfo accountInfo)
    {
        SwitchLoggedinAccountFragment localSwitchLoggedinAccountFragment = SwitchLoggedinAccountFragment.newInstance();
        Bundle localBundle = new Bundle();
        String str = SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info", "string"));
        localBundle.putParcelable(str, accountInfo);
        localSwitchLoggedinAccountFragment.setArguments(localBundle);
        AccountModelImpl localAccountModelImpl = new AccountModelImpl();
        // The presenter is not kept here; the fragment is passed to its constructor.
        new AccountSelectPresenter(localSwitchLoggedinAccountFragment, localAccountModelImpl);
        replaceFragment(localSwitchLoggedinAccountFragment);
    }

    @Override
    public void showRegisterOrLogin(AccountInfo accountInfo)
    {
        // Two replacements run in sequence on the same container, so the register-or-login
        // fragment is what remains visible.
        showSwitchAccount(accountInfo);
        WyAccountRegisterOrLoginFragment localWyAccountRegisterOrLoginFragment = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle localBundle = new Bundle();
        String str1 = SdkUtils.getString(SdkUtils.getResourceId("wy_key_is_login_view", "string"));
        localBundle.putBoolean(str1, true);
        String str2 = SdkUtils.getString(SdkUtils.getResourceId("wy_key_wk_account", "string"));
        String str3 = accountInfo.getAccount();
        localBundle.putString(str2, str3);
        localWyAccountRegisterOrLoginFragment.setArguments(localBundle);
        AccountRepository localAccountRepository = new AccountRepository();
        new AccountLoginPresenter(localWyAccountRegisterOrLoginFragment, localAccountRepository);
        replaceFragment(localWyAccountRegisterOrLoginFragment);
    }

    @Override
    public void autoLoginDelayed()
    {
        // The delay comes from an integer resource and is read as milliseconds by postDelayed.
        this.handler.postDelayed(this.delayedLoginTask, SdkUtils.getInteger(SdkUtils.getResourceId("wy_delayed_login_duration", "integer")));
    }

    @Override
    public void showPrivacyPolicy()
    {
        replaceFragment(WyPrivacyPolicyFragment.newInstance());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog and view are created, to take
        // effect.
        setStyle(STYLE_NO_FRAME, SdkUtils.getResourceId("wy_transparent_theme", "style"));
        // Fragment creation runs after show, so openType from showDialog is already set when this
        // check runs.
        if (!TextUtils.isEmpty(this.openType)) {
            openByType(this.openType);
        } else {
            ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_login_parameter_error", "string")));
            LogUtils.logError("登录参数异常：openType is null.");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(SdkUtils.getResourceId("wy_activity_login", "layout"), container, false);
    }

    /**
     * Acts on sInstance rather than this; removing the callback first keeps a dismissed dialog
     * from auto-logging in later.
     */
    public void onRemove()
    {
        if (sInstance != null) {
            sInstance.handler.removeCallbacks(sInstance.delayedLoginTask);
            sInstance.dismiss();
            sInstance = null;
        }
    }

    @Override
    public void showMsg(String msg)
    {
        ToastUtils.showShort(msg);
    }

    @Override
    public void showFirstLogin() {
        FirstLoginFragment localFirstLoginFragment = FirstLoginFragment.newInstance();
        LegacyLoginContract localLegacyLoginContract = new LegacyLoginContract();
        new FirstLoginPresenterImpl(localFirstLoginFragment, localLegacyLoginContract);
        replaceFragment(localFirstLoginFragment);
    }

    @Override
    public void showChangePwd()
    {
        ChangePwdFragment localChangePwdFragment = ChangePwdFragment.newInstance();
        ChangePwdModelImpl localChangePwdModelImpl = new ChangePwdModelImpl();
        new ChangePwdPresenterImpl(localChangePwdFragment, localChangePwdModelImpl);
        replaceFragment(localChangePwdFragment);
    }

    @Override
    public void hideProgress()
    {
    }

    /**
     * Shows sInstance, not this, so get must have created the instance first. The type string
     * doubles as the fragment tag, and the dialog is made non-cancelable whatever allowCancel is;
     * allowCancel is only stored in the static field.
     */
    public void showDialog(Activity activity, String type, boolean allowCancel)
    {
        this.openType = type;
        sAllowCancel = allowCancel;
        // With no activity nothing is shown and no result is reported, only a toast and a log.
        if (activity != null) {
            this.activity = activity;
            sInstance.show(activity.getFragmentManager(), type);
            sInstance.setCancelable(false);
        } else {
            ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_login_parameter_error", "string")));
            LogUtils.logError("登录参数异常：activity is null.");
        }
    }

    @Override
    public void showPhoneLogin(AccountInfo accountInfo)
    {
        // Like showRegisterOrLogin, switch account is placed first and then replaced, here through
        // FragmentUtils on the same container id.
        showSwitchAccount(accountInfo);
        PhoneLoginFragment localPhoneLoginFragment = PhoneLoginFragment.newInstance();
        Bundle localBundle = new Bundle();
        String str1 = SdkUtils.getString(SdkUtils.getResourceId("wy_key_phone_num", "string"));
        String str2 = accountInfo.getPhone();
        localBundle.putString(str1, str2);
        localPhoneLoginFragment.setArguments(localBundle);
        PhoneLoginRepositoryImpl localPhoneLoginRepositoryImpl = new PhoneLoginRepositoryImpl();
        new PhoneLoginPresenterImpl(localPhoneLoginFragment, localPhoneLoginRepositoryImpl);
        int i = SdkUtils.getResourceId("wy_content_fl", "id");
        FragmentUtils.replaceFragment(getChildFragmentManager(), localPhoneLoginFragment, i);
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void showRealName(AccountInfo accountInfo)
    {
        Fragment localFragment = new RealNameFragment();
        Bundle localBundle = new Bundle();
        String str = SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info", "string"));
        localBundle.putParcelable(str, accountInfo);
        localFragment.setArguments(localBundle);
        replaceFragment(localFragment);
    }

    @Override
    public void showBindPhone()
    {
        BindPhoneFragment localBindPhoneFragment = BindPhoneFragment.newInstance();

        // Builds the account from the current GameConfig login, with an empty password and the
        // current time; the action argument "none" goes under a resource key.
        AccountInfo localAccountInfo = new AccountInfo(GameConfig.userId, GameConfig.userName, "", GameConfig.token, "", "", System.currentTimeMillis());
        Bundle localBundle = new Bundle();
        String str1 = SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info", "string"));
        localBundle.putParcelable(str1, localAccountInfo);
        String str2 = SdkUtils.getString(SdkUtils.getResourceId("wy_login_result_action", "string"));
        localBundle.putString(str2, "none");
        localBindPhoneFragment.setArguments(localBundle);

        BindPhoneModelImpl localBindPhoneModelImpl = new BindPhoneModelImpl();
        new BindPhonePresenterImpl(localBindPhoneFragment, localBindPhoneModelImpl);
        replaceFragment(localBindPhoneFragment);
    }

    /**
     * Swaps content in this dialog's child fragment manager, whose API-17 requirement explains the
     * annotation; commit runs asynchronously.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void replaceFragment(Fragment fragment)
    {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(SdkUtils.getResourceId("wy_content_fl", "id"), fragment);
        transaction.commit();
    }

    /**
     * Passes the result straight to WyGameHandler, which owns closing the login view.
     */
    @Override
    public void onLoginResult(boolean isSuccess, AccountInfo accountInfo, String message)
    {
        WyGameHandler.onLoginViewClosed(isSuccess, accountInfo, message);
    }

}

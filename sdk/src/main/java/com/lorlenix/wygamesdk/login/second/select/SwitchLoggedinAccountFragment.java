/*
 * Shows the current stored account with its login-type icon and lets the user log in with it, pick
 * another stored account from a dropdown popup, or open another login screen. It is the view side
 * of AccountContract: clicks call the presenter, and the presenter answers through
 * showAccountPopup, showMsg, onLoginError or one of the show methods that replace this fragment in
 * the wy_content_fl container. currentAccount, first read from the arguments and later changed by
 * popup choices, is the account the login button uses. setPresenter must be called before any
 * click reaches the presenter.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.DefaultItemAnimator;
import android.wanyugame.v7.widget.LinearLayoutManager;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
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
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.AccountRepository;
import com.lorlenix.wygamesdk.login.wyaccount.AccountLoginPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.DeviceInfoUtils;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ImageLoaderUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;
import com.lorlenix.wygamesdk.view.RecyclerViewDivider;

import java.util.List;

public class SwitchLoggedinAccountFragment extends BaseFragment implements AccountContract.AccountView, View.OnClickListener {

    private LinearLayout switchAccountLayout;
    private TextView accountText ;
    private ImageView accountTypeIcon;
    private TextView otherLoginWayView;
    private Button loginButton;
    /**
     * Created on the first toggle, once the presenter has delivered the accounts; later toggles
     * only show or hide this same window.
     */
    private PopupWindow popupWindow;
    private LinearLayout contentLayout;
    private ImageView logoImage;
    private TextView titleText;
    /**
     * Null when no account came in the arguments and none was chosen; the login runnable then
     * reports failure instead of logging in.
     */
    private AccountInfo currentAccount;
    private RecyclerView accountList;
    private AccountAdapter adapter;
    private AccountContract.AccountPresenter presenter;
    Bitmap logoBitmap = null;

    /**
     * Runs after the delay set by startDelayedLogin, posted on the handler inherited from
     * BaseFragment.
     */
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentAccount != null){
                presenter.loginWithAccount(currentAccount);
            }else {
                showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail","string")));
                onLoginError();
            }
        }
    };

    public static SwitchLoggedinAccountFragment newInstance() {
        return new SwitchLoggedinAccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key is itself a string resource, so whoever builds the arguments must store the
            // account under the same resource value.
            currentAccount = bundle.getParcelable(SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info","string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(SdkUtils.getResourceId("wy_fragment_switch_loggedin_account","layout"), container, false);
        // Passing this as a touch listener relies on BaseFragment implementing
        // View.OnTouchListener, since this class declares only View.OnClickListener.
        root.setOnTouchListener(this);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The account views are filled here rather than in onCreate because initViews, run from
        // onCreateView, has found accountText and accountTypeIcon by now.
        updateCurrentAccount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is anchored to switchAccountLayout, so it is dismissed together with the
        // fragment's view.
        dismissPopupWindow();
    }

    @Override
    public void onResume() {//=========重写返回键,拦截用户操作====
        super.onResume();
        // The root must be focusable in touch mode and hold focus, otherwise the key listener
        // below receives no key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        //设置返回键的点击监听
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of the back key is consumed; its key-down and every other key
                // return false and pass on.
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void showMsg(String error) {
        ToastUtils.showShort(error);
    }

    @Override
    public void setPresenter(AccountContract.AccountPresenter presenter) {
        this.presenter = presenter;
    }

    private void initViews(View root) {
        switchAccountLayout = root.findViewById(SdkUtils.getResourceId("wy_switch_account_ll","id"));
        accountText = root.findViewById(SdkUtils.getResourceId("xx_account_tv","id"));
        accountTypeIcon = root.findViewById(SdkUtils.getResourceId("wy_account_type_icon_iv","id"));
        otherLoginWayView = root.findViewById(SdkUtils.getResourceId("wy_other_login_way_iv","id"));
        loginButton = root.findViewById(SdkUtils.getResourceId("wy_login_btn","id"));
        contentLayout = root.findViewById(SdkUtils.getResourceId("wy_fragment_switch_loggedin_account_ly","id"));
        logoImage = root.findViewById(SdkUtils.getResourceId("wk_game_iv","id"));
        titleText = root.findViewById(SdkUtils.getResourceId("wy_title_tv","id"));


        switchAccountLayout.setOnClickListener(this);
        otherLoginWayView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        titleText.setText(DeviceInfoUtils.getAppName());
        // An empty configured URL falls back to the value stored under wyLogoImUrl, and to "" when
        // that is empty too.
        String logoUrl = getStoredValue("wyLogoImUrl", GameConfig.logoImageUrl);
        // With a logo URL the loaded image replaces the title; without one the app name is shown
        // as styled text.
        if (!TextUtils.isEmpty(logoUrl)) {
            logoImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            ImageLoaderUtils.loadImage(logoUrl, logoImage);
        } else {
            logoImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            ViewUtils.applyDefaultStyle(titleText);
        }
        ViewUtils.applyContainerStyle(contentLayout);
        ViewUtils.applyDefaultStyle(accountTypeIcon);
        ViewUtils.applyDefaultStyle(loginButton);
        ViewUtils.applyDefaultStyle(otherLoginWayView);
    }

    /**
     * Returns value unchanged when it is non-empty. Otherwise it returns the stored value for key,
     * or "" when that is empty too, so the result is never null.
     */
    private String getStoredValue(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(SharedPrefsUtils.getInstance().getString(key))) {
                value = SharedPrefsUtils.getInstance().getString(key);
            } else {
                value = "";
            }
        }
        return value;
    }

    private void updateCurrentAccount() {
        // With no current account, the text and icon keep whatever the layout gave them.
        if (currentAccount != null){
            accountText.setText(currentAccount.getAccount());
            String loginType =currentAccount.getLoginType();
            // Unlike AccountViewHolder.bind, there is no final else branch: a type matching none
            // of the four strings leaves the icon as it was.
            if (SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_visitor","string")).equals(loginType)){
                accountTypeIcon.setImageResource(SdkUtils.getResourceId("wy_iv_visitor_login_small","drawable"));
            }else if (SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_wk_account","string")).equals(loginType)){
                accountTypeIcon.setImageResource(SdkUtils.getResourceId("wy_iv_wk_account_login_small","drawable"));
            }else if (SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_wx","string")).equals(loginType)){
                accountTypeIcon.setImageResource(SdkUtils.getResourceId("wy_iv_wx_login_small","drawable"));
            }else if (SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_phone_verification_code","string")).equals(loginType)){
                accountTypeIcon.setImageResource(SdkUtils.getResourceId("wy_iv_phone_login_small","drawable"));
            }
        }
    }

    /**
     * 打开账号密码登录页面
     */
    private void openWyAccountRegister() {
        WyAccountRegisterOrLoginFragment fragment = WyAccountRegisterOrLoginFragment.newInstance();

        Bundle bundle = new Bundle();
        bundle.putBoolean(SdkUtils.getString(SdkUtils.getResourceId("wy_key_is_login_view","string")), true);
        fragment.setArguments(bundle);

        AccountRepository repository = new AccountRepository();
        // The presenter instance is not kept here; only the fragment and repository handed to it
        // connect it to the new screen.
        new AccountLoginPresenter(fragment,repository);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_content_fl","id"));
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and compared with the same resources initViews
        // used to find the views.
        if (v.getId() == SdkUtils.getResourceId("wy_switch_account_ll","id")){
            togglePopupWindow();
        }else if (v.getId() == SdkUtils.getResourceId("wy_other_login_way_iv","id")){
            openFirstLogin();
        }else if (v.getId() == SdkUtils.getResourceId("wy_login_btn","id")){
            startDelayedLogin();
        }
    }

    private void startDelayedLogin(){
        showLoading();
        // The delay length comes from an integer resource; the actual login happens later in
        // loginRunnable, with the loading indicator shown meanwhile.
        handler.postDelayed(loginRunnable,SdkUtils.getInteger(SdkUtils.getResourceId("wy_delayed_login_duration","integer")));
    }

    private void togglePopupWindow() {
        // On the first toggle the presenter loads the accounts, and the popup appears only when it
        // calls showAccountPopup back with them.
        if (popupWindow != null){
            if (popupWindow.isShowing()){
                popupWindow.dismiss();
            }else {
                // Reopening reuses the list and adapter from the first load, so the accounts are
                // not read from storage again.
                popupWindow.showAsDropDown(switchAccountLayout,0,(int)SdkUtils.getDimension(SdkUtils.getResourceId("wy_popup_window_drop_distance","dimen")));
            }
        }else {
            presenter.loadAccounts();
        }
    }

    public void dismissPopupWindow(){
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public void openFirstLogin() {
        FirstLoginFragment fragment = FirstLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        // Marks FirstLoginFragment as opened for switching accounts; this key is a literal, unlike
        // the resource-based keys used elsewhere in this class.
        bundle.putBoolean("isSwitchAccount", true);
        fragment.setArguments(bundle);
        LegacyLoginContract repository = new LegacyLoginContract();
        new FirstLoginPresenterImpl(fragment,repository);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_content_fl","id"));
    }

    @Override
    public void showWkAccountLogin(String account) {
        WyAccountRegisterOrLoginFragment fragment = WyAccountRegisterOrLoginFragment.newInstance();

        Bundle bundle = new Bundle();
        bundle.putBoolean(SdkUtils.getString(SdkUtils.getResourceId("wy_key_is_login_view","string")), true);
        // Passes the account name under the wy_key_wk_account key alongside the login-view flag.
        bundle.putString(SdkUtils.getString(SdkUtils.getResourceId("wy_key_wk_account","string")), account);
        fragment.setArguments(bundle);
        AccountRepository repository = new AccountRepository();
        new AccountLoginPresenter(fragment,repository);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_content_fl","id"));
    }

    @Override
    public void onLoginError() {
        // A failed login only stops the loading indicator; this screen and its current account
        // stay as they are.
        hideLoading();
    }

    @Override
    public void showBindPhoneFragment(AccountInfo accountInfo) {
        AskBindPhoneFragment fragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info","string")), accountInfo);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment,SdkUtils.getResourceId("wy_content_fl","id"));
    }

    @Override
    public void showAccountPopup(final List<AccountInfo> accounts) {
        // The listener works on the same list object the adapter shows, so removing an entry here
        // and calling notifyDataSetChanged updates the rows.
        adapter = new AccountAdapter(accounts, new AccountAdapter.AccountItemListener() {
            @Override
            public void onItemClick(int position) {
                // Choosing a row only changes the shown account and closes the popup; nothing logs
                // in until the login button is pressed.
                currentAccount = accounts.get(position);
                updateCurrentAccount();
                dismissPopupWindow();
            }

            @Override
            public void onItemDelete(int position) {
                // Example: with rows [A, B, C] and B current, deleting B leaves [A, C] and makes A
                // current; deleting C instead leaves B current.
                AccountInfo accountInfo = accounts.get(position);
                accounts.remove(position);
                adapter.notifyDataSetChanged();

                // The selection changes only when the selected account is deleted and rows remain;
                // it then moves to the new row 0.
                if (currentAccount != null && TextUtils.equals(currentAccount.getUid(), accountInfo.getUid()) && accounts.size() > 0){
                    currentAccount = accounts.get(0);
                    updateCurrentAccount();
                }
                // The row leaves the popup before the presenter is asked to remove the stored
                // account by its uid.
                presenter.removeAccount(accountInfo.getUid());
            }
        });
        // The list is built in code with the SDK context instead of inflated, with the
        // wy_rv_padding dimension on all four sides.
        accountList = new RecyclerView(SdkUtils.getContext());
        accountList.setBackgroundResource(SdkUtils.getResourceId("wy_shape_popup_window","drawable"));
        accountList.setPadding((int)SdkUtils.getDimension(SdkUtils.getResourceId("wy_rv_padding","dimen")),(int)SdkUtils.getDimension(SdkUtils.getResourceId("wy_rv_padding","dimen")),(int)SdkUtils.getDimension(SdkUtils.getResourceId("wy_rv_padding","dimen")),(int)SdkUtils.getDimension(SdkUtils.getResourceId("wy_rv_padding","dimen")));
        accountList.setLayoutManager(new LinearLayoutManager(SdkUtils.getContext()));
        accountList.setAdapter(adapter);
        accountList.setItemAnimator(new DefaultItemAnimator());
        // Rows are separated by a divider of size 1 in the given colour.
        RecyclerViewDivider divider = new RecyclerViewDivider(1);
        divider.setSize(1);
        divider.setColor(0xFFDDDDDD);
        accountList.addItemDecoration(divider);

        // Width comes from the wy_right_common_width dimension and height wraps the rows; the
        // window is kept in popupWindow for later toggles.
        popupWindow = new PopupWindow(accountList,(int)SdkUtils.getDimension(SdkUtils.getResourceId("wy_right_common_width","dimen")), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shown below switchAccountLayout, offset downward by the wy_popup_window_drop_distance
        // dimension, the same placement togglePopupWindow uses.
        popupWindow.showAsDropDown(switchAccountLayout,0,(int)SdkUtils.getDimension(SdkUtils.getResourceId("wy_popup_window_drop_distance","dimen")));
    }

    @Override
    public void showPhoneLogin(String phoneNum) {
        PhoneLoginFragment fragment = PhoneLoginFragment.newInstance();

        Bundle bundle = new Bundle();
        // Hands the phone number to the phone login screen under the wy_key_phone_num key.
        bundle.putString(SdkUtils.getString(SdkUtils.getResourceId("wy_key_phone_num","string")), phoneNum);
        fragment.setArguments(bundle);
        PhoneLoginRepositoryImpl repository = new PhoneLoginRepositoryImpl();
        new PhoneLoginPresenterImpl(fragment,repository);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_content_fl","id"));
    }

    @Override
    public void showRealNameFragment(AccountInfo accountInfo) {
        RealNameFragment realNameFragment = new RealNameFragment();

        Bundle bundle = new Bundle();
        // The account is passed as a Parcelable under the same key that onCreate reads here.
        bundle.putParcelable(SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info","string")), accountInfo);
        realNameFragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), realNameFragment,SdkUtils.getResourceId("wy_content_fl","id"));
    }

    @Override
    public void onLoginResult(boolean isSuccess, AccountInfo accountInfo, String msg) {
        // Passes the success flag, account and message to WyGameHandler.onLoginViewClosed; this
        // fragment shows no message of its own for the result.
        WyGameHandler.onLoginViewClosed(isSuccess,accountInfo, msg);
    }
}

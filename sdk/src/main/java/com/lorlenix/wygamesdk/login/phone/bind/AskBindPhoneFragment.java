/*
 * Asks the user whether to bind a phone after login and moves the login flow on from there. show()
 * is the shared way to open the next page with the account parcelled under wy_key_account_info,
 * and other login pages use it too. finishPhoneStep decides the end of the phone step: it opens
 * real-name when the login action contains "real_name" and otherwise reports a successful login.
 * Bind opens BindPhoneFragment, which calls finishPhoneStep itself once binding succeeds. Skip and
 * "no remind" call finishPhoneStep right away, and "no remind" first stores a flag and timestamp
 * in shared preferences.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtils;

/**
 * 询问是否绑定手机：绑定、跳过、不再提醒（一天内不再询问）。
 */
public class AskBindPhoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Never null after onCreate, because a fallback is built from GameConfig when no account
     * argument was passed.
     */
    private AccountInfo accountInfo;

    /**
     * 打开下一个页面，账号信息放在 wy_key_account_info 下。
     */
    public static void show(FragmentManager fm, Fragment fragment, AccountInfo accountInfo) {
        // Reuses existing arguments, so keys put in earlier (such as the login action set before
        // binding) survive next to the account.
        Bundle bundle = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        bundle.putParcelable(SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(fm, fragment, SdkUtils.getResourceId("wy_content_fl", "id"));
    }

    /**
     * 手机这一步结束：登录动作含实名时进入实名页面，否则登录完成。
     */
    public static void finishPhoneStep(FragmentManager fm, AccountInfo accountInfo, String action) {
        // Any action string containing "real_name" opens the real-name page; a null action goes
        // straight to a successful close.
        if (action != null && action.contains("real_name")) {
            show(fm, new RealNameFragment(), accountInfo);
        } else {
            WyGameHandler.onLoginViewClosed(true, accountInfo, "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountInfo = getArguments().getParcelable(SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info", "string")));
        }
        if (accountInfo == null) {
            //没有保存的账号（如渠道登录）时，与绑定手机页面一样使用当前登录的账号
            accountInfo = new AccountInfo(GameConfig.userId, GameConfig.userName, "", GameConfig.token, "", "", System.currentTimeMillis());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(SdkUtils.getResourceId("wy_fragment_ask_bind_phone", "layout"), container, false);
        root.setOnTouchListener(this);
        root.findViewById(SdkUtils.getResourceId("wy_bind_phone_btn", "id")).setOnClickListener(this);
        root.findViewById(SdkUtils.getResourceId("wy_skip_tv", "id")).setOnClickListener(this);
        root.findViewById(SdkUtils.getResourceId("wy_no_remind_tv", "id")).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SdkUtils.getResourceId("wy_bind_phone_btn", "id")) {
            //绑定手机
            BindPhoneFragment fragment = BindPhoneFragment.newInstance();
            Bundle bundle = new Bundle();
            // Forwards GameConfig.loginActions so that BindPhoneFragment can choose the same next
            // step after binding.
            bundle.putString(SdkUtils.getString(SdkUtils.getResourceId("wy_login_result_action", "string")), GameConfig.loginActions);
            fragment.setArguments(bundle);
            // The constructor calls fragment.setPresenter, so this one line is enough to wire the
            // presenter.
            new BindPhonePresenterImpl(fragment, new BindPhoneModelImpl());
            show(getFragmentManager(), fragment, accountInfo);
            // Returns so the bind path does not fall through to the skip handling below.
            return;
        }
        if (v.getId() == SdkUtils.getResourceId("wy_no_remind_tv", "id")) {
            //不再提醒：与登录 presenter 的一天内不再提示使用同样的键
            SharedPrefsUtils.getInstance().putBoolean(SdkUtils.getString(SdkUtils.getResourceId("wy_key_no_remind_again", "string")), true);
            SharedPrefsUtils.getInstance().putLong("key_no_remind_again_time", System.currentTimeMillis());
        }
        //跳过
        finishPhoneStep(getFragmentManager(), accountInfo, GameConfig.loginActions);
    }
}

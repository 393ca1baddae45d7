/*
 * Shows the privacy policy page in a WebView and records the user's choice. Agreeing stores a
 * preference flag. Both choices then close the login view and report to
 * WyGame.sIResultPrivacyPolicy, with onSuccess for agree and onFail for refuse.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtils;
import com.lorlenix.wygamesdk.utils.UrlDispatcher;

/**
 * 隐私协议页面：展示 GameConfig.privacyUrl，同意或拒绝后关闭登录界面并回调 WyGame.sIResultPrivacyPolicy。
 */
public class WyPrivacyPolicyFragment extends BaseFragment implements View.OnClickListener {

    public static WyPrivacyPolicyFragment newInstance() {
        return new WyPrivacyPolicyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(SdkUtils.getResourceId("wy_fragment_privacy_policy", "layout"), container, false);
        root.setOnTouchListener(this);
        WebView webView = root.findViewById(SdkUtils.getResourceId("wy_privacy_wv", "id"));
        //协议页面中的链接交给 UrlDispatcher 处理
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from navigating by itself, so every link tapped
                // inside the page goes only to UrlDispatcher.
                UrlDispatcher.handleUrl(url);
                return true;
            }
        });
        // With no privacy URL configured, the WebView is left blank while both buttons still work.
        if (!TextUtils.isEmpty(GameConfig.privacyUrl)) {
            webView.loadUrl(GameConfig.privacyUrl);
        }
        root.findViewById(SdkUtils.getResourceId("wy_agree_btn", "id")).setOnClickListener(this);
        root.findViewById(SdkUtils.getResourceId("wy_refuse_btn", "id")).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the agree button counts as refusal, so only the two buttons
        // wired above should use this listener.
        if (v.getId() == SdkUtils.getResourceId("wy_agree_btn", "id")) {
            //同意：记住选择，下次 showPrivacyPolicy(…, true) 不再展示
            SharedPrefsUtils.getInstance().putBoolean("showPrivacyPolicy", true);
            // The login view is closed before the callback runs, with no success and no account. A
            // null callback just skips the report.
            WyGameHandler.onLoginViewClosed(false, null, "");
            if (WyGame.sIResultPrivacyPolicy != null) {
                WyGame.sIResultPrivacyPolicy.onSuccess("用户同意隐私协议");
            }
        } else {
            WyGameHandler.onLoginViewClosed(false, null, "");
            if (WyGame.sIResultPrivacyPolicy != null) {
                WyGame.sIResultPrivacyPolicy.onFail("用户拒绝隐私协议");
            }
        }
    }
}

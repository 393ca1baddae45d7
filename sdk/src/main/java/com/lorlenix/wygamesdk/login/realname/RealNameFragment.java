/*
 * Collects a name and ID number, checks them locally and posts them to "real_name". With an
 * account argument, success completes the login; without one, it just closes the login UI as
 * unsuccessful. The optional global WyGame.sIResultRealName callback is told of every success.
 */
package com.lorlenix.wygamesdk.login.realname;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.result.PublicAnswer;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证页面：姓名、身份证号、提交。登录流程中（带账号信息）完成登录，否则只关闭登录界面。
 */
public class RealNameFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null when the page is opened without the account argument; the uid and token then come from
     * GameConfig.
     */
    private AccountInfo accountInfo;
    private EditText nameEdit;
    private EditText idCardEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountInfo = getArguments().getParcelable(SdkUtils.getString(SdkUtils.getResourceId("wy_key_account_info", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(SdkUtils.getResourceId("wy_fragment_real_name", "layout"), container, false);
        root.setOnTouchListener(this);
        nameEdit = root.findViewById(SdkUtils.getResourceId("wy_name_et", "id"));
        idCardEdit = root.findViewById(SdkUtils.getResourceId("wy_id_card_et", "id"));
        root.findViewById(SdkUtils.getResourceId("wy_confirm_btn", "id")).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed, so the values sent and passed to the callback have no
        // surrounding spaces.
        final String name = nameEdit.getText().toString().trim();
        final String idCard = idCardEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_please_enter_name", "string")));
            return;
        }
        // The name is checked before the ID number, so only one message shows per tap.
        if (!SdkUtils.isIdCard(idCard)) {
            ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_please_enter_correct_id_card", "string")));
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Without a parcelled account, falls back to the current session's uid and token in
        // GameConfig.
        params.put("uid", accountInfo != null ? accountInfo.getUid() : GameConfig.userId);
        params.put("token", accountInfo != null ? accountInfo.getToken() : GameConfig.token);
        params.put("name", name);
        params.put("id_card", idCard);
        RetrofitUtils.getInstance().post("real_name", params, new PublicAnswer() {
            @Override
            protected void onOk() {
                ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_real_name_success", "string")));
                // The callback is optional and receives exactly the values that were submitted.
                if (WyGame.sIResultRealName != null) {
                    WyGame.sIResultRealName.onSuccess(new RealNameInfo(name, idCard));
                }
                // The account argument decides the outcome: with it the close reports a successful
                // login; without it, false and a null account.
                if (accountInfo != null) {
                    WyGameHandler.onLoginViewClosed(true, accountInfo, "");
                } else {
                    WyGameHandler.onLoginViewClosed(false, null, "");
                }
            }
        });
    }
}

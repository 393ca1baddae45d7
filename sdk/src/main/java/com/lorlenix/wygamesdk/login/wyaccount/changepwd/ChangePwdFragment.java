/*
 * A screen with old and new password fields. Its confirm button hands both raw strings to
 * ChangePwdPresenterImpl, which does all checks and reports back through showMsg.
 */
package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

/**
 * 修改密码页面：原密码、新密码、确认。
 */
public class ChangePwdFragment extends BaseFragment implements View.OnClickListener {

    private ChangePwdPresenterImpl presenter;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;

    public static ChangePwdFragment newInstance() {
        return new ChangePwdFragment();
    }

    /**
     * Called by the ChangePwdPresenterImpl constructor; a click before that has no presenter to
     * call.
     */
    public void setPresenter(ChangePwdPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(SdkUtils.getResourceId("wy_fragment_change_pwd", "layout"), container, false);
        root.setOnTouchListener(this);
        oldPwdEdit = root.findViewById(SdkUtils.getResourceId("wy_old_pwd_et", "id"));
        newPwdEdit = root.findViewById(SdkUtils.getResourceId("wy_new_pwd_et", "id"));
        root.findViewById(SdkUtils.getResourceId("wy_confirm_btn", "id")).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // The text is passed untrimmed and unchecked; empty or short values are caught by the
        // presenter's checkPassword.
        presenter.changePwd(oldPwdEdit.getText().toString(), newPwdEdit.getText().toString());
    }

    /**
     * Used by the presenter for both check failures and the success message.
     */
    public void showMsg(String msg) {
        ToastUtils.showShort(msg);
    }
}

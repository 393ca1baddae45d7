/*
 * Checks the old and new passwords, encrypts both and sends the change for the logged-in user. On
 * an ok reply it saves the new encrypted password locally, shows a success message and closes the
 * login view. Error replies and network errors are shown by PublicAnswer itself.
 */
package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import android.text.TextUtils;

import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.result.PublicAnswer;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;

/**
 * 修改当前登录账号的密码。密码和登录时一样加密后发送、保存。
 */
public class ChangePwdPresenterImpl {

    private ChangePwdFragment view;
    private ChangePwdModelImpl model;

    public ChangePwdPresenterImpl(ChangePwdFragment view, ChangePwdModelImpl model) {
        this.view = view;
        this.model = model;
        // Registers itself with the fragment so its clicks reach changePwd.
        view.setPresenter(this);
    }

    public void changePwd(String oldPassword, String newPassword) {
        // The old password is checked first; if it fails, only its message shows because the
        // second check is skipped.
        if (!checkPassword(oldPassword) || !checkPassword(newPassword)) {
            return;
        }
        // uid and the encrypted password are captured now, so the save in onOk targets the account
        // that sent the request.
        final String uid = GameConfig.userId;
        final String password = EncryptUtils.encrypt(newPassword);
        model.changePwd(uid, GameConfig.token, EncryptUtils.encrypt(oldPassword), password, new PublicAnswer() {
            @Override
            protected void onOk() {
                model.savePassword(uid, password);
                view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_change_pwd_success", "string")));
                WyGameHandler.onLoginViewClosed(false, null, "");
            }
        });
    }

    //与账号登录相同的密码检查：非空、不少于 wy_pwd_min_length 位
    private boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_please_enter_the_pwd", "string")));
            return false;
        }
        // For example, with a minimum length of 6, "abc12" has length 5 and is rejected with the
        // length message.
        if (password.length() < SdkUtils.getInteger(SdkUtils.getResourceId("wy_pwd_min_length", "integer"))) {
            view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_pwd_length", "string")));
            return false;
        }
        return true;
    }
}

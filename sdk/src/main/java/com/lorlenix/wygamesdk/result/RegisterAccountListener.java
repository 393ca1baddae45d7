/*
 * Callback handing the game the login info of a newly registered account.
 */
package com.lorlenix.wygamesdk.result;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;

/**
 * 注册新账号回调
 */
public interface RegisterAccountListener {
    void onRegister(LoginInfo loginInfo);
}

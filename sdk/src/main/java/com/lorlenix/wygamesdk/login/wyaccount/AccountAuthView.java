/*
 * Declares the start, input-check and login-or-register request steps as one interface.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

/**
 * AccountAuthPresenter 实现的操作：校验输入与登录/注册请求。
 */
public interface AccountAuthView {
    void start();

    void submit();

    //true 登录，false 注册
    void requestAuth(boolean isLogin);
}

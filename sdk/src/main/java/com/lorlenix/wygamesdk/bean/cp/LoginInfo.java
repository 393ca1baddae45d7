/*
 * Immutable uid and token pair handed to the game after a login; Api builds it from the server's
 * user id and token.
 */
package com.lorlenix.wygamesdk.bean.cp;

/**
 * 登录成功后回调给游戏的用户信息
 */
public class LoginInfo {
    private final String uid;
    private final String token;

    public LoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "LoginInfo{uid='" + uid + "', token='" + token + "'}";
    }
}

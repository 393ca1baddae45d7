/*
 * One follow-up step that the server asks for after login, with its type and force flag.
 */
package com.lorlenix.wygamesdk.bean.result.ResultLogin;

/**
 * 登录后需要执行的动作，type: mobile / real_name / subscribe，force 为 "1" 时强制
 */
public class ResulLoginActions {
    private String type;
    private String force;

    public String getType() {
        return type;
    }

    public String getForce() {
        return force;
    }
}

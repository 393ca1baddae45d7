package com.lorlenix.wygamesdk.bean.result.ResultLogin;

/**
 * 融合登录返回的渠道用户
 */
public class ResultLoginUserOauthUser {
}

package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/**
 * 融合登录时的扩展参数
 */
public class ReqLoginOauthUserExtend {
}

package com.lorlenix.wygamesdk.bean.result.ResultSmsCode;

/**
 * 获取短信验证码接口的返回
 */
public class ResultSmsCodeBody {
    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}

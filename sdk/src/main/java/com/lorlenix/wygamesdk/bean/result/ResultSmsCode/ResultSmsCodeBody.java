package com.lorlenix.wygamesdk.bean.result.ResultSmsCode;

import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;

/**
 * 获取短信验证码接口的返回（status、errmsg，同通用返回）
 */
public class ResultSmsCodeBody extends ResultPublicBody {
}

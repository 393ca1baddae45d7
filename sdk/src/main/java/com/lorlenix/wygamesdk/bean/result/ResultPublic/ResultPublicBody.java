/*
 * Plain reply holding only the status and error message.
 */
package com.lorlenix.wygamesdk.bean.result.ResultPublic;

/**
 * 通用接口返回
 */
public class ResultPublicBody {
    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}

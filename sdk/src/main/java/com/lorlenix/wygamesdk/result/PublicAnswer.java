/*
 * Handles replies shaped as status and errmsg. It reads the body through WyObserver, runs onOk
 * only when status is "ok", and turns everything else into a toast.
 */
package com.lorlenix.wygamesdk.result;

import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

/**
 * 服务器应答 {status, errmsg}：ok 时执行 onOk，否则提示 errmsg；网络异常时提示网络错误。
 */
public abstract class PublicAnswer extends WyObserver<ResponseBody> {

    public PublicAnswer() {
        super("");
    }

    protected abstract void onOk();

    @Override
    public void onNext(ResponseBody responseBody) {
        // super.onNext must run first because it reads the response text that getBody parses.
        super.onNext(responseBody);
        try {
            ResultPublicBody body = getBody(ResultPublicBody.class);
            if (body.getStatus().equals("ok")) {
                onOk();
            } else {
                LogUtils.log(body.getErrmsg());
                ToastUtils.showShort(body.getErrmsg());
            }
        } catch (Exception e) {
            // Any parsing failure lands here, including a missing body or a missing status field.
            ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_request_fail", "string")) + ",msg:" + e);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        ToastUtils.showShort(SdkUtils.getString(SdkUtils.getResourceId("wy_net_work_error", "string")));
    }
}

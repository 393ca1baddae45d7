/*
 * Callback used inside the SDK for a typed success or a failure message.
 */
package com.lorlenix.wygamesdk.result;

/**
 * SDK 内部的结果回调
 */
public interface ICallBack<T> {
    void onSuccess(T result);

    void onFail(String msg);
}

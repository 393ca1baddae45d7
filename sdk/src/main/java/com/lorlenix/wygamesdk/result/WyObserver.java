/*
 * Observer for network calls that keeps the last response as text and parses it with Gson on
 * request. Subclasses call onNext first, then getBody.
 */
package com.lorlenix.wygamesdk.result;

import com.google.gson.Gson;
import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.utils.LogUtils;

import java.io.IOException;

/**
 * 网络请求的观察者：onNext 保存返回的文本，getBody 用 Gson 解析
 */
public class WyObserver<T> implements Observer<T> {
    private final String tag;
    private String body;

    public WyObserver() {
        this("");
    }

    public WyObserver(String tag) {
        this.tag = tag;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        try {
            // A ResponseBody is read as a string here, once; other values use String.valueOf. If
            // the read fails, body keeps its earlier value.
            body = t instanceof ResponseBody ? ((ResponseBody) t).string() : String.valueOf(t);
        } catch (IOException e) {
            LogUtils.logError(tag + "读取返回数据失败:" + e);
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.logError(tag + "onError:" + e);
    }

    @Override
    public void onComplete() {
        LogUtils.log(tag + "onComplete");
    }

    /**
     * 解析返回的 json
     */
    public <B> B getBody(Class<B> clazz) {
        // A new Gson is made per call; with no body text the result is null.
        return new Gson().fromJson(body, clazz);
    }
}

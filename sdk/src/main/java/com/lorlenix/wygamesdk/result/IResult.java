/*
 * Callback that hands a typed success or a failure message to the game.
 */
package com.lorlenix.wygamesdk.result;

/**
 * 回调给游戏的结果
 */
public interface IResult<T> {
    void onSuccess(T result);

    void onFail(String msg);
}

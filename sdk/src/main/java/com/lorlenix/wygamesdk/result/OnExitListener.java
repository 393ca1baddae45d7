/*
 * Single callback the game implements to be told of exit.
 */
package com.lorlenix.wygamesdk.result;

/**
 * 退出游戏回调
 */
public interface OnExitListener {
    void onExit();
}

/*
 * Callback telling the game that the SDK is switching accounts.
 */
package com.lorlenix.wygamesdk.result;

/**
 * 切换账号回调：SDK 通知游戏正在切换账号
 */
public interface SwitchAccountListener {
    void onSwitchAccount();
}

package com.lorlenix.wygamesdk.login.first;

/**
 * 首次登录页面的数据仓库（FirstLoginPresenterImpl 只保存它）。
 */
public class LegacyLoginContract implements FirstLoginContract.FirstLoginRepository {
}

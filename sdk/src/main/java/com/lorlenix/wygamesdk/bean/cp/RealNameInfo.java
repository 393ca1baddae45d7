/*
 * Immutable pair of name and ID card number, passed to the game once real-name verification
 * succeeds.
 */
package com.lorlenix.wygamesdk.bean.cp;

/**
 * 实名认证信息，实名成功后回调给游戏
 */
public class RealNameInfo {
    private final String name;
    private final String idCard;

    public RealNameInfo(String name, String idCard) {
        this.name = name;
        this.idCard = idCard;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }
}

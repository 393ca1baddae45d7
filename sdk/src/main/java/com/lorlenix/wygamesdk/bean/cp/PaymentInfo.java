/*
 * Mutable order parameters filled in by the game. Api.fusionPay sends orderAmount, subject,
 * serverName, roleId and extend as request fields. It takes the user id and token from GameConfig
 * instead.
 */
package com.lorlenix.wygamesdk.bean.cp;

/**
 * 游戏传入的支付参数
 */
public class PaymentInfo {
    private String uid;
    //订单金额(元)
    private String orderAmount;
    //商品名称
    private String subject;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    //透传参数
    private String extend;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    /**
     * The amount stays a string and is passed to the server unchanged, so its format is up to the
     * caller.
     */
    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}

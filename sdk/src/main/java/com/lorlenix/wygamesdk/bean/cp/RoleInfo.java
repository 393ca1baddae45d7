/*
 * Mutable role details the game reports: the user id, the game server's id and name, and the
 * role's id, name and level. All of them are kept as strings.
 */
package com.lorlenix.wygamesdk.bean.cp;

/**
 * 游戏上报的角色信息
 */
public class RoleInfo {
    private String uid;
    private String gameServerId;
    private String gameServerName;
    private String roleId;
    private String roleName;
    private String roleLev;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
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

    public String getRoleLev() {
        return roleLev;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    @Override
    public String toString() {
        // Prints every field; a field that is null prints as the text null, so an unset roleLev
        // gives roleLev='null'.
        return "RoleInfo{uid='" + uid + "', gameServerId='" + gameServerId + "', gameServerName='" + gameServerName
                + "', roleId='" + roleId + "', roleName='" + roleName + "', roleLev='" + roleLev + "'}";
    }
}

/*
 * A plain bean for the role data the game reports: a data type code, the role ID and name, and the
 * server ID and name, with getters and setters and no checks. TwConnectSDK.submitExtraData turns
 * the whole object into JSON and also sends dataType as text along with the role ID.
 */
package com.eltator.game.sdk;

/**
 * The role that the game reports (submitExtraData): kept as JSON for the user centre's pages.
 */
public class TWUserExtraData {
    private int dataType;
    private String roleID;
    private String roleName;
    private String serverID;
    private String serverName;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}

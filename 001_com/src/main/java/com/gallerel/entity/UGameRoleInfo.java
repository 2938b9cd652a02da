/*
 * Plain holder of the game role's six strings. Each starts as "" so a role the game never fills
 * yields empty values, not null. The getters and setters add no checks or conversion, so values
 * pass on exactly as set.
 */
package com.gallerel.entity;

/**
 * The game's role, filled by the game. It is reported through GalleRel.reportRoleData and travels
 * inside UOrderInfo (through Gson) when the game pays.
 */
public class UGameRoleInfo {
    /**
     * IDs and levels are all Strings, so numeric values travel as the game's text with no parsing
     * here.
     */
    private String gameRoleID = "";
    private String gameRoleName = "";
    private String gameRoleLevel = "";
    private String vipLevel = "";
    private String serverID = "";
    private String serverName = "";

    public String getGameRoleID() {
        return gameRoleID;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public String getGameRoleLevel() {
        return gameRoleLevel;
    }

    public void setGameRoleLevel(String gameRoleLevel) {
        this.gameRoleLevel = gameRoleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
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

/*
 * Immutable sub-account record holding id, display name and bound role name, all set in the
 * constructor. NickAdapter reads it to fill rows and to launch the rename screen.
 */
package com.gallerel.channel.dxsdk.entify;

public class NickInfo {
    private final String subAcctId;
    private final String subAcctName;
    private final String bindRoleName;

    public NickInfo(String subAcctId, String subAcctName, String bindRoleName) {
        this.subAcctId = subAcctId;
        this.subAcctName = subAcctName;
        this.bindRoleName = bindRoleName;
    }

    public String getSubAcctId() {
        return subAcctId;
    }

    public String getSubAcctName() {
        return subAcctName;
    }

    public String getBindRoleName() {
        return bindRoleName;
    }
}

package com.gallerel.entity;

/**
 *
 * <b>detail</b><br/>
 * SubAccount
 */
public class SubAccount {

    /**
     * 子账号id
     */
    public String subAcctId="";

    /**
     * 子账号名称
     */
    public String subAcctName="";

    /**
     * 子账号绑定的角色
     */
    public String bindRoleName="";

}

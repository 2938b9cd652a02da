/*
 * Plain order payload whose string fields default to empty, whose outAdult and quantity default to
 * 1, and whose gameRoleInfo defaults to null.
 */
package com.gallerel.entity;

import java.math.BigDecimal;

public class UOrderInfo {
    public String businessCode = "";
    public String subject = "";
    public String couponId = "";
    public String methodCode = "";
    public String disToken = "";
    public int outAdult = 1;
    public String outOrderNo = "";
    public String payExtendParams = "";
    /**
     * Both money fields start at zero with scale two, that is 0.00; values assigned later keep
     * whatever scale the caller gives.
     */
    public BigDecimal amount = BigDecimal.valueOf(0).setScale(2, BigDecimal.ROUND_FLOOR);
    public String outUserId = "";
    public String outExtendParams = "";
    public String outNotifyUrl = "";
    public String goodsId = "";
    public String goodsName = "";
    public BigDecimal goodsPrice = BigDecimal.valueOf(0).setScale(2, BigDecimal.ROUND_FLOOR);
    public int quantity = 1;
    public UGameRoleInfo gameRoleInfo;
}

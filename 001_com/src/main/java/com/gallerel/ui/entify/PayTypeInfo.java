/*
 * Plain data holder for one payment method, read by PayItemAdapter for its name, code, discount
 * amount and corner mark.
 */
package com.gallerel.ui.entify;

import java.math.BigDecimal;

public class PayTypeInfo {
    /**
     * 支付方式名称
     */
    public String name;
    /**
     * 支付方式
     */
    public String code;
    /**
     * 是否推荐
     */
    public boolean recommended;
    /**
     * 优惠金额
     */
    public BigDecimal disAmount;
    /**
     * 脚标
     */
    public String cornerMark;
    public String disToken;
}

/*
 * Plain data holder for one coupon, read by CouponAdapter; endTime must follow the yyyy-MM-dd
 * HH:mm:ss pattern the adapter parses, and msa starts at zero.
 */
package com.gallerel.ui.entify;

import java.math.BigDecimal;

/**
 * 优惠券信息
 */
public class CouponInfo {
    /**
     * 优惠券标题
     */
    public String title;

    public String code;
    /**
     * 优惠券类型 2为折扣券 3为满减券
     */
    public int type;
    /**
     * 最低使用金额
     */
    public BigDecimal msa = new BigDecimal("0");
    /**
     * 面值或折扣
     */
    public BigDecimal faceValue;
    /**
     * 应用范围描述
     */
    public String scope = null;
    /**
     * 生效日期
     */
    public String startTime = "";
    /**
     * 失效日期
     */
    public String endTime = "";
    /**
     * 领取时间
     */
    public String couponClaimTime = "";
}

/*
 * Plain record of one order: id, amount, info, open id, route, time.
 */
package com.gallerel.core;

class OrderInfoPO {
    //订单id
    String orderId;
    //订单的金额
    String paymentAmount;
    String info;
    String openId;
    int route;
    //订单时间
    long createTime;
}

package com.gallerel.core;

/**
 * One read record. last_rea_time is epoch milliseconds and is compared with the server upTime.
 */
class WordersInfoPO {
    //最后一次读取
    long last_rea_time;
    //子账号
    String subAccId;
    //工单号
    String work_order_id;
}

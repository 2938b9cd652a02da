/*
 * Holds one event record: type, two status values, key, data, time.
 */
package com.gallerel.core;

class EventInfoPO {
        int eventType = 1;//事件类型
        int status1 = 0;
        int status2 = 0;
        String info = "";//数据
        String eventKey = "";
        long eventTime = -1;//事件产生的时间
    }

/*
 * Plain data for one bill row, with status codes read by BillAdapter.
 */
package com.gallerel.channel.dxsdk.entify;

public class BillInfo {
    public String id;
    public int status;  //1代表未支付，2代表已支付，3代表已失败
    public String title;   //标题
    public String amount;  //金额
    public String paymentTime; //付款时间
}

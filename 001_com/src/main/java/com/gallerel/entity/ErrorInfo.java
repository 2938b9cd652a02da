/*
 * Error value object built from raw strings or from an ErrorCode, with channel fields defaulting
 * to empty strings; toString renders the non-null fields as JSON through Gson.
 */
package com.gallerel.entity;

import com.google.gson.Gson;
import com.gallerel.common.ErrorCode;
import com.gallerel.open.Extend;

public class ErrorInfo {
    public String code;
    public String errMsg;
    public String subCode = "";
    public String channelCode;
    public String channelErrMsg;
    public String traceId = "";
    public String channelName;

    /**
     * Chains with empty channel fields, then overwrites subCode; the static type of the first
     * argument decides between this and the ErrorCode three-argument constructor.
     */
    public ErrorInfo(String code, String errMsg, String subCode) {
        this(code, errMsg, "", "", "");
        this.subCode = subCode;
    }

    public ErrorInfo(String code, String errMsg, String channelCode, String channelErrMsg, String channelName) {
        this.code = code;
        this.errMsg = errMsg;
        this.channelCode = channelCode;
        this.channelErrMsg = channelErrMsg;
        this.channelName = channelName;
    }

    /**
     * Takes code and message from the ErrorCode and the channel name from Extend, with empty
     * channel code and message.
     */
    public ErrorInfo(ErrorCode errObj) {
        this(errObj, "", "");
    }

    /**
     * Unlike the other ErrorCode constructors, this uses the caller's message and leaves
     * channelName empty instead of asking Extend.
     */
    public ErrorInfo(ErrorCode errObj, String errMsg) {
        this(errObj.getCode(), errMsg, "", "", "");
    }

    public ErrorInfo(ErrorCode errorCode, String channelCode, String channelErrMsg) {
        this(errorCode, channelCode, channelErrMsg, Extend.getInstance().getChannelName());
    }

    public ErrorInfo(ErrorCode errorCode, String channelCode, String channelErrMsg, String channelName) {
        this(errorCode.getCode(), errorCode.getMsg(), channelCode, channelErrMsg, channelName);
    }

    public ErrorInfo(String code, String errMsg) {
        this(code, errMsg, "", "", "");
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getSubCode() {
        return subCode;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

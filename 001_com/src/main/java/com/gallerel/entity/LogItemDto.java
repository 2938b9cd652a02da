/*
 * Mutable log record carrying level, message, timestamp and tracing identifiers; the constructor
 * fills the core fields, and setters fill the user details later.
 */
package com.gallerel.entity;

public class LogItemDto {
    public String tag;
    public String traceId;
    public String bizId;
    public String method;
    /**
     * Accepts any int; no range is checked here.
     */
    public int level;
    public String uid;
    public String nickName;
    public String message;
    public long clientTime;

    /**
     * The action argument is stored in method, bizId starts as an empty string, and uid and
     * nickName stay null until their setters run.
     */
    public LogItemDto(int level, String message, long clientTime, String tag, String traceId, String action) {
        this.level = level;
        this.message = message;
        this.clientTime = clientTime;
        this.tag = tag;
        this.traceId = traceId;
        this.bizId = "";
        this.method = action;
    }

    public String getBizId() {
        return this.bizId;
    }

    public long getClientTime() {
        return this.clientTime;
    }

    public int getLevel() {
        return this.level;
    }

    public String getMessage() {
        return this.message;
    }

    public String getMethod() {
        return this.method;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getTag() {
        return this.tag;
    }

    public String getTraceId() {
        return this.traceId;
    }

    public String getUid() {
        return this.uid;
    }

    /**
     * Replaces the empty default set by the constructor; null is stored as given.
     */
    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Same mapping as the constructor: the action name goes into the method field, so getMethod
     * returns it.
     */
    public void setMethod(String action) {
        this.method = action;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}

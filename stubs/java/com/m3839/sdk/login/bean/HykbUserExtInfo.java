// Stand-in for the HYKB sign-in SDK's extended user info.
package com.m3839.sdk.login.bean;

public class HykbUserExtInfo {

    private final String userId;
    private final long firstLoginTime;

    public HykbUserExtInfo(String userId, long firstLoginTime) {
        this.userId = userId;
        this.firstLoginTime = firstLoginTime;
    }

    @Override
    public String toString() {
        return "HykbUserExtInfo{userId=" + userId + ", firstLoginTime=" + firstLoginTime + "}";
    }
}

// Stand-in for the HYKB sign-in SDK's signed-in user.
package com.m3839.sdk.login.bean;

public class HykbUser {

    private final String userId;
    private final String nick;
    private final String accessToken;

    public HykbUser(String userId, String nick, String accessToken) {
        this.userId = userId;
        this.nick = nick;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Leaves the token out, since callers log this.
     */
    @Override
    public String toString() {
        return "HykbUser{userId=" + userId + ", nick=" + nick + "}";
    }
}

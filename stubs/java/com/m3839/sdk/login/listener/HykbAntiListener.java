// Stand-in for the HYKB sign-in SDK's anti-addiction listener.
package com.m3839.sdk.login.listener;

public interface HykbAntiListener {
    void onAnti(int code, String message);
}

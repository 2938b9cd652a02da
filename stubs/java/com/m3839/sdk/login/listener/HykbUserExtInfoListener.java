// Stand-in for the HYKB sign-in SDK's listener of the user's extended info.
package com.m3839.sdk.login.listener;

import com.m3839.sdk.login.bean.HykbUserExtInfo;

public interface HykbUserExtInfoListener {
    void onSucceed(HykbUserExtInfo info);

    void onFailed(int code, String message);
}

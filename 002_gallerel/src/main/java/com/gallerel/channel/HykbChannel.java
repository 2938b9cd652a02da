/*
 * Adapts the HykbLogin SDK to the ChannelBase contract. checkData reads the gameId from channel
 * metadata, and initActivity initializes the SDK with it; only after that init succeeds does it
 * register the login and anti-addiction listeners. Each login or account switch reported by the
 * SDK goes through loginPT to UXControlEx.loginChannel, and the result becomes login or switch
 * callbacks on UXOpenSdk.accountCallBack. Payment is not offered, so doPay always reports failure.
 * Codes 1102 and 2005 from init, login or the anti-addiction listener all end in doExit, which
 * releases the SDK and reports game exit.
 */
package com.gallerel.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.m3839.sdk.login.HykbLogin;
import com.m3839.sdk.login.bean.HykbUser;
import com.m3839.sdk.login.bean.HykbUserExtInfo;
import com.m3839.sdk.login.listener.HykbAntiListener;
import com.m3839.sdk.login.listener.HykbUserExtInfoListener;
import com.m3839.sdk.login.listener.HykbUserListener;
import com.m3839.sdk.login.listener.HykbV2InitListener;
import com.gallerel.common.DataCache;
import com.gallerel.common.ErrorCode;
import com.gallerel.core.ChannelBase;
import com.gallerel.core.ChannelMgr;
import com.gallerel.core.UXControlEx;
import com.gallerel.core.UXOpenSdk;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HykbChannel extends ChannelBase {
    /**
     * Filled by checkData and passed to HykbLogin.init, so checkData must run before initActivity.
     * optString yields an empty string when the key is absent, which makes checkData return false.
     */
    private String mGameId = "";

    public HykbChannel(String ChannelName) {
        super(ChannelName);
    }

    @Override
    public boolean initApplicationEX(Application app) {
        return true;
    }

    @Override
    public boolean checkData(Application app, JSONObject meta) {
        mGameId = meta.optString("gameId");
        return !TextUtils.isEmpty(mGameId);
    }

    @Override
    public void initActivity(Activity activity) {
        mActivity = activity;
        HykbLogin.setDebug(DataCache.getInstance().isDebugLog());
        boolean isLandscape = ChannelMgr.getInstance().getOrientation();
        LogUtil.i(TAG, "isLandscape" + isLandscape);
        // The SDK receives 0 when ChannelMgr reports landscape and 1 otherwise; for example, a
        // landscape game passes 0.
        int landscape = (isLandscape) ? 0 : 1;
        HykbLogin.init(mActivity, mGameId, landscape, new HykbV2InitListener() {
            @Override
            public void onSucceed() {
                LogUtil.i(TAG, "onInitClick onInitSuccess");
                // Listeners are registered here, after init succeeds and before the host is told
                // init succeeded, so a login started from that success callback already has its
                // listener in place.
                setCallBack();
                // The extended user info is only logged; neither outcome changes state or fires a
                // callback.
                HykbLogin.loadUserExtInfo(new HykbUserExtInfoListener() {
                    @Override
                    public void onSucceed(HykbUserExtInfo hykbUserExtInfo) {
                        LogUtil.i(TAG, "用户拓展信息获取成功" + hykbUserExtInfo.toString());
                    }

                    @Override
                    public void onFailed(int errorCode, String errMsg) {
                        LogUtil.i(TAG, "用户拓展信息获取失败" + errorCode);
                    }
                });
                UXOpenSdk.getInstance().SdkInitNotifier.onSuccess();
            }

            @Override
            public void onFailed(int code, String message) {
                LogUtil.e(TAG, "onInitClick onInitError code:" + code + ",message:" + message);
                // Codes 1102 and 2005 end the game through doExit instead of reporting an init
                // failure; any other code goes to SdkInitNotifier.onFailed with INIT_FAIL_CHANNEL.
                if (code == 1102 || code == 2005) {
                    doExit();
                } else {
                    UXOpenSdk.getInstance().SdkInitNotifier.onFailed(new ErrorInfo(ErrorCode.INIT_FAIL_CHANNEL, code + "", message).toString());
                }
            }
        });
    }

    private void setCallBack() {
        HykbLogin.setUserListener(new HykbUserListener() {
            @Override
            public void onLoginSucceed(HykbUser hykbUser) {
                LogUtil.i(TAG, "快爆登录成功" + hykbUser.toString());
                loginPT(hykbUser, false);
            }

            @Override
            public void onLoginFailed(int errorCode, String message) {
                LogUtil.i(TAG, "快爆登录失败：" + message + " " + errorCode);
                // There are three paths: 1102 or 2005 report the failure and then exit, 2003 is
                // passed on as a cancel with no failure event, and any other code reports the
                // failure and calls onLoginFailed.
                if (errorCode == 1102 || errorCode == 2005) {
                    UXControlEx.getInstance().reportSdkEventLoginFail("好游快爆", errorCode + "_" + message);
                    doExit();
                } else if (errorCode == 2003) {
                    UXOpenSdk.getInstance().accountCallBack.onLoginCancle();
                } else {
                    UXControlEx.getInstance().reportSdkEventLoginFail("好游快爆", errorCode + "_" + message);
                    UXOpenSdk.getInstance().accountCallBack.onLoginFailed(new ErrorInfo(ErrorCode.CHANNEL_LOGIN_FAIL, errorCode + "", message).toString());
                }
            }

            @Override
            public void onSwitchUser(HykbUser hykbUser) {
                LogUtil.i(TAG, "快爆切换成功" + hykbUser.toString());
                // A switch goes through the same platform login as a first login; passing true
                // makes the result arrive as onSwitchSuccess or onSwitchFailed.
                loginPT(hykbUser, true);
            }
        });

        HykbLogin.setAntiListener(new HykbAntiListener() {
            @Override
            public void onAnti(int i, String s) {
                LogUtil.i(TAG, "快爆触发防沉迷= " + i + " " + s);
                // Only codes 1102 and 2005 act; any other anti-addiction event is just logged.
                if (i == 1102 || i == 2005) {
                    doExit();
                }
            }
        });
    }

    /**
     * Exchanges the SDK user for a platform login by sending the uid, the access token and this
     * channel's name to UXControlEx.loginChannel. isSwitch picks which accountCallBack pair
     * receives the outcome, and the success callbacks get an empty string rather than the
     * response.
     */
    private void loginPT(HykbUser hykbUser, boolean isSwitch) {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", hykbUser.getUserId());
            params.put("accessToken", hykbUser.getAccessToken());
            params.put("identification", mChannelName);
            // the access token is left out of the log
            LogUtil.i(TAG, "开始登陆开放平台：uid=" + hykbUser.getUserId() + ", identification=" + mChannelName);
        } catch (JSONException e) {
            // A JSONException is only printed, so loginChannel still runs with whatever fields
            // were put before it.
            e.printStackTrace();
        }
        Notifier notifier = new Notifier() {
            @Override
            public void onSuccess(String response) {
                if (!isSwitch) {
                    UXOpenSdk.getInstance().accountCallBack.onLoginSuccess("");
                } else {
                    UXOpenSdk.getInstance().accountCallBack.onSwitchSuccess("");
                }
            }

            @Override
            public void onFailed(ErrorInfo error) {
                if (!isSwitch) {
                    UXOpenSdk.getInstance().accountCallBack.onLoginFailed(error.toString());
                } else {
                    UXOpenSdk.getInstance().accountCallBack.onSwitchFailed(error.toString());
                }
            }
        };
        UXControlEx.getInstance().loginChannel(params, notifier);
    }

    @Override
    public void doLogin() {
        // Without a finished init the login fails at once with INIT_FAIL_CHANNEL instead of
        // calling the SDK.
        boolean initOk = HykbLogin.isInitOk();
        if (!initOk) {
            UXOpenSdk.getInstance().accountCallBack.onLoginFailed(new ErrorInfo(ErrorCode.INIT_FAIL_CHANNEL).toString());
            return;
        }
        // The SDK login starts on the UI thread of the activity stored by initActivity; its result
        // returns through the user listener set in setCallBack.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HykbLogin.login(mActivity);
            }
        });
    }

    @Override
    public void doLogout() {
        // SDK logout, platform logout and the host callback run one after another, in this order,
        // on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HykbLogin.logout(mActivity);
                UXControlEx.getInstance().doLogout();
                UXOpenSdk.getInstance().accountCallBack.onLogout();
            }
        });
    }

    @Override
    public void doPay(final UOrderInfo orderInfo) {
        LogUtil.i(TAG, "不接支付 ");
        // Every order fails with PAY_WAYS_EMPTY, keyed by the caller's outOrderNo.
        UXOpenSdk.getInstance().accountCallBack.onPayFailed(orderInfo.outOrderNo, "", new ErrorInfo(ErrorCode.PAY_WAYS_EMPTY).toString());
    }

    @Override
    protected boolean isSupportExit() {
        return super.isSupportExit();
    }


    @Override
    public void doExit() {
        LogUtil.i(TAG, "doExit ");
        // Releases the SDK before telling the host that the game is exiting.
        HykbLogin.releaseSDK();
        UXOpenSdk.getInstance().accountCallBack.onGameExit();
    }
}

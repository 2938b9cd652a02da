/*
 * Shared base for the SDK's login screens. On creation it hides the float view, and on resume it
 * restores the agreement checkbox from saved preferences. It also offers helpers that subclasses
 * call to start each login method. Each helper first resolves a reporting node id through
 * getNodeId, which depends on the concrete class and on the isMain intent extra, then reports
 * success or failure through Extend's "commom" functions. loginQuick requires the agreement
 * checkbox in gallerel_checkread_layout to be ticked, and loginother checks it when it is
 * assigned. Closing finishes every base activity and reports a cancelled login.
 */
package com.gallerel.channel.dxsdk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.gallerel.channel.dxsdk.entify.LoginWay;
import com.gallerel.common.RequestCode;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.ui.CheckBoxPermission;
import com.gallerel.common.ErrorCode;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SPUtil;
import com.gallerel.util.ToastUtil;

public abstract class LoginBaseActivity extends BaseActivity {

    // 是否登录流程需要自动隐藏，默认不是
    protected boolean isLoginNeedHide = false;
    /**
     * Read from the "isMain" intent extra in onCreate; it selects between the two node id sets in
     * getNodeId and is passed to the title bar by subclasses.
     */
    protected boolean isMain;

    /**
     * Agreement checkbox read by loginQuick and loginother; subclasses assign it in initView. It
     * is a separate field from _gallerel_checkread_layout, which onResume restores.
     */
    protected CheckBoxPermission gallerel_checkread_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 登录要隐藏额外view
        isEnableHideOther = true;
        // Both flags are set before super.onCreate so they are already in place for whatever the
        // inherited onCreate runs.
        isMain = getIntent().getBooleanExtra("isMain", false);
        super.onCreate(savedInstanceState);
        DxSdk.getInstance().dismissFloatView();
        LogUtil.i(TAG, "isMain== " + isMain);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 恢复协议勾选状态
        if (_gallerel_checkread_layout == null) {
            // Looked up lazily; the lookup repeats on later resumes only while the reference is
            // still null.
            _gallerel_checkread_layout = (CheckBoxPermission) findViewById(ResUtil
                    .getId("gallerel_checkread_layout"));
        }
        if (_gallerel_checkread_layout != null) {
            // Restores the tick from the stored "GALLEREL_AGREE_XIEYI" flag, or unchecked if it was
            // never saved.
            boolean oldState = SPUtil.getInstance(
                    UXImpl.getInstance().getApplication()).getBoolean(
                    "GALLEREL_AGREE_XIEYI", false);
            _gallerel_checkread_layout.setChecked(oldState);
        }

    }

    /**
     * Private reference used only by onResume to restore the tick; it is filled on the first
     * resume that finds the view.
     */
    private CheckBoxPermission _gallerel_checkread_layout = null;

    protected void loginAccount() {
        // Reports the entry under this screen's node id, then opens the account screen with back
        // enabled; its result returns under RequestCode.LoginAccount.
        String nodeId = getNodeId(LoginWay.ACCOUNT);
        Extend.getInstance().callFunction("commom", "reportCollection4Succ",
                nodeId);
        // 账号登录界面
        Intent login2 = new Intent(this, LoginAccoutActivity.class);
        login2.putExtra("canback", true);
        startActivityForResult(login2, RequestCode.LoginAccount);
    }

    protected void loginMobile() {
        String nodeId = getNodeId(LoginWay.MOBILE);
        Extend.getInstance().callFunction("commom", "reportCollection4Succ",
                nodeId);

        // 手机号登录界面
        Intent loginMobile = new Intent(UXImpl.getInstance().getApplication(),
                LoginMobileActivity.class);
        loginMobile.putExtra("canback", true);
        // Started from the activity UXImpl returns rather than from this one, so the LoginMobile
        // result is delivered to that activity.
        UXImpl.getInstance().getActivity()
                .startActivityForResult(loginMobile, RequestCode.LoginMobile);

    }

    /**
     *
     * @param type
     *            1游客 4极速登陆 5微信 6QQ 2 account 3sms 需要根据这个 和isMain 得到对应的采集id
     */
    protected String getNodeId(int type) {
        LogUtil.i(TAG, "getNodeId " + getClass().getName());
        // 其他方式登录界面，需要按照isMain得出采集id
        if (getClass().getName()
                .equals("com.gallerel.channel.dxsdk.activity.LoginOtherWayActivity")) {
            if (type == LoginWay.QUICK) { // 极速登录
                if (isMain) {
                    return "1280";
                } else {
                    return "1312";
                }
            } else if (type == LoginWay.MOBILE) { // sms登录
                if (isMain) {
                    return "1281";
                } else {
                    return "1313";
                }
            } else if (type == LoginWay.TOURIST) { //游客登录
                if (isMain) {
                    return "1282";
                } else {
                    return "1314";
                }
            } else if (type == LoginWay.ACCOUNT) { // 账号登录
                if (isMain) {
                    return "1283";
                } else {
                    return "1315";
                }
            } else if (type == LoginWay.QQ) { // QQ登录
                if (isMain) {
                    return "1284";
                } else {
                    return "1316";
                }
            } else if (type == LoginWay.WECHAT) { // 微信登录
                if (isMain) {
                    return "1285";
                } else {
                    return "1317";
                }
            }
        } else { // 其他的唯一界面
            if (type == LoginWay.QUICK) { // 极速登录
                return "1320";
            } else if (type == LoginWay.MOBILE) { // sms登录
                return "1321";
            } else if (type == LoginWay.TOURIST) { //游客登录
                return "1322";
            } else if (type == LoginWay.ACCOUNT) { // 账号登录
                return "1323";
            } else if (type == LoginWay.QQ) { // QQ登录
                return "1324";
            } else if (type == LoginWay.WECHAT) { // 微信登录
                return "1325";
            }
        }
        // A type matching none of the six constants yields an empty node id, which is still passed
        // on to the reporting calls.
        return "";
    }

    protected void loginQuick() {
        String nodeId = getNodeId(LoginWay.QUICK);

        // Needs gallerel_checkread_layout to be assigned by the subclass before this runs.
        if (!gallerel_checkread_layout.isChecked()) {
            // When the box is unticked, the prompt is shown and the same text is reported as a
            // failure under this screen's node id, and no login starts.
            ToastUtil.show(ResUtil.getString("gallerel_login_read_please"),
                    ToastUtil.TYPE_WARN);
            Extend.getInstance().callFunction(
                    "commom",
                    "reportCollection4FailEx",
                    nodeId,
                    ResUtil.getString("gallerel_login_read_please"));
            return;
        }

        LogUtil.i(TAG, "loginQuick");

        Extend.getInstance().callFunction("commom", "reportCollection4Succ",
                nodeId);

        // 判断手机网络类型是否支持一键登录，支持返回0，不支持返回非0的值
        int quickStauts = DxSdk.getInstance().checkQuickLoginStauts();

        // Status 0 enables quick caching before the quick login starts.
        if (quickStauts == 0) { // 网络支持一键登录
            //直接登录
            DxSdk.getInstance().setEnableQuickCache(true);
            DxSdk.getInstance().loginQuick(false, true);
        } else {

            // Any other status is turned into a message and reported under the fixed node "1271",
            // independent of this screen's node id.
            String error = DxSdk.getInstance().QuickLoginHideMsg(
                    quickStauts);
            Extend.getInstance().callFunction("commom",
                    "reportCollection4FailEx", "1271",
                    error);

            // 网络不支持
            ToastUtil.show(new ErrorInfo(ErrorCode.NETWORK_NOT_SUPPORTED_QUICKlOGIN),
                    ToastUtil.TYPE_NONE);
            try {
                // Falls back to the SMS screen only when login type 3 (sms in getNodeId's list) is
                // open. A failing config call, or a non-Boolean result, is caught and leaves the
                // user on this screen.
                boolean sms = (Boolean) Extend.getInstance().callFunction(
                        "sdkconfig", "isOpenLoginType",
                        3);
                if (sms) {
                    // 进入手机号登录界面
                    Intent loginMobile = new Intent(mActivity,
                            LoginMobileActivity.class);
                    loginMobile.putExtra("canback", true);
                    mActivity.startActivityForResult(loginMobile, RequestCode.LoginMobile);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Finishes every base activity before telling the account callback that the login was
     * cancelled.
     */
    protected void doClose() {
        DxSdk.getInstance().finishAllBaseActivity();

        DxSdk.getInstance().accountCallBack.onLoginCancle();

    }

    protected void loginother(int type) {
        String nodeId = getNodeId(type);
        // When no checkbox is assigned, the agreement check is skipped and the login proceeds.
        if (gallerel_checkread_layout != null) {
            if (!gallerel_checkread_layout.isChecked()) {
                Extend.getInstance().callFunction(
                        "commom",
                        "reportCollection4FailEx",
                        nodeId,
                        ResUtil.getString("gallerel_login_read_please"));
                ToastUtil.show(ResUtil.getString("gallerel_login_read_please"),
                        ToastUtil.TYPE_WARN);
                return;
            }
        }

        // The notifier is empty, so this class does nothing with the result. Success is reported
        // right after the login call starts, not when it completes.
        DxSdk.getInstance().doLogin(type, null, new Notifier() {

            @Override
            public void onSuccess(String object) {
            }

            @Override
            public void onFailed(ErrorInfo info) {
            }

        });
        Extend.getInstance().callFunction("commom", "reportCollection4Succ",
                nodeId);
    }

}

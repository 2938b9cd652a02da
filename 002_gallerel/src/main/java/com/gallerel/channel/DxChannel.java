/*
 * Binds ChannelBase's calls to the shared DxSdk instance. Nearly every override, the activity
 * lifecycle callbacks included, forwards straight to DxSdk.getInstance(). initActivity hands DxSdk
 * the activity, ChannelMgr's orientation and UXOpenSdk's account callback, then reports init
 * success. doExit does not reach DxSdk; it reports the exit to the account callback. The methods
 * that are not overrides cover the user centre, the minor's login notice and work-order status.
 */
package com.gallerel.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.common.MsgController;
import com.gallerel.core.ChannelBase;
import com.gallerel.core.ChannelMgr;
import com.gallerel.core.ReadWordsMgr;
import com.gallerel.core.UXOpenSdk;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.ui.CustomDialog;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SlideUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The official channel ("officialandriod"). ChannelMgr creates it from gallerel.properties and it
 * hands every call on to the one DxSdk instance that the login and user-centre screens use.
 */
public class DxChannel extends ChannelBase {

    public DxChannel(String channelName) {
        super(channelName);
    }

    @Override
    public boolean initApplicationEX(Application app) {
        // SlideUtil gets the Application here; returning true reports the application step as
        // done.
        SlideUtil.initApplication(app);
        return true;
    }

    @Override
    public boolean checkData(Application app, JSONObject meta) {
        // This channel checks no meta data and always accepts it.
        return true;
    }

    @Override
    public void initActivity(Activity activity) {
        // Stored in ChannelBase's activity field before DxSdk is set up.
        mActivity = activity;
        DxSdk.getInstance().initActivity(activity, ChannelMgr.getInstance().getOrientation(), UXOpenSdk.getInstance().accountCallBack);
        // Success is reported as soon as DxSdk.initActivity returns, without waiting on any
        // callback.
        UXOpenSdk.getInstance().SdkInitNotifier.onSuccess();
    }

    @Override
    public void doLogin() {
        // A login while a sub-account is logged in is a switch of account.
        DxSdk.getInstance().setSwitchFlag(DxSdk.getInstance().isLoginSub());
        // The flag is set before loginLast so the login it starts sees the current value; it is
        // false when no sub-account is logged in.
        DxSdk.getInstance().loginLast();
    }

    @Override
    public void doLogout() {
        DxSdk.getInstance().doLogout();
    }

    @Override
    public void doPay(UOrderInfo orderInfo) {
        DxSdk.getInstance().doPay(orderInfo);
    }

    @Override
    public void doExit() {
        LogUtil.i(TAG, "doExit ");
        // The exit goes straight to the game's account callback, with no confirmation dialog here.
        UXOpenSdk.getInstance().accountCallBack.onGameExit();
    }

    @Override
    public void cancelAccount() {
        DxSdk.getInstance().showCancelAccount();
    }

    @Override
    public void showFloatView() {
        DxSdk.getInstance().showFloatView();
    }

    @Override
    public void dismissFloatView() {
        DxSdk.getInstance().dismissFloatView();
    }

    public void showUserCenter() {
        DxSdk.getInstance().showUserCenter();
    }

    /**
     * The anti-addiction notice shown when a minor's sub-account login is refused. Its button ends
     * the refused login as the game's exit (doExit), like HykbChannel's anti-addiction codes.
     */
    public void showFCM(final Activity activity) {
        if (activity == null) return;
        // runOnUiThread builds the dialog on the UI thread, running at once when already there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Back is disabled and only one button is shown, so the notice can only be left
                // through doExit.
                new CustomDialog.Builder(activity)
                        .setCanBack(false)
                        .setSigleBtn(true)
                        .setTitle(ResUtil.getString("gallerel_tishi_title"))
                        .setContent(ResUtil.getString("gallerel_tishi_fcm_wcn"))
                        .setListenerConfirm(new CustomDialog.onClickButton() {
                            @Override
                            public void onClick(View v) {
                                doExit();
                            }
                        })
                        .build().show();
            }
        });
    }

    public List<String> getUnreadWorkOrders() {
        // Passes on ReadWordsMgr's list unchanged.
        return ReadWordsMgr.getInstance().getUnreadWorkOrders();
    }

    /**
     * Tells the open float ball and user-centre views of the unread work orders (message 14).
     */
    public void updateReadWorkStatus(List<String> orders) {
        // The list travels as a JSONArray message object to handlers registered with
        // MsgController, such as UserCenterBaseFrament pages through doMsg.
        MsgController.sendMsg(MsgController.MSG_UPDATE_WORK_ORDER_STATUS, new JSONArray(orders));
    }

    @Override
    public void onCreate(Activity activity) {
        // Only this lifecycle callback runs the ChannelBase version too, before DxSdk's.
        super.onCreate(activity);
        DxSdk.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        // This and the later callbacks go to DxSdk alone, without calling ChannelBase.
        DxSdk.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        DxSdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        DxSdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        DxSdk.getInstance().onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        DxSdk.getInstance().onRestart(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        DxSdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        DxSdk.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        DxSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        DxSdk.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}

/*
 * Keeps one process-wide manager that reads channel settings from a bundled properties asset,
 * builds the channel object by reflection, and forwards login, logout, payment, exit, role
 * reporting, floating-window and activity lifecycle calls to that object. initApplication must run
 * first, because it fills the configuration fields through parseData and sets mChannel. Until it
 * succeeds, each forwarding method finds mChannel null and either returns quietly or reports
 * INIT_FAIL through the SDK's account callback. Payment does not go straight to the channel: it
 * first asks the server for pay methods, then either hands the order to the channel or opens
 * PayActivity. The last few methods pass ticket and SMS-key calls to other helpers without using
 * the channel.
 */
package com.gallerel.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gallerel.common.RequestCode;
import com.gallerel.common.DataCache;
import com.gallerel.common.ErrorCode;
import com.gallerel.common.InvokeHelper;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.entity.UGameRoleInfo;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.notifier.PayNotifier;
import com.gallerel.ui.CustomDialog;
import com.gallerel.ui.PayActivity;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.PropertiesUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SlideUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facade over one ChannelBase, loaded by reflection from assets/gallerel.properties. While no channel
 * exists, most calls do nothing or report failure through callbacks.
 */
public class ChannelMgr {

    /**
     * Set only by initApplication, and it stays null when the configuration or the reflective
     * construction fails; that null state is what every check below tests.
     */
    private ChannelBase mChannel;
    /**
     * Last activity given by setActivity or, when none was given yet, by onCreate; the exit dialog
     * uses it as its context.
     */
    private Activity mActivity;
    /**
     * Parsed from the channelType property; the pay-method callback treats the value 2 together
     * with an empty method list as a direct channel payment.
     */
    private int mChannelType = 0;
    private String mChannelName = "";
    /**
     * Default used when the isLandscape property is absent; getOrientation only returns it until
     * activity init is done.
     */
    private boolean isLandscape = true;
    private String mChannelPath = "";
    private String mChannelData = "";
    /**
     * Stays null when channelData is not valid JSON, which makes initApplication return false.
     */
    private JSONObject mChannelDataJson;
    private static String TAG = "ChannelMgr";
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ChannelMgr instance = null;

    public static ChannelMgr getInstance() {
        if (instance == null) {
            synchronized (ChannelMgr.class) {
                if (instance == null) {
                    instance = new ChannelMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton; the next getInstance builds a new, unconfigured manager, so
     * initApplication has to run again before channel calls do anything.
     */
    public static void destroy() {
        instance = null;
    }

    //初始化application，获取渠道参数
    public boolean initApplication(Application context) {
        // parseData stops at the first missing or bad required key and leaves the later fields
        // unset, so the checks below report the first gap in the order name, path, data.
        parseData(context);
        if (TextUtils.isEmpty(mChannelName)) {
            LogUtil.errorDB(TAG, "config error channelName");
            return false;
        }
        if (TextUtils.isEmpty(mChannelPath)) {
            LogUtil.errorDB(TAG, "config error mChannelPath");
            return false;
        }
        // Both values are tested because channelData can be non-empty and still fail JSON parsing,
        // which leaves the JSON object null.
        if (TextUtils.isEmpty(mChannelData) || null == mChannelDataJson) {
            LogUtil.errorDB(TAG, "config error ChannelData");
            return false;
        }
        try {
            // The class name is resolved under this fixed package. For example, className
            // "abc.Demo" gives "com.gallerel.channel.abc.Demo". The channel name is the only
            // argument.
            String packageNamePath = "com.gallerel.channel." + mChannelPath;
            Object[] args = new Object[]{mChannelName};
            LogUtil.i(TAG, "path：" + packageNamePath);
            // The channel name is the only constructor argument; a null result and a thrown error
            // both end init with false.
            mChannel = (ChannelBase) InvokeHelper.newInstance(packageNamePath, args);
            if (null == mChannel) {
                LogUtil.errorDB(TAG, "create channel fail,channel is null");
                return false;
            }
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, "create channel fail: " + e);
            return false;
        }

        try {
            LogUtil.i(TAG, "channel initApplication");
            // The channel's own init result becomes the return value, and an exception from it is
            // logged and treated as false.
            return mChannel.initApplication(context, mChannelDataJson);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, "create channel fail: " + e);
            return false;
        }
    }

    /**
     * Reads the keys in a fixed order: channelName, channelType, className, isLandscape,
     * channelData. A missing or bad required value logs and returns, so later keys are never read;
     * for example, channelType "abc" throws NumberFormatException and stops before className.
     * isLandscape is optional and only replaces the default when it is present.
     */
    private void parseData(Application context) {
        PropertiesUtil config = new PropertiesUtil("/assets/gallerel.properties", context);
        mChannelName = config.getValue("channelName");
        if (TextUtils.isEmpty(mChannelName)) {
            LogUtil.errorDB(TAG, "channelName 配置获取失败");
            return;
        }
        String sChanneType = config.getValue("channelType");
        if (TextUtils.isEmpty(sChanneType)) {
            LogUtil.errorDB(TAG, "channeType 配置获取失败");
            return;
        }
        try {
            mChannelType = Integer.valueOf(sChanneType);
        } catch (NumberFormatException e) {
            LogUtil.errorDB(TAG, "channeType 配置获取失败");
            return;
        }
        mChannelPath = config.getValue("className");
        if (TextUtils.isEmpty(mChannelPath)) {
            LogUtil.errorDB(TAG, "channelPath 配置获取失败");
            return;
        }
        String isLandscape1 = config.getValue("isLandscape");
        if (!TextUtils.isEmpty(isLandscape1)) {
            // Boolean.parseBoolean is true only for "true" in any letter case, so any other
            // non-empty text, such as "yes", sets portrait.
            this.isLandscape = Boolean.parseBoolean(isLandscape1);
            LogUtil.i(TAG, "isLandscape :" + this.isLandscape);
        }
        mChannelData = config.getValue("channelData");
        if (TextUtils.isEmpty(mChannelData)) {
            LogUtil.errorDB(TAG, "mChannelData 配置获取失败");
            return;
        }
        LogUtil.i(TAG, "渠道配置参数 ：" + mChannelData);
        try {
            // A parse error is logged and leaves mChannelDataJson at its previous value, which is
            // null on the first run.
            mChannelDataJson = new JSONObject(mChannelData);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.errorDB(TAG, e);
        }
    }

    public void initActivity(Activity activity) {
        setActivity(activity);
        mChannel.initActivity(activity);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        if (null == mChannel) {
            LogUtil.errorDB(TAG, "channel is null，initActivity fail");
            return;
        }

        // The channel base keeps its own activity reference, so it is updated here so that channel
        // code uses the activity just given.
        mChannel.mActivity = activity;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public ChannelBase getChanne() {
        return mChannel;
    }

    public int getChannelType() {
        return mChannelType;
    }

    //channel login
    public void doLogin() {
        // Without a channel, the game still gets a login failure carrying INIT_FAIL instead of no
        // answer.
        if (null == mChannel) {
            LogUtil.errorDB(TAG, "channel is null，doLogin fail");
            UXOpenSdk.getInstance().accountCallBack.onLoginFailed(new ErrorInfo(ErrorCode.INIT_FAIL).toString());
            return;
        }
        mChannel.doLogin();
    }

    //channel logout
    public void doLogout() {
        if (null == mChannel) {
            LogUtil.errorDB(TAG, "channel is null，doLogout fail");
            return;
        }
        mChannel.doLogout();
    }

    public void cancelAccount(){
        if (null == mChannel) {
            LogUtil.errorDB(TAG, "channel is null，doLogout fail");
            return;
        }
        mChannel.cancelAccount();
    }

    public void doPay(UOrderInfo orderInfo) {
        if (null == mChannel) {
            LogUtil.errorDB(TAG, "channel is null，doPay fail");
            // outOrderNo is sent back so the game can match the failure to its order.
            UXOpenSdk.getInstance().accountCallBack.onPayFailed(orderInfo.outOrderNo, "", new ErrorInfo(ErrorCode.INIT_FAIL).toString());
            return;
        }
        // Needs a logged-in user, because getLoginUser's result is dereferenced; the age range and
        // the goods name as subject are filled in before the order is sent on.
        orderInfo.outAdult = AccountMgr.getInstance().getLoginUser().getAgeRange();
        orderInfo.subject = orderInfo.goodsName;
        getPayways(orderInfo);
    }

    /*
     * 获取支付方式列表。
     */
    private void getPayways(UOrderInfo orderInfo) {
        // The loading indicator shown here is removed in both server callbacks, so each path ends
        // it.
        UIUtil.showLoading();
        UXControlEx.getInstance().getPayWays(new PayNotifier(orderInfo) {
            @Override
            public void onSuccess(JSONObject data) {
                UIUtil.removeLoading();
                JSONArray methodList = data.optJSONArray("methodList");
                LogUtil.i(TAG, "methodList= " + methodList.toString());

                // Channel type 2 with no server pay methods skips the SDK pay screen: coupon,
                // discount token and method code are cleared and the channel pays directly. Every
                // other case, including type 2 with some methods, opens PayActivity.
                if (ChannelMgr.getInstance().getChannelType() == 2 && methodList.length() == 0) {
                    orderInfo.couponId = "";
                    orderInfo.disToken = "";
                    orderInfo.methodCode = "";
                    mChannel.doPay(orderInfo);
                } else {
                    Intent payIt = new Intent(UXImpl.getInstance().getApplication(), PayActivity.class);
                    // HTML escaping is turned off so that characters such as < and & in order
                    // fields reach PayActivity as written, not as unicode escapes.
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    String orderJson = gson.toJson(orderInfo);
                    payIt.putExtra("orderInfo", orderJson);
                    // The method list travels as its JSON text, so PayActivity receives both
                    // extras as strings.
                    payIt.putExtra("methodList", data.optString("methodList"));
                    // Started for a result with RequestCode.Pay from the SDK's main activity, so
                    // the outcome comes back through that activity's onActivityResult.
                    UXImpl.getInstance().getActivity().startActivityForResult(payIt, RequestCode.Pay);
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                UIUtil.removeLoading();
                // A failed pay-method request goes to the game with the order number and the error
                // text.
                UXOpenSdk.getInstance().accountCallBack.onPayFailed(orderInfo.outOrderNo, "", code.toString());
            }
        });
    }

    //channel exit
    public void doExit() {
        // With no channel, the game is told to exit straight away.
        if (null == mChannel) {
            LogUtil.w(TAG, "channel is null，doExit fail");
            UXOpenSdk.getInstance().accountCallBack.onGameExit();
        } else {
            // A confirm dialog comes first when SDK init is not complete or the channel has no
            // exit handling of its own, and the channel's doExit runs only after the player
            // confirms. Otherwise the channel handles exit at once.
            if (!UXOpenSdk.getInstance().isInitComplete() || !mChannel.isSupportExit()) {
                CustomDialog dialog = new CustomDialog.Builder(mActivity)
                        .setContent(ResUtil.getString(mActivity, "gallerel_dialog_exit_game"))
                        .setConfirmButtonGray(true)
                        .setListenerConfirm(new CustomDialog.onClickButton() {
                            @Override
                            public void onClick(View v) {
                                mChannel.doExit();
                                return;
                            }
                        }).build();
                dialog.show();
            } else {
                mChannel.doExit();
            }
        }
    }

    //report role data
    public void reportRoleData(String evenType, UGameRoleInfo gameRoleInfo) {
        // The SDK's own report is sent before the channel check, so it goes out even when no
        // channel was created.
        UXControlEx.getInstance().reportRoleData(evenType, gameRoleInfo);

        if (null == mChannel) {
            LogUtil.errorDB(TAG, "channel is null，reportRoleData fail");
            return;
        }
        mChannel.reportRoleData(evenType, gameRoleInfo);
    }

    //显示浮窗
    public void showFloatView() {
        if (null == mChannel) {
            LogUtil.errorDB(TAG, "channel is null，showFloatView fail");
            return;
        }

        mChannel.showFloatView();
    }

    //隐藏浮窗
    public void dismissFloatView() {
        if (null == mChannel) {
            LogUtil.errorDB(TAG, "channel is null，showFloatView fail");
            return;
        }

        mChannel.dismissFloatView();
    }

    //activity onCreate
    public void onCreate(Activity activity) {
        // Only fills mActivity when nothing set it earlier, so an activity already given through
        // setActivity is not replaced.
        if (mActivity == null) {
            mActivity = activity;
        }
        if (null == mChannel) {
            return;
        }
        mChannel.onCreate(activity);
    }

    //activity onStart
    public void onStart(Activity activity) {
        if (null == mChannel) {
            return;
        }
        mChannel.onStart(activity);
    }

    //activity onResume
    public void onResume(Activity activity) {
        if (null == mChannel) {
            return;
        }
        mChannel.onResume(activity);
    }

    //activity onPause
    public void onPause(Activity activity) {
        if (null == mChannel) {
            return;
        }
        mChannel.onPause(activity);
    }

    //activity onStop
    public void onStop(Activity activity) {
        if (null == mChannel) {
            return;
        }
        mChannel.onStop(activity);
    }

    //activity onRestart
    public void onRestart(Activity activity) {
        if (null == mChannel) {
            return;
        }
        mChannel.onRestart(activity);
    }

    //activity onDestroy
    public void onDestroy(Activity activity) {
        if (null == mChannel) {
            return;
        }
        mChannel.onDestroy(activity);
    }
    //activity onNewIntent
    public void onNewIntent(Activity activity, Intent intent){

        if (null == mChannel) {
            return;
        }
        mChannel.onNewIntent(activity,intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (null == mChannel) {
            return;
        }

        // Exceptions from the channel are caught here and in the permissions result, so a channel
        // error does not spread into the host activity's callback.
        try {
            mChannel.onActivityResult(activity, requestCode, resultCode, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (null == mChannel) {
            return;
        }

        try {
            mChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean getOrientation() {
        // Before activity init the properties value decides; after it, the server init config held
        // in DataCache decides.
        if (!UXOpenSdk.getInstance().isInitActivity()) {
            return isLandscape;
        }
        return DataCache.getInstance().getInitConfig().isLandscape();
    }

    /**
     * Returns an empty string rather than null when no channel exists, and getAdvertCode does the
     * same.
     */
    public String getUserOrigin() {
        if (null == mChannel) {
            return "";
        }
        return mChannel.getUserOrigin();
    }

    public String getAdvertCode() {
        if (null == mChannel) {
            return "";
        }
        return mChannel.getAdvertCode();
    }

    /**
     * The ticket and SMS methods from here on never touch mChannel, so they work even when no
     * channel was loaded.
     */
    public String getTicket(String type, int bizScene) {
        return SlideUtil.getTicket(type, bizScene);
    }

    public void consumeTicket(int bizScene) {
        SlideUtil.consumeTicket(bizScene);
    }

    public String getSmsDtoKey(String mobile) {
        return SmsMgr.getInstance().getSmsDtoKey(mobile);
    }

    public void cipherInvalid(String key) {
        SmsMgr.getInstance().cipherInvalid(key);
    }

    public void addRecord(String key) {
        SmsMgr.getInstance().addRecord(key);
    }
}

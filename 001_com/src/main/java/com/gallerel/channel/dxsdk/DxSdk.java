/*
 * Runs the channel SDK's account flow as one process-wide instance. It picks the first login
 * screen from config and runs a main-account login through Extend plugin calls. It then goes
 * through real-name verification and an optional migration screen, and gets a sub-account before
 * reporting to the AccountCallBack. The steps share the instance's flags (logoutStatus,
 * forceLoginView, isSwitchFlag, enableQuickCache) and mActivitys, the open SDK screens that
 * finishAllBaseActivity closes before new screens. initActivity must run first, because several
 * methods launch screens from the stored mActivity and report through accountCallBack. It also
 * relays host lifecycle calls to the user center and float view.
 */
package com.gallerel.channel.dxsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gallerel.channel.dxsdk.entify.LoginWay;
import com.gallerel.common.RequestCode;
import com.gallerel.channel.dxsdk.activity.CanclelledActivity;
import com.gallerel.channel.dxsdk.activity.LoginAccoutActivity;
import com.gallerel.channel.dxsdk.activity.LoginLastActivity;
import com.gallerel.channel.dxsdk.activity.LoginMobileActivity;
import com.gallerel.channel.dxsdk.activity.LoginOtherWayActivity;
import com.gallerel.channel.dxsdk.activity.LoginSwitchActivity;
import com.gallerel.channel.dxsdk.activity.MigrateBActivity;
import com.gallerel.channel.dxsdk.activity.MigrateCActivity;
import com.gallerel.channel.dxsdk.activity.NickNameActivity;
import com.gallerel.channel.dxsdk.activity.RealNameActivity;
import com.gallerel.channel.dxsdk.ui.FloatView;
import com.gallerel.channel.dxsdk.ui.UserCenterMainView;
import com.gallerel.channel.dxsdk.util.DxUtil;
import com.gallerel.common.ErrorCode;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.entity.UGameRoleInfo;
import com.gallerel.entity.UInitConfig;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.notifier.AccountCallBack;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.KFActivity;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.SPUtil;
import com.gallerel.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DxSdk {


    private static String TAG = "DxSdk";

    /**
     * Starts true and is cleared by the first quick-login failure. Together with isMain and the
     * error code, it lets loginQuick skip the failure report only for that first failure.
     */
    private boolean isFirstCreateQuickLogin = true;

    /**
     * Host activity stored by initActivity. showSwitchAccount, showOtherLoginView, showKFView,
     * showCancelAccount, showFloatView and the login fallbacks launch from it. Some other methods
     * use a local current activity with the same name instead.
     */
    private Activity mActivity;

    /**
     * Set true when a sub-account login fails with an ordinary error. After that, loginLast opens
     * the switch-account screen instead of the last-login screen, unless forceLoginView with a
     * single stored user comes first.
     */
    private boolean logoutStatus = false;

    /**
     * Set true on an ordinary sub-account login failure and cleared on success. With exactly one
     * stored user, loginLast then skips the last-login screen and runs the full login with the
     * quick cache off.
     */
    private boolean forceLoginView = false;

    /**
     * Chooses between onSwitchSuccess and onLoginSuccess after a sub-account login. It is also
     * passed as the "isSwitch" extra to NickNameActivity.
     */
    private boolean isSwitchFlag = false;

    /**
     * Soft input mode of the host activity, captured in initActivity before any SDK screen opens.
     * It is exposed through getOldSoftMode.
     */
    private int oldSoftMode;

    /**
     * When true, showFloatView returns at once without showing the float view.
     */
    private boolean isDeleateFloatView = false;

    private boolean isLands = false;

    public AccountCallBack accountCallBack;

    /**
     * SDK screens currently open, added and removed by addBaseActivity and removeBaseActivity. Its
     * size decides when the user center and float view come back. finishAllBaseActivity finishes
     * all of them and empties it.
     */
    public List<Activity> mActivitys = Collections.synchronizedList(new LinkedList<Activity>());

    public UOrderInfo orderInfo;

    public UGameRoleInfo gameInfo;

    /**
     * Sent as the "cache" flag by loginQuick. It is turned off after an expired token or a forced
     * login, and turned back on by loginLast when no last user id exists.
     */
    private boolean enableQuickCache = true;

    /**
     * Bound to the main looper, so toasts and screens posted from plugin callbacks run on the UI
     * thread whatever thread posts them.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public void setForceLoginView(boolean isForceLoginView){
        this.forceLoginView = isForceLoginView;
    }

    public boolean isForceLoginView(){
        return this.forceLoginView;
    }

    /**
     * volatile makes a fully built instance visible to other threads for the double-checked
     * locking in getInstance.
     */
    private static volatile DxSdk instance = null;

    public static DxSdk getInstance() {
        // The outer check avoids taking the lock once the instance exists. The inner check stops
        // two threads that both passed the outer check from creating two instances.
        if (instance == null) {
            synchronized (DxSdk.class) {
                if (instance == null) {
                    instance = new DxSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before any method that uses mActivity or accountCallBack. A second call
     * replaces the stored activity and callback.
     */
    public void initActivity(Activity mActivity, boolean isLands, AccountCallBack callBack) {
        this.mActivity = mActivity;
        this.isLands = isLands;
        this.accountCallBack = callBack;
        this.oldSoftMode = DxUtil.getSoftMode(mActivity);

        // The same reset as in login, loginBySwitch, showSwitchAccount and doLogout, so each login
        // entry starts with the GALLEREL_AGREE_XIEYI preference false.
        SPUtil.getInstance(UXImpl.getInstance().getApplication()).put("GALLEREL_AGREE_XIEYI", false);

    }

    public boolean isLandscape() {
        return this.isLands;
    }


    public void setSwitchFlag(boolean isSwitchFlag) {
        this.isSwitchFlag = isSwitchFlag;
    }

    /**
     * Last step of the login chain, reached from doRealNameSucc, showMigrateView or MigrateC
     * screens. It reads the logged-in user JSON and picks how to get a sub-account from launchType
     * and the size of subAccountList. The result goes to accountCallBack through the notifier
     * below, except where NickNameActivity takes over.
     */
    public void doMigrateSucc() {
        DxSdk.getInstance().finishAllBaseActivity();
        LogUtil.i(TAG, "迁移流程完毕，进入小号流程");
        // Shared by the createSubAccount and loginSubAccount plugin calls. Paths that open
        // NickNameActivity do not use it.
        Notifier notifier = new Notifier() {

            @Override
            public void onSuccess(String code) {
                UIUtil.removeLoading();

                // Clearing forceLoginView here stops the next loginLast from forcing the full
                // login view after a successful sub-account login.
                setForceLoginView(false);
                LogUtil.i(TAG, "forceLoginView =" + isForceLoginView());
                DxSdk.getInstance().finishAllBaseActivity();
                if (isSwitchFlag) {
                    DxSdk.getInstance().accountCallBack.onSwitchSuccess("");
                } else {
                    DxSdk.getInstance().accountCallBack.onLoginSuccess("");
                }


            }

            @Override
            public void onFailed(ErrorInfo code) {
                UIUtil.removeLoading();
                Activity nowAty = UXImpl.getInstance().getApplication().currentActivity();
                LogUtil.i(TAG, "login SubAccount fail :" + code.getErrMsg());

                // Failures go three ways. The NONAGELIMIT_LOGIN code opens the plugin's showFCM
                // dialog. "20004" or UN_LOGIN shows the token-invalid dialog. Anything else marks
                // a forced login and logout status, closes the SDK screens and reports
                // onLoginFailed.
                if (code.getCode().equals(ErrorCode.NONAGELIMIT_LOGIN.getCode())) {
                    //添加防沉迷弹窗
                    LogUtil.i(TAG, "防沉迷");
                    Extend.getInstance().callFunction("officialandriod", "showFCM", nowAty);
                } else if (code.getCode().equals("20004") || code.getCode().equals(ErrorCode.UN_LOGIN.getCode())) {
                    LogUtil.i(TAG, "token 过期，弹出过期提示，点击执行登出回调：" + code.getErrMsg());

                    // Turning the cache off makes the next loginQuick send cache=false.
                    DxSdk.getInstance().setEnableQuickCache(false);
                    // useCheck=false skips the isLoginSub check, so the plugin dialog is tried
                    // even though no sub-account is logged in yet.
                    DxSdk.getInstance().ShowTokenInvalid(nowAty, code, false, false);

                } else{

                    // These two flags steer the next loginLast, either to the full login (one
                    // stored user) or to the switch-account screen.
                    forceLoginView = true;
                    LogUtil.i(TAG, "TSET setLogoutStatus");
                    setLogoutStatus(true);
                    DxSdk.getInstance().finishAllBaseActivity();
                    DxSdk.getInstance().accountCallBack.onLoginFailed(code.toString());
                }

            }

        };


        String loginUserStr = (String) Extend.getInstance().callFunction("account", "getLoginUserStr");
        // An empty user string goes through notifier.onFailed, so it gets the same error routing
        // as a failed plugin call.
        if (TextUtils.isEmpty(loginUserStr)) {
            notifier.onFailed(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION));
            return;
        }
        // Any exception in this block ends in the catch at the bottom, which only logs. That
        // includes a JSON parse error, a null launchType, or a missing subAccountList making
        // length() throw.
        try {
            LogUtil.i(TAG, "showSubAccount:" + loginUserStr);
            JSONObject jsonObject = new JSONObject(loginUserStr);

            int launchType = (int) Extend.getInstance().callFunction("sdkconfig", "launchType");

            LogUtil.i(TAG, "launchType:" + launchType);

            JSONArray subAccList = jsonObject.optJSONArray("subAccountList");
            Activity mActivity = UXImpl.getInstance().getApplication().currentActivity();

            // launchType 2: no sub-accounts creates a default one, one logs into it, more opens
            // the chooser. For example, 3 entries open NickNameActivity. launchType 3: none
            // creates one, otherwise the chooser. launchType 4: always the chooser. Any other
            // value: none creates one, otherwise log into the first.
            if (launchType == 2
                    ) {
                if (subAccList.length() < 1) {
                    UIUtil.showLoading();
                    Extend.getInstance().callFunction("commom", "createSubAccount", "默认小号", notifier);
                } else if (subAccList.length() == 1) {
                    UIUtil.showLoading();
                    JSONObject jsonObj0 = subAccList.optJSONObject(0);
                    String subAcctId0 = jsonObj0.optString("subAcctId");

                    Extend.getInstance().callFunction("commom", "loginSubAccount", subAcctId0, notifier);

                } else {
                    // NickNameActivity returns to the current activity with
                    // RequestCode.SubAccount. From here on this method's notifier is not involved.
                    mActivity.startActivityForResult(new Intent(mActivity, NickNameActivity.class).putExtra("isSwitch", isSwitchFlag), RequestCode.SubAccount);
                }
            } else if (launchType == 3) {

                if (subAccList.length() < 1) {
                    UIUtil.showLoading();
                    Extend.getInstance().callFunction("commom", "createSubAccount", "默认小号", notifier);
                } else {
                    mActivity.startActivityForResult(new Intent(mActivity, NickNameActivity.class).putExtra("isSwitch", isSwitchFlag), RequestCode.SubAccount);
                }

            } else if (launchType == 4) {
                // Opens the chooser even when subAccList is empty.
                mActivity.startActivityForResult(new Intent(mActivity, NickNameActivity.class).putExtra("isSwitch", isSwitchFlag), RequestCode.SubAccount);
            } else {

                // For any launchType not handled above, only entry 0 is used when several
                // sub-accounts exist.
                if (subAccList.length() < 1) {
                    UIUtil.showLoading();
                    Extend.getInstance().callFunction("commom", "createSubAccount", "默认小号", notifier);
                } else {

                    UIUtil.showLoading();

                    JSONObject jsonObj0 = subAccList.optJSONObject(0);
                    String subAcctId0 = jsonObj0.optString("subAcctId");
                    Extend.getInstance().callFunction("commom", "loginSubAccount", subAcctId0, notifier);

                }
            }

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * Closes the SDK screens, then opens the migration screen for the current activity. An empty
     * sub-account list opens MigrateBActivity. Otherwise MigrateCActivity opens, unless the
     * GALLEREL_MIGRATE_NO_PROMPTS preference is true, in which case the flow goes straight to
     * doMigrateSucc.
     */
    private void showMigrateView(int launchType, JSONArray subAccList) {

        LogUtil.i(TAG, "showMigrateView");

        DxSdk.getInstance().finishAllBaseActivity();
        Activity mActivity = UXImpl.getInstance().getApplication().currentActivity();

        if (subAccList.length() == 0) {

            mActivity.startActivity(new Intent(mActivity, MigrateBActivity.class));
        } else {

            boolean isNoPrompts = SPUtil.getInstance(UXImpl.getInstance().getApplication()).getBoolean("GALLEREL_MIGRATE_NO_PROMPTS", false);

            if (isNoPrompts) {
                doMigrateSucc();
            } else {
                mActivity.startActivity(new Intent(mActivity, MigrateCActivity.class));
            }
        }
    }

    /**
     * Called once real-name verification is done or not needed. If the inherit-code switch is off,
     * it goes straight to doMigrateSucc. Otherwise, launchType 1 or 2 with at least one
     * sub-account also skips migration, and every other case goes through showMigrateView.
     * Example: launchType 3 with two sub-accounts gives showMigrateView and then MigrateCActivity,
     * unless no-prompts is set.
     */
    public void doRealNameSucc() {


        LogUtil.i(TAG, "实名完成，进入迁移流程");

        String loginUserStr = (String) Extend.getInstance().callFunction("account", "getLoginUserStr");
        if (TextUtils.isEmpty(loginUserStr)) {
            // Unlike doMigrateSucc, an empty user string here reports onLoginFailed straight to
            // the callback, without touching forceLoginView or logoutStatus.
            getInstance().accountCallBack.onLoginFailed(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION).toString());
            return;
        }
        try {
            LogUtil.i(TAG, "doRealNameSucc:" + loginUserStr);
            JSONObject jsonObject = new JSONObject(loginUserStr);

            //继承登录码开关
            boolean isInheritcodeSw = (boolean) Extend.getInstance().callFunction(
                    "sdkconfig", "IsInheritcodeSw");
            // The cast unboxes the plugin result. A null result throws into the catch below, which
            // only logs.
            if (!isInheritcodeSw) {
                doMigrateSucc();
                return;
            }

            int launchType = (int) Extend.getInstance().callFunction("sdkconfig", "launchType");

            LogUtil.i(TAG, "launchType:" + launchType);

            JSONArray subAccList = jsonObject.optJSONArray("subAccountList");
            UXImpl.getInstance().getApplication().currentActivity();

            // 如果当前主账号有小号，进入小号获取流程
            if (subAccList.length() > 0) {

                // With sub-accounts, launchTypes 1 and 2 go on to the sub-account step. Other
                // types show MigrateCActivity or skip it by preference.
                if (launchType == 1 || launchType == 2) {

                    doMigrateSucc();
                } else {

                    showMigrateView(launchType, subAccList);
                }


            } else {

                showMigrateView(launchType, subAccList);
            }

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * Runs after a successful main-account login. It closes SDK screens, then after 150 ms on the
     * main thread decides about real-name verification. Already certified, or realNameSwitch 3,
     * goes straight to doRealNameSucc. Otherwise RealNameActivity opens, forced only when
     * realNameSwitch is 1. Example: realNameSwitch 2 opens the dialog with isForce false.
     */
    private void doLoginMainSucc() {

        LogUtil.i(TAG, "主号登录完成，进入实名流程");

        /*通过主号是否实名区分迁移流程 两个展示通道
         * 1.实名 直接进行迁移 调用小号接口
         * 2.未实名 需要实名 完成实名后调用迁移流程*/
        getInstance().finishAllBaseActivity();
        // The user string and activity are read now, before the delay, so the posted task uses the
        // values present when the login finished.
        final String userStr = (String) Extend.getInstance().callFunction("account", "getLoginUserStr");
        final Activity mActivity = UXImpl.getInstance().getActivity();

        // The task runs 150 ms later on the main handler, after the finish calls from
        // finishAllBaseActivity have been issued.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(userStr)) {
                    ToastUtil.show(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(userStr);

                    if (jsonObject.optBoolean("isCertification")) {

                        LogUtil.i(TAG, "已经实名过");

                        getInstance().doRealNameSucc();

                    } else {

                        // The default of 1 stays if the config call throws, so verification is
                        // then treated as forced.
                        int realNameSwitch = 1;

                        try {

                            realNameSwitch = (int) Extend.getInstance().callFunction("sdkconfig", "realNameSwitch");
                        } catch (Throwable e) {

                            e.printStackTrace();
                        }

                        final boolean isForce = realNameSwitch == 1;

                        if (realNameSwitch == 3) {
                            LogUtil.i(TAG, "无需实名");
                            getInstance().doRealNameSucc();
                        } else {

                            LogUtil.i(TAG, "显示实名弹窗");
                            Intent intent = new Intent(mActivity, RealNameActivity.class);
                            // The result returns to mActivity with RequestCode.RealName.
                            intent.putExtra("showType", 1);
                            intent.putExtra("isForce", isForce);
                            mActivity.startActivityForResult(intent, RequestCode.RealName);

                        }

                    }


                } catch (Throwable e) {
                    LogUtil.errorDB(TAG, e);
                }
            }
        }, 150);

    }


    /**
     * Starts a main-account login of the given LoginWay through the matching plugin call, all
     * ending in the notifier below. On success it forwards to callback and then goes on to
     * doLoginMainSucc. On failure it removes the loading view, toasts except for QUICK, and
     * forwards to callback. params may be null only for TOURIST, WECHAT, QQ and LAST, which never
     * read it.
     */
    public void doLogin(final int status, Bundle params, final Notifier callback) {
        final Activity mActivity = UXImpl.getInstance().getApplication().currentActivity();

        final Notifier notifier = new Notifier() {

            @Override
            public void onSuccess(String code) {
                UIUtil.removeLoading();
                // The caller's success handler runs before doLoginMainSucc closes the SDK screens.
                callback.onSuccess(code);

                getInstance().doLoginMainSucc();


            }

            @Override
            public void onFailed(final  ErrorInfo code) {
                UIUtil.removeLoading();
                LogUtil.e(TAG, "主号登录失败");
                // Quick-login failures are not toasted here, because loginQuick's callback decides
                // its own toast.
                if(status!=LoginWay.QUICK){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Posted 20 ms later on the main handler, so the toast shows on the UI
                            // thread after the loading view is removed.
                            ToastUtil.show(code);
                        }
                    }, 20);
                }

                callback.onFailed(code);
            }

        };
        LogUtil.i(TAG, "start login:" + status);
        switch (status) {
            case LoginWay.TOURIST:
                UIUtil.showLoading(mActivity);
                Extend.getInstance().callFunction("commom", "loginTourist", notifier);
                break;
            case LoginWay.ACCOUNT:
                UIUtil.showLoading(mActivity);
                String account = params.getString("account", "");
                String pwd = params.getString("pwd", "");
                boolean isMd5 = params.getBoolean("isMd5", false);
                Extend.getInstance().callFunction("commom", "loginAccount", account, pwd, isMd5, notifier);

                break;
            case LoginWay.MOBILE:
                UIUtil.showLoading(mActivity);
                String mobile = params.getString("mobile");
                String smsCode = params.getString("smsCode");
                Extend.getInstance().callFunction("commom", "loginSms", mobile, smsCode, notifier);
                break;
            case LoginWay.QUICK:
                // Bundle defaults: cache false, isMain true, canBack false.
                boolean cache = params.getBoolean("cache", false);
                boolean isMain = params.getBoolean("isMain", true);
                boolean canBack = params.getBoolean("canBack", false);
                LogUtil.i(TAG, "cache->" + cache);

                Extend.getInstance().callFunction("commom", "loginQuick", cache, isMain, canBack, notifier);
                break;
            case LoginWay.WECHAT:
                UIUtil.showLoading(mActivity, 3000, "");
                // A two-step login. The plugin's login returns a code, which loginWechat then
                // trades for a main-account login using the shared notifier. A failure at either
                // step ends in notifier.onFailed.
                Notifier notifier3 = new Notifier() {

                    @Override
                    public void onSuccess(String code) {
                        UIUtil.showLoading();

                        Extend.getInstance().callFunction("commom", "loginWechat", code, notifier);


                    }

                    @Override
                    public void onFailed(ErrorInfo code) {
                        notifier.onFailed(code);
                    }

                };

                // A missing plugin fails at once with PLUGIN_FAIL. notifier.onFailed also removes
                // the loading view shown above.
                if (!Extend.getInstance().isSupport("wechat")) {
                    notifier3.onFailed(new ErrorInfo(ErrorCode.PLUGIN_FAIL));
                    return;
                }
                Extend.getInstance().callFunction("wechat", "login", notifier3);
                break;
            case LoginWay.QQ:
                UIUtil.showLoading(mActivity);
                Extend.getInstance().callFunction("commom", "loginQQ", mActivity, notifier);
                break;
            case LoginWay.LAST:
                UIUtil.showLoading(mActivity);
                Extend.getInstance().callFunction("commom", "loginLast", notifier);
                break;
            case LoginWay.CACHE:
                UIUtil.showLoading(mActivity);
                // A missing uid is passed on as -1.
                long uid = params.getLong("uid", -1);
                Extend.getInstance().callFunction("commom", "loginCache", uid, notifier);
                break;
            // An unknown status makes no plugin call and never calls callback.
            default:
                break;
        }

    }

    /**
     * The order is: close the SDK screens, log out in the plugin, reset the agreement preference,
     * then call onLogout. accountCallBack must already be set by initActivity.
     */
    public void doLogout() {

        getInstance().finishAllBaseActivity();

        Extend.getInstance().callFunction("commom", "doLogout");
        SPUtil.getInstance(UXImpl.getInstance().getApplication()).put("GALLEREL_AGREE_XIEYI", false);
        this.accountCallBack.onLogout();
    }

    public void setLogoutStatus(boolean status) {
        LogUtil.i(TAG, "setLogoutStatus" + status);
        this.logoutStatus = status;
    }

    /**
     * Opens LoginSwitchActivity from the stored host activity with back allowed. It resets the
     * agreement preference first, like the other login entry points.
     */
    public void showSwitchAccount() {

        Intent intent = new Intent(this.mActivity, LoginSwitchActivity.class);
        intent.putExtra("canback", true);

        SPUtil.getInstance(UXImpl.getInstance().getApplication()).put("GALLEREL_AGREE_XIEYI", false);

        this.mActivity.startActivityForResult(intent, RequestCode.LoginSwitch);
    }

    /**
     * Posted with zero delay, so the decision runs on the main thread after the current message.
     * With no last user id (0 or below), it turns on the quick cache and runs the full login.
     * Otherwise it checks, in order: forceLoginView with exactly one stored user, then
     * logoutStatus, then the LoginLastActivity screen for that uid. Example: forceLoginView true,
     * two users, logoutStatus true gives the switch-account screen.
     */
    public void loginLast() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    long uid = (long) Extend.getInstance().callFunction("account", "getLastUserID");
                    LogUtil.i(TAG, "lastId:" + uid);
                    if (uid <= 0) {
                        getInstance().setEnableQuickCache(true);
                        DxSdk.this.login();
                    } else {
                        // Starts empty, so if getUsers throws, size is 0 and the forceLoginView
                        // branch cannot match.
                        List users = new ArrayList<>();
                        try {

                            users = (List) Extend.getInstance().callFunction("account", "getUsers");
                        } catch (Throwable e) {

                            LogUtil.errorDB(TAG, e);
                        }

                        LogUtil.i(TAG, "logoutStatus:" + logoutStatus);
                        LogUtil.i(TAG, "forceLoginView:" + forceLoginView);
                        // The cache is turned off before login so the quick-login path sends
                        // cache=false.
                        if (forceLoginView && users.size() == 1) {
                            DxSdk.getInstance().setEnableQuickCache(false);
                            DxSdk.this.login();
                        } else if (logoutStatus) {
                            DxSdk.this.showSwitchAccount();
                        } else {
                            Intent intent = new Intent(mActivity,
                                    LoginLastActivity.class);
                            intent.putExtra("uid", uid);
                            mActivity.startActivityForResult(intent, RequestCode.LoginLast);
                        }
                    }
                } catch (Throwable e) {
                    LogUtil.errorDB(TAG, e);
                }
            }
        }, 0);

    }

    /**
     * Full login from scratch. It resets the agreement preference and closes every SDK screen,
     * then opens the default login screen with back disabled.
     */
    public void login() {

        SPUtil.getInstance(UXImpl.getInstance().getApplication()).put("GALLEREL_AGREE_XIEYI", false);
        finishAllBaseActivity();
        login(false);
    }

    /**
     * Unlike login, the open SDK screens stay in place and the login screen is opened with back
     * allowed.
     */
    public void loginBySwitch() {

        SPUtil.getInstance(UXImpl.getInstance().getApplication()).put("GALLEREL_AGREE_XIEYI", false);
        login(true);
    }

    public void showKFView() {
        LogUtil.i(TAG, "打開客服界面");
        Intent intent = new Intent(mActivity, KFActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * With canBack false the open SDK screens are closed first, so the other-way screen becomes
     * the only SDK screen. Every caller in this class passes -1 for nowWay. The result returns
     * with RequestCode.LoginOtherway.
     */
    public void showOtherLoginView(final int nowWay, final boolean canBack, boolean isMain) {

        if (!canBack) {
            finishAllBaseActivity();
        }

        LogUtil.i(TAG, "showOtherLoginView");

        Intent intent = new Intent(mActivity, LoginOtherWayActivity.class);
        intent.putExtra("canback", canBack);
        intent.putExtra("now_way", nowWay);
        intent.putExtra("isMain", isMain);

        this.mActivity.startActivityForResult(intent, RequestCode.LoginOtherway);

    }

    public void setEnableQuickCache(boolean enableCache) {
        this.enableQuickCache = enableCache;
    }

    public boolean isEnableQuickCache() {
        return this.enableQuickCache;
    }

    /**
     * 判断一键登入当前条件是否支持
     *
     * @return 0 支持一键登录，-1 组件初始化失败或未完成，-2 模拟器，-3 当前网络不支持
     */
    public int checkQuickLoginStauts() {

        // pluginstr[0] is preferred. pluginstr[1] is used only when the first is unsupported and
        // the second is supported. If neither is supported, the method returns -1.
        String[] pluginstr = {"jylogin", "jverification"};

        String pluginname = "jylogin";

        if (!Extend.getInstance().isSupport(pluginstr[0])) {

            if (Extend.getInstance().isSupport(pluginstr[1])) {
                pluginname = pluginstr[1];
            }
        }

        if (!Extend.getInstance().isSupport(pluginname)) {
            return -1;
        }


        int isVerifyEnable = 0;

        // The plugin's value is returned as is. If the call throws, isVerifyEnable keeps its
        // initial 0, which login treats as supported.
        try {
            isVerifyEnable = (int) Extend.getInstance().callFunction(pluginname, "checkVerifyEnable");
        } catch (Throwable e) {

            e.printStackTrace();
        }

        LogUtil.i(TAG, "checkVerifyEnableQuickLogin: " + isVerifyEnable);

        return isVerifyEnable;
    }

    /**
     * Runs a QUICK doLogin using the current enableQuickCache. On success it closes both plugins'
     * auth screens and sends a success report. On failure it closes them too, then may report,
     * falls back to another login screen when isMain, and toasts when !isMain or the failure was
     * not a pre-login failure.
     */
    public void loginQuick(final boolean isMain, final boolean canBack) {

        boolean isEnableQuickCache = getInstance().isEnableQuickCache();

        Bundle bd = new Bundle();
        bd.putBoolean("cache", isEnableQuickCache);
        bd.putBoolean("isMain", isMain);
        bd.putBoolean("canBack", canBack);
        LogUtil.i(TAG, "cache->" + isEnableQuickCache);
        doLogin(LoginWay.QUICK, bd, new Notifier() {

            @Override
            public void onSuccess(String code) {

                // Either plugin may be the one showing its auth screen, so each supported one is
                // asked to close.
                if (Extend.getInstance().isSupport("jverification")) {
                    Extend.getInstance().callFunction("jverification", "dismissLoginAuthActivity");
                }
                if (Extend.getInstance().isSupport("jylogin")) {
                    Extend.getInstance().callFunction("jylogin", "dismissLoginAuthActivity");
                }

                try {

                    boolean isUseQuickLogin = (boolean) Extend.getInstance().callFunction("data", "isUseQuickLogin");

                    // The report code depends on the data plugin's isUseQuickLogin flag. If that
                    // call throws, the report is skipped.
                    String code4Succ = isUseQuickLogin ? "1405" : "1402";

                    Extend.getInstance().callFunction("commom", "reportCollection4Succ", code4Succ);

                } catch (Throwable ex) {

                    ex.printStackTrace();
                }


            }

            @Override
            public void onFailed(final ErrorInfo code) {

                if (Extend.getInstance().isSupport("jverification")) {
                    Extend.getInstance().callFunction("jverification", "dismissLoginAuthActivity");
                }
                if (Extend.getInstance().isSupport("jylogin")) {
                    Extend.getInstance().callFunction("jylogin", "dismissLoginAuthActivity");
                }

                //单独处理多次弹预登录问题 第一次进入loading过程按回退预登失败时 不提示网络错误
                boolean isClickButton = !code.getCode().equals(ErrorCode.QUICK_PRE_LOGIN_FAIL.getCode()) ? true : false;
                LogUtil.i(TAG, "quick login fail isClickButton ->" + isClickButton);
                LogUtil.i(TAG, "channelcode ->" + code.getChannelCode());
                LogUtil.i(TAG, "errcode ->" + code.getErrMsg());

                // The value is read before it is cleared, so only the first failure ever counts as
                // first. Example: a first main-account failure with QUICK_PRE_LOGIN_FAIL makes
                // isFirst and isMain true and isClickButton false. The FailEx report and the toast
                // are skipped, but the "1271" report and the fallback screen still follow, because
                // only CANCLE skips them.
                boolean isFirst = isFirstCreateQuickLogin;
                isFirstCreateQuickLogin = false;


                if (!isFirst || !isMain || isClickButton) {
                    try {

                        boolean isUseQuickLogin = (boolean) Extend.getInstance().callFunction("data", "isUseQuickLogin");

                        String code4Fail = isUseQuickLogin ? "1405" : "1402";

                        Extend.getInstance().callFunction("commom", "reportCollection4FailEx", code4Fail, code.toString());

                    } catch (Throwable ex) {

                        ex.printStackTrace();
                    }
                }
                // A cancel ends here with no report, fallback screen or toast.
                if (code.getCode().equals(ErrorCode.CANCLE.getCode())) {

                } else {

                    String errMsg = code.toString();

                    Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1271", errMsg);

                    // Only main-account logins fall back to another screen. If isOpenLoginType(3)
                    // is true, LoginMobileActivity opens. Otherwise, or if the config call throws,
                    // the other-way view opens.
                    if (isMain) {
                        boolean isOpenPhone = false;
                        try {

                            isOpenPhone = (boolean) Extend.getInstance().callFunction("sdkconfig", "isOpenLoginType", 3);

                            if (isOpenPhone) {
                                Intent intent = new Intent(mActivity, LoginMobileActivity.class);
                                intent.putExtra("canback", canBack);
                                intent.putExtra("isMain", isMain);

                                mActivity.startActivityForResult(intent, RequestCode.LoginMobile);
                            } else {
                                getInstance().showOtherLoginView(-1, canBack, isMain);
                            }


                        } catch (Throwable e) {

                            getInstance().showOtherLoginView(-1, canBack, isMain);
                        }
                    }

                    // Toasts from the main handler after 20 ms. An error with a subCode is shown
                    // as is. Without one, the generic NETWORK_NOT_SUPPORTED_QUICKlOGIN message is
                    // used.
                    if ((!isMain || isClickButton)) {

                        final ErrorInfo code1 = code;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(code1.getSubCode())) {
                                    ToastUtil.show(code1);
                                } else {
                                    ToastUtil.show(ErrorCode.NETWORK_NOT_SUPPORTED_QUICKlOGIN.getMsg(), ToastUtil.TYPE_NONE);
                                }
                            }
                        }, 20);
                    }
                }

            }

        });

    }

    /**
     * Opens the default login screen on the current activity's UI thread. The default-type checks
     * are tried in this order: isOneKey, isPhone, isAct. If none is set, the other-way view opens.
     * A null or failing config call throws into the catch, which only logs, and then no screen
     * opens.
     */
    private void login(final boolean canback) {
        UXImpl.getInstance().getApplication().currentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    boolean isPhone = false || (boolean) Extend.getInstance().callFunction("sdkconfig", "isDefaultLoginType", 3);
                    boolean isAct = false || (boolean) Extend.getInstance().callFunction("sdkconfig", "isDefaultLoginType", 2);
                    boolean isOneKey = false || (boolean) Extend.getInstance().callFunction("sdkconfig", "isDefaultLoginType", 4);

                    LogUtil.i(TAG, "isDefaultLoginType: " + isOneKey + " " + isAct + " " + isPhone);

                    if (isOneKey) {


                        // If checkQuickLoginStauts is not 0, the reason text from
                        // QuickLoginHideMsg is reported and the same fallback as a main
                        // quick-login failure follows. Example: status -2 reports the -2 text,
                        // then opens LoginMobileActivity or the other-way view.
                        int status = checkQuickLoginStauts();

                        if (status == 0) {

                            loginQuick(true, canback);

                        } else {

                            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1271", QuickLoginHideMsg(status));

                            boolean isOpenPhone = false;

                            try {

                                isOpenPhone = (boolean) Extend.getInstance().callFunction("sdkconfig", "isOpenLoginType", 3);

                                if (isOpenPhone) {
                                    Intent intent = new Intent(mActivity, LoginMobileActivity.class);
                                    intent.putExtra("canback", canback);
                                    intent.putExtra("isMain", true);

                                    mActivity.startActivityForResult(intent, RequestCode.LoginMobile);
                                } else {
                                    getInstance().showOtherLoginView(-1, canback, true);
                                }

                            } catch (Throwable e) {

                                getInstance().showOtherLoginView(-1, canback, true);
                            }
                        }

                    } else if (isPhone) {

                        Intent intent = new Intent(mActivity, LoginMobileActivity.class);
                        intent.putExtra("canback", canback);
                        intent.putExtra("isMain", true);

                        mActivity.startActivityForResult(intent, RequestCode.LoginMobile);

                    } else if (isAct) {

                        Intent intent = new Intent(mActivity, LoginAccoutActivity.class);
                        intent.putExtra("canback", canback);
                        intent.putExtra("isMain", true);

                        LogUtil.i(TAG, "isMain==11true");

                        mActivity.startActivityForResult(intent, RequestCode.LoginAccount);
                    } else {

                        getInstance().showOtherLoginView(-1, canback, true);
                    }

                } catch (Throwable e) {

                    LogUtil.errorDB(TAG, e);
                }


            }
        });

    }


    /**
     * Of the host lifecycle relays, only onResume, onDestroy and onActivityResult do any work.
     */
    public void onResume(Activity activity) {
        UserCenterMainView.onResume();
    }

    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onPause(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onDestroy(Activity activity) {

        // Releases the float view when a host activity is destroyed.
        dismissFloatView();
    }

    public void onCreate(Activity activity) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes every activity result on to the user center view, whatever the request code.
        UserCenterMainView.onUserCenterActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onNewIntent(Activity activity, Intent data) {
    }

    public void doPay(UOrderInfo orderInfo) {
    }


    public void showCancelAccount(){

        Intent intent = new Intent(mActivity,
                CanclelledActivity.class);

        mActivity.startActivity(intent);
    }


    /**
     * Three checks come before showing: the delete flag, then the init config's ableShowFloat
     * (false if fetching the config throws), then the show itself. The show is posted to the
     * current activity's UI thread but anchored to the stored mActivity.
     */
    public void showFloatView(){

        if(isDeleateFloatView()){
            return;
        }

        boolean ableShowFloat = false;

        try {

            UInitConfig uInitConfig = (UInitConfig) Extend.getInstance().callFunction("data", "getInitConfig");

            ableShowFloat = uInitConfig.isAbleShowFloat();

        } catch (Throwable e) {

            e.printStackTrace();
        }

        if(!ableShowFloat){
            return;
        }

        UXImpl.getInstance().getApplication().currentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                FloatView.show(mActivity);
            }
        });
    }

    public void dismissFloatView(){

        // Uses the current foreground activity only to reach its UI thread for the release.
        Activity mActivity = UXImpl.getInstance().getApplication().currentActivity();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                FloatView.release();
            }
        });
    }
    /**
     * Each SDK screen hides the float view while it is open.
     */
    public void addBaseActivity(Activity mActivity) {
        mActivitys.add(mActivity);
        FloatView.hide();
    }

    public boolean isNoneBaseActivity() {
        return mActivitys.size() == 0;
    }

    /**
     * When the last SDK screen leaves, the user center is shown again. The float view resumes only
     * if no user center view then exists.
     */
    public void removeBaseActivity(Activity mActivity) {
        mActivitys.remove(mActivity);
        if (mActivitys.size() == 0) {
            UserCenterMainView.show();
            if (!UserCenterMainView.isExist()) {
                FloatView.resume();
            }
        }
    }

    /**
     * Removes the user center and asks both quick-login plugins to close their auth screens. It
     * then finishes every tracked SDK screen and empties the list. The float view resumes only if
     * a sub-account is logged in.
     */
    public void finishAllBaseActivity() {
        UserCenterMainView.removeSelf();

        if (Extend.getInstance().isSupport("jverification")) {
            Extend.getInstance().callFunction("jverification", "dismissLoginAuthActivity");
        }

        if (Extend.getInstance().isSupport("jylogin")) {
            Extend.getInstance().callFunction("jylogin", "dismissLoginAuthActivity");
        }

        if (mActivitys == null)
            return;
        for (Activity mBaseActivity : mActivitys) {
            mBaseActivity.finish();
        }
        mActivitys.clear();

        try {
            // If the isLoginSub call throws, the error is logged and the float view stays as it
            // was.
            if ((boolean) Extend.getInstance().callFunction("account", "isLoginSub")) {
                FloatView.resume();
            }
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * Does nothing without a current activity or when a user center already exists, so repeated
     * calls do not stack views.
     */
    public void showUserCenter() {

        final Activity mActivity = UXImpl.getInstance().getActivity();

        if (mActivity == null)
            return;
        if (UserCenterMainView.isExist())
            return;
        UserCenterMainView.show(UXImpl.getInstance().getActivity());
    }

    public void setDeleateFloatView(boolean isDeleate) {
        this.isDeleateFloatView = isDeleate;
    }

    public boolean isDeleateFloatView() {
        return isDeleateFloatView;
    }

    public boolean isLoginSub() {

        try {

            // Returns false, after logging, when the plugin call throws or returns a non-boolean.
            boolean isLoginSub = (boolean) Extend.getInstance().callFunction("account", "isLoginSub");

            return isLoginSub;
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }

        return false;
    }

    /**
     * With useCheck true and no sub-account logged in, no dialog is shown: it returns false,
     * toasting the error when showToast is set. Otherwise it returns whatever the plugin's
     * ShowTokenInvalid returns, or false if that call throws.
     */
    public boolean ShowTokenInvalid(Activity mActivity, ErrorInfo code, boolean showToast, boolean useCheck) {

        LogUtil.i(TAG, "check tk: " + code.getCode());

        if (useCheck && !isLoginSub()) {
            if (showToast)
                ToastUtil.show(code);
            return false;
        }

        boolean show = false;
        try {

            show = (boolean) Extend.getInstance().callFunction("commom", "ShowTokenInvalid", mActivity, code, showToast);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return show;
    }


    public boolean ShowTokenInvalid(Activity mActivity, ErrorInfo code, boolean showToast) {

        // Same as the four-argument form with useCheck true, so the dialog is tried only while a
        // sub-account is logged in.
        return ShowTokenInvalid(mActivity, code, showToast, true);
    }

    public int getOldSoftMode() {
        return this.oldSoftMode;
    }

    /**
     * Turns checkQuickLoginStauts results into report text for the "1271" collection report. 0 and
     * any unlisted value give an empty string.
     */
    public String QuickLoginHideMsg(int status) {
        switch (status) {
            case -1:
                return "组件初始化失败或未完成";
            case -2:
                return "检测到设备是模拟器";
            case -3:
                return "当前网络不支持一键登录";
            default:
                return "";
        }
    }
}

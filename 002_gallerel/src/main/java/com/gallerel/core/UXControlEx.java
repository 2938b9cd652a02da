package com.gallerel.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.gallerel.common.ArgumentsUtil;
import com.gallerel.common.DataCache;
import com.gallerel.common.DataCollection;
import com.gallerel.common.ErrorCode;
import com.gallerel.common.MsgController;
import com.gallerel.common.PlayInfo;
import com.gallerel.common.SdkConfig;
import com.gallerel.common.UrlConsts;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.entity.LogItemDto;
import com.gallerel.entity.SubAccount;
import com.gallerel.entity.UGameRoleInfo;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.entity.User;
import com.gallerel.net.HttpHelper;
import com.gallerel.net.HttpNotifier;
import com.gallerel.net.VerficationNotifier;
import com.gallerel.notifier.Notifier;
import com.gallerel.notifier.PayNotifier;
import com.gallerel.notifier.UXNotifier;
import com.gallerel.open.GalleRel;
import com.gallerel.pay.UXPay;
import com.gallerel.plugin.PluginMgr;
import com.gallerel.ui.CustomDialog;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.MD5Utils;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SPUtil;
import com.gallerel.util.SlideUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.Util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no account state of its own apart from tokenDialog. Each method reads the current user
 * from AccountMgr when it runs and writes changes back there, so a response handler always sees
 * what earlier handlers stored.
 */
public class UXControlEx {

    private static String TAG = "UXControlEx";


    //单例
    private static volatile UXControlEx instance = null;


    /**
     * Double-checked locking. The volatile field lets the unsynchronized first check see a fully
     * built instance. The second check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static UXControlEx getInstance() {
        if (null == instance) {
            synchronized (UXControlEx.class) {
                if (null == instance) {
                    instance = new UXControlEx();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton, so the next getInstance builds a new one with no tokenDialog. Anonymous
     * notifiers already handed to HttpHelper keep a reference to the old instance through their
     * enclosing this, and still run their callbacks on it.
     */
    public static void destroy() {
        instance = null;
    }


    /************************************************************************************************************
     * 登陆
     ***********************************************************************************************************/


    //游客
    private void regiestTourist(Notifier notifier) {
        // Registers a new visitor account and logs straight into it. The server's data carries the
        // generated account and password. That password is passed to loginAccountMd5 as already
        // hashed, with isTourist true, so the login is typed as LoginTourist and reported under
        // node 1400.
        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getTouristRegiest();
        // Retry hook, repeated across this class: when the verification notifier succeeds, the
        // whole registration runs again with the same caller notifier.
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                regiestTourist(notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_register, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                try {
                    JSONObject data = msg.optJSONObject("data");
                    String account = data.optString("account");
                    String pwd = data.optString("pwd");
                    // The 1 passed to reportCollection1 is the same code that requestLogin and
                    // loginSubAccount assign to tourist logins. Node 1500 is the
                    // visitor-registration node. Both reports carry the new uid from the response.
                    DataCollection.getInstance().reportCollection1(data.optString("uid"),1);
                    reportCollection4Succ("1500",data.optString("uid"));
                    Activity activity = UXImpl.getInstance().getActivity();
                    // Stores today's date as yyyy-MM-dd under a key made from the uid; for uid
                    // 12345 the key is last_mobile_bind_tips_time12345. regiestAccount and
                    // requestLogin make the same write, so any newly registered account starts
                    // with today's date under this key.
                    SimpleDateFormat    sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd");
                    String    todayTime    =    sDateFormat.format(new Date());
                    SPUtil.getInstance(activity).put("last_mobile_bind_tips_time"+data.optString("uid"),todayTime);

                    // Sits last inside the try. If reading the response or writing the preference
                    // throws, the catch only logs the error and this login never starts.
                    loginAccountMd5(account, pwd, notifier, true);
                } catch (Throwable e) {
                    LogUtil.errorDB(TAG, e);
                }
            }
            @Override
            public void onFailed(ErrorInfo code) {
                // The caller is told first, then the failure is reported under the
                // visitor-registration node with the server's ErrorInfo.
                notifier.onFailed(code);
                reportCollection4Fail("1500", code);
            }
        });
    }

    //账号注册
    public void regiestAccount(String account, String pwd, String ticket, Notifier notifier) {
        LogUtil.i(TAG, "regiestAccount ...");
        // Empty account or password fails at once with PARAMETER_EXCEPTION and no request is sent.
        // The ticket is passed to ArgumentsUtil unchecked.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            notifier.onFailed(new ErrorInfo(ErrorCode.PARAMETER_EXCEPTION));
            return;
        }
        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getAccountRegiest(account, pwd, ticket);
        // Only a final alias of notifier, captured by the retry callback below.
        final Notifier notifierEx = notifier;
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                regiestAccount(account, pwd, ticket, notifierEx);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_register, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                // Slider ticket kind 1 is cleared here and again in onFailed. Whatever the
                // outcome, the ticket just sent is not kept for another attempt.
                SlideUtil.clearInvalidTicket(1);
                try {
                    JSONObject data = msg.optJSONObject("data");
                    DataCollection.getInstance().reportCollection1(data.optString("uid"),2);
                    reportCollection4Succ("1501",data.optString("uid"));
                    Activity activity = UXImpl.getInstance().getActivity();
                    SimpleDateFormat    sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd");
                    String    todayTime    =    sDateFormat.format(new Date());
                    SPUtil.getInstance(activity).put("last_mobile_bind_tips_time"+data.optString("uid"),todayTime);
                } catch (Throwable e) {
                    LogUtil.errorDB(TAG, e);
                }
                // Called outside the try, so the caller hears of success even if the reporting or
                // preference write above throws. Unlike regiestTourist, no login follows the
                // registration.
                notifier.onSuccess("");
            }

            @Override
            public void onFailed(ErrorInfo code) {
                SlideUtil.clearInvalidTicket(1);
                notifier.onFailed(code);
                reportCollection4Fail("1501", code);
            }
        });
    }

    //防沉迷检测
    public boolean checkFCM() {
        // Returns true when the login must be blocked for anti-addiction. That needs all of the
        // following: channel type 1, a certified user, an age range other than 5, and
        // SdkConfig.isMal() false. Example: type 1, certified, ageRange 3, isMal false gives true,
        // so loginSubAccount fails with NONAGELIMIT_LOGIN. Any other channel type, or an
        // uncertified user, gives false.
        ChannelMgr channelMgr = ChannelMgr.getInstance();
        int channelType = channelMgr.getChannelType();
        if (channelType != 1) {
            return false;
        }
        // Reads the main login user without a null check. Inside this class, loginSubAccount calls
        // this only after confirming a main access token exists.
        User user = AccountMgr.getInstance().getLoginUser();
        if (user.isCertification()) {
            int ageRange = user.getAgeRange();
            if (ageRange == 5) {
                return false;
            } else {
                boolean isHit = SdkConfig.isMal();
                return !isHit;
            }
        }
        return false;
    }
    //登陆子账号
    public void loginSubAccount(final String subAccId, final Notifier outerNotifier) {
        // Wrapper around the caller's notifier. It passes the result through first. On success it
        // then reports node 1601, records the login with UXActionMgr and sends reportCollection5
        // with a login-type code. On failure it reports node 1601 as a failure.
        final Notifier notifier = new Notifier() {
            @Override
            public void onSuccess(String msg) {
                outerNotifier.onSuccess(msg);
                reportCollection4Succ("1601");
                User user = AccountMgr.getInstance().getLoginUser();
                if(user != null){
                    UXActionMgr.getInstance().onLogin(subAccId, user.getLoginTypeName());
                    // Turns the main account's login type into the report code: tourist 1, account
                    // 2, mobile 3, quick 4, WeChat 5, QQ 6, channel 8. Any other type keeps the
                    // default 1; code 7 is never produced.
                    int lt = user.getLoginType();
                    int rtype = 1;
                    if (lt == User.LoginTourist){
                        rtype = 1;
                    }else if (lt == User.LoginAccount){
                        rtype = 2;
                    }else if (lt == User.LoginMobile){
                        rtype = 3;
                    }else if (lt == User.LoginQuick){
                        rtype = 4;
                    }else if (lt == User.LoginWechat){
                        rtype = 5;
                    }else if (lt == User.LoginQQ){
                        rtype = 6;
                    }else if (lt == User.LoginChannel){
                        rtype = 8;
                    }
                    DataCollection.getInstance().reportCollection5(user.getUid(),subAccId,rtype);
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                outerNotifier.onFailed(code);
                reportCollection4Fail("1601", code);
            }
        };
        // Checks run in order: main access token present, then the anti-addiction rule. Both
        // failures go through the wrapper, so they are reported under 1601 without any request
        // being made.
        if (TextUtils.isEmpty(AccountMgr.getInstance().getAccessToken())) {
            LogUtil.i(TAG, "loginSubAccount  unlogin");
            notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }

        if (checkFCM()) {
            notifier.onFailed(new ErrorInfo(ErrorCode.NONAGELIMIT_LOGIN));
            return;
        }

        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getSubAccountLogin(subAccId);
        // The retry passes outerNotifier rather than the wrapper. The new attempt builds its own
        // wrapper, so the 1601 report and onLogin happen once rather than once per layer.
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                loginSubAccount(subAccId, outerNotifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.subaccount_login, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                String accessToken = data.optString("accessToken");
                // The sub-account token is stored together with its sub-account id. Only after
                // this does the wrapper's success path run.
                AccountMgr.getInstance().setAccessTokenSub(accessToken, subAccId);

                notifier.onSuccess("");
            }

            @Override
            public void onFailed(ErrorInfo code) {
                // Any failure blanks the stored sub-account token and id, so a previously
                // logged-in sub-account does not stay active after a failed switch.
                AccountMgr.getInstance().setAccessTokenSub("", "");

                // Two server sub-codes, notAllowToLoginNow and ageSmallerThan18, become the local
                // NONAGELIMIT_LOGIN. The caller then sees the same code as when checkFCM blocks
                // locally. Every other error passes through unchanged.
                if (!TextUtils.isEmpty(code.getSubCode()) &&
                        (code.getSubCode().equals("sdk.login.notAllowToLoginNow")
                                || code.getSubCode().equals("sdk.login.ageSmallerThan18"))) {
                    notifier.onFailed(new ErrorInfo(ErrorCode.NONAGELIMIT_LOGIN));
                } else {
                    notifier.onFailed(code);
                }
            }

        });
    }

    //删除子账户
    public void deleteSubAccount(final String subAccId, final Notifier notifier) {
        // Needs a main access token; without one it fails with UN_LOGIN before any request.
        if (TextUtils.isEmpty(AccountMgr.getInstance().getAccessToken())) {
            LogUtil.i(TAG, "deleteSubAccount  unlogin");
            notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }

        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getSubAccountDel(subAccId);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                deleteSubAccount(subAccId, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.subaccount_remove, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                // Matching uses the id echoed back in the response, not the subAccId argument.
                String subAcctId = data.optString("subAcctId");
                User user = AccountMgr.getInstance().getLoginUser();
                LogUtil.d(TAG, "subAcctId: " + subAcctId);
                if(user != null){
                    List<SubAccount> sl = user.getSubAccountList();
                    // Removal goes through the iterator so the list can shrink while it is walked
                    // without a ConcurrentModificationException. Every entry with that id is
                    // removed, so duplicates go too.
                    Iterator<SubAccount> it_b = sl.iterator();
                    while(it_b.hasNext()){
                        SubAccount subAccount = it_b.next();
                        if(subAccount.subAcctId.equals(subAcctId)){
                            it_b.remove();
                        }
                    }
                    // The edited list is set back on the user, and the user is stored both as a
                    // saved user and as the current login user, so either lookup sees the
                    // deletion.
                    user.setSubAccountList(sl);
                    AccountMgr.getInstance().setUser(user);
                    AccountMgr.getInstance().setLoginUser(user);
                }
                // Success is reported even when there is no local login user, because the server
                // has already removed the sub-account.
                notifier.onSuccess("");
            }

            @Override
            public void onFailed(ErrorInfo code) {
                notifier.onFailed(code);
            }

        });
    }
    //修改子账号
    public void modifySubAccount(final String subAccId, final String name, final Notifier notifier) {
        if (TextUtils.isEmpty(AccountMgr.getInstance().getAccessToken())) {
            LogUtil.i(TAG, "modifySubAccount  unlogin");
            notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }

        String url = UrlConsts.getUserUrl();
        // The new name is sent to the server. The local copy is updated from the name and bound
        // role name the server returns, not from the name argument.
        String info = ArgumentsUtil.getSubAccountUpdate(subAccId,name);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                modifySubAccount(subAccId,name, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.subaccount_modify, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                String subAcctId = data.optString("subAcctId");
                String subAcctName = data.optString("subAcctName");
                String bindRoleName = data.optString("bindRoleName");
                User user = AccountMgr.getInstance().getLoginUser();
                if(user != null){
                    List<SubAccount> sl = user.getSubAccountList();
                    Iterator<SubAccount> it_b = sl.iterator();
                    while(it_b.hasNext()){
                        SubAccount subAccount = it_b.next();
                        // Every entry with the returned id gets both fields overwritten. A
                        // bindRoleName missing from the response becomes the empty string that
                        // optString returns.
                        if(subAccount.subAcctId.equals(subAcctId)){
                            subAccount.subAcctName  = subAcctName;
                            subAccount.bindRoleName  = bindRoleName;
                        }
                    }
                    user.setSubAccountList(sl);
                    AccountMgr.getInstance().setUser(user);
                    AccountMgr.getInstance().setLoginUser(user);

                    notifier.onSuccess("");
                }else{
                    notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
                }



            }

            @Override
            public void onFailed(ErrorInfo code) {
                notifier.onFailed(code);
            }

        });
    }
    //通过继承码创建子账号
    public void createSubAccountByInheritcode(final String code, final Notifier notifier) {
        if (TextUtils.isEmpty(AccountMgr.getInstance().getAccessToken())) {
            LogUtil.i(TAG, "createSubAccount  unlogin");
            notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }

        String url = UrlConsts.getUserUrl();
        // Creates the sub-account under a fixed default name and attaches the inheritance code. A
        // null code (as in createSubAccount) creates an ordinary sub-account.
        String info = ArgumentsUtil.getSubAccountCreate("默认小号",code);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                createSubAccountByInheritcode(code, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.subaccount_create, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                String subAcctId = data.optString("subAcctId");
                String subAcctName = data.optString("subAcctName");
                String bindRoleName = data.optString("bindRoleName");
                User user = AccountMgr.getInstance().getLoginUser();
                if(user != null){
                    List<SubAccount> sl = user.getSubAccountList();
                    SubAccount nea = new SubAccount();
                    nea.subAcctId  = subAcctId;
                    nea.subAcctName  = subAcctName;
                    nea.bindRoleName  = bindRoleName;
                    // New sub-accounts are put at index 0. loginChannel treats the first entry as
                    // the one to log into, so the newest sub-account wins.
                    sl.add(0,nea);
                    user.setSubAccountList(sl);
                    AccountMgr.getInstance().setUser(user);
                    AccountMgr.getInstance().setLoginUser(user);

                    // Reports the creation and registers it with UXActionMgr. Unlike
                    // createSubAccount, this path does not log into the new sub-account
                    // afterwards.
                    DataCollection.getInstance().reportCollection2(user.getUid(),subAcctId,subAcctName);
                    UXActionMgr.getInstance().onRegister(subAcctId,user.getLoginTypeName());
                    notifier.onSuccess("");
                }else{
                    notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
                }

            }

            @Override
            public void onFailed(ErrorInfo code) {
                notifier.onFailed(code);
            }

        });
    }
    //创建子账号
    public void createSubAccount(final String name, final Notifier outerNotifier) {
        LogUtil.i(TAG, "createSubAccount_ex:"+name);
        // Wrapper that reports node 1600 once the whole create-then-login chain ends. On success
        // the inner loginSubAccount also reports 1601, so one creation can produce both a 1600 and
        // a 1601 event.
        final Notifier notifier = new Notifier() {
            @Override
            public void onSuccess(String msg) {
                outerNotifier.onSuccess(msg);
                reportCollection4Succ("1600");
            }

            @Override
            public void onFailed(ErrorInfo code) {
                outerNotifier.onFailed(code);
                reportCollection4Fail("1600", code);
            }
        };
        if (TextUtils.isEmpty(AccountMgr.getInstance().getAccessToken())) {
            LogUtil.i(TAG, "createSubAccount  unlogin");
            notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }

        String url = UrlConsts.getUserUrl();
        // A null inheritance code means a plain sub-account; compare
        // createSubAccountByInheritcode.
        String info = ArgumentsUtil.getSubAccountCreate(name,null);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                createSubAccount(name, outerNotifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.subaccount_create, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                String subAcctId = data.optString("subAcctId");
                String subAcctName = data.optString("subAcctName");
                String bindRoleName = data.optString("bindRoleName");
                User user = AccountMgr.getInstance().getLoginUser();
                if(user != null){
                    List<SubAccount> sl = user.getSubAccountList();
                    SubAccount nea = new SubAccount();
                    nea.subAcctId  = subAcctId;
                    nea.subAcctName  = subAcctName;
                    nea.bindRoleName  = bindRoleName;
                    sl.add(0,nea);
                    user.setSubAccountList(sl);
                    AccountMgr.getInstance().setUser(user);
                    AccountMgr.getInstance().setLoginUser(user);

                    DataCollection.getInstance().reportCollection2(user.getUid(),subAcctId,subAcctName);
                    UXActionMgr.getInstance().onRegister(subAcctId,user.getLoginTypeName());
                    // Chains into loginSubAccount with the wrapper, so the caller's result
                    // reflects the sub-account login. If the login fails after creation, the new
                    // entry stays in the local list while the caller and node 1600 see a failure.
                    loginSubAccount(subAcctId,notifier);
                }else{
                    notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
                }

            }

            @Override
            public void onFailed(ErrorInfo code) {
                notifier.onFailed(code);
            }

        });
    }


    //渠道登录（实际登录到小号）
    public void loginChannel(final JSONObject payload, final Notifier notifier) {
        // Final stage of the channel login. It hides the loading view and reports node 1409 only
        // on success. Failures are passed on without a report.
        final Notifier mainNotifier = new Notifier() {
            @Override
            public void onSuccess(String msg) {
                UIUtil.removeLoading();
                reportCollection4Succ("1409");
                notifier.onSuccess(msg);
            }

            @Override
            public void onFailed(ErrorInfo code) {
                UIUtil.removeLoading();
                notifier.onFailed(code);
            }
        };
        // First stage, reached after the main channel login. Loading is removed, then shown again
        // for the sub-account step. The user is sent into the first existing sub-account, or into
        // a newly created default one when the list is empty.
        final Notifier notifier1 = new Notifier() {
            @Override
            public void onSuccess(String msg) {
                UIUtil.removeLoading();
                User user = AccountMgr.getInstance().getLoginUser();
                if(user != null){
                    List<SubAccount> ss = user.getSubAccountList();
                    // With sub-accounts [A, B] this logs into A. With an empty list it goes to
                    // createSubAccount, which also ends in loginSubAccount.
                    if(ss.size() > 0){
                        SubAccount acc = ss.get(0);
                        String accId = acc.subAcctId;
                        UIUtil.showLoading();
                        loginSubAccount(accId, mainNotifier);
                    }else{
                        UIUtil.showLoading();
                        createSubAccount("默认小号",mainNotifier);
                    }
                }else{
                    // A successful main login with no stored login user afterwards is turned into
                    // PLAYER_DATA_GET_FAIL.
                    mainNotifier.onFailed(new ErrorInfo(ErrorCode.PLAYER_DATA_GET_FAIL));
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                UIUtil.removeLoading();
                mainNotifier.onFailed(code);
            }
        };
        // The channel payload is sent as login type 4. The sub-account step only runs after
        // requestLogin has stored the user.
        UIUtil.showLoading(UXImpl.getInstance().getActivity());
        requestLogin(4,payload,notifier1);
    }

    // 结束迁移公告弹窗
    public void finishMigrateAnnouncementView(boolean isLogin){
        // Forwards to UXOpenSdk, which owns the migration announcement view.
        UXOpenSdk.getInstance().finishMigrateAnnouncementView(isLogin);
    }
    //请求账号继承码
    public void requestInheritcode(final Notifier notifier){
        // Asks the server for the account inheritance code. On success the code string itself, not
        // the whole data object, is passed to onSuccess.
        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getInheritcode();
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                requestInheritcode(notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.sdk_account_inheritcode, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                try{
                    JSONObject data = msg.optJSONObject("data");
                    LogUtil.i(TAG, " 获取账号继承码 成功");
                    notifier.onSuccess(data.optString("inheritCode"));
                }catch(Throwable e){
                    LogUtil.errorDB(TAG, e);
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "获取账号继承码失败");
                notifier.onFailed(code);
            }
        });
    }

    //根据登录类型和参数请求登录
    private void requestLogin(final int loginType, final JSONObject payload, final Notifier notifier) {
        // Convenience form for every non-account login: isTourist is false, so login type 1
        // through here is typed as LoginAccount.
        requestLogin(loginType,payload, notifier,false);
    }
    private void requestLogin(final int loginType, final JSONObject payload, final Notifier notifier,final boolean isTourist) {
        String url = UrlConsts.getUserUrl();
        // loginType selects the flow: 1 account or visitor password, 2 SMS, 3 quick login, 4
        // third-party (QQ, WeChat or channel, told apart by the payload's identification).
        String info = ArgumentsUtil.getLogin(loginType, payload);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                requestLogin(loginType, payload, notifier,isTourist);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_login, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                // Mode 1 of PlayInfo.parse builds the user from the login response. A null result
                // is treated as a failed login with UNKNOWN_EXCEPTION.
                User user = PlayInfo.parse(data, 1);
                LogUtil.i(TAG, " login acc succ");
                if (user != null) {
                    if (loginType == 3) {//快速登录
                        // Remembers the quick-login uid so a later loginQuick with useCache can
                        // try this account from the cache before starting the quick-login plugin
                        // again.
                        AccountMgr.getInstance().setQuickLoginUid(user.getUid());
                        user.setLoginType(User.LoginQuick);
                    } else if (loginType == 1) {
                        String account = payload.optString("account");
                        String pwd = payload.optString("pwd");
                        int passLen = payload.optInt("passLen");
                        // The stored password is the hashed value from the payload. loginCache
                        // later sends it back through loginAccountMd5 unchanged.
                        user.setPassword(pwd);//保存加密过的密码
                        user.setAccount(account);
                        // A length of 0 means the caller passed an already hashed password, so no
                        // new length is known. The value PlayInfo.parse produced is then left
                        // alone.
                        if(passLen > 0){
                            user.setPasswordLength(passLen);
                        }
                        LogUtil.i(TAG, " passLen ===== " + passLen);
                        if (isTourist) {
                            user.setLoginType(User.LoginTourist);
                        } else {
                            user.setLoginType(User.LoginAccount);
                        }
                    } else if (loginType == 2) {
                        user.setLoginType(User.LoginMobile);
                    } else if (loginType == 4) {
                        // optString returns an empty string for a missing key, so a payload
                        // without identification falls through to LoginChannel rather than
                        // throwing.
                        if(payload.optString("identification").equals("qqlogin")){
                            user.setLoginType(User.LoginQQ);
                        }else if(payload.optString("identification").equals("wechat")){
                            user.setLoginType(User.LoginWechat);
                        }else {
                            user.setLoginType(User.LoginChannel);
                        }
                    }
                    LogUtil.i(TAG, " setLoginUser ..." + user.getUid());
                    // The user is saved and made the login user, and the sub-account token is
                    // blanked. After a main login no sub-account counts as logged in until
                    // loginSubAccount runs.
                    AccountMgr.getInstance().setUser(user);
                    AccountMgr.getInstance().setLoginUser(user);
                    AccountMgr.getInstance().setAccessTokenSub("", "");
                    // The caller is notified before the analytics below run. A caller that starts
                    // the sub-account login here does so before the registration reports are sent.
                    notifier.onSuccess("");

                    // Report code and registration node by flow: visitor 1 with no node, account 2
                    // with no node, SMS 3 with 1503, quick 4 with 1505, WeChat 5 with 1507, QQ 6
                    // with 1506, other third-party 8 with 1509. A type 4 payload with an empty
                    // identification keeps rtype −1 and reports nothing.
                    String NodeId = "";
                    int rtype = -1;
                    if (loginType == 1){
                        if (isTourist) {
                            rtype = 1;
                        } else {
                            rtype = 2;
                        }
                    }  else if (loginType == 2) {
                        rtype = 3;
                        NodeId = "1503";
                    } else if (loginType == 3) {
                        rtype = 4;
                        NodeId = "1505";
                    } else if (loginType == 4) {
                        //根据第三方类型整合不同的路由
                        String identification = payload.optString("identification");
                        if (!TextUtils.isEmpty(identification)) {
                            if (identification.equals("wechat")) {
                                rtype = 5;
                                NodeId = "1507";
                            } else if (identification.equals("qqlogin")) {
                                rtype = 6;
                                NodeId = "1506";
                            } else {
                                rtype = 8;
                                NodeId = "1509";
                            }
                        }
                    }
                    if (rtype > 0) {
                        // Registration reports run only when the server marks this login as having
                        // created the account (hasRegistAction). Ordinary logins of existing
                        // accounts send none of them.
                        if(data.optBoolean("hasRegistAction")){
                            if (!TextUtils.isEmpty(NodeId)) {
                                reportCollection4Succ(NodeId);
                            }
                            Activity activity = UXImpl.getInstance().getActivity();
                            SimpleDateFormat    sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd");
                            String    todayTime    =    sDateFormat.format(new Date());
                            SPUtil.getInstance(activity).put("last_mobile_bind_tips_time"+user.getUid(),todayTime);
                            DataCollection.getInstance().reportCollection1(""+user.getUid(),rtype);
                        }
                    }
                } else {
                    LogUtil.errorDB(TAG, "未获取到 userInfo");
                    notifier.onFailed(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION));
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                // A failed login runs a full doLogout before the caller is told, revoking whatever
                // main and sub tokens were still active and clearing the login user.
                doLogout();
                notifier.onFailed(code);
            }

        });
    }

    //调用极光sdk快速登录
    private void loginQuick_JG(boolean isMain, boolean canBack, final Notifier notifier) {
        // Quick login through the jverification plugin. The plugin's success message is used as
        // the login token and sent as login type 3 with identification jiguangquick.
        PluginMgr pluginMgr = PluginMgr.getInstance();
        if (!pluginMgr.isSupport("jverification")) {
            notifier.onFailed(new ErrorInfo(ErrorCode.PLUGIN_FAIL));
            return;
        }
        pluginMgr.callFunction("jverification", "login", isMain, canBack, new Notifier() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("loginToken", msg);
                    payload.put("identification", "jiguangquick");
                    requestLogin(3, payload, notifier);
                } catch (JSONException e) {
                    LogUtil.errorDB(TAG, e);
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                notifier.onFailed(code);
            }
        });
    }

    //调用极验sdk快速登录
    private void loginQuick_JY(boolean isMain, boolean canBack, final Notifier notifier) {
        PluginMgr pluginMgr = PluginMgr.getInstance();
        if (!pluginMgr.isSupport("jylogin")) {
            notifier.onFailed(new ErrorInfo(ErrorCode.PLUGIN_FAIL));
            return;
        }
        pluginMgr.callFunction("jylogin", "login", isMain, canBack, new Notifier() {
            @Override
            public void onSuccess(String msg) {
                try {
                    // The jylogin plugin returns JSON. Its process_id, token and authcode fields
                    // are renamed to processId, token and authcode in the payload for login type
                    // 3.
                    JSONObject jsonObject = new JSONObject(msg);
                    String process_id = jsonObject.optString("process_id");
                    String token = jsonObject.optString("token");
                    String authCode = jsonObject.optString("authcode");

                    JSONObject payload = new JSONObject();
                    payload.put("token", token);
                    payload.put("processId", process_id);
                    payload.put("authcode", authCode);
                    payload.put("identification", "Jiyanphone");

                    requestLogin(3, payload, notifier);
                } catch (JSONException e) {
                    LogUtil.errorDB(TAG, e);
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                notifier.onFailed(code);
            }
        });
    }

    //快速登录
    private void loginQuickEx(boolean isMain, boolean canBack, final Notifier notifier) {
        LogUtil.i(TAG, "loginQuickEx start");
        PluginMgr pluginMgr = PluginMgr.getInstance();
        // When both plugins are present, jylogin is used and jverification is ignored. With
        // neither, the caller gets PLUGIN_FAIL.
        if (pluginMgr.isSupport("jylogin")) {
            loginQuick_JY(isMain,canBack,notifier);//极验
        }else if (pluginMgr.isSupport("jverification")) {
            loginQuick_JG(isMain,canBack,notifier);//极光
        }else{
            notifier.onFailed(new ErrorInfo(ErrorCode.PLUGIN_FAIL));
        }
    }

    //快速登录
    public void loginQuick(boolean useCache, boolean isMain, boolean canBack, final Notifier outerNotifier) {
        LogUtil.i(TAG, "start loginQuick..." + useCache);
        // Marks DataCache as being in a quick-login flow. Only a successful cache login clears the
        // flag here; the plugin path leaves it set.
        DataCache dataCache = DataCache.getInstance();
        dataCache.setUseQuickLogin(true);
        final Notifier notifier = new Notifier() {
            @Override
            public void onSuccess(String msg) {
                outerNotifier.onSuccess(msg);
            }

            @Override
            public void onFailed(ErrorInfo code) {
                outerNotifier.onFailed(code);

            }
        };
        // Without useCache the plugin login starts at once and any remembered quick-login uid is
        // ignored.
        if (!useCache) {
            loginQuickEx(isMain, canBack, notifier);
            return;
        }
        // A positive uid means an earlier quick login succeeded and requestLogin remembered it.
        // With a value of 0 or −1 the code goes straight to the plugin.
        long quickUid = AccountMgr.getInstance().geQuickLoginUid();
        if (quickUid > 0) {
            loginCache(quickUid, new Notifier() {
                @Override
                public void onSuccess(String msg) {
                    DataCache dataCache = DataCache.getInstance();
                    dataCache.setUseQuickLogin(false);
                    notifier.onSuccess(msg);
                }

                @Override
                public void onFailed(ErrorInfo code) {
                    LogUtil.e(TAG, "缓存登录失败了再拉起快速登录");
                    // The remembered uid is reset to −1 before falling back to the plugin, so a
                    // stale cache entry is not retried next time.
                    AccountMgr.getInstance().setQuickLoginUid(-1L);
                    loginQuickEx(isMain, canBack, notifier);
                }
            });
        } else {
            loginQuickEx(isMain, canBack, notifier);
        }
    }

    //QQ登录
    public void loginQQ(final Activity activity, final Notifier outerNotifier) {
        LogUtil.i(TAG, "start loginQQ...");
        final Notifier notifier = new Notifier() {
            @Override
            public void onSuccess(String msg) {
                outerNotifier.onSuccess(msg);
                reportCollection4Succ("1406");
            }

            @Override
            public void onFailed(ErrorInfo code) {
                outerNotifier.onFailed(code);
                reportCollection4Fail("1406", code);
            }
        };
        // QQ login requires the qq plugin. The token the plugin returns is sent as login type 4
        // with identification qqlogin, and the result is reported under node 1406.
        PluginMgr pluginMgr = PluginMgr.getInstance();
        if (!pluginMgr.isSupport("qq")) {
            notifier.onFailed(new ErrorInfo(ErrorCode.PLUGIN_FAIL));
            return;
        }
        Notifier notifier1 = new Notifier() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("accessToken", msg);
                    payload.put("identification", "qqlogin");
                    requestLogin(4, payload, notifier);
                } catch (JSONException e) {
                    LogUtil.errorDB(TAG, e);
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                notifier.onFailed(code);
            }
        };
        pluginMgr.callFunction("qq", "login", activity, notifier1);
    }


    //微信登录
    public void loginWechat(final String wechatCode, final Notifier outerNotifier) {
        LogUtil.i(TAG, "start loginWechat...");
        final Notifier notifier = new Notifier() {
            @Override
            public void onSuccess(String msg) {
                outerNotifier.onSuccess(msg);
                reportCollection4Succ("1407");

            }

            @Override
            public void onFailed(ErrorInfo code) {
                outerNotifier.onFailed(code);
                reportCollection4Fail("1407", code);
            }
        };
        // The WeChat authorization code is sent as login type 4 with identification wechat and
        // reported under node 1407. A JSONException here is only logged, and the caller is not
        // notified.
        try {
            JSONObject payload = new JSONObject();
            payload.put("code", wechatCode);
            payload.put("identification", "wechat");
            requestLogin(4, payload, notifier);
        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    //游客登陆
    public void loginTourist(final Notifier notifier) {
        LogUtil.i(TAG, "start loginTourist...");
        // A stored visitor account is logged into from the cache. Only when none exists is a new
        // visitor registered.
        User user = AccountMgr.getInstance().getTourist();
        if (user != null) {
            loginCache(user.getUid(), notifier);
        } else {
            regiestTourist(notifier);
        }
    }

    //账号/手机号登陆
    public void loginAccount(String account, String pwd, boolean isMd5, Notifier notifier) {
        // A plain password is hashed with MD5 here and its length kept. For example, "abc123"
        // sends the MD5 of "abc123" with passLen 6. An already hashed password is sent as is with
        // passLen 0, since its original length is unknown.
        String pwdMd = "";
        if (isMd5) {
            pwdMd = pwd;
        } else {
            pwdMd = MD5Utils.getMD5Str(pwd);
        }
        int len = 0;
        if(isMd5){
            len = 0;
        }else{
            len = pwd.length();
        }
        loginAccountMd5(account, pwdMd, notifier, false,len);
    }

    //账号登陆
    private void loginAccountMd5(String account, String pwdMd5, final Notifier outerNotifier, final boolean isTourist) {
        loginAccountMd5(account, pwdMd5, outerNotifier, isTourist,0);
    }
    private void loginAccountMd5(String account, String pwdMd5, final Notifier outerNotifier, final boolean isTourist,int passLen) {
        LogUtil.i(TAG, "start loginAccount...");
        // Wrapper that reports visitor logins under node 1400 and account logins under node 1401,
        // for both outcomes.
        final Notifier notifier = new Notifier() {
            @Override
            public void onSuccess(String msg) {
                outerNotifier.onSuccess(msg);
                String NodeId = "";
                if (isTourist) {
                    NodeId = "1400";
                } else {
                    NodeId = "1401";
                }
                reportCollection4Succ(NodeId);
            }

            @Override
            public void onFailed(ErrorInfo code) {
                outerNotifier.onFailed(code);
                String NodeId = "";
                if (isTourist) {
                    NodeId = "1400";
                } else {
                    NodeId = "1401";
                }
                reportCollection4Fail(NodeId, code);
            }
        };
        // The payload carries the account, the hashed password and its plain length. requestLogin
        // reads these back on success to save them on the user.
        try {
            JSONObject payload = new JSONObject();
            payload.put("account", account);
            payload.put("pwd", pwdMd5);
            payload.put("passLen",passLen);
            requestLogin(1, payload, notifier,isTourist);
        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
    }


    //短信登陆
    public void loginSms(String mobile, String smsCode, final Notifier outerNotifier) {
        LogUtil.i(TAG, "start loginSms...");
        final Notifier notifier = new Notifier() {
            @Override
            public void onSuccess(String msg) {
                outerNotifier.onSuccess(msg);
                reportCollection4Succ("1403");
            }

            @Override
            public void onFailed(ErrorInfo code) {
                outerNotifier.onFailed(code);
                reportCollection4Fail("1403", code);
            }
        };
        try {
            // smsSK is the device UUID from DataCache; getSmsCodeTicket also sends it next to the
            // SMS code. The login is reported under node 1403.
            JSONObject payload = new JSONObject();
            payload.put("mobileNum", mobile);
            payload.put("smsSK", DataCache.getInstance().getDeviceUUId());
            payload.put("smsCode", smsCode);
            requestLogin(2, payload, notifier);
        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    //最后一次登录账号
    public void loginLast(Notifier notifier) {
        LogUtil.i(TAG, "start loginLast...");
        // Logs into whichever user AccountMgr reports as last used, through the same cache path as
        // loginCache. With no such user it fails with PLAYER_DATA_GET_FAIL.
        User user = AccountMgr.getInstance().getLastUser();
        if (user == null) {
            LogUtil.i(TAG, "没有玩家数据");
            notifier.onFailed(new ErrorInfo(ErrorCode.PLAYER_DATA_GET_FAIL));
            return;
        }
        loginCache(user.getUid(), notifier);
    }


    //根据uid从缓存登陆
    public void loginCache(final long UID, Notifier notifier) {

        LogUtil.i(TAG, "loginCache：" + UID);
        // Only users already saved by AccountMgr can be logged into. An unknown uid fails at once
        // with PLAYER_DATA_GET_FAIL.
        User user = AccountMgr.getInstance().getUser(UID);

        if (user == null) {
            LogUtil.i(TAG, "没有玩家数据");
            notifier.onFailed(new ErrorInfo(ErrorCode.PLAYER_DATA_GET_FAIL));
            return;
        }

        // Visitors have no refresh token flow here. They log in again with their saved account and
        // hashed password. Every other user renews its token with refreshToken.
        if (user.isVisitor()) {
            loginAccountMd5(user.getAccount(), user.getPassword(), notifier, true);
        } else {
            refreshToken(UID, notifier);

        }
    }

    private void refreshToken(final long UID, final Notifier outerNotifier) {
        // Wrapper that reports node 1402. On failure it also blanks the sub-account token, so a
        // failed refresh leaves no sub-account active.
        final Notifier notifier = new Notifier() {
            @Override
            public void onSuccess(String msg) {
                outerNotifier.onSuccess(msg);
                reportCollection4Succ("1402");
            }

            @Override
            public void onFailed(ErrorInfo code) {
                AccountMgr.getInstance().setAccessTokenSub("", "");
                outerNotifier.onFailed(code);
                reportCollection4Fail("1402", code);
            }
        };
        User user = AccountMgr.getInstance().getUser(UID);
        if (user == null) {
            LogUtil.i(TAG, "没有玩家数据");
            notifier.onFailed(new ErrorInfo(ErrorCode.PLAYER_DATA_GET_FAIL));
            return;
        }

        String url = UrlConsts.getUserUrl();
        // Sends the saved refresh token. The response returns a new access token and a new refresh
        // token, which replace the stored pair.
        String info = ArgumentsUtil.getRefresh(user.getRefreshToken());
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                // The retry passes outerNotifier so each attempt builds one wrapper and reports
                // 1402 once.
                refreshToken(UID, outerNotifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_refresh, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                // The user is read again by uid when the response arrives, so the update goes to
                // the current saved copy rather than the one read before the request.
                User usernow = AccountMgr.getInstance().getUser(UID);

                LogUtil.i(TAG, "刷新成功");
                String accessToken = data.optString("accessToken");
                String refreshToken = data.optString("refreshToken");
                if (usernow != null) {
                    usernow.setAccessToken(accessToken);
                    usernow.setRefreshToken(refreshToken);
                    // Stamps the login time with the device clock in milliseconds.
                    usernow.setLoginTime(System.currentTimeMillis());
                    AccountMgr.getInstance().setUser(usernow);
                    AccountMgr.getInstance().setLoginUser(usernow);
                    // The refresh counts as successful only after the player info request
                    // succeeds. A failure there reaches the caller and node 1402 as a failed
                    // refresh.
                    requestPlayInfo(notifier);
                } else {
                    LogUtil.i(TAG, "没有玩家数据");
                    notifier.onFailed(new ErrorInfo(ErrorCode.PLAYER_DATA_GET_FAIL));
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                notifier.onFailed(code);
            }

        });
    }

    //获取玩家信息，成功后保存到本地
    public void requestPlayInfo(final Notifier notifier) {
        // Requires a main login; without one it fails with UN_LOGIN before any request.
        if (!AccountMgr.getInstance().isLogin()) {
            notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }
        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getUserInfo();
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                requestPlayInfo(notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_info, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                User usernow = AccountMgr.getInstance().getLoginUser();
                LogUtil.i(TAG, "获取玩家信息成功");
                if (usernow != null) {
                    // The stored user is replaced by the user parsed in mode 2 from this response,
                    // not merged into the existing object. Binding, real-name and profile changes
                    // all end here to refresh the saved user.
                    User user = PlayInfo.parse(data, 2);
                    AccountMgr.getInstance().setUser(user);
                    AccountMgr.getInstance().setLoginUser(user);
                    if (notifier != null) {
                        notifier.onSuccess("");
                    }
                } else {
                    LogUtil.errorDB(TAG, "没有玩家数据");
                    if (notifier != null) {
                        notifier.onFailed(new ErrorInfo(ErrorCode.PLAYER_DATA_GET_FAIL));
                    }
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                notifier.onFailed(code);
            }
        });
    }

    //发送短信验证码
    public void sendSms(final String mobile, final int bizType, final String tempTicket,
                        final Notifier notifier) {
        // bizType and tempTicket go to ArgumentsUtil unchanged. The request is retried with the
        // same arguments after verification.
        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getSms(mobile, bizType, tempTicket);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                sendSms(mobile, bizType, tempTicket, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_sms, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                LogUtil.i(TAG, "短信发送成功");
                notifier.onSuccess("");
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "短信发送失败");

                String subcode = code.getSubCode();
                if(!TextUtils.isEmpty(subcode)){
                    // These three ticket sub-codes mean the slider ticket was rejected, so slider
                    // ticket kind 2 is cleared. Other failures leave the ticket in place.
                    if("com.ticket.error".equals(subcode) || "com.ticket.auth.fail".equals(subcode) || "com.ticket.counttimes.authfail".equals(subcode)){
                        SlideUtil.clearInvalidTicket(2);
                    }
                }

                notifier.onFailed(code);
            }
        });
    }

    //根据实名信息获取票据
    public void getAuthIssueTicketCard(String realname, int bizType, String card, final Notifier notifier){
        // Requests a ticket using real-name data: the first argument 2 to getSmsCodeTicket selects
        // identity-card verification, where 1 is SMS and 3 is password. On success the whole data
        // object is passed on as a JSON string.
        String url = UrlConsts.getUserUrl();
        try{
            VerficationNotifier verficationNotifier = new VerficationNotifier() {
                public void onSuccess() {
                    getAuthIssueTicketCard(realname, bizType, card,notifier);
                }
            };
            JSONObject authData = new JSONObject();
            authData.put("realName",realname);
            authData.put("idCard",card);
            String info = ArgumentsUtil.getSmsCodeTicket(2, bizType, authData);
            HttpHelper.post(url, info, new HttpNotifier(UrlConsts.smscode_ticket, verficationNotifier) {
                @Override
                public void doSuccessData(JSONObject msg) {
                    JSONObject data = msg.optJSONObject("data");
                    LogUtil.i(TAG, "get ticket succ");
                    notifier.onSuccess(data.toString());
                }

                @Override
                public void onFailed(ErrorInfo code) {
                    LogUtil.e(TAG, "get ticket fail");
                    notifier.onFailed(code);
                }
            });
        }catch(Throwable e){
            // JSON building errors are only printed; in that case the notifier gets no callback.
            e.printStackTrace();
        }
    }


    //根据登录密码获取票据
    public void getAuthIssueTicketPwd(String account, int bizType, String pwd, final Notifier notifier){
        String url = UrlConsts.getUserUrl();
        try{
            VerficationNotifier verficationNotifier = new VerficationNotifier() {
                public void onSuccess() {
                    getAuthIssueTicketPwd(account,bizType, pwd,notifier);
                }
            };
            // The login password is hashed with MD5 before sending, in the same way loginAccount
            // hashes passwords, and sent as verification kind 3.
            String pd = MD5Utils.getMD5Str(pwd);
            JSONObject authData = new JSONObject();
            authData.put("loginPwd",pd);
            String info = ArgumentsUtil.getSmsCodeTicket(3, bizType, authData);
            HttpHelper.post(url, info, new HttpNotifier(UrlConsts.smscode_ticket, verficationNotifier) {
                @Override
                public void doSuccessData(JSONObject msg) {
                    JSONObject data = msg.optJSONObject("data");
                    LogUtil.i(TAG, "get ticket succ");
                    notifier.onSuccess(data.toString());
                }

                @Override
                public void onFailed(ErrorInfo code) {
                    LogUtil.e(TAG, "get ticket fail");
                    notifier.onFailed(code);
                }
            });
        }catch(Throwable e){
            e.printStackTrace();
        }
    }
    //根据手机验证码获取票据
    public void getSmsCodeTicket(String mobile, int bizType, String smscode,  final Notifier notifier){
        String url = UrlConsts.getUserUrl();
        try{
            VerficationNotifier verficationNotifier = new VerficationNotifier() {
                public void onSuccess() {
                    getSmsCodeTicket(mobile,bizType, smscode,notifier);
                }
            };
            JSONObject authData = new JSONObject();
            authData.put("mobileNum",mobile);
            // Verification kind 1 sends the mobile number, the device UUID and the SMS code, the
            // same fields loginSms uses.
            authData.put("smsSK", DataCache.getInstance().getDeviceUUId());
            authData.put("smsCode",smscode);
            String info = ArgumentsUtil.getSmsCodeTicket(1, bizType, authData);
            HttpHelper.post(url, info, new HttpNotifier(UrlConsts.smscode_ticket, verficationNotifier) {
                @Override
                public void doSuccessData(JSONObject msg) {
                    JSONObject data = msg.optJSONObject("data");
                    LogUtil.i(TAG, "get ticket succ");
                    notifier.onSuccess(data.toString());
                }

                @Override
                public void onFailed(ErrorInfo code) {
                    LogUtil.e(TAG, "get ticket fail");
                    notifier.onFailed(code);
                }
            });
        }catch(Throwable e){
            e.printStackTrace();
        }
    }


    //绑定微信
    public void doBindWechat(final Notifier notifier) {
        // First gets a WeChat authorization code from the wechat plugin, then binds it with
        // doBindWechatByCode. A missing plugin fails with PLUGIN_FAIL.
        PluginMgr pluginMgr = PluginMgr.getInstance();
        if (!pluginMgr.isSupport("wechat")) {
            notifier.onFailed(new ErrorInfo(ErrorCode.PLUGIN_FAIL));
            return;
        }
        Notifier notifier1 = new Notifier() {
            @Override
            public void onSuccess(String msg) {
                doBindWechatByCode(msg, notifier);
            }

            @Override
            public void onFailed(ErrorInfo code) {
                notifier.onFailed(code);
            }
        };
        pluginMgr.callFunction("wechat", "login", notifier1);
    }

    private void doBindWechatByCode(final String code, final Notifier notifier) {
        // Binding needs a logged-in sub-account, not just a main login.
        if (!AccountMgr.getInstance().isLoginSub()) {
            notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }
        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getBindWx(code);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                doBindWechatByCode(code, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_bind, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                LogUtil.i(TAG, "绑定微信成功");
                // After binding, the caller's result is that of requestPlayInfo, so the saved user
                // already carries the new binding when onSuccess runs.
                requestPlayInfo(notifier);
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "绑定微信失败");
                notifier.onFailed(code);
            }
        });

    }

    //绑定手机
    public void doBindMobile(final String mobile, final String smsCode, final Notifier notifier) {
        // Needs a logged-in sub-account; without one it fails with UN_LOGIN.
        if (!AccountMgr.getInstance().isLoginSub()) {
            notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }

        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getBindMobile(mobile, smsCode);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                doBindMobile(mobile, smsCode, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_bind, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                LogUtil.i(TAG, "绑定手机成功");
                User ub = AccountMgr.getInstance().getLoginUser();
                if (ub != null) {
                    int lt = ub.getLoginType();
                    // A visitor that binds a mobile is retyped as a mobile login. Other login
                    // types keep their type.
                    if (lt == User.LoginTourist) {
                        ub.setLoginType(User.LoginMobile);
                    }
                    // Only the saved user is written here. requestPlayInfo then replaces both the
                    // saved and the login user with fresh server data.
                    AccountMgr.getInstance().setUser(ub);
                }

                requestPlayInfo(notifier);
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "绑定手机失败");
                notifier.onFailed(code);
            }
        });
    }

    //更换手机
    public void doUpdateBindMobile(final String mobile, final String smsCode, String ticket, final Notifier notifier) {
        if (!AccountMgr.getInstance().isLoginSub()) {
            notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }

        String url = UrlConsts.getUserUrl();
        // The ticket proves the earlier identity check and is sent together with the new number
        // and its SMS code.
        String info = ArgumentsUtil.getUpdateBindMobile(mobile, smsCode, ticket);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                doUpdateBindMobile(mobile, smsCode, ticket, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_bind, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                LogUtil.i(TAG, "换绑手机成功");
                User ub = AccountMgr.getInstance().getLoginUser();
                if (ub != null) {
                    int lt = ub.getLoginType();
                    String account = ub.getAccount();
                    ub.setMobileNumber(mobile);
                    // An account login whose account name is itself a phone number has that name
                    // changed to the new number. For example, account 13800000000 becomes the new
                    // mobile after rebinding, while an account named "player01" keeps its name.
                    if (lt == User.LoginAccount && Util.isPhoneLegal(account)) {
                        ub.setAccount(mobile);
                    }
                    AccountMgr.getInstance().setUser(ub);
                }
                // The bound mobile changed: open pages show the new number or close.
                MsgController.sendMsg(MsgController.MSG_UPDATE_BIND_MOBILE, null);

                requestPlayInfo(notifier);
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "绑定手机失败");
                notifier.onFailed(code);
            }
        });
    }

    //实名认证
    public void doRealName(final String id, final String name, final Notifier notifier) {
        // Real-name verification only needs the main login, unlike the binding calls, which need a
        // sub-account.
        if (!AccountMgr.getInstance().isLogin()) {
            notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }

        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getRealName(id, name);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                doRealName(id, name, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_realname, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                LogUtil.i(TAG, "实名成功");
                requestPlayInfo(notifier);

            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "实名失败");
                notifier.onFailed(code);
            }

        });

    }

    //修改密码
    public void doUpdatePwd(final String originalPwd, final String newPwd, final Notifier notifier) {
        // Needs a logged-in sub-account; without one it fails with UN_LOGIN.
        if (!AccountMgr.getInstance().isLoginSub()) {
            notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }

        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getUpdatePwd(originalPwd, newPwd);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                doUpdatePwd(originalPwd, newPwd, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_modifypwd, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                LogUtil.i(TAG, "修改密码成功");
                User user = AccountMgr.getInstance().getLoginUser();
                if (user != null) {
                    // Clearing the saved hash and length means a later cache login has no outdated
                    // password to send.
                    user.setPassword("");//清除保存的密码
                    user.setPasswordLength(0);//清除密码长度
                    AccountMgr.getInstance().setUser(user);
                    AccountMgr.getInstance().setLoginUser(user);
                }
                notifier.onSuccess("");
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "修改密码失败");
                notifier.onFailed(code);
            }

        });
    }

    //重置密码
    public void doResetPwd(final String pwd, final String mobileNum, final String smsCode, final Notifier notifier) {

        // No login check: a password reset is proven by the mobile number and SMS code alone.
        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getResetPwd(pwd, mobileNum, smsCode);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                doResetPwd(pwd, mobileNum, smsCode, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_resetpwd, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                LogUtil.i(TAG, "重置密码成功");
                notifier.onSuccess("");
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "重置密码失败");
                notifier.onFailed(code);
            }

        });
    }

 
    //退出登录
    public void doLogout() {
        LogUtil.i(TAG, "doLogout......");
        // Removes the one-off handlers waiting for a verification result, so a pending retry does
        // not fire after logout. The SDK config is then requested again with no notifier.
        MsgController.removeOnceHandles(MsgController.MSG_VERIFYCATION_RESULT);
        SdkConfig.requestSdkConfig(null);
        // Tokens are revoked before the login user and sub token are cleared. revocationToken
        // checks isLogin and isLoginSub and reads the tokens, so after the clearing both calls
        // would return without sending anything.
        revocationToken(1);
        revocationToken(2);
        AccountMgr.getInstance().setLoginUser(null);
        AccountMgr.getInstance().setAccessTokenSub("", "");
        UXActionMgr.getInstance().onLogout();
        
    }

    //注销token
    public void revocationToken() {
        revocationToken(2);
    }
    /**
     * owner 2 revokes the sub-account token and owner 1 the main token, each only if that login is
     * active. Any other owner value skips both checks and sends the main token.
     */
    public void revocationToken(int owner) {
        LogUtil.i(TAG, "revocationToken ...");
        if (!AccountMgr.getInstance().isLoginSub() && owner == 2) {
            LogUtil.i(TAG, "isLoginSub false");
            return;
        }
        if (!AccountMgr.getInstance().isLogin() && owner == 1) {
            LogUtil.i(TAG, "isLogin false");
            return;
        }
        AccountMgr instance = AccountMgr.getInstance();
        String token ;
        if(owner == 2){
            token = instance.getAccessTokenSub();
        }else{
            token = instance.getAccessToken();
        }


        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getRevocation("access_token", token,owner);
        // Fire-and-forget: no verification retry, and both outcomes are only logged.
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_revocation) {
            @Override
            public void doSuccessData(JSONObject msg) {
                LogUtil.i(TAG, "注销tok成功，请退出游戏返回登录界面");
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "注销tok失败");
            }

        });
    }
    //获取注销的请求参数
    public String getCancellationStr(){
        // Builds the request body for account cancellation with verification method 4, for callers
        // that send the request themselves to the URL from getCancellationUrl.
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("verifyMethod", 4);
        } catch (JSONException e) {
           // put with an int key and value only throws on a null key, so this rethrow is not
           // expected to run.
           throw new RuntimeException(e);
        }
        return ArgumentsUtil.getCancellation(bizContent);
    }
    public String getCancellationUrl(){
        return UrlConsts.getUserUrl();
    }
    /**
     * Local cleanup after a cancellation made outside doCancellation: the current user's saved
     * record is deleted, then the SDK logs out. With no login user only the logout runs.
     */
    public void cancellationSucc(){
      LogUtil.i(TAG, "cancellationSucc");
      User user = AccountMgr.getInstance().getLoginUser();
      if (user != null) {
       long uid = user.getUid();
       AccountMgr.getInstance().deleteUser(uid);
      }
      GalleRel.getInstance().logout();
    }
    //注销账号
    public void doCancellation(final JSONObject bizContent, final Notifier notifier) {
        LogUtil.i(TAG, "doCancellation start");
        // Needs a logged-in sub-account; without one it fails with UN_LOGIN.
        if (!AccountMgr.getInstance().isLoginSub()) {
            notifier.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }
        User user = AccountMgr.getInstance().getLoginUser();
        // The uid is captured before the request, so the records deleted on success belong to the
        // user who asked for the cancellation even if the login user changes meanwhile.
        final long uid = user.getUid();
        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getCancellation(bizContent);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                doCancellation(bizContent, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_cancellation, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                LogUtil.i(TAG, "注销账号");
                // Both the saved user and its saved-password record are removed. The caller is
                // left to log out.
                AccountMgr.getInstance().deleteUser(uid);
                AccountMgr.getInstance().deletePwdUser(uid);
                notifier.onSuccess("");
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "注销失败");
                notifier.onFailed(code);
            }
        });
    }

    /************************************************************************************************************
     * 支付
     ***********************************************************************************************************/
    public void getPayWays(PayNotifier payNotifier) {
        // Payment is handled by UXPay; these two methods only forward the notifier.
        UXPay.getPayWay(payNotifier);
    }

    public void doPay(PayNotifier payNotifier) {
        UXPay.doPay(payNotifier);
    }


    public void onPaySuccess(String cpOrderID, String sdkOrderID, String extrasParams) {
        // Payment results are passed to the game's account callback held by UXOpenSdk, with the
        // game and SDK order ids unchanged.
        UXOpenSdk.getInstance().accountCallBack.onPaySuccess(cpOrderID, sdkOrderID, extrasParams);
    }

    public void onPayCancel(String cpOrderID) {
        UXOpenSdk.getInstance().accountCallBack.onPayCancel(cpOrderID);
    }

    public void onPayFailed(String cpOrderID, String sdkOrderID, String errorMsg) {
        UXOpenSdk.getInstance().accountCallBack.onPayFailed(cpOrderID, sdkOrderID, errorMsg);
    }

    /**************************************************************************************************************
     * 公告
     **************************************************************************************************************/
    //查询公告列表
    public void getActivityList(final int category, final Notifier notifier) {
        // Uses the merchant URL, not the user URL. The data field is passed on as its raw string,
        // and an empty or missing value becomes "".
        String url = UrlConsts.getMerchantUrl();
        String info = ArgumentsUtil.getActivityList(category);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                getActivityList(category, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.activity_list, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                String data = msg.optString("data");
                LogUtil.i(TAG, "activity list succ");
                if (!TextUtils.isEmpty(data)) {
                    notifier.onSuccess(data);
                } else {
                    notifier.onSuccess("");
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "activity list getFail");

                notifier.onFailed(code);
            }

        });
    }

    //查询激活码
    public void getActivityActivationCode(final boolean receive,final String actId, final Notifier notifier) {
        String url = UrlConsts.getUserUrl();
        UrlConsts ct;
        // receive true calls the endpoint that hands out a code; false calls the one that looks up
        // a code. Both go to the user URL, and the chosen endpoint also builds the request and
        // names the HttpNotifier.
        if(receive){
            ct = UrlConsts.sdk_user_receives_code;
        }else{
            ct = UrlConsts.sdk_user_activity_code;
        }
        String method = ct.getMethod();
        LogUtil.i(TAG, "activity method :"+method);

        String info = ArgumentsUtil.getActivityActivationCode(actId,ct);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                getActivityActivationCode(receive,actId, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(ct, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                LogUtil.i(TAG, "getActivityActivationCode  succ");
                if(data != null){
                    // Only the code field is returned. No data object gives "", so callers cannot
                    // tell an empty code from a missing response body.
                    notifier.onSuccess(data.optString("code"));
                }else{
                    notifier.onSuccess("");
                }

            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "getActivityActivationCode getFail");

                notifier.onFailed(code);
            }

        });
    }

    //优惠券列表
    public void geCouponList(final String type,final String status,  final Notifier notifier) {
        // Lists coupons with no amount filter by passing a null amount to the full form.
        geCouponList(type,status,null,notifier);
    }
    public void geCouponList(final String type,final String status, final BigDecimal amount,  final Notifier notifier) {
        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.geCouponList(type,status,amount);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                geCouponList(type, status,amount, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.coupon_list, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONArray data = msg.optJSONArray("data");
                LogUtil.i(TAG, "CouponList  succ");
                if(data != null){
                    notifier.onSuccess(data.toString());
                }else{
                    // A missing data array is returned as "[]", so callers can always parse a JSON
                    // array. geBillList and getAvatarList do the same.
                    notifier.onSuccess("[]");
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "geCouponList Fail");
                notifier.onFailed(code);
            }

        });
    }

    //账单列表
    public void geBillList(final String paytime,  final Notifier notifier) {
        // Bills come from the pay URL. paytime is passed to ArgumentsUtil unchanged.
        String url = UrlConsts.getPayUrl();
        String info = ArgumentsUtil.geBillList(paytime);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                geBillList(paytime, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.bill_list, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONArray data = msg.optJSONArray("data");
                if(data != null){
                    LogUtil.i(TAG, "billList  succ"+data.toString());
                    notifier.onSuccess(data.toString());
                }else{
                    notifier.onSuccess("[]");
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "billList Fail");
                notifier.onFailed(code);
            }

        });
    }


    //修改头像/昵称
    public void updateUserInfo(final int type,String avatarId,  final Notifier notifier) {
        // type selects what ArgumentsUtil changes, with avatarId as the new value. Success is
        // reported only after requestPlayInfo has saved the refreshed user.
        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.modifyUserInfo(type,avatarId);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                updateUserInfo(type,avatarId, notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.profile_modify, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                requestPlayInfo(notifier);
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "updateUserInfo Fail");
                notifier.onFailed(code);
            }

        });
    }
    //头像/昵称列表
    public void getAvatarList(final Notifier notifier) {
        // Returns the avatar list as a JSON array string, or "[]" when the response has none.
        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.geAvatatarList();
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                getAvatarList(notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.avatar_list, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONArray data = msg.optJSONArray("data");
                if(data != null){
                    LogUtil.i(TAG, "avatar_list  succ"+data.toString());
                    notifier.onSuccess(data.toString());
                }else{
                    notifier.onSuccess("[]");
                }

            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "getAvatarList Fail");
                notifier.onFailed(code);
            }

        });
    }


    /**************************************************************************************************************
     * 滑块接口
     **************************************************************************************************************/
    public void getSliderGenerate(String princpal, int bussinessType, final Notifier notifier){
        // Requests a new slider challenge for the given principal and business type. There is no
        // verification retry, and the data object is passed on as a JSON string.
        String url = UrlConsts.getCommonUrl();
        String info = ArgumentsUtil.getSliderGenerate(princpal, bussinessType);
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.generate) {

            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                if(data != null){
                    LogUtil.i(TAG, "滑块获取成功");
                    notifier.onSuccess(data.toString());
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "滑块获取失败");
                notifier.onFailed(code);
            }
        });
    }

    public void verifySliderGenerate(String id, String princpal, int bussinessType , JSONObject slideTrack, final Notifier notifier){
        String url = UrlConsts.getCommonUrl();
        String info = ArgumentsUtil.getSliderVerify(id,princpal, bussinessType, slideTrack);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                verifySliderGenerate(id, princpal, bussinessType , slideTrack,notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.verify, verficationNotifier) {

            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject data = msg.optJSONObject("data");
                LogUtil.i(TAG, "滑块验证结果");
                // The verification result is saved with SlideUtil under the same principal and
                // business type, for later requests that send the slider ticket.
                SlideUtil.saveData(data,princpal, bussinessType);
                notifier.onSuccess(data.toString());
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "验证失败");
                notifier.onFailed(code);
            }
        });
    }
    
    /**************************************************************************************************************
     * get ThirdInfo
     **************************************************************************************************************/
    public void getIdentityConfirm(final int tokenProvider, final String thirdToken, final Notifier notifier){
        // Confirms a third-party identity; tokenProvider and thirdToken go to ArgumentsUtil
        // unchanged. The raw data string is returned.
        String url = UrlConsts.getUserUrl();
        String info = ArgumentsUtil.getIdentityConfirm(tokenProvider,thirdToken);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                getIdentityConfirm(tokenProvider, thirdToken,notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_identity_confirm, verficationNotifier) {

            @Override
            public void doSuccessData(JSONObject msg) {
                LogUtil.i(TAG, "授权信息获取成功");
                notifier.onSuccess(msg.optString("data"));
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "授权信息获取失败");
                notifier.onFailed(code);
            }
        });
    }

    /**************************************************************************************************************
     * getRequestBuilder
     **************************************************************************************************************/
    public void getRequestBuilder(final int bizType, final JSONObject extDict, final Notifier notifier){
        // Asks the merchant server to build a signed request for bizType and extDict. The raw data
        // string is returned to the caller.
        String url = UrlConsts.getMerchantUrl();
        String info = ArgumentsUtil.getRequestBuilder(bizType,extDict);
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            public void onSuccess() {
                getRequestBuilder(bizType,extDict,notifier);
            }
        };
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.secure_request_builder, verficationNotifier) {

            @Override
            public void doSuccessData(JSONObject msg) {
                LogUtil.i(TAG, "信息获取成功");
                notifier.onSuccess(msg.optString("data"));
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "信息获取失败");
                notifier.onFailed(code);
            }
        });
    }
    /**************************************************************************************************************
     * 上报日志
     **************************************************************************************************************/

    public void batchReportPlatform(final List<LogItemDto> logList, final List<Integer> idList) {
        // When the SDK config turns log reporting off, nothing is sent and the rows stay in the
        // local table.
        if(!SdkConfig.logSW() ){
            return;
        }

        String url = UrlConsts.getSdkUrl();
        for (LogItemDto dto : logList
        ) {
            // Each entry is stamped with the current sub-account id and name at send time,
            // whatever was active when it was logged. null becomes "" so the report never carries
            // null.
            String uid = AccountMgr.getInstance().getSubAccountId();
            String nickName = AccountMgr.getInstance().getSubAccountName();
            if (uid == null) {
                dto.setUid("");
            } else {
                dto.setUid(uid);
            }
            if (nickName != null) {
                dto.setNickName(nickName);
            }else{
                dto.setNickName("");
            }
        }



        String info = ArgumentsUtil.getLogReport(logList);
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.log_report) {

            @Override
            public void doSuccessData(JSONObject msg) {
                Log.i(TAG, "log report succ: " + logList.size());
                String idStr = "";
                try {
                    // Builds a comma-separated id list and drops the trailing comma: ids [3, 7, 9]
                    // become "3,7,9,", then "3,7,9". An empty idList makes substring(0, −1) throw;
                    // the catch absorbs it and no further batch is read.
                    for (int i = 0; i < idList.size(); i++) {
                        idStr = idStr + String.valueOf(idList.get(i)) + ",";
                    }
                    idStr = idStr.substring(0, idStr.length() - 1);

                    // The ids are Integer values joined by the code above, so the SQL contains
                    // only digits and commas.
                    String sql = "delete from " + LogUtil.TABLENAME + " where id in(" + idStr + ");";
                    SQLiteHelper.getInstance().execSQL(sql);

                    //判断是否删除完成
                    String[] ids = idStr.split(",");
                    // Checks the deletion with a parameterized query: one ? per id, the ids as
                    // arguments.
                    Cursor cursor = SQLiteHelper.getInstance().query(LogUtil.TABLENAME, null, "id in(" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids);
                    int count = cursor.getCount();
                    cursor.close();
                    // Rows still present mean the delete failed. Reading stops rather than sending
                    // the same logs again. With none left, the next batch is read and reported.
                    if (count > 0) {
                        LogUtil.i(TAG, "delete batch log in db failed,stop to read and report");
                        return;
                    } else {
                        LogReportTask.getInstance().readLogAndReport();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                // A failed upload leaves the rows in the table; nothing here retries.
                Log.i(TAG, "log report fail");
            }
        });
    }
 

    /*************************************************************************************************************
     * 埋点
     ***********************************************************************************************************/
    public void reportCollection4Fail(String NodeID, ErrorInfo errorCode) {
        // Thin wrappers over DataCollection.reportCollection4. The success forms pass true with an
        // empty error; the String failure form passes false with no uid.
        DataCollection.getInstance().reportCollection4(NodeID, errorCode);
    }

    public void reportCollection4FailEx(String NodeID, String errorCode) {
        DataCollection.getInstance().reportCollection4(NodeID, "", false, errorCode);
    }

    public void reportCollection4Succ(String NodeID, String uid) {
        DataCollection.getInstance().reportCollection4(NodeID, uid, true, "");
    }

    public void reportCollection4Succ(String NodeID) {
        DataCollection.getInstance().reportCollection4(NodeID, "", true, "");
    }

    /**
     * orderStatus is a JSON string whose orderNo names the SDK order. Reporting needs the order
     * saved by UXActionMgr; an unknown order reports nothing.
     */
    public void reportCollection3(String orderStatus) {
        try {
            LogUtil.i(TAG, "reportCollection3=" + orderStatus);
            JSONObject obj = new JSONObject(orderStatus);
            String sdkOrderId = obj.optString("orderNo");
            OrderInfoPO orderInfo = UXActionMgr.getInstance().getOrderQueryInfo(sdkOrderId);
            String secondLevelCode = obj.optString("secondLevelCode");
            String paymentChannelId = obj.optString("paymentChannelId");
            if (orderInfo != null) {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                // The saved order keeps the game's order info as JSON; Gson rebuilds it to read
                // the game order number, amount, goods id and goods name.
                UOrderInfo uOrderInfo = gson.fromJson(orderInfo.info, new TypeToken<UOrderInfo>() {
                }.getType());
                String paymentAmount = orderInfo.paymentAmount;
                // The amount actually paid is parsed as an exact decimal. A non-numeric value
                // throws, the catch prints it, and neither the report nor onPurchase runs.
                BigDecimal paymentAmountValue = new BigDecimal(paymentAmount);
                LogUtil.i(TAG, "000===22=======" + paymentAmount);
                DataCollection.getInstance().reportCollection3(
                        sdkOrderId,
                        uOrderInfo.outOrderNo,
                        orderInfo.route + "",
                        uOrderInfo.amount,
                        paymentAmountValue,
                        4,
                        uOrderInfo.goodsId,
                        uOrderInfo.goodsName,
                        "",
                        paymentChannelId,
                        secondLevelCode);
                // onPurchase runs only after the purchase report call has returned.
                UXActionMgr.getInstance().onPurchase(sdkOrderId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /*************************************************************************************************************
     * sdk事件上报
     ***********************************************************************************************************/
    //申请交易单号及渠道单号ID
    public void reportSdkEventTradeNo(String uxNo,String channelNo){
        // Event type 4 needs both numbers; if either is empty nothing is sent. The data is the two
        // joined with a comma, for example "U1,C9".
        if(TextUtils.isEmpty(uxNo) || TextUtils.isEmpty(channelNo)){
            return;
        }
        String data = uxNo + "," + channelNo;
        reportSdkEvent(4,data);
    }
    //支付失败
    public void reportSdkEventPayFail(String uxNo,String error){
        // Payment failures go out as type 2 with a JSON object keyed "1" for the order and "2" for
        // the error text. Types 3 and 1 below use the same keys.
        JSONObject obj = new JSONObject();
        try {
            obj.put("1",uxNo);
            obj.put("2",error);
            reportSdkEvent(2,obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //渠道单号ID错误
    public void reportSdkEventPayIDError(String uxNo,String ChannelNo){
        if(TextUtils.isEmpty(uxNo) || TextUtils.isEmpty(ChannelNo)){
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("1",uxNo);
            obj.put("2",ChannelNo);
            reportSdkEvent(3,obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //授权登录失败
    public void reportSdkEventLoginFail(String methon,String error){
        JSONObject obj = new JSONObject();
        try {
            obj.put("1",methon);
            obj.put("2",error);
            reportSdkEvent(1,obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //sdk相关事件上报
    //type:1 授权登录失败 2支付失败 3渠道单号ID错误 4申请交易单号及渠道单号ID
    private void reportSdkEvent(final int type,final String data){
        // Types 2 to 4 are sent only with a logged-in sub-account. Type 1 (login failure) is
        // allowed without one, since it can happen before any login exists.
        LogUtil.i(TAG, "reportSdkEvent "+type+"  "+data);
        if(type != 1){//其它类型必须登录后才可以
            if (!AccountMgr.getInstance().isLoginSub()) {
                return;
            }
        }
        String url = UrlConsts.getSdkUrl();
        String info = ArgumentsUtil.getSdkEventReport(type, data);

        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.sdk_event_report) {

            @Override
            public void doSuccessData(JSONObject msg) {
                LogUtil.i(TAG, "sdk事件成功: "+type+"  "+data);
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "sdk事件失败");
            }
        });

    }
 
    /**************************************************************************************************************
     * 获取订单信息
     **************************************************************************************************************/

    public void queryOrder(String orederId, UXNotifier notifier) {
        // Order lookups are forwarded to UXActionMgr, which keeps the saved orders.
        UXActionMgr.getInstance().query(orederId, notifier);
    }

    public UOrderInfo getOrderInfo(String orderId){
        return UXActionMgr.getInstance().getOrderInfo(orderId);
    }
    /**************************************************************************************************************
     * 被迫下线处理，弹窗提示后退出登录
     * @return true 表示已经处理 false 表示没有处理
     **************************************************************************************************************/
    private CustomDialog tokenDialog;
    /**
     * tokenDialog holds the one forced-logout or token-invalid dialog on screen. While it is set,
     * both dialog methods return true without showing another. This method prefers the
     * application's current activity and falls back to the SDK's activity when that one is missing
     * or finishing.
     */
    public boolean showOfflineDialog(){
        LogUtil.i(TAG, "被迫下线 ");
        Activity activity = UXImpl.getInstance().getApplication().currentActivity();
        LogUtil.i(TAG, "showOfflineDialog activity "+(activity != null ? activity.getLocalClassName() : "null"));
        if(activity == null || activity.isFinishing()){
           activity = UXImpl.getInstance().getActivity();
        }
      
        if (activity != null && !activity.isFinishing()) {
            // A dialog is already showing, so the offline case counts as handled.
            if (tokenDialog != null) {
                return true;
            }
            final Activity ac = activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Built and shown on the UI thread, since Android dialogs must be created
                    // there. The method returns true as soon as the runnable is posted, before the
                    // dialog exists.
                    tokenDialog = new CustomDialog.Builder(ac)
                            .setCanBack(false)//不能back键
                            .setSigleBtn(true)
                            .setDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // Clears the field only if the dialog being dismissed is the
                                    // one stored, so a newer dialog's reference is not wiped.
                                    if (tokenDialog == dialogInterface) {
                                        tokenDialog = null;
                                    }
                                }
                            })
                            .setTitle(ResUtil.getString("gallerel_tishi_title"))
                            .setContent(ResUtil.getString("gallerel_invalid_logout"))
                            .setListenerConfirm(new CustomDialog.onClickButton() {

                                public void onClick(View v) {
                                    // Clearing the field before logging out lets a later forced
                                    // logout show its own dialog.
                                    tokenDialog = null;
                                    UXOpenSdk.getInstance().logout();
                                }
                            }).build();
                    tokenDialog.show();
                }
            });
            return true;
        }
        
        return false;
    }
    public boolean ShowTokenInvalid(Activity activity, String msg, boolean showTips){
        Gson gson = new Gson();
        // Parses an ErrorInfo from its JSON form with Gson and applies the same token check as the
        // object form.
        ErrorInfo code = gson.fromJson(msg, new TypeToken<ErrorInfo>() {}.getType());
        return ShowTokenInvalid(activity,code,showTips);
    }
    public boolean ShowTokenInvalid(final Activity activity,  ErrorInfo code, boolean showTips) {
        LogUtil.i(TAG, "check tk: "+code.getCode());
        // Code 20004, UN_LOGIN and INVALID_TOKEN all mean the session is no longer valid. Any
        // other code is an ordinary error and is shown as a toast only when showTips is true.
        if (code.getCode().equals("20004")
                || code.getCode().equals(ErrorCode.UN_LOGIN.getCode())
                || code.getCode().equals(ErrorCode.INVALID_TOKEN.getCode())) {
            // Without a usable activity no dialog can be shown, so false tells the caller to
            // handle the error itself. No logout is run on this path.
            if (activity == null) {
                return false;
            }
            if (activity.isFinishing()) {
                return false;
            }

            // An existing dialog means the invalid session is already being handled; true is
            // returned without a second logout.
            if (tokenDialog != null) {
                return true;
            }
            
            
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Logs out locally before the dialog appears. This dialog has no dismiss
                    // listener, so only the confirm button clears tokenDialog, and the game is
                    // told of the logout through its account callback.
                    doLogout();
                    tokenDialog = new CustomDialog.Builder(activity)
                            .setCanBack(false)//不能back键
                            .setSigleBtn(true)
                            .setTitle(ResUtil.getString("gallerel_tishi_title"))
                            .setContent(ResUtil.getString("gallerel_token_invalid"))
                            .setListenerConfirm(new CustomDialog.onClickButton() {

                                public void onClick(View v) {
                                    tokenDialog = null;
                                    UXOpenSdk.getInstance().accountCallBack.onLogout();
                                }
                            }).build();
                    tokenDialog.show();

                }
            });
            return true;
        } else {
            if (showTips) {
                ToastUtil.show(code);
            }
            return false;
        }

    }

    /**************************************************************************************************************
     * 角色信息上报
     **************************************************************************************************************/
    public void reportRoleData(String type, UGameRoleInfo gameInfo) {

        // Role data is only reported for a logged-in sub-account; otherwise the call is dropped
        // with a warning. The request is fire-and-forget.
        if (!AccountMgr.getInstance().isLoginSub()) {
            LogUtil.w(TAG, "reportRoleData fail un login");
            return;
        }

        LogUtil.i(TAG, "角色信息上报 start...");

        try {
            String url = UrlConsts.getUserUrl();
            String info = ArgumentsUtil.getGameDataReport(gameInfo);
            HttpHelper.post(url, info, new HttpNotifier(UrlConsts.gamedata_report) {

                @Override
                public void doSuccessData(JSONObject msg) {

                    LogUtil.i(TAG, "角色信息上报成功");
                }

                @Override
                public void onFailed(ErrorInfo code) {
                    LogUtil.e(TAG, "角色信息上报失败");
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    /**************************************************************************************************************
     * 请求表单数据列表
     **************************************************************************************************************/
    public void getUserFormsQuery(final String reqData,final Notifier callback) {
        if (!AccountMgr.getInstance().isLoginSub()) {
            LogUtil.w(TAG, "getUserFormsQuery fail un login");
            callback.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }
        try {
            // reqData is parsed as JSON first, so malformed input ends in the catch. It is logged
            // there, no request is sent and the callback is not called. The body itself is built
            // from the raw string.
            JSONObject obj = new JSONObject(reqData);
            int formType = obj.optInt("formType",1);
            String formVersion = obj.optString("formVersion","V1.0");
            String submissionId = obj.optString("submissionId");
            String url = UrlConsts.getUserUrl();
            String info = ArgumentsUtil.getUserFormsQuery(reqData);
            VerficationNotifier verficationNotifier = new VerficationNotifier() {
                public void onSuccess() {
                    getUserFormsQuery(reqData,callback);
                }
            };
            HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_forms_query, verficationNotifier) {

                @Override
                public void doSuccessData(JSONObject msg) {
                    String data = msg.optString("data");
                    LogUtil.i(TAG, "请求表单数据列表成功: "+data);
                    callback.onSuccess(data);
                }

                @Override
                public void onFailed(ErrorInfo code) {
                    LogUtil.e(TAG, "请求表单数据列表失败");
                    callback.onFailed(code);
                }
            });
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }


    /**************************************************************************************************************
     * 提交表单数据
     **************************************************************************************************************/
    public void submitUserForm(final String reqData,final Notifier callback) {
        // Needs a logged-in sub-account; the form data goes to ArgumentsUtil as the raw string and
        // the server's data string is returned.
        if (!AccountMgr.getInstance().isLoginSub()) {
            LogUtil.w(TAG, "submitUserForm fail un login");
            callback.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }
        try {
            String url = UrlConsts.getUserUrl();
            String info = ArgumentsUtil.getUserFormSubmit(reqData);
            VerficationNotifier verficationNotifier = new VerficationNotifier() {
                public void onSuccess() {
                    submitUserForm(reqData,callback);
                }
            };
            HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_form_submit, verficationNotifier) {

                @Override
                public void doSuccessData(JSONObject msg) {
                    String data = msg.optString("data");
                    LogUtil.i(TAG, "提交工单成功: "+data);
                    callback.onSuccess(data);
                }

                @Override
                public void onFailed(ErrorInfo code) {
                    LogUtil.e(TAG, "提交表单数据失败");
                    callback.onFailed(code);
                }
                
            });
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }



    /**************************************************************************************************************
     * 查看工单详情
     **************************************************************************************************************/
    public void queryUserFormDetail(final String reqData,final Notifier callback) {
        if (!AccountMgr.getInstance().isLoginSub()) {
            LogUtil.w(TAG, "queryUserFormDetail fail un login");
            callback.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }
        try {
            // The three fields default to form type 1 and version V1.0 when missing. A missing
            // submissionId becomes "".
            JSONObject obj = new JSONObject(reqData);
            int formType = obj.optInt("formType",1);
            String formVersion = obj.optString("formVersion","V1.0");
            String submissionId = obj.optString("submissionId");
            String url = UrlConsts.getUserUrl();
            String info = ArgumentsUtil.getUserFormDetail(formType,formVersion,submissionId);
            VerficationNotifier verficationNotifier = new VerficationNotifier() {
                public void onSuccess() {
                    queryUserFormDetail(reqData,callback);
                }
            };
            HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_form_detail, verficationNotifier) {

                @Override
                public void doSuccessData(JSONObject msg) {
                    String data = msg.optString("data");
                    String traceId = msg.optString("traceId");
                    LogUtil.i(TAG, "查询工单详情: "+data);
                    LogUtil.i(TAG, "查询工单详情traceId: "+traceId);
                    String status= null;
                    try {
                        // formData is a JSON string inside the data object, so it is parsed twice
                        // to reach the ticket's status and submissionId.
                        status = new JSONObject(data).optString("formData");
                        JSONObject formDataobj = new JSONObject(status);
                        String submissionId = formDataobj.optString("submissionId");
                        int status2 = formDataobj.optInt("status");
                        LogUtil.i(TAG, "工单状态: "+status2);
                        // Any status other than 1 marks the ticket as read through ReadWordsMgr,
                        // using the submissionId from the response rather than the one sent.
                        if(status2 != 1){//未完结
                            ReadWordsMgr.getInstance().readWork(submissionId);
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                    // Parsing problems above are only printed; the raw data still reaches the
                    // callback either way.
                    callback.onSuccess(data);
                }

                @Override
                public void onFailed(ErrorInfo code) {
                    LogUtil.e(TAG, "查询工单详情失败");
                    callback.onFailed(code);
                }

            });
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }
    /**************************************************************************************************************
     * 联系客服配置查询
     **************************************************************************************************************/
    public void queryContactcustomerConfig(final Notifier callback) {
        // Customer-service settings come from the merchant URL and need a logged-in sub-account;
        // the raw data string is returned.
        if (!AccountMgr.getInstance().isLoginSub()) {
            LogUtil.w(TAG, "queryContactcustomerConfig fail un login");
            callback.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }
        try {
            String url = UrlConsts.getMerchantUrl();
            String info = ArgumentsUtil.getContactcustomerConfig();
            VerficationNotifier verficationNotifier = new VerficationNotifier() {
                public void onSuccess() {
                    queryContactcustomerConfig(callback);
                }
            };
            HttpHelper.post(url, info, new HttpNotifier(UrlConsts.contactcustomer_config, verficationNotifier) {

                @Override
                public void doSuccessData(JSONObject msg) {
                    String data = msg.optString("data");
                    LogUtil.i(TAG, "查询联系客服配置: "+data);
                    callback.onSuccess(data);
                }

                @Override
                public void onFailed(ErrorInfo code) {
                    LogUtil.e(TAG, "查询联系客服配置失败");
                    callback.onFailed(code);
                }

            });
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }
    //常见问题配置查询
    public void querySdkFaqConfig(final Notifier callback) {
        // Same gate and URL as the customer-service query, for the FAQ settings.
        if (!AccountMgr.getInstance().isLoginSub()) {
            LogUtil.w(TAG, "queryContactcustomerConfig fail un login");
            callback.onFailed(new ErrorInfo(ErrorCode.UN_LOGIN));
            return;
        }
        try {
            String url = UrlConsts.getMerchantUrl();
            String info = ArgumentsUtil.getSdkFaqConfig();
            VerficationNotifier verficationNotifier = new VerficationNotifier() {
                public void onSuccess() {
                    querySdkFaqConfig(callback);
                }
            };
            HttpHelper.post(url, info, new HttpNotifier(UrlConsts.sdk_faq_config, verficationNotifier) {

                @Override
                public void doSuccessData(JSONObject msg) {
                    String data = msg.optString("data");
                    LogUtil.i(TAG, "查询常见问题配置: "+data);
                    callback.onSuccess(data);
                }

                @Override
                public void onFailed(ErrorInfo code) {
                    LogUtil.e(TAG, "查询常见问题配置失败");
                    callback.onFailed(code);
                }

            });
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }
    /**************************************************************************************************************
     * 请求密保验证挑战值
     **************************************************************************************************************/
    public void requestSecureVerifyChallenge(String Token,String ApiName,String Ticket,String DeviceId,final Notifier callback) {
        // No login check and no verification retry. Token, ApiName, Ticket and DeviceId go to
        // ArgumentsUtil unchanged, and success carries an empty message.
        try {
            String url = UrlConsts.getUserUrl();
            String info = ArgumentsUtil.getSecureVerifyChallenge(Token, ApiName, Ticket, DeviceId);
            HttpHelper.post(url, info, new HttpNotifier(UrlConsts.secure_verify_challenge) {

                @Override
                public void doSuccessData(JSONObject msg) {
                    LogUtil.i(TAG, "验证成功 ");
                    callback.onSuccess("");
                }

                @Override
                public void onFailed(ErrorInfo code) {
                    LogUtil.e(TAG, "验证失败");
                    callback.onFailed(code);
                }
            });
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }
    /**************************************************************************************************************
     * for plugin log
     **************************************************************************************************************/
    public void logAction(String pluginType, String actionType, JSONObject object){
        // Plugin actions are forwarded to UXActionMgr, with or without a plugin type.
        UXActionMgr.getInstance().logAction(pluginType,actionType,object);
    }
    public void logAction(String actionType, JSONObject object){
        UXActionMgr.getInstance().logAction(actionType,object);
    }
}

/*
 * Keeps a process-wide singleton with two stored lists of user records: every stored account, and
 * a filtered copy that holds only non-visitor users whose login type is User.LoginAccount.
 * initApplication loads both lists from SPUtil, where each is kept as Base64-encoded Gson JSON,
 * and has to run before stored accounts are visible. Every later change goes through setUser or
 * the delete methods, which sort and rewrite both lists through save(). The last quick-login id is
 * stored under its own key. The current login user, the selected sub-account id and its token live
 * only in memory.
 */
package com.gallerel.core;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.gallerel.entity.SubAccount;
import com.gallerel.entity.User;
import com.gallerel.util.Base64Util;
import com.gallerel.util.LogUtil;
import com.gallerel.util.SPUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 账号管理
 */
public class AccountMgr {
    /**
     * Cap applied to each list in setUser; when a sorted list grows past five entries, its last
     * entry is dropped.
     */
    private static final int MaxCount = 5;
    /**
     * SPUtil key for the encoded users list; the next key holds usersByPwd, and the quick-login
     * key holds a long.
     */
    private static final String USERDATE_SAVE_KEY = "com.gallerel.core.AccountMgr";
    private static final String USERDATE_SAVE_KEY2 = "com.gallerel.core.AccountMgr2";
    private static final String USERDATE_QUICK_SAVE_KEY = "com.gallerel.core.AccountMgr.quickLogin";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AccountMgr instance = null;
    private static String TAG = AccountMgr.class.getSimpleName();
    /**
     * All stored accounts, kept in User's natural order; getLastUser treats index 0 as the last
     * account.
     */
    private List<User> users = new ArrayList<>();
    /**
     * Re-filtered on every setUser call, so after it only non-visitor LoginAccount users remain.
     */
    private List<User> usersByPwd = new ArrayList<>();

    /**
     * -1 means no quick-login id; deleteUser resets it to -1 when the matching user is removed.
     */
    private Long sQuickLoginOpenId=-1L;//最后使用快速登录的id
    private User loginUser;
    private String accessToken = "";
    /**
     * Selected sub-account id; together with accessToken it is set only through setAccessTokenSub
     * and is never persisted.
     */
    private String subAccount;


    /**
     * 获取单例对象
     *
     * @return
     */
    public static AccountMgr getInstance() {
        // The outer check skips the lock once an instance exists; the inner check stops two
        // threads that both passed the outer one from each creating an instance.
        if (instance == null) {
            synchronized (AccountMgr.class) {
                if (instance == null) {
                    instance = new AccountMgr();
                }
            }
        }
        return instance;
    }


    /**
     * 销毁对象
     */
    public static void destroy() {
        // The next getInstance builds a new object with empty lists, so initApplication has to be
        // called again to reload stored accounts.
        instance = null;
    }

    public  void initApplication(Application context)
    {
        String data = SPUtil.getInstance(context).getString(USERDATE_SAVE_KEY);
        sQuickLoginOpenId = SPUtil.getInstance(context).getLong(USERDATE_QUICK_SAVE_KEY);
        String result="";
        if (!TextUtils.isEmpty(data)) {
            // Decoding runs only for a non-empty stored string; a missing key leaves result empty,
            // so users keeps its current list, which is empty on a fresh instance.
            byte[] bcode = Base64Util.getDecoder().decode(data);

            try {
                result = new String(bcode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.errorDB(TAG, e);
            }
        }
        if(!TextUtils.isEmpty(result)) {
            try {
                Gson gson = new Gson();
                // Parse failures are caught and logged, leaving users as it was instead of failing
                // start-up.
                users = gson.fromJson(result, new TypeToken<List<User>>() {
                }.getType());
            } catch (Throwable e) {
                LogUtil.errorDB(TAG, e);
            }
        }

        // The second list goes through the same decode-then-parse steps under its own key.
        data = SPUtil.getInstance(context).getString(USERDATE_SAVE_KEY2);
        result="";
        if (!TextUtils.isEmpty(data)) {
            byte[] bcode = Base64Util.getDecoder().decode(data);

            try {
                result = new String(bcode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.errorDB(TAG, e);
            }
        }
        if(!TextUtils.isEmpty(result)) {
            try {
                Gson gson = new Gson();
                usersByPwd = gson.fromJson(result, new TypeToken<List<User>>() {
                }.getType());
            } catch (Throwable e) {
                LogUtil.errorDB(TAG, e);
            }
        }

    }

    /**
     * 获取游客账号信息
     *
     * @return
     */
    public synchronized User getTourist() {
        // Returns the first visitor in the sorted users order, or null when there is none.
        for (User s : users) {
            if (s.isVisitor()) {
                return s;
            }
        }
        return null;
    }

    /**
     * 获取账号密码账号id列表
     *
     * @return
     */
    public synchronized List<Long> getPwdUsers() {
        ArrayList<Long> result = new ArrayList<>();

        for (User s : usersByPwd) {
            result.add(s.getUid());
        }

        return result;
    }

    /**
     * 删除账号
     *
     * @return
     */
    synchronized public boolean deletePwdUser(long uId) {
        LogUtil.d(TAG, "account deleteUser: " + uId);
        // save runs on both paths, so even a miss rewrites both lists in sorted order.
        Iterator<User> it = usersByPwd.iterator();
        while (it.hasNext()) {
            User s = it.next();
            if (s.getUid() == uId) {
                it.remove();
                save();
                return true;
            }
        }
        save();
        return false;
    }
    /**
     * 获取所有账号id列表
     *
     * @return
     */
    synchronized public List<Long> getUsers() {
        ArrayList<Long> result = new ArrayList<>();

        for (User s : users) {
            result.add(s.getUid());
        }

        return result;
    }

    /**
     * 获取最后登录账号Id
     *
     * @return
     */
    synchronized public long getLastUserID() {
        User s = getLastUser();
        if (s == null) {
            // -1 signals an empty users list.
            return -1;
        }
        return s.getUid();
    }

    /**
     * 获取最后登录账号
     *
     * @return
     */
    synchronized public User getLastUser() {
        User s = null;
        if (users.size() > 0) {
            // Index 0 after the sort done in setUser and save, so which account counts as last
            // depends on User's compareTo.
            s = users.get(0);
        }
        return s;
    }
    /**
     * 保存
     */
    synchronized private void save() {
        // Sorting before writing makes the stored order the same order getLastUser reads after the
        // next initApplication.
        Collections.sort(users);

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String data = gson.toJson(users);
        // JSON first, then Base64: the reverse of the decode-then-parse steps in initApplication.
        String result = Base64Util.getEncoder().encodeToString(data.getBytes());

        // Uses the Application held by UXImpl, not the one passed to initApplication.
        SPUtil.getInstance(UXImpl.getInstance().getApplication()).put(USERDATE_SAVE_KEY,result) ;

        Collections.sort(usersByPwd);
        data = gson.toJson(usersByPwd);
        result = Base64Util.getEncoder().encodeToString(data.getBytes());

        SPUtil.getInstance(UXImpl.getInstance().getApplication()).put(USERDATE_SAVE_KEY2,result);
    }

    /**
     * 获取账号数据
     *
     * @param uid
     * @return
     */
    public synchronized User getUser(long uid) {
        // users is searched first, so for a uid present in both lists the entry from users is
        // returned.
        for (User s : users) {
            if (s.getUid() == uid) {
                return s;
            }
        }
        for (User s : usersByPwd) {
            if (s.getUid() == uid) {
                return s;
            }
        }
        return null;
    }

    /**
     * 设置账号数据
     *
     * @return
     */
    public synchronized void setUser(User user) {
        // Uids of zero or below are ignored: no list changes and nothing is saved.
        if (user.getUid() <= 0) {
            return;
        }
        boolean exist = false;
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getUid() == user.getUid()) {
                // Replacing in place keeps a single entry per uid.
                users.set(i, user);
                exist = true;
                break;
            }
        }
        if (!exist) {
            users.add(user);
        }
        Collections.sort(users);

        if (users.size() > MaxCount) {
            // Example: with five stored users, a sixth new uid makes six; after sorting,
            // deleteUser removes the tail entry, clears the quick-login id if it matches, and
            // saves.
            deleteUser(users.get(users.size() - 1).getUid());
        }

        boolean existpwd = false;
        for (int i = 0; i < usersByPwd.size(); i++) {
            if (usersByPwd.get(i).getUid() == user.getUid()) {
                usersByPwd.set(i, user);
                existpwd = true;
                break;
            }
        }
        if (!existpwd) {
            // The user is added before filtering, so a visitor or a non-account login is removed
            // again right away.
            usersByPwd.add(user);
        }
        //只保留账号密码登录的非游客用户
        Iterator<User> itpwd = usersByPwd.iterator();
        while (itpwd.hasNext()) {
            User s = itpwd.next();
            if (s.getLoginType() == User.LoginAccount && !s.isVisitor()) {
                continue;
            }
            itpwd.remove();
        }
        Collections.sort(usersByPwd);

        if (usersByPwd.size() > MaxCount) {
            // Only one tail entry is removed; this keeps the list at five because each call adds
            // at most one entry.
            usersByPwd.remove(usersByPwd.size() - 1);
        }
        // Both lists are written, even when only users changed.
        save();
    }

    /**
     * 删除账号
     *
     * @return
     */
    synchronized public boolean deleteUser(long uId) {
        LogUtil.d(TAG, "account deleteUser: " + uId);
        Iterator<User> it = users.iterator();
        while (it.hasNext()) {
            User s = it.next();
            if (s.getUid() == uId) {
                it.remove();
                if(uId == sQuickLoginOpenId) {
                    // Stops the quick-login id from pointing at a removed account;
                    // setQuickLoginUid also writes -1 to storage.
                    setQuickLoginUid(-1L);
                }
                save();
                return true;
            }
        }
        save();
        return false;
    }


    /**
     * 获取最后使用快速登录游戏的id
     *
     * @return
     */
    public synchronized Long geQuickLoginUid(){
        return sQuickLoginOpenId;
    }

    /**
     * 设置最后使用快速登录游戏的id
     */
    public synchronized void setQuickLoginUid(Long uid){
        sQuickLoginOpenId = uid;
        // Written at once so the next initApplication restores it.
        SPUtil.getInstance(UXImpl.getInstance().getApplication()).put(USERDATE_QUICK_SAVE_KEY,uid.longValue());
    }

    /**
     * 获取登录user
     *
     * @return
     */
    public synchronized User getLoginUser() {
        return loginUser;
    }

    /**
     * 获取登录user id
     *
     * @return
     */
    public synchronized long getLoginUserUid() {
        if (loginUser != null) {
            return loginUser.getUid();
        }
        return -1;
    }

    /**
     * 设置登录user
     */
    public synchronized void setLoginUser(User user) {
        this.loginUser = user;
    }

    /**
     * 获取登录user  json 字符串
     *
     * @return
     */
    public synchronized String getLoginUserStr() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String result = "";
        // An empty string, not null, is returned when no one is logged in.
        if (loginUser != null) {
            result = gson.toJson(loginUser);
            return result;
        }

        return result;
    }

    /**
     * 获取user json字符串
     *
     * @param uid
     * @return uid对应的user json 字符串
     */
    public synchronized String getUserStr(long uid) {
        User user = getUser(uid);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();  //禁止转义html标签

        String result = "";
        if (user != null) {
            result = gson.toJson(user);
            return result;
        }

        return result;
    }

    /**
     * 是否进行了子账号登录
     *
     * @return true表示进行了子账号登录 false表示未登陆
     */
    public synchronized boolean isLoginSub() {
        // Needs a logged-in user plus both values set by setAccessTokenSub.
        return isLogin()
                && !TextUtils.isEmpty(accessToken)
                && !TextUtils.isEmpty(subAccount)
                ;
    }

    /**
     * 是否进行了登录
     *
     * @return
     */
    public synchronized boolean isLogin() {
        return (loginUser!=null)
                && loginUser.getUid() > 0;
    }

    /**
     * 获取主账号access_token(未登录则返回空字符串)
     * @return
     */
    public synchronized String getAccessToken() {
        if (isLogin()) {
            // This is the login user's own token, not the accessToken field; the sub-account token
            // comes from getAccessTokenSub.
            return loginUser.getAccessToken();
        }
        return "";
    }

    /**
     * 获取用户选中的子账号ID
     * @return
     */
    public synchronized String getSubAccountId() {
        if(TextUtils.isEmpty(subAccount)) {
            return "";
        }
        return subAccount;
    }

    /**
     * 获取子账号昵称
     * @return
     */
    public synchronized String getSubAccountName() {
        if (loginUser != null &&  !TextUtils.isEmpty(subAccount))
        {
            // Matches on subAcctId; returns an empty string when no entry matches.
            for (SubAccount acc : loginUser.getSubAccountList()) {
                if (acc.subAcctId.equals(subAccount)) {
                    return acc.subAcctName;
                }
            }
        }
        return "";
    }

    /**
     * Sets the sub-account token and id together; both must be non-empty before isLoginSub or
     * getAccessTokenSub will report them.
     */
    public synchronized void setAccessTokenSub(String str,String id) {
        this.accessToken = str;
        this.subAccount = id;
        LogUtil.i(TAG, "setAccessTokenSub");
        LogUtil.d(TAG, "subAccount： " + id);
    }

    public synchronized String getAccessTokenSub(){
        LogUtil.d(TAG, "getAccessTokenSub");

        // Returns an empty string unless a user is logged in and both sub-account values are set.
        if(!isLoginSub())
        {
            LogUtil.i(TAG, "getAccessTokenSub isLoginSub false");
            return "";
        }

        LogUtil.d(TAG, "accessToken returned");
        return accessToken;
    }
}

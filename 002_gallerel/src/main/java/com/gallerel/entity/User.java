/*
 * Holds one signed-in user's data: a fixed uid given to the constructor, the login method as an
 * int code, credentials and tokens, profile and binding details, real-name verification data,
 * sub-accounts and a free-form string map. Every field except uid can be changed through its
 * setter, and the setters store values without checks. compareTo sorts users by loginTime in
 * descending order, so sorting a list puts the latest login first. getLoginTypeName turns the
 * stored code into a short label.
 */
package com.gallerel.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <b>detail</b><br/>
 * 用户信息
 */
public class User implements Comparable<User> {

    /**
     * 账号登录类型
     */
    public static int LoginAccount = 1;

    /**
     * 账号登录类型
     */
    public static int LoginMobile = 2;

    /**
     * 账号登录类型
     */
    public static int LoginQuick = 3;

    /**
     * 用微信登录
     */
    public static int LoginWechat = 4;
    /**
     * 用qq登录
     */
    public static int LoginQQ = 5;
    /**
     * 渠道用户登录
     */
    public static int LoginChannel = 6;

    /**
     * 游客登陆模式
     */
    public static int LoginTourist = 7;

    /**
     * 用户登录类型
     * 账号登录       LoginAccount(1)
     * 手机号(加验证码)登录  LoginMobile(2)
     * 手机号(快捷登录)  LoginQuick(3)
     * 渠道用户一键登陆  LoginChannel(6)
     * 游客登陆模式     LoginTourist(7)
     */
    private int loginType = 1;

    /**
     * 最后登录时间
     */
    private long loginTime = -1;

    /**
     * 用户昵称
     */
    private String nickName = "";

    /**
     * 用户头像 - url
     */
    private String picture = "";

    /**
     * 用户绑定的手机号
     */
    private String mobileNumber = "";

    /**
     * 是否绑定微信号
     */
    private boolean isBindWeChat = false;

    /**
     * 绑定的微信 昵称
     */
    private String weChatName = "";

    /**
     * 绑定的微信 头像
     */
    private String weChatAvatar = "";

    /**
     * 游客标记
     */
    private boolean isVisitor = false;

    /**
     * 是否已经实名认证
     */
    private boolean isCertification = false;

    /**
     * 年龄范围
     */
    private int ageRange = 1;

    /**
     * 用户姓名
     */
    private String realName = "";

    /**
     * 用户身份证号
     */
    private String idCard = "";

    /**
     * 子账号列表
     */
    private List<SubAccount> subAccountList = new ArrayList<SubAccount>();

    /**
     * Stays -1 until setLoginTime is called, so in a sorted list such a user comes after any user
     * whose time is larger.
     */
    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public boolean isBindWeChat() {
        return isBindWeChat;
    }

    /**
     * This flag is kept apart from weChatName and weChatAvatar; setting those does not change it,
     * so callers set each one.
     */
    public void setBindWeChat(boolean bindWeChat) {
        isBindWeChat = bindWeChat;
    }

    public String getWeChatName() {
        return weChatName;
    }

    public void setWeChatName(String weChatName) {
        this.weChatName = weChatName;
    }

    public String getWeChatAvatar() {
        return weChatAvatar;
    }

    public void setWeChatAvatar(String weChatAvatar) {
        this.weChatAvatar = weChatAvatar;
    }

    /**
     * Separate from loginType: setting LoginTourist does not set this flag, nor the other way
     * round.
     */
    public boolean isVisitor() {
        return isVisitor;
    }

    public void setVisitor(boolean visitor) {
        isVisitor = visitor;
    }

    /**
     * Starts at 1; no range is enforced here.
     */
    public int getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(int ageRange) {
        this.ageRange = ageRange;
    }

    /**
     * uid is final and has no setter, so it is fixed for the life of the object.
     */
    public long getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Storing the password does not update passwordLength; that field has its own setter and must
     * be set separately.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Returns the stored list itself, which starts as an empty ArrayList, so additions by the
     * caller change this user; the setter keeps the given reference as it is.
     */
    public List<SubAccount> getSubAccountList() {
        return subAccountList;
    }

    public void setSubAccountList(List<SubAccount> subAccountList) {
        this.subAccountList = subAccountList;
    }

    public boolean isHasRegistAction() {
        return hasRegistAction;
    }

    public void setHasRegistAction(boolean hasRegistAction) {
        this.hasRegistAction = hasRegistAction;
    }

    /**
     * 额外的数据处理 ;
     */
    private HashMap<String, String> extendData = new HashMap<String, String>();

    /**
     * 登录名
     */
    private String account = "";

    /**
     * 密码
     */
    private String password = "";

    /**
     * 具体登录密码长度
     */
    private int passwordLength = 0;

    /**
     * 登录返回的token
     */
    private String accessToken = "";

    /**
     * 刷新token
     */
    private String refreshToken = "";

    /**
     * 用户id值
     */
    private final long uid;

    /**
     * 是否有注册行为
     */
    private boolean hasRegistAction = false;


    /**
     * 构造方法
     *
     * @param uid 用户id
     */
    public User(long uid) {
        this.uid = uid;
    }

    /**
     * Like the sub-account list, this hands out the stored map itself, so callers read and write
     * the same entries.
     */
    public HashMap<String, String> getExtendData() {
        return extendData;
    }

    public void setExtendData(HashMap<String, String> extendData) {
        this.extendData = extendData;
    }

    /**
     * 返回用户的身份证号码
     *
     * @return 用户的身份证号码
     */
    public String getIdCard() {
        return idCard;
    }

    /**
     * 设置用户的身份证号码
     *
     * @param idCard 用户的身份证号码
     */
    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * 返回是否完成实名认证；true表示已完成实名认证，false表示未完成实名认证
     *
     * @return 是否完成实名认证；true表示已完成实名认证，false表示未完成实名认证
     */
    public boolean isCertification() {
        return isCertification;
    }

    /**
     * 设置是否完成实名认证
     *
     * @param certification true/false; true表示已完成实名认证，false表示未完成实名认证
     */
    public void setCertification(boolean certification) {
        isCertification = certification;
    }

    /**
     * 返回用户姓名
     *
     * @return 用户姓名
     */
    public String getRealName() {
        return realName;
    }

    /**
     * 设置用户姓名
     *
     * @param realName 用户姓名
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * Orders users by most recent login first. Example: this.loginTime 200 and another.loginTime
     * 100 give 100 - 200, which is negative, so the result is -1 and this user sorts ahead. Equal
     * times give 0.
     */
    @Override
    public int compareTo(User another) {
        // The arguments are swapped, and comparing another's time to this one's yields the
        // descending order; Long.compare returns -1, 0 or 1 without subtracting, so very large or
        // negative times cannot overflow.
        return Long.compare(another.loginTime, loginTime);
    }


    public int getLoginType() {
        return loginType;
    }

    /**
     * Checks codes 1, 7, 6, 4 and 5 in turn; every other value, including LoginMobile (2),
     * LoginQuick (3) and any unknown code, falls to the final branch. Example: loginType 3 gives
     * "mobile", and 6 gives "channel".
     */
    public String getLoginTypeName(){
        if (loginType == LoginAccount){
            return "account";
        }else if (loginType == LoginTourist){
            return "tourist";
        }else if (loginType == LoginChannel){
            return "channel";
        }else if (loginType == LoginWechat){
            return "wechat";
        }else if (loginType == LoginQQ){
            return "qq";
        }else {
            return "mobile";
        }
    }

    /**
     * 用户登录类型
     * 账号登录       LoginAccount
     * 手机号(加验证码)登录  LoginMobile
     * 手机号(快捷登录)  LoginQuick
     *
     * @param loginType 登录类型
     */
    public void setLoginType(int loginType) {
        // Any int is accepted; a value outside the constants is kept and later labelled "mobile"
        // by getLoginTypeName.
        this.loginType = loginType;
    }


    /**
     * 密码长度
     * @return 密码长度
     */
    public int getPasswordLength() {
        return passwordLength;
    }

    /**
     * 具体长度
     * @param passwordLength 密码长度
     */
    public void setPasswordLength(int passwordLength) {
        // Kept separate from the password string, so it can differ from password.length() if only
        // one of the two is updated.
        this.passwordLength = passwordLength;
    }
}

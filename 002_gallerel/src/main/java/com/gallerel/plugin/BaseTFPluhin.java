/*
 * Adds switch checks and user-event callbacks to BasePlugin for plugins tied to a service model
 * type. The general switch and the pay switch are both read from UXActionMgr by mTfType. The pay
 * switch counts only when the general switch is on, and the general switch counts only after
 * initialisation has finished.
 */
package com.gallerel.plugin;

import com.gallerel.core.UXActionMgr;
import com.gallerel.util.LogUtil;

import org.json.JSONObject;

/**
 * 所有业务的父类,相对于 plugin 多了行为事件通知。
 */
public abstract class BaseTFPluhin extends BasePlugin {
    /**
     * 开关类型 服务模型
     */
    public int mTfType;
    protected boolean hasActive = false;
    /**
     * 配置文件加载成功状态
     */
    protected boolean mConfigSuccess;
    /**
     * 初始化状态
     */
    protected boolean mInitSuccess;


    /**
     * @param tf 业务模型类型
     */
    public BaseTFPluhin(String tf) {
        super(tf);
    }

    /**
     * @return 是否启用此功能/服务
     */
    protected boolean isEnabled() {
        if (!mInitSuccess) {
            LogUtil.i(TAG, "not init finish.");
            return false;
        }
        boolean status = UXActionMgr.getInstance().isEnabled(mTfType);
        LogUtil.i(TAG, "the switch status :" + status);
        return status;
    }

    /**
     * @return 初始化节点
     */
    protected int getInitNode() {
        return UXActionMgr.getInstance().getInitNode(mTfType);
    }

    /**
     * 配置状态，支付是否启用
     */
    protected boolean isPayEnabled() {
        // Example: a plugin that has finished initialising, with the general switch off and the
        // pay switch on, still gets false here.
        if (!isEnabled()) { // 通用开关状态覆盖 支付开关 状态
            return false;
        }
        boolean status = UXActionMgr.getInstance().isPayEnabled(mTfType);

        LogUtil.i(TAG, "the pay switch status :" + status);
        return status;
    }

    //---------------------------------------------------------------------------行为通知------------------------------------------

    public abstract void onActivite();


    /**
     * 退出时
     */
    public abstract void onExit();

    public void onLogout() {

    }

    /**
     * 登陆回调
     *
     * @param openId      渠道账号id
     */
    public abstract void onLogin(String openId, String accountName, String token);

    /**
     * 注册回调
     *
     * @param openId      渠道账号id
     */

    public abstract void onRegister(String openId, String accountName, String password);

    public abstract void logAction(String action, JSONObject paramsJson);


    public abstract void onPurchase(String orderNo, String goodsName, String cpsOrderNo, String currency, String amount, String groupName, String duration, String waresId, int count);
}

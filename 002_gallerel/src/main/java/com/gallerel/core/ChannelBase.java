/*
 * Base for a login and payment channel integration. Subclasses supply checkData,
 * initApplicationEX, initActivity and the login, logout, pay and exit actions, while this class
 * gives a validate-then-init template, empty Activity lifecycle hooks and shared helpers. onCreate
 * stores the Activity that cancelAccount later uses.
 */
package com.gallerel.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.gallerel.entity.UGameRoleInfo;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.ui.CanclelledActivity;
import com.gallerel.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ChannelBase {
    /**
     * Static, so the class name set in the constructor is shared by every ChannelBase instance.
     */
    protected static String TAG = "ZSChannel";
    protected String mChannelName = "";
    protected Activity mActivity;
    protected String mAdvertCode;
    protected String mUserOrigin;


    public ChannelBase(String channelName) {
        this.TAG = this.getClass().getSimpleName();
        mChannelName = channelName;
        mAdvertCode = "";
        mUserOrigin = "";
    }

    public abstract boolean initApplicationEX(Application context);

    public abstract void initActivity(Activity context);

    /**
     * checkData runs first; when it returns false, initApplicationEX is never called and false is
     * returned.
     */
    public boolean initApplication(Application context,JSONObject jsonObject) {
        boolean result = checkData(context, jsonObject);
        if (!result) {
            LogUtil.e(TAG,"渠道数据异常");
            return false;
        }
        return initApplicationEX(context);
    }

    public void onCreate(Activity context) {
        // Must be called before cancelAccount, which does nothing while mActivity is null.
        mActivity = context;
    }
    public void onStart(Activity context) {}
    public void onResume(Activity context) {}
    public void onPause(Activity context) {}
    public void onStop(Activity context) {}
    public void onRestart(Activity context) { }
    public void onDestroy(Activity context) { }


    public void onNewIntent(Activity context,Intent intent) { }
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent intent) {}
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {}

    public String getUserOrigin()
    {
        return mUserOrigin;
    }
    public String getAdvertCode()
    {
        return mAdvertCode;
    }

    /**
    * 获取商品id
    * @param orderInfo
    * @return
    */
    public String getGoodId(UOrderInfo orderInfo,JSONObject data)
    {
        // Falls back to the order's goodsId when inAppPurchases is missing or empty.
        String goodsId = orderInfo.goodsId;
        JSONArray jInAppPurchases = data.optJSONArray("inAppPurchases");
        LogUtil.i(TAG,"getGoodId1 ："+goodsId);
        if(jInAppPurchases!=null && jInAppPurchases.length()>0)
        {
            for (int i= 0;i<jInAppPurchases.length();i++)
            {
                JSONObject jInAppPurchase = jInAppPurchases.optJSONObject(i);
                String productId = jInAppPurchase.optString("productId");
                // Each non-empty productId overwrites the result, so the last one wins: for
                // productIds "a", "", "b" the result is "b".
                if(!TextUtils.isEmpty(productId))
                {
                    LogUtil.i(TAG,"商品id："+productId);
                    goodsId = productId;
                }
            }
        }
        LogUtil.i(TAG,"getGoodId2："+goodsId);
        return goodsId;
    }
    public abstract boolean checkData(Application context,JSONObject jsonObject);

    protected boolean isSupportExit() {
        // Default is false; subclasses override it to report their own exit support.
        return false;
    }

    public void cancelAccount()
    {
        if(this.mActivity ==null) return;
        // A failure to start the screen is logged, not thrown to the caller.
        try {
            Intent intent = new Intent(this.mActivity, CanclelledActivity.class);
            mActivity.startActivity(intent);
        }catch (Throwable e)
        {
            LogUtil.errorDB(TAG,e);
        }
    }

    /**
     * No-op by default; the channels that report role data override it.
     */
    public void reportRoleData(String dataType,UGameRoleInfo uGameRoleInfo) {
    }

    public  void showFloatView() {
    }

    public  void dismissFloatView() {
    }

    public  abstract void doLogin();
    public  abstract void doLogout();
    public  abstract void doPay(UOrderInfo gooodsInfo);
    public  abstract void doExit();
}

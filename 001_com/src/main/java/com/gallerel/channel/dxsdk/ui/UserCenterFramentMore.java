package com.gallerel.channel.dxsdk.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallerel.common.MsgController;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.activity.DeviceDebugActivity;
import com.gallerel.channel.dxsdk.util.DxUtil;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.util.List;

import org.json.JSONArray;

public class UserCenterFramentMore extends UserCenterBaseFrament {

    LinearLayout gallerel_faq;
    //客服
    LinearLayout gallerel_service;
    LinearLayout gallerel_cancelled;

    ImageView gallerel_work_order_redpoint;

    @Override
    protected int getLayout() {
        return ResUtil.getLayout("gallerel_center_more");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getId("gallerel_cancelled")) {
            if (mMainView != null) {
                UserCenterFramentCanclelled frament = new UserCenterFramentCanclelled();
                mMainView.addFrame(frament);
            }
        } else if (id == ResUtil.getId("gallerel_faq")) {
            if (mMainView != null) {
                UserCenterFramentFaq frament = new UserCenterFramentFaq();
                mMainView.addFrame(frament);
            }
        } else if (id == ResUtil.getId("gallerel_service")) {
            if (mMainView != null) {
                UserCenterFramentKF frament = new UserCenterFramentKF();
                mMainView.addFrame(frament);
            }
        } else if (id == ResUtil.getId("gallerel_logout")) {

            DxSdk.getInstance().finishAllBaseActivity();
            DxSdk.getInstance().doLogout();
        } else if (id == ResUtil.getId("gallerel_back")) {
            if (mMainView != null) {
                mMainView.removeFrame(this);
            }
        } else if (id == ResUtil.getId("gallerel_logo")) {
            showDebug();
        }
    }

    private void updateRedPoint(JSONArray unreadWorkOrderArray) {
        if(gallerel_work_order_redpoint==null){
            return;
        }

        if(unreadWorkOrderArray.length()==0){
            gallerel_work_order_redpoint.setVisibility(View.GONE);
        }else{
            gallerel_work_order_redpoint.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void doMsg(int what, Object msg) {
        switch (what) {
            case MsgController.MSG_UPDATE_WORK_ORDER_STATUS: {
                try {
                    updateRedPoint((JSONArray) msg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            break;
            default: {
            }
        }
    }

    @Override
    protected void initView() {
        bindClick("gallerel_cancelled");

        bindClick("gallerel_service");
        bindClick("gallerel_faq");

        bindClick("gallerel_logout");
        bindClick("gallerel_logo");
        bindClick("gallerel_back");
        UserCenterTitleView title = (UserCenterTitleView) getView().findViewById(ResUtil.getId("gallerel_title_view"));
        title.setTitle(ResUtil.getString("gallerel_usercenter_gd"));
        title.setBackVisibility(View.GONE);

        gallerel_cancelled = (LinearLayout) getView().findViewById(ResUtil.getId("gallerel_cancelled"));
        gallerel_service = (LinearLayout) getView().findViewById(ResUtil.getId("gallerel_service"));
        gallerel_faq = (LinearLayout) getView().findViewById(ResUtil.getId("gallerel_faq"));
        gallerel_work_order_redpoint = (ImageView) getView().findViewById(ResUtil.getId("gallerel_work_order_redpoint"));

        gallerel_work_order_redpoint.setVisibility(View.GONE);

        try {
            JSONArray unreadWorkOrderArray = null;
            List list = (List) Extend.getInstance().callFunction("officialandriod", "getUnreadWorkOrders");
            unreadWorkOrderArray = new JSONArray(list);
            updateRedPoint(unreadWorkOrderArray);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }

        //是否支持注销
        boolean isCanCancell = false;
        //是否支持客服
        boolean isService = false;
        //通过FAQ是否支持客服
        boolean isFAQ = false;
        try {
            //是否支持注销
            isCanCancell = (boolean) Extend.getInstance().callFunction("sdkconfig", "accountCancellationStatus");
            //是否支持客服
            isService = (boolean) Extend.getInstance().callFunction("sdkconfig", "customerService");
            //通过FAQ是否支持客服
            isFAQ = (boolean) Extend.getInstance().callFunction("sdkconfig", "FAQ");

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        int visibility = isCanCancell ? View.VISIBLE : View.GONE;
        gallerel_cancelled.setVisibility(visibility);

        int visibility2 = isFAQ ? View.VISIBLE : View.GONE;
        gallerel_faq.setVisibility(visibility2);

        int visibility3 = isService ? View.VISIBLE : View.GONE;
        gallerel_service.setVisibility(visibility3);
    }

    @Override
    protected void updateView() {


    }

    private int debugTouchCount = 0;
    private long debugTouchTime = 0;

    private void showDebug() {
        long times = System.currentTimeMillis();
        debugTouchTime = times;
        if (DxUtil.isLeftFloatView()) {
            return;
        }
        debugTouchCount++;
        if (debugTouchCount < 10) {
            return;
        }
        debugTouchCount = 0;

        Intent intent = new Intent(getActivity(), DeviceDebugActivity.class);
        getActivity().startActivity(intent);
    }

}

/*
 * Shows the user's coupons, filtered by a two-button radio group. Choosing a button calls
 * setSelect, which clears the shared couponList that backs the adapter, updates the adapter's
 * status and requests coupons for that filter. A successful reply is parsed into couponList by
 * initCouponList, and updateView then switches between the empty placeholder and the list
 * container. mSelect records the current filter, so replies for an earlier filter are dropped.
 */
package com.gallerel.channel.dxsdk.ui;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.entify.CouponAdapter;
import com.gallerel.ui.entify.CouponInfo;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserCenterFramentQB extends UserCenterBaseFrament implements RadioGroup.OnCheckedChangeListener {

	private int mSelect = 1;

	LinearLayout gallerel_empty;
	LinearLayout gallerel_discounts;
	
	private List<CouponInfo> couponList;
	private GridView gallerel_listview;
	private CouponAdapter adapter;
	
	
	@Override
	protected int getLayout() {
		return ResUtil.getLayout("gallerel_center_qianbao");
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the s1 and s2 buttons change the filter; any other checked id is ignored.
        int radioButtonId = group.getCheckedRadioButtonId();
        if(ResUtil.getId("gallerel_btn_s1") == radioButtonId){
        	setSelect(1);
        }else if(ResUtil.getId("gallerel_btn_s2") == radioButtonId){
        	setSelect(2);
        }
    }
	
	/**
	 * Values 0 to 2 pass the check, and every value except 1 maps to status 3. For example,
	 * setSelect(2) sets the adapter status to 3 and requests "3", while setSelect(1) uses 1 and
	 * "1". The list is cleared and the empty view shown before the request goes out.
	 */
	private void setSelect(int i) {
		if (i < 0 || i > 2){
			return;
		}
		mSelect = i;
		couponList.clear();
		int queryStatus = 3;
		if(mSelect == 1){
		    queryStatus = 1;
		}
		adapter.setStatus(queryStatus);
		adapter.notifyDataSetChanged();
		updateView();
		
		String status = mSelect == 1 ? "1" : "3";
		final int requestSelect = mSelect;
		Extend.getInstance().callFunction("commom", "geCouponList", "1,2,3,4", status, new Notifier() {
			@Override
			public void onSuccess(String message) {
				// requestSelect is captured when the request is sent. If the user switched filters
				// before this reply arrived, mSelect differs and the stale result is discarded.
				if (requestSelect != mSelect) {
					return;
				}
				initCouponList(message);
				updateView();
			}
			@Override
			public void onFailed(ErrorInfo info) {
				DxSdk.getInstance().ShowTokenInvalid(getActivity(), info, true);
			}
    	});
	}
	
	@Override
	protected void initView() {
		bindClick("gallerel_back");
		
		gallerel_empty = (LinearLayout) this.getView().findViewById(ResUtil.getId("gallerel_empty"));
		gallerel_discounts = (LinearLayout) this.getView().findViewById(ResUtil.getId("gallerel_discounts"));
		gallerel_listview = (GridView) this.getView().findViewById(ResUtil.getId("gallerel_listview"));
		
		RadioGroup radioGroup = (RadioGroup)  this.getView().findViewById(ResUtil.getId("gallerel_radiogroup"));
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.check(ResUtil.getId("gallerel_btn_s1"));
		
        // The adapter holds couponList itself, so the clear and add calls in setSelect and
        // initCouponList change what the grid shows once notifyDataSetChanged runs.
        couponList = new ArrayList<CouponInfo>();
        adapter = new CouponAdapter(getActivity(), ResUtil.getLayout("gallerel_account_qb_item"), 1, couponList);
        gallerel_listview.setAdapter(adapter);
		this.adapter.notifyDataSetChanged();
		
		setSelect(1);
		// setSelect(1) has just made the empty placeholder visible; hiding both containers here
		// leaves the area blank until the first reply calls updateView.
		gallerel_empty.setVisibility(View.GONE);
		gallerel_discounts.setVisibility(View.GONE);
	}
	
	/**
	 * The reply must be a JSON array, and each element becomes one CouponInfo through Gson. A
	 * parse failure is logged and leaves the list holding whatever was added before it, without a
	 * fresh notifyDataSetChanged.
	 */
	private void initCouponList(String data) {
		LogUtil.i(TAG, "coupon data: "+ data);
		try {
			couponList.clear();
			Gson gson = new Gson();  
			JsonArray array = gson.fromJson(data, JsonArray.class);  
			Iterator it = array.iterator();  
			while (it.hasNext()) {  
			    JsonElement json = (JsonElement) it.next();  
			    CouponInfo couponInfo = gson.fromJson(json, CouponInfo.class);  
			    couponList.add(couponInfo);
			    
			}
			adapter.notifyDataSetChanged();
		} catch (Throwable e) {
			LogUtil.errorDB(TAG, e);
		}
	}
	
	@Override
	protected void updateView() {

		if(couponList.size() == 0){
			gallerel_empty.setVisibility(View.VISIBLE);
			gallerel_discounts.setVisibility(View.GONE);
		}else{
			gallerel_empty.setVisibility(View.GONE);
			gallerel_discounts.setVisibility(View.VISIBLE);
		}
	}

}

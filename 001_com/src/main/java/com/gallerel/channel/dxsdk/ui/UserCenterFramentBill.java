/*
 * Shows the user's bills as a paged list that loads more on demand. initView requests the first
 * page with an empty cursor, and each later load-more request sends the paymentTime of the last
 * bill already held as its cursor. parseData turns each JSON array reply into BillInfo entries in
 * billList, which the adapter also uses. It replaces the list on the first load and appends on
 * later ones. updateView then switches between the empty panel and the list panel.
 */
package com.gallerel.channel.dxsdk.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.entify.BillAdapter;
import com.gallerel.channel.dxsdk.entify.BillInfo;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心-账单
 * 
 */
public class UserCenterFramentBill extends UserCenterBaseFrament {
	/**
	 * Visible only while billList is empty; updateView shows gallerel_discounts instead once bills
	 * exist.
	 */
	LinearLayout gallerel_empty;
	LinearLayout gallerel_discounts;
	private LoadMoreListView gallerel_listview;
	private BillAdapter adapter;
	/**
	 * The same instance is handed to BillAdapter, so parseData must change it in place and then
	 * notify the adapter rather than assign a new list.
	 */
	private List<BillInfo> billList;

	@Override
	protected int getLayout() {
		return ResUtil.getLayout("gallerel_center_bill");
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == ResUtil.getId("gallerel_back")) {
			if (mMainView != null)
				mMainView.removeFrame(this);
		}
	}

	@Override
	protected void initView() {
		bindClick("gallerel_back");
		UserCenterTitleView titleView = (UserCenterTitleView) getView()
				.findViewById(ResUtil.getId("gallerel_title_view"));
		String titleStr = ResUtil.getString("gallerel_user_bill");
		titleView.setTitle(titleStr);

		gallerel_empty = (LinearLayout) getView().findViewById(
				ResUtil.getId("gallerel_empty"));
		gallerel_discounts = (LinearLayout) getView().findViewById(
				ResUtil.getId("gallerel_discounts"));
		
		this.gallerel_listview = (LoadMoreListView) getView().findViewById(
				ResUtil.getId("gallerel_listview"));
		this.gallerel_listview.setLoadMore(true);
		
		this.billList = new ArrayList<BillInfo>();
		this.gallerel_listview.setLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onLoadMoreData() {
				LogUtil.i(TAG,"billList.size: "+billList.size());
				// Cursor for the next page: the paymentTime of the last held bill, or "" when
				// nothing is loaded yet. For example, with 20 bills held, bill 20's paymentTime is
				// sent.
				String paymentTime = billList.size()>0?billList.get(billList.size()-1).paymentTime:"";
				Extend.getInstance().callFunction("commom", "geBillList",paymentTime,
						new Notifier() {
							public void onSuccess(String data) {
								// True only when the reply is an empty JSON array; a page with any
								// bills, or a parse error, gives false.
								boolean isFinished = parseData(data, true);
								gallerel_listview.loadMoreComplete(isFinished);
							}
							@Override
							public void onFailed(ErrorInfo info) {
								// Failure reports false, the same value as a page that still has
								// data.
								gallerel_listview.loadMoreComplete(false);
								DxSdk.getInstance().ShowTokenInvalid(getActivity(),
										info, true);
							}
						});				
			}
		});
		// Built after billList exists so the adapter receives that list.
		adapter=new BillAdapter(getActivity(),ResUtil.getLayout("gallerel_bill_item"), billList);
		this.gallerel_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();	
		// First page with an empty cursor; parseData(data, false) replaces any bills already held.
		Extend.getInstance().callFunction("commom", "geBillList","",
				new Notifier() {
					public void onSuccess(String data) {
						parseData(data,false);
						updateView();
						gallerel_listview.checkDataFinish();						
					}

					@Override
					public void onFailed(ErrorInfo info) {
						DxSdk.getInstance().ShowTokenInvalid(getActivity(),
								info, true);
					}
				});
		// Runs before the reply arrives, so the empty panel shows until the first page is parsed.
		updateView();
	}
	
    /**
     * Adds the bills in data to billList, first clearing it when isAdd is false, and returns
     * whether paging has reached its end.
     */
    private boolean parseData(String data,boolean isAdd) {
        boolean isFinished = false;
        LogUtil.i(TAG,"bill data: "+data);
        String paymentTime="";
        try {
            Gson gson = new Gson();
            JsonArray array = gson.fromJson(data,JsonArray.class);
            // A first load replaces the list, while a load-more appends to it.
            if(!isAdd){
            	billList.clear();
            }
            for(JsonElement obj : array){
            	BillInfo info = gson.fromJson(obj, BillInfo.class);
            	this.billList.add(info);
            }
            LogUtil.i(TAG,"billList size:  "+billList.size());
            // Computed only for the log line below.
            paymentTime = billList.size()>0?billList.get(billList.size()-1).paymentTime:"";
            LogUtil.i(TAG,"paymentTime:  "+paymentTime);
			adapter.notifyDataSetChanged();
            // Only an empty page ends paging. A page of 3 bills returns false, and the next
            // load-more sends the third bill's paymentTime.
            if(array.size() == 0){
                isFinished = true;
            }
        } catch (Throwable e) {
            // A parse failure is logged and the method returns false. Bills added before the
            // failure stay in the list.
            LogUtil.errorDB(TAG, e);
        }
        return isFinished;
    }

	@Override
	protected void updateView() {
		if (billList.size() == 0) {
			gallerel_empty.setVisibility(View.VISIBLE);
			gallerel_discounts.setVisibility(View.GONE);

		} else {
			gallerel_empty.setVisibility(View.GONE);
			gallerel_discounts.setVisibility(View.VISIBLE);
		}
	}
}

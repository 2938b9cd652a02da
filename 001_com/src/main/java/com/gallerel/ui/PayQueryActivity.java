/*
 * Shows a payment result for one order in one of three layouts, chosen by the intent's showType:
 * failed, succeeded or still querying. In querying mode, queryRunnable ticks once a second on the
 * query layout's queue through a 10-second countdown. It calls queryOrder through Extend on every
 * third tick and switches to the success layout when a query succeeds. Closing the page by any
 * close button or by back reports onPaySuccess or onPayFailed through Extend with the game order
 * number, the aggregate order number and the extend params, then finishes.
 */
package com.gallerel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.common.ErrorCode;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.notifier.UXNotifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

/**
 * 支付结果查询页面
 */
public class PayQueryActivity extends UxBaseActivity implements View.OnClickListener {

    public String orderNo;  //聚合订单号
    public UOrderInfo orderInfo;       //游戏方订单信息
    //0.失败,1.成功,2.查询中
    public int showType = 0;
    public LinearLayout successLayout;
    public LinearLayout failLayout;
    public LinearLayout queryLayout;
    public TextView queryingText;

    /**
     * Seconds left shown in the querying text; it counts down to -1, which means timeout.
     */
    public int countdown = 0;
    public final void closePage() {
        LogUtil.d(TAG, "closeAc");

        {
            // These stay empty strings when no order number was passed or the order lookup failed,
            // and are sent that way.
            String outNo = "";
            String extend = "";
            if (orderInfo != null) {
                outNo = orderInfo.outOrderNo;
                extend = orderInfo.outExtendParams;
            }
            // Only 1 reports success. Both 0 and 2, including a query that timed out, report
            // failure with PAY_UNKNOWB.
            if (showType == 1) {       //成功
                Extend.getInstance().callFunction("commom", "onPaySuccess", outNo, orderNo, extend);
            } else {
                Extend.getInstance().callFunction("commom", "onPayFailed", outNo, orderNo,
                    new ErrorInfo(ErrorCode.PAY_UNKNOWB).toString());
            }
        }

        finish();
    }

    @Override
    public final void handleBack() {
     // Back goes through closePage too, so leaving by back still sends the pay callback.
     closePage();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getId("gallerel_back_game2")) { // 回到游戏
            closePage();// 关闭当前页
        } else if (id == ResUtil.getId("gallerel_back_game")) { // 回到游戏
            closePage();// 关闭当前页
        } else if (id == ResUtil.getId("gallerel_close")) { // 关闭按钮
            closePage();// 关闭当前页
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayout("gallerel_pay_query"));
        // A failing lookup or report is only logged. The page still shows, with orderInfo left
        // null.
        try {
            Intent getIntent = this.getIntent();
            // Extra keys must match the sender, for example PayWebActivity's openQueryPage. A
            // missing showType defaults to 0, which shows the fail layout.
            orderNo = getIntent.getStringExtra("sdkOrderNod");
            showType = getIntent.getIntExtra("showType", 0);
            if (!TextUtils.isEmpty(orderNo)) { // 传入聚合订单号以获取对应订单信息
                orderInfo = (UOrderInfo) Extend.getInstance()
                        .callFunction("commom", "getOrderInfo", orderNo);
            }
            // A paid order is reported once it has been read here: the report removes the saved order.
            if (showType == 1) {
                Extend.getInstance().callFunction("commom", "reportCollection3", getIntent.getStringExtra("paidResult"));
            }
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }

        TitleLayoutView titleView = (TitleLayoutView) this.findViewById(ResUtil.getId("gallerel_title_layput"));
        titleView.setStatus(false, false, false, true, ResUtil.getString("gallerel_pay_result"));

        successLayout = (LinearLayout) findViewById(ResUtil.getId("gallerel_result_succ"));
        failLayout = (LinearLayout) findViewById(ResUtil.getId("gallerel_result_fail"));
        queryLayout = (LinearLayout) findViewById(ResUtil.getId("gallerel_result_query"));
        queryingText = (TextView)findViewById(ResUtil.getId("gallerel_pay_querying"));
        int succVis = View.GONE;
        int failVis = View.GONE;
        int queryVis = View.GONE;
        // A showType outside 0 to 2 leaves all three layouts hidden.
        if (showType == 0) {
            failVis = View.VISIBLE;
            } else if(showType==1){
            succVis = View.VISIBLE;
        }else if(showType==2){
            queryVis=View.VISIBLE;
        }
        failLayout.setVisibility(failVis);
        successLayout.setVisibility(succVis);
        queryLayout.setVisibility(queryVis);
        if(showType==2){
            //查询中
            countdown=10;
            String ft = ResUtil.getString( "gallerel_pay_querying");
            // The string resource is used as a format with one integer slot for the seconds left,
            // for example showing 10 on the first frame.
            ft=String.format(ft,countdown);
            queryingText.setText(ft);
            // post runs the first tick on the UI thread as soon as the queue reaches it, not one
            // second later.
            queryLayout.post(queryRunnable);
        }



    }
    /**
     * With countdown 10, ticks run at 10 down to 0, which is 11 ticks about one second apart.
     * Queries go out at 9, 6, 3 and 0, since only those are multiples of 3. The tick that finds -1
     * shows the fail layout and stops reposting.
     */
    public final Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            if (queryLayout == null) {
                return;
            }
            // A tick already queued after a success, which set showType to 1, does nothing here.
            if(showType!=2){
                return;
            }
            // With no order number the runnable does nothing and never reposts, so the querying
            // layout stays on its first text.
            if (!TextUtils.isEmpty(orderNo)) {
                if (countdown >= 0) {
                    if (countdown % 3 == 0) {
                        //正在查询
                        Extend.getInstance().callFunction("commom", "queryOrder",
                                orderNo, new UXNotifier() {
                                    @Override
                                    public void onSuccess(String product) {

                                        LogUtil.d(TAG, "query pay succ: " + product);
                                        // 付款成功
                                        showType = 1;
                                        failLayout.setVisibility(View.GONE);
                                        successLayout.setVisibility( View.VISIBLE);
                                        queryLayout.setVisibility(View.GONE);
                                        // Removes any queued tick so the countdown stops under the
                                        // success layout. showType 1 also stops any tick that
                                        // still runs.
                                        queryLayout.removeCallbacks(queryRunnable);
                                        Extend.getInstance().callFunction("commom", "reportCollection3", product);

                                    }

                                    @Override
                                    public void onFailed(String msg) {
                                        // Nothing to do here; the next query goes out three ticks
                                        // later, or the countdown ends first.
                                        LogUtil.w(TAG, "query fail");
                                        //后继续去查询
                                    }
                                });
                    }
                    String ft = ResUtil.getString( "gallerel_pay_querying");
                    ft=String.format(ft,countdown);
                    queryingText.setText(ft);
                    countdown--;
                    queryLayout.postDelayed(queryRunnable, 1000);
                } else {
                    //超时
                    showType=2;
                    failLayout.setVisibility(View.VISIBLE);
                    successLayout.setVisibility( View.GONE);
                    queryLayout.setVisibility(View.GONE);
                }

            }

        }
    };
    @Override
    public void onDestroy() {

        // queryRunnable is only ever posted to queryLayout, so removing it there stops all pending
        // ticks before the views go away.
        if(queryLayout!=null){
            queryLayout.removeCallbacks(queryRunnable);
        }
        super.onDestroy();
    }
}

/*
 * Shows a checkout screen for one order and lets the user pick a payment method and an optional
 * coupon. It creates the order through the "commom" Extend function "doPay", then hands payment to
 * a web page or to a payment plugin. The order and the method list arrive as JSON intent extras in
 * onCreate; refreshPriceDisplay and updatePayWays draw the price, coupon and method views from
 * orderInfo, coupon, payTypes and selectedIndex. After payment, onActivityResult, onResume and
 * dispatchPay query the order by sdkOrderNo and report success, failure or cancel through further
 * Extend calls. finishWithResult is the shared exit for failure and cancel. The static helpers
 * read and write the activity's public fields through the instance passed to them.
 */
package com.gallerel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.gallerel.common.RequestCode;
import com.gallerel.common.ErrorCode;
import com.gallerel.core.UXImpl;
import com.gallerel.core.LogHelper;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.notifier.PayNotifier;
import com.gallerel.notifier.UXNotifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.entify.CouponInfo;
import com.gallerel.ui.entify.PayItemAdapter;
import com.gallerel.ui.entify.PayTypeInfo;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends UxBaseActivity implements View.OnClickListener {

    public TextView typeText;
    public PayItemAdapter adapter;
    public ListView listView;
    public TextView goodsNameText;
    public TextView priceText;
    public Button payButton;
    public LinearLayout recommendLayout;
    public ImageView typeIcon;
    public TextView discountText;
    public LinearLayout discountLayout;
    public TextView noChooseText;
    /**
     * Parsed from the "orderInfo" extra in onCreate. onClick fills methodCode, disToken and
     * couponId on it before each doPay call, and the callbacks read outOrderNo and outExtendParams
     * from it when reporting the outcome.
     */
    public UOrderInfo orderInfo;
    /**
     * Set by a failed doPay or a failed plugin payment. finishWithResult reports onPayFailed or
     * onPayCancel depending on it, and onResume skips the wechat order query while it is non-null.
     */
    public ErrorInfo error;
    public TextView discountValueText;
    /**
     * Null means no coupon. It is set from the CouponsActivity result and read by
     * refreshPriceDisplay and by the pay button, which sends its code as couponId.
     */
    public CouponInfo coupon;
    /**
     * Set when PayWebActivity returns, so the next onResume only redraws the screen instead of
     * entering the wechat query branch. onActivityResult runs before onResume, so the flag is
     * already set when onResume checks it.
     */
    public boolean returnedFromActivity = false;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Index into payTypes of the method that will be paid. List taps update it, and so does
     * updatePayWays when it finds a recommended method.
     */
    public int selectedIndex = DEFAULT_INDEX;
    /**
     * False means show only the recommended method when there is one; updatePayWays forces it to
     * true when there are zero or one methods.
     */
    public boolean showAllPayWays = false;
    /**
     * Becomes true after the first doPay answer, success or failure. onClick creates an order only
     * while it is false, so later taps of the pay button do nothing.
     */
    public boolean orderCreated = false;
    /**
     * Guards the wechat order query in onResume so that it starts at most once.
     */
    public boolean queryStarted = false;
    /**
     * Order number returned by doPay. It is passed to PayWebActivity, to the payment plugins and
     * to every queryOrder call.
     */
    public String sdkOrderNo = "";
    /**
     * First payTypes entry with recommended set, as found by updatePayWays. It stays set after the
     * full list is shown, so that entry can still be marked as selected.
     */
    public PayTypeInfo recommendedPayType = null;
    /**
     * Exit confirmation dialog, built lazily by handleBack and reused on later back presses.
     */
    public CustomDialog dialog;

    /**
     * Payment methods in the order they appear in the "methodList" extra; entries that fail to
     * parse are left out.
     */
    public final ArrayList<PayTypeInfo> payTypes = new ArrayList<>();

    /**
     * Dispatches taps by resolved resource id. The pay button validates the selection, copies the
     * chosen method and coupon onto orderInfo and, if no order exists yet, calls doPay, either at
     * once or after a confirmation dialog. The other ids open the coupon picker, expand the method
     * list, or start the exit flow.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResUtil.getId("gallerel_pay_button")) {
            // Guards an empty method list before indexing, since the default selectedIndex of 0
            // would be out of range. A null entry at the selected index also stops here, with a
            // warning toast.
            if (payTypes.size() == 0 || payTypes.get(selectedIndex) == null) {
                ToastUtil.showRes("gallerel_tip_payway_empty", ToastUtil.TYPE_WARN);
            } else {
                LogUtil.d(TAG, "dopay selectGrid: " + selectedIndex);
                LogUtil.d(TAG, "dopay code: " + payTypes.get(selectedIndex).code);
                String code = payTypes.get(selectedIndex).code;
                String disToken = payTypes.get(selectedIndex).disToken;
                orderInfo.methodCode = code;
                orderInfo.disToken = disToken;
                // Without a coupon, couponId is the empty string rather than null, so the check
                // below can rely on TextUtils.isEmpty.
                if (coupon != null) {
                    orderInfo.couponId = coupon.code;
                } else {
                    orderInfo.couponId = "";
                }
                if (!orderCreated) {
                    // doPay runs straight away when either the method's disToken or the couponId
                    // is empty. Only when both are present does the confirmation dialog come
                    // first, and its cancel-side button then runs the same request. For example, a
                    // method with disToken "a" and no coupon pays directly.
                    if (TextUtils.isEmpty(disToken) || TextUtils.isEmpty(orderInfo.couponId)) {
                        UIUtil.showLoading(PayActivity.this);
                        // PayNotifier wraps orderInfo. doPay reports the created order to
                        // onSuccess as JSON or the error to onFailed, and both hide the loading
                        // view shown just before.
                        Extend.getInstance().callFunction("commom", "doPay", new PayNotifier(orderInfo) {
                            @Override
                            public void onSuccess(JSONObject data) {
                                UIUtil.removeLoading();
                                orderCreated = true;
                                try {

                                    // optString and optInt return "" and 0 for missing keys, so an
                                    // answer without openType takes the plugin path below.
                                    sdkOrderNo = data.optString("orderNo");
                                    int openType = data.optInt("openType");
                                    String paymentInfo = data.optString("paymentInfo");
                                    // openType 1 sends paymentInfo as a URL to PayWebActivity and
                                    // waits for RequestCode.PayWeb in onActivityResult. Any other
                                    // value treats the answer as a plugin payment described by
                                    // route and method, which dispatchPay handles.
                                    if (openType == 1) {
                                        try {
                                            Intent intent = new Intent(PayActivity.this, PayWebActivity.class);
                                            intent.putExtra("url", paymentInfo);
                                            intent.putExtra("sdkOrderNo", sdkOrderNo);
                                            startActivityForResult(intent, RequestCode.PayWeb);
                                        } catch (Throwable e) {
                                            LogUtil.errorDB(TAG, e);
                                        }
                                    } else {
                                        int route = data.optInt("route");
                                        int method = data.optInt("method");
                                        String ammount = data.optString("paymentAmount");
                                        dispatchPay(PayActivity.this, route, method, paymentInfo);
                                    }

                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailed(ErrorInfo err) {
                                UIUtil.removeLoading();
                                orderCreated = true;
                                error = err;
                                try {
                                    // ShowTokenInvalid returns a Boolean. True means it has dealt
                                    // with the error itself, so nothing else runs and the activity
                                    // stays open.
                                    if ((Boolean) Extend.getInstance().callFunction("commom", "ShowTokenInvalid", PayActivity.this, err, false)) {
                                        return;
                                    }
                                    // The seven subcodes checked by isOrderCreateError show the
                                    // limit dialog, whose button later calls finishWithResult.
                                    // Subcode 100002 finishes the activity and, for channel type
                                    // 1, also opens the real-name dialog. Any other error just
                                    // finishes through finishWithResult, which reports from the
                                    // stored error.
                                    if (isOrderCreateError(PayActivity.this, err)) {
                                        showLimitDialog(PayActivity.this);
                                    } else {
                                        String subCode = err.getSubCode();
                                        if (!TextUtils.isEmpty(subCode) && subCode.equals("sdk.pay.order.create.100002")) {
                                            if (Extend.getInstance().getChannelType() == 1) {
                                                finishWithResult(PayActivity.this);
                                                showRealNameDialog(PayActivity.this);
                                            } else {
                                                finishWithResult(PayActivity.this);
                                            }
                                        } else {
                                            finishWithResult(PayActivity.this);
                                        }
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        // Confirmation dialog for the case where both disToken and coupon are
                        // present. The cancel-labelled button carries the listener and continues
                        // with doPay; the confirm button is shown gray and has no listener here.
                        new CustomDialog.Builder(this)
                                .setTitle(ResUtil.getString("gallerel_tishi_title"))
                                .setTextCancel(ResUtil.getString("gallerel_text_jixu"))
                                .setTextConfirm(ResUtil.getString("gallerel_dialog_button_t_cancle"))
                                .setConfirmButtonGray(true)
                                .setContent(ResUtil.getString("gallerel_pay_warning_yhq"))
                                .setListenerCancle(new CustomDialog.onClickButton() {
                                    @Override
                                    public void onClick(View v) {
                                        UIUtil.showLoading(PayActivity.this);
                                        // Same request and callbacks as the direct path above, so
                                        // a change to one copy needs the same change in the other.
                                        Extend.getInstance().callFunction("commom", "doPay", new PayNotifier(orderInfo) {
                                            @Override
                                            public void onSuccess(JSONObject data) {
                                                UIUtil.removeLoading();
                                                orderCreated = true;
                                                try {
                                                    sdkOrderNo = data.optString("orderNo");
                                                    int openType = data.optInt("openType");
                                                    String paymentInfo = data.optString("paymentInfo");
                                                    if (openType == 1) {
                                                        try {
                                                            Intent intent = new Intent(PayActivity.this, PayWebActivity.class);
                                                            intent.putExtra("url", paymentInfo);
                                                            intent.putExtra("sdkOrderNo", sdkOrderNo);
                                                            startActivityForResult(intent, RequestCode.PayWeb);
                                                        } catch (Throwable e) {
                                                            LogUtil.errorDB(TAG, e);
                                                        }
                                                    } else {
                                                        int route = data.optInt("route");
                                                        int method = data.optInt("method");
                                                        String ammount = data.optString("paymentAmount");
                                                        dispatchPay(PayActivity.this, route, method, paymentInfo);
                                                    }
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void onFailed(ErrorInfo err) {
                                                UIUtil.removeLoading();
                                                orderCreated = true;
                                                error = err;
                                                try {
                                                    if ((Boolean) Extend.getInstance().callFunction("commom", "ShowTokenInvalid", PayActivity.this, err, false)) {
                                                        return;
                                                    }
                                                    if (isOrderCreateError(PayActivity.this, err)) {
                                                        showLimitDialog(PayActivity.this);
                                                    } else {
                                                        String subCode = err.getSubCode();
                                                        if (!TextUtils.isEmpty(subCode) && subCode.equals("sdk.pay.order.create.100002")) {
                                                            if (Extend.getInstance().getChannelType() == 1) {
                                                                finishWithResult(PayActivity.this);
                                                                showRealNameDialog(PayActivity.this);
                                                            } else {
                                                                finishWithResult(PayActivity.this);
                                                            }
                                                        } else {
                                                            finishWithResult(PayActivity.this);
                                                        }
                                                    }
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }).build()
                                .show();

                    }
                }
            }
        } else if (viewId == ResUtil.getId("gallerel_choose_coupon")) {
            // The coupon picker gets the current coupon code, if any, and the order amount as a
            // plain string. Its answer comes back through RequestCode.COUPON in onActivityResult.
            Intent intent = new Intent(PayActivity.this, CouponsActivity.class);
            if (coupon != null) {
                intent.putExtra("code", coupon.code);
            }
            intent.putExtra("amount", orderInfo.amount.toString());
            startActivityForResult(intent, RequestCode.COUPON);
        } else if (viewId == ResUtil.getId("gallerel_more_payway")) {
            // Switching to the full list keeps selectedIndex and recommendedPayType, so the
            // recommended entry stays selected.
            updatePayWays(true);
        } else if (viewId == ResUtil.getId("gallerel_back")) {
            handleBack();
        } else if (viewId == ResUtil.getId("gallerel_close")) {
            handleBack();
        }
    }


    /**
     * Parses the intent extras, binds the views and draws the first state. The "orderInfo" extra
     * is required: without it orderInfo stays null and reading goodsName below throws.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String orderInfoStr = getIntent().getStringExtra("orderInfo");
        if (!TextUtils.isEmpty(orderInfoStr)) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();//不需要转义
            orderInfo = gson.fromJson(orderInfoStr,
                    new TypeToken<UOrderInfo>() {
                    }.getType());
        }
        final String methodListStr = getIntent().getStringExtra("methodList");
        if (!TextUtils.isEmpty(methodListStr)) {
            try {

                LogUtil.i(TAG, "methodListStr = " + methodListStr);
                final JSONArray arr = new JSONArray(methodListStr);
                Gson gson = new Gson();
                // Each array element is parsed on its own, so one malformed method is logged and
                // skipped while the rest are kept. An array that cannot be parsed at all leaves
                // payTypes empty.
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        String str = arr.optString(i);
                        final PayTypeInfo payTypeInfo = gson.fromJson(str, new TypeToken<PayTypeInfo>() {
                        }.getType());
                        LogUtil.d("ddddddd==", payTypeInfo.recommended+" "+payTypeInfo.code);
                        payTypes.add(payTypeInfo);
                    } catch (Throwable e) {
                        LogUtil.errorDB(TAG, e);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


        setContentView(ResUtil.getLayout("gallerel_pay_main2"));
        //初始化各个view
        final TitleLayoutView titleLayoutView = (TitleLayoutView) findViewById(ResUtil.getId("gallerel_title_layput"));
        // Two title layouts are supported. A TitleLayoutView is configured directly; otherwise the
        // plain title view gets the pay text, a hidden back icon and a visible close button.
        if (titleLayoutView != null) {
            titleLayoutView.setStatus(false, false, false, true, ResUtil.getString("gallerel_pay"));
        } else {
            final View gallerel_title_view = findViewById(ResUtil.getId("gallerel_title_view"));
            if (gallerel_title_view != null) {
                final TextView logo = (TextView) findViewById(ResUtil.getId("gallerel_logo"));
                logo.setText(ResUtil.getString("gallerel_pay"));
                final ImageView back = (ImageView) findViewById(ResUtil.getId("gallerel_back"));
                back.setVisibility(View.GONE);
                gallerel_title_view.findViewById(ResUtil.getId("gallerel_close")).setVisibility(View.VISIBLE);
            }
        }

        noChooseText = (TextView) findViewById(ResUtil.getId("gallerel_no_choose"));
        discountValueText = (TextView) findViewById(ResUtil.getId("gallerel_discount_value"));
        goodsNameText = (TextView) findViewById(ResUtil.getId("gallerel_goods_name"));
        priceText = (TextView) findViewById(ResUtil.getId("gallerel_price"));
        payButton = (Button) findViewById(ResUtil.getId("gallerel_pay_button"));
        recommendLayout = (LinearLayout) findViewById(ResUtil.getId("gallerel_recommend_layout"));
        typeText = (TextView) findViewById(ResUtil.getId("gallerel_type"));
        discountText = (TextView) findViewById(ResUtil.getId("gallerel_discount_tv"));
        typeIcon = (ImageView) findViewById(ResUtil.getId("gallerel_type_icon"));
        discountLayout = (LinearLayout) findViewById(ResUtil.getId("gallerel_discount"));
        listView = (ListView) findViewById(ResUtil.getId("gallerel_listview"));
        // List taps update both the adapter's highlight and selectedIndex. The positions match
        // payTypes because the adapter is built on that same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.changeSelected(position);
                selectedIndex = position;
            }
        });
        final String goodsname = orderInfo.goodsName;
        goodsNameText.setText(goodsname);
        // Prices are drawn only after the views are bound, and updatePayWays picks the initial
        // selection from the recommended flag.
        refreshPriceDisplay();
        updatePayWays(showAllPayWays);
    }


    /**
     * Handles two cases. Right after PayWebActivity returns, the content view is hidden for one
     * second and then shown again. Otherwise, once a wechat order exists without an error, the
     * order is queried once, on the first resume after it was created.
     */
    @Override
    public final void onResume() {
        LogUtil.i(TAG, "onResume");
        super.onResume();
        // The flag is cleared at once, so only the resume directly after the web page skips the
        // query branch.
        if (returnedFromActivity) {
            returnedFromActivity = false;
            //重置一下界面
            final View view = findViewById(android.R.id.content);
            view.setVisibility(View.GONE);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }
            }, 1000L);

        } else if (orderCreated && orderInfo.methodCode.equals("wechat") && error == null && !queryStarted) {
            // queryStarted is set right after the call rather than inside the callbacks, so a
            // second resume while the query is running does not start another one.
            UIUtil.showLoading(this);
            Extend.getInstance().callFunction("commom", "queryOrder", sdkOrderNo, new UXNotifier() {
                @Override
                public void onSuccess(String data) {
                    UIUtil.removeLoading();
                    try {
                        LogUtil.i(TAG, "query succe " + sdkOrderNo);
                        // A successful query opens PayQueryActivity with showType 1 and the
                        // returned data, starting it from the activity UXImpl reports as current,
                        // then calls finishAllBaseActivity.
                        Intent intent = new Intent(PayActivity.this, PayQueryActivity.class);
                        intent.putExtra("sdkOrderNod", sdkOrderNo);
                        intent.putExtra("showType", 1);
                        intent.putExtra("paidResult", data);
                        UXImpl.getInstance().getActivity().startActivityForResult(intent, RequestCode.PayWebQuery);
                        finishAllBaseActivity();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String data) {
                    UIUtil.removeLoading();
                    // On a failed query the dialog is built on UXImpl's current activity because
                    // this activity calls finish() right after showing it. The confirm button
                    // reports onPayCancel, and the cancel-side button opens PayQueryActivity with
                    // showType 2.
                    CustomDialog.Builder builder = new CustomDialog.Builder(UXImpl.getInstance().getActivity());
                    builder.setTextConfirm(ResUtil.getString("gallerel_pay_is_finish_no"));
                    builder.setTextCancel(ResUtil.getString("gallerel_pay_is_finish_yes"));
                    builder.setContent(ResUtil.getString("gallerel_pay_is_finish"));
                    builder.setCanBack(false);
                    builder.setConfirmButtonGray(true);
                    builder.setListenerConfirm(new CustomDialog.onClickButton() {
                        @Override
                        public void onClick(View v) {
                            Extend.getInstance().callFunction("commom", "onPayCancel", orderInfo.outOrderNo);
                        }
                    });
                    builder.setListenerCancle(new CustomDialog.onClickButton() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UXImpl.getInstance().getActivity(), PayQueryActivity.class);
                            intent.putExtra("sdkOrderNod", sdkOrderNo);
                            intent.putExtra("showType", 2);
                            UXImpl.getInstance().getActivity().startActivityForResult(intent, RequestCode.PayWebQuery);
                        }
                    });
                    CustomDialog customDialog = builder.build();
                    customDialog.show();
                    finish();
                }
            });
            queryStarted = true;
        }

    }

    /**
     * Handles results from the web payment page and from the coupon picker. For RequestCode.PayWeb
     * it always sets returnedFromActivity, but it queries the order only on RESULT_OK; the query
     * answers are handled the same way as in onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.PayWeb) {
            returnedFromActivity = true;
            LogUtil.i(TAG, "onActivityResult");
            if (resultCode == RESULT_OK) {

                UIUtil.showLoading(this);
                Extend.getInstance().callFunction("commom", "queryOrder", sdkOrderNo, new UXNotifier() {
                    @Override
                    public void onSuccess(String data) {
                        UIUtil.removeLoading();
                        try {
                            LogUtil.i(TAG, "query succe " + sdkOrderNo);
                            Intent intent = new Intent(PayActivity.this, PayQueryActivity.class);
                            intent.putExtra("sdkOrderNod", sdkOrderNo);
                            intent.putExtra("showType", 1);
                            intent.putExtra("paidResult", data);
                            UXImpl.getInstance().getActivity().startActivityForResult(intent, RequestCode.PayWebQuery);
                            finishAllBaseActivity();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String data) {
                        UIUtil.removeLoading();
                        CustomDialog.Builder builder = new CustomDialog.Builder(UXImpl.getInstance().getActivity());
                        builder.setTextConfirm(ResUtil.getString("gallerel_pay_is_finish_no"));
                        builder.setTextCancel(ResUtil.getString("gallerel_pay_is_finish_yes"));
                        builder.setContent(ResUtil.getString("gallerel_pay_is_finish"));
                        builder.setCanBack(false);
                        builder.setConfirmButtonGray(true);
                        builder.setListenerConfirm(new CustomDialog.onClickButton() {
                            @Override
                            public void onClick(View v) {
                                Extend.getInstance().callFunction("commom", "onPayCancel", orderInfo.outOrderNo);
                            }
                        });
                        builder.setListenerCancle(new CustomDialog.onClickButton() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(UXImpl.getInstance().getActivity(), PayQueryActivity.class);
                                intent.putExtra("sdkOrderNod", sdkOrderNo);
                                intent.putExtra("showType", 2);
                                UXImpl.getInstance().getActivity().startActivityForResult(intent, RequestCode.PayWebQuery);
                            }
                        });
                        CustomDialog customDialog = builder.build();
                        customDialog.show();
                        finish();
                    }
                });
            }
        }
        // A RESULT_OK with an empty CouponInfo extra clears the coupon, while a string that fails
        // to parse is logged and the previous coupon is kept. Any other result code leaves the
        // coupon and the prices untouched.
        if (requestCode == RequestCode.COUPON) {
            LogUtil.i(TAG, "onActivityResult: " + resultCode);
            if (resultCode == RESULT_OK) {
                final String reuturnData = data.getStringExtra("CouponInfo");
                LogUtil.i(TAG, "selectCoupon: " + reuturnData);
                if (!TextUtils.isEmpty(reuturnData)) {
                    try {
                        final Gson gson = new Gson();
                        coupon = gson.fromJson(reuturnData, new TypeToken<CouponInfo>() {
                        }.getType());
                    } catch (Throwable e) {
                        LogUtil.errorDB(TAG, e);
                    }
                } else {
                    coupon = null;
                }
                refreshPriceDisplay();
            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false after handleBack keeps the default back handling from finishing the
        // activity, so leaving always goes through the exit dialog.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Draws the coupon value, the order price and the pay button text from orderInfo.amount and
     * coupon. Type 2 coupons are discounts whose faceValue is on a scale of ten; any other type
     * subtracts faceValue as an amount.
     */
    public final void refreshPriceDisplay() {
        if (coupon == null) {
            noChooseText.setVisibility(View.VISIBLE);
            discountValueText.setVisibility(View.GONE);
        } else {
            discountValueText.setVisibility(View.VISIBLE);
            noChooseText.setVisibility(View.GONE);
            final DecimalFormat format = new DecimalFormat("-￥###.##");
            // Worked example for type 2: amount 100 and faceValue 8 give s1 = 2, discountBig = 0.2
            // and a saving of 20.00, shown as "-￥20" because the pattern drops zero decimals. With
            // amount 33.33 and faceValue 9 the saving is 3.333, rounded down to 3.33. Dividing by
            // ten always terminates, so the plain BigDecimal divide does not throw.
            if (coupon.type == 2) {
                BigDecimal s1 = new BigDecimal("10").subtract(coupon.faceValue);
                LogUtil.i(TAG, "S1--------------" + s1.toString());
                BigDecimal discountBig = s1.divide(new BigDecimal("10"));
                BigDecimal discountedPrice = orderInfo.amount.multiply(discountBig).setScale(2, RoundingMode.DOWN);
                LogUtil.i(TAG, "S2--------------" + s1.toString());
                String str = format.format(discountedPrice);
                discountValueText.setText(str);
            } else {
                // Fixed-value coupon: a faceValue of 5 is shown as "-￥5".
                String str = format.format(coupon.faceValue); //需要将浮点型转换成字符串进行输出
                discountValueText.setText(str);
            }
        }

        final DecimalFormat format = new DecimalFormat("￥###.##");
        String str = format.format(orderInfo.amount); //需要将浮点型转换成字符串进行输出
        priceText.setText(str);
        String goStr = ResUtil.getString("gallerel_pay_go");
        // gallerel_pay_go is used as a format string, with the formatted price as its argument.
        goStr = String.format(goStr, str);
        //没有优惠直接退出
        if (coupon == null) {
            payButton.setText(goStr);
            return;
        }
        //打折
        if (coupon.type == 2) {
            // Continuing the examples, 100 x 0.8 = 80.00 puts "￥80" into the button text. 33.33 x
            // 0.9 = 29.997, rounded up to 30.00, gives "￥30".
            BigDecimal  discount = coupon.faceValue.divide(new BigDecimal("10"));
            String discountedPrice = format.format(orderInfo.amount.multiply(discount).setScale(2, RoundingMode.UP)); //需要将浮点型转换成字符串进行输出
            goStr = ResUtil.getString("gallerel_pay_go");
            goStr = String.format(goStr, discountedPrice);
            payButton.setText(goStr);
            //减免
        } else {
            // With amount 30 and faceValue 5 the button shows the gallerel_pay_go text with "￥25".
            BigDecimal  discount = coupon.faceValue;
            String discountedPrice = format.format(orderInfo.amount.subtract(discount)); //需要将浮点型转换成字符串进行输出
            goStr = ResUtil.getString("gallerel_pay_go");
            goStr = String.format(goStr, discountedPrice);
            payButton.setText(goStr);
        }
    }


    /**
     * Hands a created order to the payment plugin chosen by route, checking isSupport first. A
     * missing plugin or an unmatched route goes straight to the shared notifier's onFailed with
     * PLUGIN_FAIL or PAY_UNKNOWB, and that path ends through finishWithResult.
     */
    public static void dispatchPay(final PayActivity activity, int route, int method, String
            paymentInfo) {
        // On plugin success the order is queried. Both query outcomes report onPaySuccess with the
        // order numbers and outExtendParams and then finish; only a successful query also sends
        // reportCollection3 with the query data.
        final Notifier tempNotifier = new Notifier() {
            @Override
            public void onSuccess(String data) {
                Extend.getInstance().callFunction("commom", "queryOrder", activity.sdkOrderNo, new UXNotifier() {
                    @Override
                    public void onSuccess(String data) {
                        UIUtil.removeLoading();
                        Extend.getInstance().callFunction("commom", "reportCollection3", data);
                        Extend.getInstance().callFunction("commom", "onPaySuccess", activity.orderInfo.outOrderNo, activity.sdkOrderNo, activity.orderInfo.outExtendParams);
                        activity.finish();
                    }

                    @Override
                    public void onFailed(String data) {
                        UIUtil.removeLoading();
                        Extend.getInstance().callFunction("commom", "onPaySuccess", activity.orderInfo.outOrderNo, activity.sdkOrderNo, activity.orderInfo.outExtendParams);
                        activity.finish();
                    }
                });
            }

            @Override
            public void onFailed(ErrorInfo err) {
                // The stored error later decides, inside finishWithResult, between onPayCancel and
                // onPayFailed.
                activity.error = err;
                LogUtil.i(activity.TAG, "call pay fail");
                finishWithResult(activity);
            }
        };
        // Routes 200, 201 and 360 pass the order number and paymentInfo. Routes 554 and 528 also
        // pass the activity, and 340 passes the activity and method as well.
        if (route == 200) { //支付宝
            if (Extend.getInstance().isSupport("alipay")) {
                Extend.getInstance().callFunction("alipay", "pay", activity.sdkOrderNo, paymentInfo, tempNotifier);
            } else {
                tempNotifier.onFailed(new ErrorInfo(ErrorCode.PLUGIN_FAIL));
            }
        } else if (route == 201) { //微信
            if (Extend.getInstance().isSupport("wechat")) {
                Extend.getInstance().callFunction("wechat", "pay", activity.sdkOrderNo, paymentInfo, tempNotifier);
            } else {
                tempNotifier.onFailed(new ErrorInfo(ErrorCode.PLUGIN_FAIL));
            }
        } else if (route == 554) { //京东
            if (Extend.getInstance().isSupport("jdpay")) {
                Extend.getInstance().callFunction("jdpay", "pay", activity, activity.sdkOrderNo, paymentInfo, tempNotifier);
            } else {
                tempNotifier.onFailed(new ErrorInfo(ErrorCode.PLUGIN_FAIL));
            }
        } else if (route == 366) { //微信小程序
            // Route 366 expects paymentInfo to be a JSON object and passes its appId and payUrl to
            // the wechat plugin's payMini. If parsing fails, the exception is only printed and
            // neither notifier callback runs.
            if (Extend.getInstance().isSupport("wechat")) {
                final JSONObject json;
                try {
                    json = new JSONObject(paymentInfo);
                    String appId = json.optString("appId");
                    String payUrl = json.optString("payUrl");
                    Extend.getInstance().callFunction("wechat", "payMini", activity.sdkOrderNo, appId, payUrl, tempNotifier);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                tempNotifier.onFailed(new ErrorInfo(ErrorCode.PLUGIN_FAIL));
            }
        } else if (route == 360) { //银联
            if (Extend.getInstance().isSupport("unionpay")) {
                Extend.getInstance().callFunction("unionpay", "pay", activity.sdkOrderNo, paymentInfo, tempNotifier);
            } else {
                tempNotifier.onFailed(new ErrorInfo(ErrorCode.PLUGIN_FAIL));
            }
        } else if (route == 340) {
            if (Extend.getInstance().isSupport("qmfpay")) {
                Extend.getInstance().callFunction("qmfpay", "pay", activity, activity.sdkOrderNo, method, paymentInfo, tempNotifier);
            } else {
                tempNotifier.onFailed(new ErrorInfo(ErrorCode.PLUGIN_FAIL));
            }
        } else if (route == 528) { //银联
            // Routes 360 and 528 both use the unionpay plugin; they differ only in whether the
            // activity is passed.
            if (Extend.getInstance().isSupport("unionpay")) {
                Extend.getInstance().callFunction("unionpay", "pay", activity, activity.sdkOrderNo, paymentInfo, tempNotifier);
            } else {
                tempNotifier.onFailed(new ErrorInfo(ErrorCode.PLUGIN_FAIL));
            }
        } else {//未知支付方式
            tempNotifier.onFailed(new ErrorInfo(ErrorCode.PAY_UNKNOWB));
        }
    }

    /**
     * Shared exit for failure and cancel. With no stored error, or an error whose code matches
     * ErrorCode.CANCLE, it reports onPayCancel with outOrderNo. Any other error reports
     * onPayFailed with both order numbers and the error's string form. The activity is finished in
     * every case.
     */
    public static void finishWithResult(PayActivity activity) {
        if (activity.error != null) {
            LogUtil.i(activity.TAG, "call pay fail do call back g");
            if (activity.error.getCode() == ErrorCode.CANCLE.getCode()) {
                Extend.getInstance().callFunction("commom", "onPayCancel", activity.orderInfo.outOrderNo);
            } else {
                Extend.getInstance().callFunction("commom", "onPayFailed", activity.orderInfo.outOrderNo, activity.sdkOrderNo, activity.error.toString());
            }
        } else {
            Extend.getInstance().callFunction("commom", "onPayCancel", activity.orderInfo.outOrderNo);
        }
        activity.finish();
    }

    /**
     * True only when subCode is non-empty and equals one of the seven values from
     * sdk.pay.order.create.100003 through 100009. The activity parameter is not read, and a null
     * or empty subCode gives false.
     */
    public static boolean isOrderCreateError(PayActivity activity, ErrorInfo err) {
        String subCode = err.getSubCode();
        boolean b = !TextUtils.isEmpty(subCode) && (subCode.equals("sdk.pay.order.create.100003")
                || subCode.equals("sdk.pay.order.create.100004")
                || subCode.equals("sdk.pay.order.create.100005")
                || subCode.equals("sdk.pay.order.create.100006")
                || subCode.equals("sdk.pay.order.create.100007")
                || subCode.equals("sdk.pay.order.create.100008")
                || subCode.equals("sdk.pay.order.create.100009"));
        return b;
    }

    /**
     * Inflates the limit layout, colours a keyword in each of its three optional text views, and
     * shows it in a dialog that cannot be dismissed with back. Its single button ends through
     * finishWithResult.
     */
    public static void showLimitDialog(final PayActivity activity) {
        final LayoutInflater inflater2 = LayoutInflater.from(activity);
        final View dialogView2 = inflater2.inflate(ResUtil.getLayout("gallerel_pay_limit"), null, false);
        final TextView textView = (TextView) dialogView2.findViewById(ResUtil.getId("gallerel_limit1"));
        if (textView != null) {
            final String content = ResUtil.getString("gallerel_pay_limit_tips_8");
            final String keyWord = ResUtil.getString("gallerel_pay_limit_tips_8_s");
            SpannableString mSpan = new SpannableString(content);
            final ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#EE2B47"));
            // Each keyword must occur in its content string, because indexOf returns -1 otherwise
            // and setSpan rejects a negative start. For content "abcde" and keyword "cd", start 2
            // and end 4 colour "cd".
            int start = content.indexOf(keyWord);
            int end = start + keyWord.length();
            mSpan.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(mSpan);
        }
        final TextView textView2 = (TextView) dialogView2.findViewById(ResUtil.getId("gallerel_limit2"));
        if (textView2 != null) {
            final String content = ResUtil.getString("gallerel_pay_limit_tips_8_16");
            final String keyWord = ResUtil.getString("gallerel_pay_limit_tips_8_16_s");
            SpannableString mSpan = new SpannableString(content);
            final ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#EE2B47"));
            int start = content.indexOf(keyWord);
            int end = start + keyWord.length();
            mSpan.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView2.setText(mSpan);
        }
        final TextView textView3 = (TextView) dialogView2.findViewById(ResUtil.getId("gallerel_limit3"));
        if (textView3 != null) {
            final String content = ResUtil.getString("gallerel_pay_limit_tips_16");
            final String keyWord = ResUtil.getString("gallerel_pay_limit_tips_16_s");
            SpannableString mSpan = new SpannableString(content);
            final ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#EE2B47"));
            int start = content.indexOf(keyWord);
            int end = start + keyWord.length();
            mSpan.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView3.setText(mSpan);
        }
        new CustomDialog.Builder(activity).setTitle(
                ResUtil.getString("gallerel_tishi_title"))
                .setView(dialogView2)
                .setSigleBtn(true)
                .setCanBack(false)
                .setListenerConfirm(new CustomDialog.onClickButton() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(activity);
                    }
                }).build()
                .show();
    }


    /**
     * The dialog uses UXImpl's current activity; in the doPay failure path, PayActivity has
     * already been finished by then. The button loads the real-name activity class by name, so a
     * missing class is only printed. When the class is found, it is started with showType 2 from
     * the given activity for RequestCode.RealName.
     */
    public static void showRealNameDialog(final PayActivity activity) {
        final Activity currentActivity = UXImpl.getInstance().getActivity();
        new CustomDialog.Builder(currentActivity).setTitle(
                ResUtil.getString("gallerel_tishi_title"))
                .setSigleBtn(true)
                .setTextConfirm(ResUtil.getString("gallerel_realname_title"))
                .setContent(ResUtil.getString("gallerel_pay_limit_tips_realname"))
                .setCanBack(false)
                .setListenerConfirm(new CustomDialog.onClickButton() {
                    @Override
                    public void onClick(View v) {
                        Class realNameActClass;
                        try {
                            realNameActClass = Class.forName("com.gallerel.channel.dxsdk.activity.RealNameActivity");
                            Intent intent = new Intent(currentActivity, realNameActClass);
                            intent.putExtra("showType", 2);
                            activity.startActivityForResult(intent, RequestCode.RealName);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }).build()
                .show();
    }


    /**
     * Chooses between the single recommended-method card and the full list. With isShowAll false
     * and two or more methods, the first recommended entry becomes selectedIndex and
     * recommendedPayType. With zero or one methods, or when none is recommended, the list is shown
     * instead. Example: with three methods and only the second recommended, the card shows that
     * one and index 1 is selected.
     */
    public final void updatePayWays(boolean isShowAll) {
        this.showAllPayWays = isShowAll;
        if (payTypes.size() == 0) {
            showAllPayWays = true;
        }
        if (payTypes.size() == 1) {
            showAllPayWays = true;
        }
        if (!showAllPayWays) {
            for (int i = 0; i < payTypes.size(); i++) {
                final boolean recommended = payTypes.get(i).recommended;
                LogUtil.i(TAG, "code ： " + payTypes.get(i).code + "  recommended: " + payTypes.get(i).recommended);
                if (recommended) {
                    selectedIndex = i;
                    recommendedPayType = payTypes.get(i);
                    break;
                }
            }

        }
        LogUtil.i(TAG, "isShowAll： " + showAllPayWays);
        LogUtil.i(TAG, "payWays size ：" + payTypes.size());
        if (showAllPayWays || recommendedPayType == null) {
            recommendLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A new adapter is built on payTypes on each call. When a recommended method was found
            // earlier, its row is marked selected by matching code.
            adapter = new PayItemAdapter(PayActivity.this, ResUtil.getLayout("gallerel_pay_item"), payTypes);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (recommendedPayType != null) {
                for (int i = 0; i < payTypes.size(); i++) {
                    if (recommendedPayType.code.equals(payTypes.get(i).code)) {
                        adapter.changeSelected(i);
                        break;
                    }
                }
            }
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            final String code = recommendedPayType.code;
            final String name = recommendedPayType.name;
            typeText.setText(name);
            LogUtil.i(TAG, "typecode： " + code);
            // The icon is looked up by the resource name gallerel_typecode_ plus the method code.
            // A result of 0 or less leaves the current icon in place.
            final int resid = ResUtil.getDrawable("gallerel_typecode_" + code);
            if (resid > 0) {
                typeIcon.setImageResource(resid);
            }
            final String cornerMark = recommendedPayType.cornerMark;
            LogHelper.log("cornerMark", cornerMark, TAG);
            LogUtil.i(TAG, "recommendedway.disAmount" + recommendedPayType.disAmount.toString());
            // A non-empty cornerMark is shown as a badge in the discount layout; otherwise that
            // layout is hidden.
            if (!TextUtils.isEmpty(cornerMark)) {
                discountLayout.setVisibility(View.VISIBLE);
                discountText.setText(cornerMark);
            } else {
                discountLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the exit dialog on the first call and shows the same instance afterwards. Its confirm
     * button ends through finishWithResult, which reports onPayCancel unless an error is stored.
     */
    @Override
    public final void handleBack() {
        if (dialog == null) {
            dialog = new CustomDialog.Builder(this)
                    .setContent(ResUtil.getString(this, "gallerel_pay_exit_tips"))
                    .setConfirmButtonGray(true)
                    .setCanBack(true)
                    .setTextConfirm(ResUtil.getString("gallerel_pay_exit_yes"))
                    .setTextCancel(ResUtil.getString("gallerel_pay_exit_no"))
                    .setListenerConfirm(new CustomDialog.onClickButton() {
                        @Override
                        public void onClick(View v) {
                            finishWithResult(PayActivity.this);
                        }
                    }).build();
            dialog.show();
        } else {
            dialog.show();
        }
    }

}

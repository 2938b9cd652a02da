/*
 * Lists the coupons usable for a payment amount and returns the chosen one to the caller. The
 * launching Intent supplies the amount and the code of a coupon to preselect. onCreate asks Extend
 * for the coupon list and sets up the grid, and the onSuccess callback parses the JSON array into
 * coupons, reapplies the preselection and toggles the empty view. Taps and selection changes on
 * the grid both pass through selectCoupon, which checks the amount limit and the validity dates
 * before marking a coupon. The next button returns RESULT_OK with the chosen coupon as JSON, while
 * close, back and the back key return CANCEL_RESULT_CODE.
 */
package com.gallerel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.gallerel.core.LogHelper;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.entify.CouponAdapter;
import com.gallerel.ui.entify.CouponInfo;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 可用优惠卷列表
 */
public class CouponsActivity extends UxBaseActivity implements View.OnClickListener {
    /**
     * Visible only when the list is empty; discountsView and nextButton follow the opposite rule.
     */
    public LinearLayout emptyView;
    public LinearLayout discountsView;
    public GridView gridView;
    public Button nextButton;

    /**
     * Final and cleared in place rather than replaced. The adapter is built on this same
     * reference, and selectCoupon and onClick index into it.
     */
    public final ArrayList<CouponInfo> coupons = new ArrayList<>();

    public CouponAdapter couponAdapter;
    /**
     * Code of the coupon to preselect; a null or empty value skips preselection.
     */
    public String primaryCode = "";
    /**
     * Remains null unless the next button finds an index inside the list. Only then is it sent
     * back as JSON.
     */
    public CouponInfo selectedCoupon;
    /**
     * Raw amount text from the Intent. It is parsed to BigDecimal for the coupon request, for the
     * adapter and again in selectCoupon for the limit check.
     */
    public String amount = "";
    /**
     * Same value as Activity.RESULT_CANCELED, which is also 0.
     */
    public static final int CANCEL_RESULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayout("gallerel_coupon_layout"));
        emptyView = (LinearLayout) findViewById(ResUtil.getId("gallerel_empty"));
        discountsView = (LinearLayout) findViewById(ResUtil.getId("gallerel_discounts"));
        gridView = (GridView) findViewById(ResUtil.getId("gallerel_listview"));
        nextButton = (Button) findViewById(ResUtil.getId("gallerel_next"));
        // Two title layouts are handled: a TitleLayoutView when present, otherwise a plain title
        // view whose back icon is hidden and whose close icon is shown.
        TitleLayoutView tlv = (TitleLayoutView) findViewById(ResUtil.getId("gallerel_title_layput"));
        if (tlv != null) {
            tlv.setStatus(false, false, false, true, ResUtil.getString("gallerel_user_discount_t"));
        } else if (findViewById(ResUtil.getId("gallerel_title_view")) != null) {
            ((TextView) findViewById(ResUtil.getId("gallerel_logo"))).setText(ResUtil.getString("gallerel_user_discount_t"));
            ((android.widget.ImageView) findViewById(ResUtil.getId("gallerel_back"))).setVisibility(View.GONE);
            ((android.widget.ImageView) findViewById(ResUtil.getId("gallerel_close"))).setVisibility(View.VISIBLE);
        }
        Intent intent = getIntent();
        primaryCode = intent.getStringExtra("code");
        amount = intent.getStringExtra("amount");
        LogUtil.i(TAG, "primarySelectCode:" + primaryCode);
        LogUtil.i(TAG, "amount:" + amount);

        // amount must parse as a BigDecimal here; the other arguments are passed as given.
        Extend.getInstance().callFunction("commom", "geCouponList",
                "1,2,3,4", "1", new BigDecimal(amount), new Notifier() {
                    @Override
                    public void onSuccess(String str) {
                        LogHelper.log("coupon data: ", str, TAG);
                        try {
                            // Clearing first means a repeated callback replaces the list instead
                            // of appending duplicates.
                            coupons.clear();
                            Gson gson = new Gson();
                            // The response must be a JSON array. Each element maps to a CouponInfo
                            // in order, so list positions match grid positions.
                            JsonArray accounts = gson.fromJson(str, JsonArray.class);
                            Iterator it = accounts.iterator();
                            while (it.hasNext()) {
                                JsonElement json = (JsonElement) it.next();
                                CouponInfo ai = gson.fromJson(json, CouponInfo.class);
                                coupons.add(ai);
                            }

                            // Marks the first coupon whose code equals primaryCode; no match
                            // leaves the adapter's selection as it was.
                            if (!TextUtils.isEmpty(primaryCode)) {
                                for (int i = 0; i < coupons.size(); i++) {
                                    CouponInfo ai = coupons.get(i);
                                    if (primaryCode.equals(ai.code)) {
                                        couponAdapter.changeSelected(i);
                                        break;
                                    }
                                }
                            }
                            couponAdapter.notifyDataSetChanged();
                        } catch (Throwable e) {
                            LogUtil.errorDB(TAG, e);
                        }
                        // An empty array [], for example, shows the empty view, hides the
                        // discounts and makes the next button invisible but still laid out.
                        if (coupons.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            discountsView.setVisibility(View.GONE);
                            nextButton.setVisibility(View.INVISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            discountsView.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errInfo) {
                        // On failure the activity, the error info and true are passed to the
                        // ShowTokenInvalid function, and the list stays as it was.
                        Extend.getInstance().callFunction("commom", "ShowTokenInvalid",
                                CouponsActivity.this, errInfo, true);
                    }
                });

        coupons.clear();
        couponAdapter = new CouponAdapter(this, ResUtil.getLayout("gallerel_account_qb_item"), 2, coupons);
        // Clicks and selection changes share selectCoupon, so both apply the same checks.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCoupon(CouponsActivity.this, position);
            }
        });
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectCoupon(CouponsActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        try {
            // A non-numeric amount is logged, and the adapter's use amount stays unset.
            BigDecimal nowAmout = new BigDecimal(amount);
            couponAdapter.setUseAmount(nowAmout);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        gridView.setAdapter(couponAdapter);
        couponAdapter.notifyDataSetChanged();

        // Unless the coupon callback has already refilled the list after the clear above, it is
        // empty here. The loop then finds nothing, and the empty view shows until onSuccess runs.
        if (!TextUtils.isEmpty(primaryCode)) {
            for (int i = 0; i < coupons.size(); i++) {
                CouponInfo ai = coupons.get(i);
                if (primaryCode.equals(ai.code)) {
                    couponAdapter.changeSelected(i);
                    break;
                }
            }
        }

        if (coupons.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            discountsView.setVisibility(View.GONE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            discountsView.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Static, taking the activity as a parameter. An out-of-range position or a null entry is
     * ignored. A coupon that fails a check shows a warning toast and leaves the previous selection
     * in place.
     */
    public static void selectCoupon(CouponsActivity activity, int position) {
        if (position < 0 || position >= activity.coupons.size()) {
            return;
        }
        CouponInfo ci = activity.coupons.get(position);
        if (ci == null) {
            return;
        }
        //判断优惠卷金额限制
        if (ci.type == 3) {
            // Only type 3 coupons reach this check. BigDecimal.compareTo ignores scale and returns
            // -1, 0 or 1. For example, amount 50 against msa 100 gives -1 and a warning, while
            // 100.00 against 100 gives 0 and passes.
            try {
                BigDecimal nowAmout = new BigDecimal(activity.amount);
                LogUtil.i(activity.TAG, "couponInfo.msa: " + ci.msa);
                LogUtil.i(activity.TAG, "nowAmout: " + nowAmout);
                LogUtil.i(activity.TAG, "nowAmout.compareTo( couponInfo.msa) : " + nowAmout.compareTo(ci.msa));
                if (nowAmout.compareTo(ci.msa) == -1) {
                    ToastUtil.showRes("gallerel_coupon_amount_limit", ToastUtil.TYPE_WARN);
                    return;
                }

            } catch (Throwable e) {
                // A non-numeric amount is logged, and the date checks still run.
                LogUtil.errorDB(activity.TAG, e);
            }
        }
        Date now = new Date();
        // Both times must match this exact pattern and are read in the device's default time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The end time itself counts as expired. A coupon passes only while now is strictly
            // before endTime and not before startTime.
            if (!now.before(df.parse(ci.endTime))) {
                ToastUtil.showRes("gallerel_coupon_out_of_date", ToastUtil.TYPE_WARN);
                return;
            }
            if (now.before(df.parse(ci.startTime))) {
                ToastUtil.showRes("gallerel_coupon_before_of_date", ToastUtil.TYPE_WARN);
                return;
            }
        } catch (ParseException e) {
            // A time that fails to parse is logged, and the coupon is then selected without the
            // date check.
            LogUtil.errorDB(activity.TAG, e);
        }

        // Reached only when every applicable check passed, or when a check failed to parse.
        activity.couponAdapter.changeSelected(position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getId("gallerel_next")) {
            Intent intent = new Intent();
            // An index outside the list leaves selectedCoupon as it was, null if never set. In
            // that case RESULT_OK is returned without a CouponInfo extra.
            int select = couponAdapter.getSelect();
            if (select >= 0 && select < coupons.size()) {
                selectedCoupon = coupons.get(select);
            }
            LogUtil.i(TAG, "select " + select);
            LogUtil.i(TAG, "SelectCouponInfo " + selectedCoupon);
            if (selectedCoupon != null) {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                intent.putExtra("CouponInfo", gson.toJson(selectedCoupon));
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == ResUtil.getId("gallerel_close")) {
            // Close and back both cancel with the same code as the back key.
            setResult(CANCEL_RESULT_CODE);
            finish();
        } else if (id == ResUtil.getId("gallerel_back")) {
            setResult(CANCEL_RESULT_CODE);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(CANCEL_RESULT_CODE);
                finish();
                // The activity is already finishing when false reports the key as not handled
                // here.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

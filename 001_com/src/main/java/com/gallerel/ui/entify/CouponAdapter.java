/*
 * Renders coupon rows and tracks one optional selection. For each row, getView picks a background
 * from the coupon's expiry and, for type 3, from the amount set with setUseAmount. displayStatus
 * then decides whether that choice is used (2), replaced by the normal background (1) or by the
 * dimmed one (any other value). It also drives the type icon, the title colour and the check mark.
 */
package com.gallerel.ui.entify;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CouponAdapter extends ArrayAdapter<CouponInfo> {
    public final String tag = "CouponAdapter";
    public final int layoutRes;
    /**
     * -1 means nothing selected.
     */
    public int selectedPosition = -1;
    public int displayStatus;
    public BigDecimal useAmount = null;
    /**
     * Same RGB as NORMAL_TEXT_COLOR with an alpha byte of A6, so the title is drawn partly
     * transparent.
     */
    public static final int SELECTED_TEXT_COLOR = Color.parseColor("#A634374C");
    public static final int NORMAL_TEXT_COLOR = Color.parseColor("#34374C");


    public CouponAdapter(Context context, int layoutRes, int status, List<CouponInfo> objects) {
        super(context, layoutRes, objects);
        this.layoutRes = layoutRes;
        this.displayStatus = status;

    }

    /**
     * Choosing the selected row again clears the selection to -1, and any other position replaces
     * it; the list redraws either way.
     */
    public void changeSelected(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
        } else {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Only stored; it takes effect on the next getView, as nothing here triggers a redraw.
     */
    public void setUseAmount(BigDecimal amount) {
        LogUtil.d(tag, "setUseAmount amount: " + amount);
        useAmount = amount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponInfo couponInfo = getItem(position);
        View view;
        ViewHolder viewHolder;
        // A new row inflates the layout and caches its children in a ViewHolder kept as the tag,
        // and a reused row reads them back. Each property below is set on every call, so nothing
        // carries over from the row this view showed before.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = view.findViewById(ResUtil.getId("gallerel_title"));
            viewHolder.backgroundView = view.findViewById(ResUtil.getId("gallerel_image"));
            viewHolder.timeView = view.findViewById(ResUtil.getId("gallerel_time"));
            viewHolder.amountView = view.findViewById(ResUtil.getId("gallerel_amount"));
            viewHolder.typeIcon = view.findViewById(ResUtil.getId("gallerel_type"));
            viewHolder.checkFlag = view.findViewById(ResUtil.getId("gallerel_check_flag"));
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.titleView.setText(couponInfo.title);
        String endTime = ResUtil.getString("gallerel_coupon_entime") + couponInfo.endTime;
        viewHolder.timeView.setText(endTime);
        TextView amountView = viewHolder.amountView;
        //折扣类型后加一个"折"字
        if (couponInfo.type == 2) {
            DecimalFormat df = new DecimalFormat("0.##");
            String moneyStr = df.format(couponInfo.faceValue);
            String amountStr = moneyStr + " 折";
            int start = moneyStr.length();
            int end = amountStr.length();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(amountStr);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   //折字加粗
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  //折字缩小一半字号
            amountView.setText(spannableStringBuilder);
        } else {
            // Other types show a currency amount, e.g. 20 becomes ￥20 and 12.5 becomes ￥12.5.
            DecimalFormat df = new DecimalFormat("￥###.##");
            amountView.setText(df.format(couponInfo.faceValue));
        }
        // 1 is the normal background and 2 the dimmed one; an endTime that fails to parse keeps 1.
        int background = 1;
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date endDate = sdf.parse(couponInfo.endTime);
            // Compared with the device clock, a coupon whose end moment is now or already past
            // gets 2.
            if (currentDate.before(endDate)) {
                background = 1;
            } else {
                background = 2;
            }
        } catch (ParseException e) {
            LogUtil.errorDB(tag, e);
        }
        if (couponInfo.type == 3) {
            // A type 3 coupon is also dimmed when an amount is set and is below msa, e.g.
            // useAmount 50 with msa 100; with no amount set this check is skipped.
            if (useAmount != null && useAmount.compareTo(couponInfo.msa) == -1) {
                background = 2;
            }
        }
        //1：未过期，2：过期或不满足使用金额
        int bk;
        if (background == 1) {
            bk = ResUtil.getDrawable("gallerel_coupon_bg");
        } else {
            bk = ResUtil.getDrawable("gallerel_coupon_bg2");
        }
        // Status 2 uses the computed background, status 1 the normal one, and any other status the
        // dimmed one.
        if (displayStatus == 2) {
            viewHolder.backgroundView.setImageResource(bk);
        } else if (displayStatus == 1) {
            bk = ResUtil.getDrawable("gallerel_coupon_bg");
            viewHolder.backgroundView.setImageResource(bk);
        } else {
            viewHolder.backgroundView.setImageResource(ResUtil.getDrawable("gallerel_coupon_bg2"));
        }
        // Hidden first because the view may be recycled; only status 2 can show it again below.
        viewHolder.checkFlag.setVisibility(View.GONE);
        //类型2为折扣券，其余为满减券
        int iconId = 0;
        if (displayStatus == 1) {
            if (couponInfo.type == 2) {
                iconId = ResUtil.getDrawable("gallerel_coupon_flag_zk_2");
            } else {
               iconId = ResUtil.getDrawable("gallerel_coupon_flag_mj_2");
            }
        } else if (displayStatus == 2) {
            if (couponInfo.type == 2) {
                // Under status 2 the icon follows the background: the _2 variant on a normal
                // background, the plain variant on a dimmed one.
                if (bk == ResUtil.getDrawable("gallerel_coupon_bg")) {
                    iconId = ResUtil.getDrawable("gallerel_coupon_flag_zk_2");
                } else {
                    iconId = ResUtil.getDrawable("gallerel_coupon_flag_zk");
                }
            } else {
                if (bk == ResUtil.getDrawable("gallerel_coupon_bg")) {
                    iconId = ResUtil.getDrawable("gallerel_coupon_flag_mj_2");
                } else {
                    iconId = ResUtil.getDrawable("gallerel_coupon_flag_mj");
                }
            }
        } else if (displayStatus == 3) {
            if (couponInfo.type == 2) {
                iconId = ResUtil.getDrawable("gallerel_coupon_flag_zk");
            } else {
                iconId = ResUtil.getDrawable("gallerel_coupon_flag_mj");
            }
        } else {
            if (couponInfo.type == 2) {
                iconId = ResUtil.getDrawable("gallerel_coupon_flag_zk");
            } else {
                iconId = ResUtil.getDrawable("gallerel_coupon_flag_mj");
            }
        }
        viewHolder.typeIcon.setImageResource(iconId);
        // Status 3 gets the translucent title, status 2 gets it only on a normal background, and
        // every other case gets the opaque colour.
        if (displayStatus == 3) {
            viewHolder.titleView.setTextColor(SELECTED_TEXT_COLOR);
        } else if (displayStatus == 2) {
            int bgId = ResUtil.getDrawable("gallerel_coupon_bg");
            if (bk == bgId) {
                viewHolder.titleView.setTextColor(SELECTED_TEXT_COLOR);
            } else {
                viewHolder.titleView.setTextColor(NORMAL_TEXT_COLOR);
            }
        } else {
            viewHolder.titleView.setTextColor(NORMAL_TEXT_COLOR);
        }
        //状态为2时显示选中标志
        if (displayStatus == 2) {
            int checkIconVisible = View.VISIBLE;
            if (selectedPosition != position) {
                checkIconVisible = View.GONE;
            }
            viewHolder.checkFlag.setVisibility(checkIconVisible);
        }
        return view;
    }

    /**
     * 获取选中位置
     */
    public int getSelect() {
        return selectedPosition;
    }

    public void setStatus(int mStatus) {
        displayStatus = mStatus;
    }

    public class ViewHolder {
        public TextView titleView;
        public ImageView backgroundView;
        public TextView timeView;
        public TextView amountView;
        public ImageView typeIcon;
        public ImageView checkFlag;
    }


}

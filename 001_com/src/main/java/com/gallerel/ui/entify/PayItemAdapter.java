/*
 * Lists payment methods with one checked row, starting at position 0. getView shows each method's
 * name, an icon looked up by its code and, when present, a corner-mark badge. changeSelected moves
 * the check and redraws.
 */
package com.gallerel.ui.entify;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 支付方式适配器
 */
public class PayItemAdapter extends ArrayAdapter<PayTypeInfo> {
    public final int layoutRes;
    /**
     * Defaults to the first item, so the list first appears with its first method already checked.
     */
    public int selectedPosition = 0;


    public PayItemAdapter(Context context, int resource, List<PayTypeInfo> objects) {
        super(context, resource, objects);
        this.layoutRes = resource;
    }

    /**
     * Unlike CouponAdapter, choosing the current row again does nothing and the selection cannot
     * be cleared; a redraw happens only on a real change.
     */
    public void changeSelected(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayTypeInfo payTypeInfo = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iconView = view.findViewById(ResUtil.getId("gallerel_type_icon"));
            viewHolder.nameView = view.findViewById(ResUtil.getId("gallerel_type"));
            viewHolder.discountView = view.findViewById(ResUtil.getId("gallerel_discount_tv"));
            viewHolder.checkView = view.findViewById(ResUtil.getId("gallerel_check_flag"));
            viewHolder.discountLayout = view.findViewById(ResUtil.getId("gallerel_discount"));
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (selectedPosition == position) {
            viewHolder.checkView.setImageResource(ResUtil.getDrawable("gallerel_pay_type_check"));
        } else {
            viewHolder.checkView.setImageResource(ResUtil.getDrawable("gallerel_circle2"));
        }
        viewHolder.nameView.setText(payTypeInfo.name);
        // The drawable name is built from the code, e.g. code abc looks up gallerel_typecode_abc;
        // a non-positive id clears the icon so a recycled row does not keep the previous one.
        int iconId = ResUtil.getDrawable("gallerel_typecode_" + payTypeInfo.code);
        if (iconId > 0) {
            viewHolder.iconView.setImageResource(iconId);
        } else {
            viewHolder.iconView.setImageDrawable(null);
        }
        // disAmount is dereferenced here, so each PayTypeInfo must carry a non-null value.
        LogUtil.d("DD----", "SDLLDKLS==========" + payTypeInfo.disAmount.compareTo(BigDecimal.ZERO) + payTypeInfo.name);
        // The badge is shown only for a non-empty cornerMark; null and an empty string both hide
        // it.
        if (!TextUtils.isEmpty(payTypeInfo.cornerMark)) {
            viewHolder.discountLayout.setVisibility(View.VISIBLE);
            viewHolder.discountView.setText(payTypeInfo.cornerMark);
        } else {
            viewHolder.discountLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 获取选中位置
     */
    public int getSelect() {
        return selectedPosition;
    }

    public class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView discountView;
        public ImageView checkView;
        public LinearLayout discountLayout;
    }

}

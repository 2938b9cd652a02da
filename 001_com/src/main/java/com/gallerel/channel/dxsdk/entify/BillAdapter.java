/*
 * Binds BillInfo records into rows of a caller-supplied layout. Each row shows goods name, payment
 * time, amount and a status label. Status codes 1, 2 and 3 each map to a string resource and a
 * text colour. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.gallerel.channel.dxsdk.entify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gallerel.util.ResUtil;

import java.util.List;

public class BillAdapter extends ArrayAdapter<BillInfo> {

    private int resourceId;
    private Context context;

    public BillAdapter(Context context, int textViewResourceId, List<BillInfo> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BillInfo billInfo = getItem(position); // 获取当前项的实例
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.gallerel_goods_name = convertView.findViewById(ResUtil.getId("gallerel_goods_name"));
            viewHolder.gallerel_time = convertView.findViewById(ResUtil.getId("gallerel_time"));
            viewHolder.gallerel_amount = convertView.findViewById(ResUtil.getId("gallerel_amount"));
            viewHolder.gallerel_bill_status = convertView.findViewById(ResUtil.getId("gallerel_bill_status"));
            convertView.setTag(viewHolder); // 将ViewHolder存储在View中

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Starts empty, so any status other than 1, 2 or 3 shows blank text. In that case the
        // colour is not changed and keeps whatever the reused view had.
        String status = "";

        if (billInfo.status == 1) {

            status = ResUtil.getString("gallerel_pay_status_wait");
            // Colours are packed ARGB ints with full alpha (0xFF prefix).
            viewHolder.gallerel_bill_status.setTextColor(0xFF3AC275);
        } else if (billInfo.status == 2) {
            status = ResUtil.getString("gallerel_pay_status_succ");
            viewHolder.gallerel_bill_status.setTextColor(0xFF34374C);
        } else if (billInfo.status == 3) {

            status = ResUtil.getString("gallerel_pay_status_fail");
            viewHolder.gallerel_bill_status.setTextColor(0xFFEE2B47);
        }
        viewHolder.gallerel_bill_status.setText(status);
        viewHolder.gallerel_goods_name.setText(billInfo.title);
        viewHolder.gallerel_time.setText(billInfo.paymentTime);
        // The amount string is shown with a leading minus, so "12.00" displays as "-12.00"; no
        // number parsing is done.
        viewHolder.gallerel_amount.setText("-" + billInfo.amount);

        return convertView;
    }

    class ViewHolder {
        TextView gallerel_goods_name;
        TextView gallerel_time;
        TextView gallerel_amount;
        TextView gallerel_bill_status;
    }
}

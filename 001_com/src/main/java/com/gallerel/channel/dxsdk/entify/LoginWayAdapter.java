/*
 * Shows LoginWay options as rows of text plus an icon from the gallerel_login_otherway_text2
 * layout. Rows are recycled through a ViewHolder in the view's tag, and item ids are positions.
 * The caller supplies the list, which is presumably filtered by LoginWay.getWay, since that method
 * returns null for unavailable ways.
 */
package com.gallerel.channel.dxsdk.entify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.util.ResUtil;

import java.util.List;

public class LoginWayAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//动态布局映射
    private List<LoginWay> mItems;
    private Context context;

    @Override
    public int getCount() {//一共的项
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {//某项对象
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {//某项对象id
        return i;
    }

    /**
     * The list is kept by reference, so later changes to it show only after notifyDataSetChanged.
     */
    public LoginWayAdapter(Context context, List<LoginWay> list) {
        this.mInflater = LayoutInflater.from(context);
        mItems = list;
        this.context = context;
    }

    private int type = 1;

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(ResUtil.getLayout("gallerel_login_otherway_text2"), viewGroup, false);
            holder.gallerel_login_type = view.findViewById(ResUtil.getId("gallerel_login_type"));
            holder.gallerel_icon = view.findViewById(ResUtil.getId("gallerel_icon"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // text was resolved when the LoginWay was built, so no lookup happens here.
        holder.gallerel_login_type.setText(mItems.get(i).text);
        // drawableName is a drawable name, resolved to an id on every bind.
        holder.gallerel_icon.setImageResource(ResUtil.getDrawable(mItems.get(i).drawableName));
        return view;
    }

    private class ViewHolder {
        private TextView gallerel_login_type;
        private ImageView gallerel_icon;
    }
}

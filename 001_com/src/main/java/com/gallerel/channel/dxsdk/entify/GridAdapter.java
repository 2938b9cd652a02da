/*
 * Shows GridItem titles as single-line text cells built in code rather than inflated from a
 * layout. Each new cell is a TextView that serves as its own row view, and a ViewHolder kept in
 * its tag points back to it. Item ids are simply positions.
 */
package com.gallerel.channel.dxsdk.entify;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;//动态布局映射
    private List<GridItem> mItems;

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


    public GridAdapter(Context context, List<GridItem> list) {
        this.mInflater = LayoutInflater.from(context);
        mItems = list;
        this.context = context;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // The TextView is the entire cell; its 12 size is in sp, the default unit of
            // setTextSize(float).
            TextView tv = new TextView(context);
            tv.setTextSize(12);
            tv.setTextColor(Color.parseColor("#FF232323"));
            tv.setEllipsize(TextUtils.TruncateAt.END);
            // Together with the END ellipsize, this cuts a long title to one line ending in an
            // ellipsis.
            tv.setSingleLine(true);
            holder.mTextView = tv;
            view = tv;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.mTextView.setText(mItems.get(i).getTitle());
        return view;
    }

    private class ViewHolder {
        private TextView mTextView;
    }
}

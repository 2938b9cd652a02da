/*
 * Shows a list of AvatarInfo images with at most one row marked as selected. Each row loads its
 * icon from the item's url. A selection indicator appears only on the row whose position equals
 * mSelect. changeSelected and setList both trigger a redraw through notifyDataSetChanged. Item ids
 * are simply positions.
 */
package com.gallerel.channel.dxsdk.entify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gallerel.channel.dxsdk.ui.MyImageView;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.util.List;

public class AvatarAdapter extends BaseAdapter {
    private int type = 1;
    private LayoutInflater mInflater;//动态布局映射
    private List<AvatarInfo> mItems;
    private Context context;

    @Override
    public int getCount() {//一共的项
        return mItems.size();
    }


    @Override
    public Object getItem(int i) {//某项对象
        return mItems.get(i);
    }

    /**
     * Swaps in a new list reference and redraws; changing the list later without calling this or
     * notifyDataSetChanged leaves the view stale.
     */
    public void setList(List<AvatarInfo> list) {
        this.mItems = list;

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {//某项对象id
        return i;
    }


    public AvatarAdapter(Context context, List<AvatarInfo> list) {
        this.mInflater = LayoutInflater.from(context);
        mItems = list;
        this.context = context;
    }

    /**
     * -1 means no row is selected, because no position can be -1.
     */
    int mSelect = -1;   //选中项

    // 改变选中项的ID
    public void changeSelected(int positon) {
        // Skips the redraw when the position is unchanged; for example, calling changeSelected(2)
        // twice refreshes only once.
        if (positon != mSelect) {
            mSelect = positon;
            notifyDataSetChanged();
        }
    }

    public int getSelect() {
        return mSelect;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        final AvatarInfo AvatarInfo = (AvatarInfo) getItem(i); // 获取当前项的实例
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(ResUtil.getLayout("gallerel_head"), viewGroup, false);
            holder.gallerel_select = view.findViewById(ResUtil.getId("gallerel_select"));
            holder.gallerel_icon = view.findViewById(ResUtil.getId("gallerel_icon"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.gallerel_icon.setImageURL(AvatarInfo.url);
        LogUtil.i("AvatarAdapter", "mSelect=" + mSelect);
        // Both branches set visibility, so a recycled row that was selected before hides its
        // indicator again.
        if (mSelect == i) {
            holder.gallerel_select.setVisibility(View.VISIBLE);
        } else {
            holder.gallerel_select.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder {
        private MyImageView gallerel_icon;
        private View gallerel_select;
    }
}

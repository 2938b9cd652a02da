/*
 * Binds ActivityInfo items into rows of a caller-supplied layout. Each row shows a title, an
 * optional synopsis and a cover image. Tapping a row forwards the item's activityUrl to an
 * OnClickLItem listener. Row views are reused through a ViewHolder kept in the view's tag, so each
 * bind must reset every field it sets.
 */
package com.gallerel.channel.dxsdk.entify;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gallerel.channel.dxsdk.ui.MyImageView;
import com.gallerel.util.ResUtil;

import java.util.List;

public class ActivityAdapter extends ArrayAdapter<ActivityInfo> {

    private int resourceId;
    /**
     * Read at click time, not bind time, so a listener set after rows are bound still receives
     * taps; while it is null, taps do nothing.
     */
    private OnClickLItem clickListener;

    private Context context;

    public void setOnClickItemListener(OnClickLItem clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * textViewResourceId is used as the whole row layout and inflated in getView.
     */
    public ActivityAdapter(Context context, int textViewResourceId, List<ActivityInfo> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ActivityInfo activityInfo = getItem(position); // 获取当前项的实例
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.gallerel_title = convertView.findViewById(ResUtil.getId("gallerel_title"));
            viewHolder.gallerel_cont = convertView.findViewById(ResUtil.getId("gallerel_cont"));
            viewHolder.gallerel_image = convertView.findViewById(ResUtil.getId("gallerel_image"));
            // The image shape and save options are set only when a row is first inflated; recycled
            // rows keep them.
            viewHolder.gallerel_image.setRound(false);
            viewHolder.gallerel_image.setAngleRounded(true, 2.0F);
            viewHolder.gallerel_image.setSave(true);
            convertView.setTag(viewHolder); // 将ViewHolder存储在View中

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on both branches because a recycled row may still be GONE from an
        // earlier item with no synopsis.
        if (TextUtils.isEmpty(activityInfo.synopsis)) {
            viewHolder.gallerel_cont.setVisibility(View.GONE);
        } else {
            viewHolder.gallerel_cont.setVisibility(View.VISIBLE);
            viewHolder.gallerel_cont.setText(activityInfo.synopsis);
        }
        viewHolder.gallerel_title.setText(activityInfo.title);
        viewHolder.gallerel_image.setImageURL(activityInfo.coverImageUrl);

        // A new listener is attached on every bind so that it captures this position's
        // activityInfo rather than the item the recycled view first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    String code = activityInfo.activityUrl;

                    clickListener.onClick(code);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView gallerel_title;
        TextView gallerel_cont;
        MyImageView gallerel_image;
    }

    /**
     * 活动列表接口
     */
    @FunctionalInterface
    public  interface OnClickLItem {

        /**
         * Receives the tapped item's activityUrl, not its code field.
         */
        void onClick(String code);
    }
}

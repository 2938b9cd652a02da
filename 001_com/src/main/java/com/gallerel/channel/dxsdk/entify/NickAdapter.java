/*
 * Lists a user's sub-accounts as rows with name, bound role name, a marker for the account
 * currently logged in and an optional edit button. One row is highlighted through mSelect. The
 * edit button's visibility comes from Extend's sdkconfig "modifySubAccountStatus" function.
 * Tapping the edit button starts NickNameUpdateActivity for a result carrying the row's id and
 * name, so the adapter's context must be an Activity.
 */
package com.gallerel.channel.dxsdk.entify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.common.RequestCode;
import com.gallerel.channel.dxsdk.activity.NickNameUpdateActivity;
import com.gallerel.core.UXImpl;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.util.List;

public class NickAdapter extends ArrayAdapter<NickInfo> {

    private String TAG = "NickAdapter";

    private int resourceId;
    private Context context;
    /**
     * Compared with each row's subAcctId to decide whether that row shows the logged-in marker.
     */
    private String nowAccId;

    public NickAdapter(Context context, int textViewResourceId, List<NickInfo> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.context = context;
    }


    /**
     * Starts at 0, so the first row is highlighted until changeSelected picks another.
     */
    int mSelect = 0;   //选中项

    // 改变选中项的ID
    public void changeSelected(int positon) {
        // Redraws only when the selection actually moves.
        if (positon != mSelect) {
            mSelect = positon;
            notifyDataSetChanged();
        }
    }

    public int getSelect() {
        return mSelect;
    }

    /**
     * Does not redraw; the marker reflects the new id only on the next bind or
     * notifyDataSetChanged.
     */
    public void setNowLoginAcc(String accId) {
        this.nowAccId = accId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NickInfo nickInfo = getItem(position); // 获取当前项的实例
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.gallerel_title = convertView.findViewById(ResUtil.getId("gallerel_title"));
            viewHolder.gallerel_nickname = convertView.findViewById(ResUtil.getId("gallerel_nickname"));
            viewHolder.gallerel_status_login = convertView.findViewById(ResUtil.getId("gallerel_status_login"));
            viewHolder.gallerel_account_modify = convertView.findViewById(ResUtil.getId("gallerel_account_modify"));
            convertView.setTag(viewHolder); // 将ViewHolder存储在View中

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a background, so recycled rows lose an old highlight.
        if (mSelect == position) {
            convertView.setBackgroundResource(ResUtil.getDrawable("gallerel_shape_gray_5"));
        } else {
            convertView.setBackgroundResource(ResUtil.getDrawable("gallerel_shape_gray_1"));
        }
        boolean showSubAcc = false;
        try {
            // Queried on every bind. The unboxing is inside the try, so a failed call or a null or
            // non-Boolean result leaves showSubAcc false and the edit button hidden.
            showSubAcc = (Boolean) Extend.getInstance().callFunction("sdkconfig", "modifySubAccountStatus");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        int res = showSubAcc ? View.VISIBLE : View.GONE;
        viewHolder.gallerel_account_modify.setVisibility(res);

        // An empty nowAccId never matches, so no row is marked until setNowLoginAcc gets a
        // non-empty id.
        int status = !TextUtils.isEmpty(nowAccId) && nowAccId.equals(nickInfo.getSubAcctId()) ? View.VISIBLE : View.GONE;
        viewHolder.gallerel_status_login.setVisibility(status);

        String bindRoleName = nickInfo.getBindRoleName();
        // Treats the literal text "null" like an empty name and shows the missing-role placeholder
        // string instead.
        if (TextUtils.isEmpty(nickInfo.getBindRoleName()) || "null".equals(nickInfo.getBindRoleName())) {
            bindRoleName = ResUtil.getString("gallerel_subaccount_roulename_miss");
        }
        viewHolder.gallerel_nickname.setText(bindRoleName);
        viewHolder.gallerel_title.setText(nickInfo.getSubAcctName());

        viewHolder.gallerel_account_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.e(TAG, "position:" + position);
                LogUtil.e(TAG, "subAcctName:" + nickInfo.getSubAcctName());
                // The Intent uses the application context, but it is launched from the adapter's
                // context cast to Activity. The result therefore returns with
                // RequestCode.SubAccountModify to that Activity's onActivityResult.
                Intent intent = new Intent(UXImpl.getInstance().getApplication(), NickNameUpdateActivity.class);
                intent.putExtra("subAcctId", nickInfo.getSubAcctId());
                intent.putExtra("subAcctName", nickInfo.getSubAcctName());
                ((Activity) context).startActivityForResult(intent, RequestCode.SubAccountModify);
            }
        });
        return convertView;
    }


    class ViewHolder {
        TextView gallerel_title;
        TextView gallerel_nickname;
        TextView gallerel_status_login;
        ImageView gallerel_account_modify;
    }
}

/*
 * Lists saved user ids for switching accounts. Each row shows a display name and a login-type icon
 * worked out from a JSON user record. That record is fetched per id through Extend's account
 * "getUserStr" function, and the static helpers turn it into text and a drawable id. Row taps and
 * delete-button taps report their position to two listeners, which must both be set before any row
 * is tapped. The helpers are public static, so other screens can derive the same label and icon
 * from such a record.
 */
package com.gallerel.channel.dxsdk.entify;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.UxUtil;

import java.util.List;

import org.json.JSONObject;

public class LoginSwitchAdapter extends BaseAdapter {

    /**
     * Each element is a user id passed to updateView; list order is row order.
     */
    private List<Long> list;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    private OnDelBtnClickListener mOnDelBtnClickListener;
    /**
     * 1 picks the gallerel_switch_item_1 layout. Any other value picks gallerel_switch_item.
     */
    private int showType = 0;

    public LoginSwitchAdapter(List<Long> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * showType selects the row layout; see the field comment.
     */
    public LoginSwitchAdapter(List<Long> list, Context context, int showType) {
        this.list = list;
        this.showType = showType;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ListItemView listItemView;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            listItemView = new ListItemView();
            if (showType == 1) {
                // Inflated with a null root, so the layout's own root layout params are not
                // applied and no view is attached here.
                convertView = inflater.inflate(ResUtil.getLayout("gallerel_switch_item_1"), null);
            } else {
                convertView = inflater.inflate(ResUtil.getLayout("gallerel_switch_item"), null);
            }
            listItemView.textView = convertView.findViewById(ResUtil.getId("gallerel_nickname"));
            listItemView.imageview = convertView.findViewById(ResUtil.getId("gallerel_flag_icon"));
            listItemView.deleateview = convertView.findViewById(ResUtil.getId("gallerel_deleate"));
            // Applied once on inflate; recycled rows keep the transparent background.
            convertView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            listItemView.convertView = convertView;
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Runs on every bind, so it fetches and parses the user record again each time a row is
        // scrolled into view.
        updateView(listItemView, list.get(position));

        // Listeners are replaced on each bind so that the captured position matches the row's
        // current item. The item-click listener is called without a null check.
        listItemView.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClicked(position);
            }
        });

        // Same for the delete icon; mOnDelBtnClickListener must be non-null by the time it is
        // tapped.
        listItemView.deleateview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnDelBtnClickListener.onDelBtnClicked(position);
            }
        });
        return convertView;
    }

    private void updateView(ListItemView listItemView, long userId) {
        try {
            // The result is cast to String; a non-String result throws and is caught below.
            String json = (String) Extend.getInstance().callFunction("account", "getUserStr", userId);

            // With an empty result, neither view is updated, so the row keeps the text and icon it
            // had from an earlier bind.
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                listItemView.textView.setText(getLoginValue(jsonObject));
                listItemView.imageview.setImageResource(getLoginTypeRes(jsonObject));
            }
        } catch (Throwable t) {
            // Any failure to fetch, cast or parse is only logged, and the row stays as it was.
            LogUtil.errorDB("LoginSwitchAdapter", t);//屏蔽此错误
        }
    }

    /**
     * Picks the label from the record. A visitor gets nickName. Type 1 gets account if non-empty.
     * Types 2 and 3 get mobileNumber masked by UxUtil. Type 4 gets weChatName when isBindWeChat is
     * true. Everything else falls back to nickName. For example, loginType 3 with a mobileNumber
     * returns the masked number, while loginType 5 returns nickName.
     */
    public static String getLoginValue(JSONObject jsonObject) {
        boolean isYouKe = jsonObject.optBoolean("isVisitor");
        if (isYouKe) {
            return jsonObject.optString("nickName");
        }
        //登录方式：1账号2手机号3短信4微信5QQ
        int type = jsonObject.optInt("loginType");
        if (type == 1) {
            String account = jsonObject.optString("account");
            if (!TextUtils.isEmpty(account)) {
                return account;
            }
        }
        if (type == 2 || type == 3) {
            String phone = jsonObject.optString("mobileNumber");
            if (!TextUtils.isEmpty(phone)) {
                return UxUtil.maskPhoneNumber(phone);
            }
        }
        if (type == 4) {
            String wechat = jsonObject.optString("weChatName");
            // weChatName is returned when bound even if it is empty; only the bind flag is
            // checked.
            if (jsonObject.optBoolean("isBindWeChat")) {
                return wechat;
            }
        }
        return jsonObject.optString("nickName");
    }

    /**
     * Maps the record to a drawable id: the visitor icon first, then mobile for types 2 and 3,
     * WeChat for 4 and QQ for 5. Any other type, including 1 and a missing loginType (optInt gives
     * 0), gets gallerel_main_wd_a.
     */
    public static int getLoginTypeRes(JSONObject jsonObject) {
        boolean isYouKe = jsonObject.optBoolean("isVisitor");
        if (isYouKe) {
            return ResUtil.getDrawable("gallerel_login_yk");
        }
        //登录方式：1账号2手机号3短信4微信5QQ
        int type = jsonObject.optInt("loginType");
        if (type == 2 || type == 3) {
            return ResUtil.getDrawable("gallerel_c_icon_mobile");
        }
        if (type == 4) {
            return ResUtil.getDrawable("gallerel_login_wx");
        }
        if (type == 5) {
            return ResUtil.getDrawable("gallerel_login_qq");
        }
        return ResUtil.getDrawable("gallerel_main_wd_a");
    }

    /**
     * Row views cached in the row's tag; convertView is kept so the click listener can be attached
     * to the whole row.
     */
    public final class ListItemView {
        public View convertView;
        public ImageView imageview;
        public TextView textView;
        public ImageView deleateview;
    }

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    public interface OnDelBtnClickListener {
        void onDelBtnClicked(int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnDelBtnClickListener(OnDelBtnClickListener mOnDelBtnClickListener) {
        this.mOnDelBtnClickListener = mOnDelBtnClickListener;
    }
}

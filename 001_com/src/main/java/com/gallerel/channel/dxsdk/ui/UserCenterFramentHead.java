/*
 * Lets the user pick a new avatar from a grid. initView binds an adapter to showlist and requests
 * the avatar list from the "commom" module. parseData fills the list from the JSON response and
 * highlights the entry whose URL matches the logged-in user's picture. Tapping an entry sends
 * updateUserInfo with that avatar's ID. On success the choice is highlighted, a toast is shown and
 * the frame closes.
 */
package com.gallerel.channel.dxsdk.ui;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.entify.AvatarAdapter;
import com.gallerel.channel.dxsdk.entify.AvatarInfo;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserCenterFramentHead extends UserCenterBaseFrament {

    GridView gallerel_way_layout;

    /**
     * The same list is given to the adapter and read by the click handler, so grid positions index
     * directly into it.
     */
    List<AvatarInfo> showlist = new ArrayList<>();

    AvatarAdapter adapter;

    @Override
    protected int getLayout() {
        return ResUtil.getLayout("gallerel_center_head");
    }

    @Override
    protected void updateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId("gallerel_back")) {
            if (mMainView != null) {
                mMainView.removeFrame(this);
            }
        }
    }

    /**
     * Index in showlist of the highlighted avatar; -1 means none. It is not reset when a later
     * lookup finds no match.
     */
    private int mSelect = -1;

    /**
     * Finds the first entry with a matching ID. If none matches, the previous selection is passed
     * to the adapter again.
     */
    private void updateSelect(String id) {
        for (int i = 0; i < showlist.size(); i++) {
            AvatarInfo avatarInfo = showlist.get(i);
            if (id.equals(avatarInfo.id)) {
                mSelect = i;
                break;
            }
        }
        adapter.changeSelected(mSelect);
    }

    /**
     * Sends 1 with the chosen ID to updateUserInfo. A failure only triggers the token-invalid
     * handling and leaves the page open with the old selection.
     */
    private void sendUpdateHead(final String id) {
        showLoading();
        Extend.getInstance().callFunction("commom", "updateUserInfo", 1, id, new Notifier() {
            @Override
            public void onSuccess(String s) {
                hideLoading();
                updateSelect(id);
                ToastUtil.showRes("gallerel_head_update_succ", ToastUtil.TYPE_OK);
                if (mMainView != null) {
                    mMainView.removeFrame(UserCenterFramentHead.this);
                }
            }

            @Override
            public void onFailed(ErrorInfo error) {
                hideLoading();
                DxSdk.getInstance().ShowTokenInvalid(getActivity(), error, true);
            }
        });
    }

    @Override
    protected void initView() {
        bindClick("gallerel_back");
        UserCenterTitleView gallerel_title_view = (UserCenterTitleView) getView().findViewById(ResUtil.getId("gallerel_title_view"));
        gallerel_title_view.setTitle(ResUtil.getString("gallerel_update_head"));
        gallerel_way_layout = (GridView) getView().findViewById(ResUtil.getId("gallerel_way_layout"));
        // The list is cleared and the adapter bound before the request, so the grid starts empty
        // while loading.
        showlist.clear();
        adapter = new AvatarAdapter(getActivity(), showlist);
        gallerel_way_layout.setAdapter(adapter);
        gallerel_way_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AvatarInfo avatarInfo = showlist.get(position);
                String id1 = avatarInfo.id;
                LogUtil.i(TAG, "item.id:" + avatarInfo.id);
                sendUpdateHead(id1);
            }
        });
        // The transparent selector removes the GridView's default press highlight.
        gallerel_way_layout.setSelector(new ColorDrawable(0));
        showLoading();
        Extend.getInstance().callFunction("commom", "getAvatarList", new Notifier() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                parseData(response);
            }

            @Override
            public void onFailed(ErrorInfo error) {
                hideLoading();
                // On failure parseData still runs with an empty response, so the selection and
                // refresh run over whatever the list holds.
                parseData("");
                DxSdk.getInstance().ShowTokenInvalid(getActivity(), error, true);
            }
        });
    }

    private void parseData(String response) {
        try {
            Gson gson = new Gson();
            // A malformed response makes Gson throw before clear(), which only logs and keeps the
            // previous list. An empty string yields null, so the list is cleared before the loop
            // fails.
            JsonArray jsonArray = gson.fromJson(response, JsonArray.class);
            showlist.clear();
            for (JsonElement jsonElement : jsonArray) {
                AvatarInfo avatarInfo1 = gson.fromJson(jsonElement, AvatarInfo.class);
                showlist.add(avatarInfo1);
            }
        } catch (Throwable throwable) {
            LogUtil.errorDB(TAG, throwable);
        }

        // 按当前登录用户的头像地址选中对应项
        String userJson = (String) Extend.getInstance().callFunction("account", "getLoginUserStr");
        if (!TextUtils.isEmpty(userJson)) {
            try {
                JSONObject jsonObject = new JSONObject(userJson);
                String imgUrl = jsonObject.optString("picture");
                if (!TextUtils.isEmpty(imgUrl)) {
                    for (int i = 0; i < showlist.size(); i++) {
                        AvatarInfo avatarInfo = showlist.get(i);
                        LogUtil.i(TAG, "imgUrl: " + imgUrl + "  url: " + avatarInfo.url);
                        if (imgUrl.equals(avatarInfo.url)) {
                            mSelect = i;
                            break;
                        }
                    }
                }
            } catch (Throwable throwable) {
                LogUtil.errorDB(TAG, throwable);
            }
        }
        // The selection is applied and then updateView notifies the adapter, so the grid redraws
        // the new list with its highlight.
        adapter.changeSelected(mSelect);
        LogUtil.i(TAG, "mSelect: " + mSelect);
        updateView();
    }
}

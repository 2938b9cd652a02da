/*
 * Shows the logged-in user's UID, real name and ID number, read from the account module's login
 * user JSON, with a close button that leaves through the inherited doBack.
 */
package com.gallerel.channel.dxsdk.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gallerel.open.Extend;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.util.ResUtil;

import org.json.JSONObject;

/**
 * 实名完成
 */
public class RealNameFinishActivity extends BaseActivity
{

    @Override
    protected void initView()
    {
        isEnableHideOther = true;
        setContentView(ResUtil.getLayout("gallerel_real_name_layout_1"));

        TitleLayoutView titleLayoutView = findViewById(ResUtil.getId("gallerel_title_layput"));
        titleLayoutView.setStatus(false, false, false, true,
                ResUtil.getString("gallerel_realname_title"));

        TextView gallerel_realname_uid = findViewById(ResUtil.getId("gallerel_realname_uid"));
        TextView gallerel_realname_name = findViewById(ResUtil.getId("gallerel_realname_name"));
        TextView gallerel_realname_card = findViewById(ResUtil.getId("gallerel_realname_card"));
        // The name and ID are shown as stored, without the masking the confirm screen applies. An
        // empty account string or a parse error leaves all three views with their layout text.
        try
        {
            String accountStr = (String) Extend.getInstance().callFunction("account", "getLoginUserStr");
            if (!TextUtils.isEmpty(accountStr))
            {
                JSONObject json = new JSONObject(accountStr);
                gallerel_realname_uid.setText("UID： " + json.optLong("uid"));

                String realName = json.optString("realName");
                gallerel_realname_name.setText(ResUtil.getString("gallerel_realname_name") + realName);

                String idCard = json.optString("idCard");
                gallerel_realname_card.setText(ResUtil.getString("gallerel_realname_card") + idCard);

            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds no result data, unlike the other two screens.
     */
    @Override
    protected void saveBackData()
    {

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == ResUtil.getId("gallerel_close"))
        { // 返回
            doBack();
        }
    }

}

/*
 * Shows, in masked form, the name and ID number returned by the alipay identity step, and lets the
 * user submit them unchanged for real-name verification. initView parses the "data" extra into the
 * name and code fields. doNext validates these and sends them through the same throttled
 * doRealName call the entry screen uses. On success the screen finishes, sends MSG_CLOSE_REALNAME
 * so the entry screen closes too, and in mode 1 reports completion to DxSdk. The fill-again and
 * close buttons just finish.
 */
package com.gallerel.channel.dxsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.util.DxUtil;
import com.gallerel.channel.dxsdk.util.IDCardUtil;
import com.gallerel.common.ErrorCode;
import com.gallerel.common.MsgController;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

import org.json.JSONObject;

/**
 * 确认实名信息
 */
public class RealNameConfirmActivity extends BaseActivity
{
    private int showType = 1;
    /**
     * Raw values from the data extra. Only masked copies are displayed, but these unmasked strings
     * are what doNext submits. Both stay empty when the extra is missing or not JSON, so a submit
     * then stops at the name check.
     */
    private String name = "";
    private String code = "";

    @Override
    protected void initView()
    {
        isEnableHideOther = true;
        setContentView(ResUtil.getLayout("gallerel_real_name_layout_2"));

        Intent intent = getIntent();
        showType = intent.getIntExtra("showType", 1);

        TitleLayoutView gallerel_title_layput = findViewById(ResUtil.getId("gallerel_title_layput"));
        // Back is always enabled on this screen, unlike the entry screen's forced mode.
        gallerel_title_layput.setStatus(false, false, false, true,
                ResUtil.getString("gallerel_realname_title"));

        String data = intent.getStringExtra("data");
        TextView gallerel_realname_name = findViewById(ResUtil.getId("gallerel_realname_name"));
        TextView gallerel_realname_card = findViewById(ResUtil.getId("gallerel_realname_card"));
        if (!TextUtils.isEmpty(data))
        {
            try
            {
                JSONObject json = new JSONObject(data);
                // A missing key gives an empty string here, which doNext later rejects.
                name = json.optString("realName");
                String nameStr = DxUtil.desensitizeName(name);
                gallerel_realname_name.setText(ResUtil.getString("gallerel_realname_name") + nameStr);

                code = json.optString("idCard");
                String codeStr = DxUtil.desensitizeIDCard(code);
                gallerel_realname_card.setText(ResUtil.getString("gallerel_realname_card") + codeStr);
            } catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        TextView gallerel_realname_uid = findViewById(ResUtil.getId("gallerel_realname_uid"));
        gallerel_realname_uid.setVisibility(View.GONE);
        try
        {
            String accountStr = (String) Extend.getInstance().callFunction("account", "getLoginUserStr");
            if (!TextUtils.isEmpty(accountStr))
            {
                JSONObject json = new JSONObject(accountStr);
                gallerel_realname_uid.setText("UID: " + json.optLong("uid"));
                gallerel_realname_uid.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void saveBackData()
    {
        // Only mode 1 sets RESULT_OK; other modes leave the result unset.
        if (showType == 1)
        {
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * 提交请求
     */
    private void doNext()
    {
        // 检查...
        String idCard = code;
        String s = IDCardUtil.IDCardValidate(idCard);

        // The checks match the entry screen, but they run on values from the server response
        // rather than typed input. A rejection here means the returned data itself failed the
        // check.
        String realName = name;
        if (TextUtils.isEmpty(realName))
        {
            // 姓名不能为空
            ToastUtil.showRes("gallerel_tip_name_format", ToastUtil.TYPE_WARN);
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx",
                    "1704",
                    ResUtil.getString("gallerel_tip_name_format"));
            return;
        }

        if (TextUtils.isEmpty(s))
        {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx",
                    "1704", ResUtil.getString("gallerel_tip_idcard_empty"));
            // 身份证号为空
            ToastUtil.showRes("gallerel_tip_idcard_empty", ToastUtil.TYPE_WARN);
            return;
        }
        if (!(s.equals("1")))
        {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx",
                    "1704", ResUtil.getString("gallerel_tip_idcard_format"));
            // 身份证号格式错误
            ToastUtil.showRes("gallerel_tip_idcard_format", ToastUtil.TYPE_WARN);
            return;
        }

        // 限制发送间隔
        if (!UxUtil.checkSendModelEnabled("doRealName"))
        {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx",
                    "1704", "频繁点击");
            return;
        }
        Extend.getInstance().callFunction("commom", "reportCollection4Succ",
                "1704");

        UIUtil.showLoading(this);
        // 记录时间
        UxUtil.setSendModelTime("doRealName");

        Extend.getInstance().callFunction("commom", "doRealName", idCard, realName, new Notifier()
        {
            @Override
            public void onSuccess(String s)
            {
                UIUtil.removeLoading();
                // 清除时间
                UxUtil.clearSendModelTime("doRealName");
                // 提交成功，显示提示
                ToastUtil.showRes("gallerel_tip_realnamesucc", ToastUtil.TYPE_OK);
                Extend.getInstance().callFunction("commom", "reportCollection4Succ",
                        "1705");
                // 退出
                finish();
                // Finishes this screen, then tells the entry screen, through its doMsg, to close
                // with RESULT_OK. Mode 1 reports completion here because the entry screen's doMsg
                // does not.
                MsgController.sendMsg(MsgController.MSG_CLOSE_REALNAME);
                if (showType == 1)
                {
                    DxSdk.getInstance().doRealNameSucc();
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo)
            {
                UIUtil.removeLoading();
                Extend.getInstance().callFunction("commom", "reportCollection4Fail",
                        "1705", errorInfo);
                UxUtil.clearSendModelTime("doRealName");
                // Same routing as RealNameActivity. In mode 1, UN_LOGIN or "20004" closes every
                // BaseActivity and restarts login; everything else goes to ShowTokenInvalid.
                if (showType == 1)
                {
                    if (errorInfo.getCode().equals(ErrorCode.UN_LOGIN.getCode())
                            || errorInfo.getCode().equals("20004"))
                    {
                        DxSdk.getInstance().finishAllBaseActivity();
                        DxSdk.getInstance().setEnableQuickCache(false);
                        DxSdk.getInstance().login();
                        ToastUtil.show(errorInfo);
                    } else
                    {
                        DxSdk.getInstance().ShowTokenInvalid(RealNameConfirmActivity.this, errorInfo, true, false);
                    }
                } else
                {
                    DxSdk.getInstance().ShowTokenInvalid(RealNameConfirmActivity.this, errorInfo, true, false);
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == ResUtil.getId("gallerel_next"))
        { // 提交审核
            doNext();
        } else if (id == ResUtil.getId("gallerel_fill_again"))
        { // 返回重填
            finish();
        } else if (id == ResUtil.getId("gallerel_close"))
        { // 返回
            finish();
        }
    }
}

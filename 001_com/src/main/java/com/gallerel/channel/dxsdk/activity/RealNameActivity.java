/*
 * Collects a user's name and ID number for real-name verification and offers two routes from one
 * screen. Manual entry is checked locally, throttled, and submitted through the "commom"
 * doRealName function; on success the screen leaves through doBack. The alipay route chains three
 * asynchronous calls: getRequestBuilder for authInfo, then alipay authV2, then getIdentityConfirm.
 * After a 1500 ms delay it opens RealNameConfirmActivity with the returned data. showType, read
 * once in initView, decides whether back is allowed, whether login errors restart login, and
 * whether leaving reports completion to DxSdk. MSG_CLOSE_REALNAME lets the confirm screen close
 * this one.
 */
package com.gallerel.channel.dxsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.common.RequestCode;
import com.gallerel.common.MsgController;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.util.IDCardUtil;
import com.gallerel.common.ErrorCode;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

import org.json.JSONObject;

/**
 * 实名认证界面
 */
public class RealNameActivity extends BaseActivity
{
    /**
     * Mode read from the "showType" extra, default 1. Value 1 gates the forced-back rule, the
     * relogin branch in every server failure callback and the doRealNameSucc call in doBack. It is
     * also forwarded unchanged to the confirm screen.
     */
    private int showType = 1;

    @Override
    protected void initView()
    {
        isEnableHideOther = true;
        setContentView(ResUtil.getLayout("gallerel_real_name_layout"));

        Intent intent = getIntent();
        showType = intent.getIntExtra("showType", 1);
        gallerel_edit_name = findViewById(ResUtil.getId("gallerel_edit_name"));
        gallerel_edit_code = findViewById(ResUtil.getId("gallerel_edit_code"));

        LinearLayout gallerel_zfb = findViewById(ResUtil.getId("gallerel_zfb"));
        Button gallerel_next = findViewById(ResUtil.getId("gallerel_next"));
        TextView gallerel_realname_uid = findViewById(ResUtil.getId("gallerel_realname_uid"));
        ImageView gallerel_close = findViewById(ResUtil.getId("gallerel_close"));
        // 获取支付宝实名开关，支付宝开关&&配置开关
        boolean zfbSw = getZfbSw();
        // When the alipay route is off, its button is removed and the submit button's left margin
        // is set to 0, so the submit button sits flush on its own.
        if (!zfbSw)
        {
            gallerel_zfb.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) gallerel_next.getLayoutParams();
            mLayoutParams.leftMargin = 0;
            gallerel_next.setLayoutParams(mLayoutParams);
        } else
        {
            gallerel_zfb.setVisibility(View.VISIBLE);
        }

        // In mode 1, isCanBack is true only when the "isForce" extra is explicitly false. A
        // missing extra defaults to true, so a mode-1 start without it gets isCanBack false, and
        // the title bar gets the same flag. Every other mode allows back.
        if (showType == 1)
        {
            isCanBack = !intent.getBooleanExtra("isForce", true);
        } else
        {
            isCanBack = true;
        }

        TitleLayoutView titleLayoutView = findViewById(ResUtil.getId("gallerel_title_layput"));
        titleLayoutView.setStatus(false, false, false, isCanBack,
                ResUtil.getString("gallerel_realname_title"));

        UxUtil.setEditTextLeftIcon(gallerel_edit_code, "gallerel_flag_sfz2_x", "gallerel_flag_sfz2",
                "1703");
        UxUtil.setEditTextLeftIcon(gallerel_edit_name, "gallerel_flag_sfz_x", "gallerel_flag_sfz",
                "1702");

        // 上报页面展示
        Extend.getInstance().callFunction("commom", "reportCollection4Succ",
                "1700");

        // The UID row starts hidden. It is shown only when the login user string is non-empty and
        // parses as JSON; a missing uid key prints 0. Any failure, including a non-String return
        // caught by the cast, leaves the row hidden.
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

    /**
     * 获得支付宝实名的开关
     */
    private boolean getZfbSw()
    {
        // The result is true only when the alipay component is supported and sdkconfig's
        // alipayAuth is true. If callFunction throws, returns null (unboxing to boolean fails) or
        // returns a non-Boolean, the catch leaves the result false.
        boolean aBoolean = false;
        try
        {
            // 支付宝的开关
            boolean alipay = Extend.getInstance().isSupport("alipay");
            // 配置的开关
            boolean alipayAuth = (boolean) Extend.getInstance().callFunction("sdkconfig", "alipayAuth");
            // 两个开关都为true，则为true
            aBoolean = alipay && alipayAuth;

            return aBoolean;
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        return aBoolean;
    }

    @Override
    protected void saveBackData()
    {
        // doBack calls this first, so both the close button and a successful submit finish with
        // RESULT_OK.
        setResult(Activity.RESULT_OK);
    }

    /**
     * Form fields bound in initView. doNext reads both, and getIdentityConfirm uses the name field
     * only as the view that postDelayed runs on.
     */
    EditText gallerel_edit_name;

    EditText gallerel_edit_code;

    /**
     * 提交请求
     */
    private void doNext()
    {
        // 检查...
        String idCard = gallerel_edit_code.getText().toString();
        // The result is computed before the name check but tested after it. The checks below treat
        // an empty result as a missing number, "1" as valid and any other value as a format error.
        String s = IDCardUtil.IDCardValidate(idCard);

        String name = gallerel_edit_name.getText().toString().trim();
        // The name is trimmed before the empty check, so a whitespace-only name fails here, while
        // the ID number is validated and sent as typed. Every local failure is reported under the
        // same code, with the shown message text.
        if (TextUtils.isEmpty(name))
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
        UxUtil.setSendModelTime("doRealName");

        // On success the callback leaves through doBack, so the result is RESULT_OK, and in mode 1
        // DxSdk is also told through doRealNameSucc.
        Extend.getInstance().callFunction("commom", "doRealName", idCard, name,
                new Notifier()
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
                        doBack();
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo)
                    {
                        UIUtil.removeLoading();
                        Extend.getInstance().callFunction("commom", "reportCollection4Fail",
                                "1705", errorInfo);
                        UxUtil.clearSendModelTime("doRealName");
                        // This error routing is shared by the three server calls in this class. In
                        // mode 1, UN_LOGIN or code "20004" closes every BaseActivity, disables the
                        // quick cache and restarts login. Any other code, or any code in other
                        // modes, goes to ShowTokenInvalid with this activity.
                        if (RealNameActivity.this.showType == 1)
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
                                DxSdk.getInstance().ShowTokenInvalid(RealNameActivity.this, errorInfo, true, false);
                            }
                        } else
                        {
                            DxSdk.getInstance().ShowTokenInvalid(RealNameActivity.this, errorInfo, true, false);
                        }
                    }
                });
    }

    /**
     * 请求授权信息
     */
    private void getIdentityConfirm(String authResult)
    {
        LogUtil.i(TAG, "请求授权信息");
        UIUtil.showLoading(RealNameActivity.this);
        Extend.getInstance().callFunction("commom",
                "getIdentityConfirm", 1, authResult, new Notifier()
                {
                    @Override
                    public void onSuccess(final String info)
                    {
                        // The confirm screen opens 1500 ms after success. The work is posted
                        // through a view, so it runs on the main thread. The loading indicator
                        // stays up for that delay and is removed inside the runnable.
                        gallerel_edit_name.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                UIUtil.removeLoading();
                                LogUtil.i(TAG, "info: " + info);
                                Intent intent = new Intent(RealNameActivity.this,
                                        RealNameConfirmActivity.class);
                                intent.putExtra("showType", showType);
                                intent.putExtra("data", info);
                                // Started for result under RequestCode.RealName, with the raw info
                                // string as "data". After a successful submit, the confirm screen
                                // sends MSG_CLOSE_REALNAME, which doMsg handles to close this
                                // screen.
                                startActivityForResult(intent, RequestCode.RealName);
                            }
                        }, 1500);
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo)
                    {
                        UIUtil.removeLoading();
                        // Same routing as the failure path of doNext, but nothing is reported and
                        // no throttle time is cleared, since this call sets neither.
                        if (RealNameActivity.this.showType == 1)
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
                                DxSdk.getInstance().ShowTokenInvalid(RealNameActivity.this, errorInfo, true, false);
                            }
                        } else
                        {
                            DxSdk.getInstance().ShowTokenInvalid(RealNameActivity.this, errorInfo, true, false);
                        }
                    }
                });
    }

    /**
     * 用authInfo唤起支付宝授权，成功后请求授权信息
     */
    private void authV2(String authInfo)
    {
        Extend.getInstance().callFunction("alipay",
                "authV2", authInfo, new Notifier()
                {
                    @Override
                    public void onSuccess(String authResult)
                    {
                        LogUtil.i(TAG, "支付宝授权成功");
                        // The alipay result string is passed on unchanged to getIdentityConfirm,
                        // which shows its own loading indicator.
                        getIdentityConfirm(authResult);
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo)
                    {
                        LogUtil.e(TAG, "支付宝授权失败");
                        ToastUtil.show(errorInfo);
                    }
                });
    }

    /**
     * 请求支付宝实名认证
     */
    private void doZfbAuth()
    {
        // 支付宝认证
        LogUtil.i(TAG, "支付宝认证");

        // Checks component support alone, not the sdkconfig switch that getZfbSw also needs.
        if (!Extend.getInstance().isSupport("alipay"))
        {
            ToastUtil.show("支付宝组件获取失败");
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx",
                    "1706", "组件获取失败");
            return;
        }

        if (!UxUtil.checkSendModelEnabled("doZfbAuth"))
        {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx",
                    "1706", "频繁点击");
            return;
        }
        // The doZfbAuth time is recorded after the throttle check. Unlike doRealName, no callback
        // in this class clears this key.
        UxUtil.setSendModelTime("doZfbAuth");
        Extend.getInstance().callFunction("commom", "reportCollection4Succ",
                "1706");

        UIUtil.showLoading();
        Extend.getInstance().callFunction("commom", "getRequestBuilder", 1, null,
                new Notifier()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        LogUtil.i(TAG, "获取authInfo成功");
                        UIUtil.removeLoading();
                        // A response that is not valid JSON is only printed, and the flow ends
                        // with no message. A missing authInfo key gives an empty string, which is
                        // still passed to authV2.
                        try
                        {
                            JSONObject jsonObject = new JSONObject(result);
                            String authInfo = jsonObject.optString("authInfo");
                            authV2(authInfo);
                        } catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo)
                    {
                        LogUtil.e(TAG, "获取authInfo失败");
                        UIUtil.removeLoading();
                        if (RealNameActivity.this.showType == 1)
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
                                DxSdk.getInstance().ShowTokenInvalid(RealNameActivity.this, errorInfo, true, false);
                            }
                        } else
                        {
                            DxSdk.getInstance().ShowTokenInvalid(RealNameActivity.this, errorInfo, true, false);
                        }
                    }
                });
    }

    @Override
    protected void doBack()
    {
        saveBackData();
        // In mode 1 the activity finishes first and then reports completion through
        // doRealNameSucc. Both a successful submit and the close button take this path, so closing
        // in mode 1 also calls it.
        if (showType == 1)
        {
            finish();
            DxSdk.getInstance().doRealNameSucc();// 通知实名完成
        } else
        {
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == ResUtil.getId("gallerel_next"))
        { // 提交审核
            doNext();
        } else if (id == ResUtil.getId("gallerel_zfb"))
        { // 支付宝实名认证
            doZfbAuth();

        } else if (id == ResUtil.getId("gallerel_close"))
        { // 返回
            // The close is reported under its own code before leaving; doBack then sets RESULT_OK
            // either way.
            Extend.getInstance().callFunction("commom", "reportCollection4Succ",
                    "1701");
            doBack();
        }
    }

    @Override
    public void doMsg(int msg, Object data)
    {
        // Sent by RealNameConfirmActivity after a successful submit. This screen closes with
        // RESULT_OK but skips doBack, so doRealNameSucc is not called a second time; in mode 1 the
        // confirm screen calls it itself.
        if (msg == MsgController.MSG_CLOSE_REALNAME)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}

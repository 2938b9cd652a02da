/*
 * Base callback for SDK HTTP calls: onSuccess takes the raw response text and reads the JSON
 * envelope. It then either reports an ErrorInfo through doFailed or prepares the data field and
 * calls doSuccessData. Both outcomes are posted to a Handler on the main looper, so the subclass's
 * doSuccessData and onFailed run on the UI thread. When the server answers with the
 * sdk.secure.challenge sub-code and a VerficationNotifier was given, it instead opens a
 * verification screen and waits for a MsgController result message, which decides between the
 * notifier's onSuccess and the original error.
 */
package com.gallerel.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.gallerel.common.RequestCode;
import com.gallerel.common.DataCache;
import com.gallerel.common.ErrorCode;
import com.gallerel.common.MsgController;
import com.gallerel.common.SdkConfig;
import com.gallerel.common.UrlConsts;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.MsgInterface;
import com.gallerel.notifier.Notifier;
import com.gallerel.ui.SlideActivity;
import com.gallerel.ui.UILoadingDialog;
import com.gallerel.ui.UIUtil;
import com.gallerel.ui.VerificationCardActivity;
import com.gallerel.ui.VerificationMobileActivity;
import com.gallerel.ui.VerificationPwdActivity;
import com.gallerel.util.AESUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * <b>detail</b><br/>
 * HTTP请求回调抽象类<br/>
 * 用于回调结果到主线程
 */
public abstract class HttpNotifier implements Notifier {

    /**
     * TAG
     */
    private String TAG = "HttpNotifier";
    /**
     * 消息句柄
     */
    protected final UrlConsts msgTag;

    /**
     * Bound to the main looper at construction, so whichever thread calls onSuccess or doFailed,
     * results are delivered on the UI thread.
     */
    private Handler handler;

    /**
     * Stays null with the one-argument constructor, which turns the challenge path off: such a
     * response falls through to doFailed.
     */
    private VerficationNotifier verficationNotifier;

    /**
     * 封装一下参数，
     *
     * @param tag 回调标识
     */
    public HttpNotifier(UrlConsts tag) {
        this.msgTag = tag;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 封装一下参数，
     *
     * @param tag 回调标识
     */
    public HttpNotifier(UrlConsts tag, VerficationNotifier vc) {
        this.msgTag = tag;
        handler = new Handler(Looper.getMainLooper());
        verficationNotifier = vc;
    }

    private void showVerificationUI(String data, final ErrorInfo err) {
        if (verficationNotifier == null) {
            return;
        }

        // Checked before removeLoading hides the dialog, so the loading indicator can be shown
        // again after a passed verification.
        final boolean loadingShown = (UILoadingDialog.getInstance() != null);

        UIUtil.removeLoading();

        LogUtil.e(TAG, "显示加强验证界面");
        try {
            String plain = data;

            // APIs that SdkConfig marks this way carry data as Base64 (no line wraps) of AES
            // ciphertext, which is decoded and then decrypted with the SDK key before parsing.
            if (SdkConfig.isNetMedApi(msgTag.getMethod())) {
                plain = AESUtil.decrypt(Base64.decode(data, Base64.NO_WRAP),
                        AESUtil.getAesKey(), null);
            }
            Activity activity = UXImpl.getInstance().getActivity();

            final JSONObject obj = new JSONObject(plain);
            // optString gives "" for a missing key, so a missing challengeType matches no branch
            // and ends in doFailed.
            final String token = obj.optString("token");
            final String challengeType = obj.optString("challengeType");

            LogUtil.e(TAG, "token present= " + !TextUtils.isEmpty(token));
            LogUtil.e(TAG, "challengeType= " + challengeType);
            boolean challengeShown = false;
            String DeviceId = DataCache.getInstance().getDeveiceId();
            // The slider screen is the only one opened for a result, with RequestCode.SLIDE, and
            // it takes the token under "princpal" while the other three use "Token". All four
            // screens receive the API method name and the device id.
            if (challengeType.equals("slider")) { //  滑块验证
                challengeShown = true;

                Intent intent = new Intent(activity, SlideActivity.class);
                intent.putExtra("princpal", token);
                intent.putExtra("bussinessType", 3);
                intent.putExtra("ApiName", msgTag.getMethod());
                intent.putExtra("DeviceId", DeviceId);
                activity.startActivityForResult(intent, RequestCode.SLIDE);

            } else if (challengeType.equals("sms")) { // 手机验证码
                challengeShown = true;

                Intent intent = new Intent(activity, VerificationMobileActivity.class);
                intent.putExtra("Token", token);
                intent.putExtra("ApiName", msgTag.getMethod());
                intent.putExtra("DeviceId", DeviceId);
                activity.startActivity(intent);

            } else if (challengeType.equals("password")) { // 密码验证码
                challengeShown = true;

                Intent intent = new Intent(activity, VerificationPwdActivity.class);
                intent.putExtra("Token", token);
                intent.putExtra("ApiName", msgTag.getMethod());
                intent.putExtra("DeviceId", DeviceId);
                activity.startActivity(intent);
            } else if (challengeType.equals("idcard")) {// 身份证验证码
                challengeShown = true;

                Intent intent = new Intent(activity, VerificationCardActivity.class);
                intent.putExtra("Token", token);
                intent.putExtra("ApiName", msgTag.getMethod());
                intent.putExtra("DeviceId", DeviceId);
                activity.startActivity(intent);
            } else {
                doFailed(err);
            }

            // A listener for MSG_VERIFYCATION_RESULT is registered only when a screen was opened.
            if (challengeShown) {
                MsgInterface listener = new MsgInterface() {
                    @Override
                    public void doMsg(int msg, Object obj) {
                        // 20: 验证结果消息
                        if (msg == MsgController.MSG_VERIFYCATION_RESULT) {
                            // The message object must be a Boolean. True re-shows loading if it
                            // was up before and then calls the notifier's onSuccess; false reports
                            // the original error.
                            boolean result = (Boolean) obj;
                            LogUtil.e(TAG, "MSG_VERIFYCATION_RESULT= " + result);
                            if (result) {
                                if (verficationNotifier != null) {
                                    if (loadingShown) {
                                        UIUtil.showLoading();
                                    }

                                    verficationNotifier.onSuccess();
                                }
                            } else {
                                doFailed(err);
                            }
                        }
                    }
                };

                MsgController.addOnceHandle(MsgController.MSG_VERIFYCATION_RESULT, listener);
            }
        } catch (Throwable th) {
            // Errors here are printed and reported as the original error.
            th.printStackTrace();
            doFailed(err);
        }

    }

    /**
     * 获取标签
     *
     * @return 标签
     */
    public UrlConsts getTag() {
        // HttpHelper uses this value as the OkHttp request tag.
        return msgTag;
    }

    /**
     * 重新实现成功回调接口
     */
    @Override
    public void onSuccess(final String msg) {
        try {
            System.out.println(msgTag.getMethod());
            LogUtil.i(TAG, "responseBody: " + msg);
            LogUtil.i(TAG, "responseBody length: " + msg.length());

            // Any parse or decrypt failure in this method ends in the outer catch, which logs it
            // and reports ErrorCode.UNKNOWN_EXCEPTION.
            final JSONObject jObject = new JSONObject(msg);

            String responseTime = jObject.optString("responseTime");
            DataCache.getInstance().setServerTime(responseTime);

            // A body without a success field counts as successful.
            Boolean result = jObject.optBoolean("success", true);

            if (!result) {
                // optInt gives 0 when code is missing or not numeric, so the code string is then
                // "0". A body with code 20004 gives "20004" and also starts a fresh SDK config
                // request before the error is reported.
                String code = "" + jObject.optInt("code");
                String errormsg = jObject.optString("error");
                String subcode = jObject.optString("subCode");
                LogUtil.e(TAG, " result code :" + code);
                LogUtil.e(TAG, " result error :" + errormsg);

                if ("20004".equals(code)) { // 20004时重新请求SDK配置
                    SdkConfig.requestSdkConfig(null);
                }

                String traceId = jObject.optString("traceId");

                // For the cancelling sub-code, the server's message is replaced with a local
                // string resource.
                if (!TextUtils.isEmpty(subcode) && "sdk.user.cancelling".equals(subcode)) {
                    errormsg = ResUtil.getString("gallerel_account_is_zhuxiao");
                }

                final ErrorInfo err = new ErrorInfo(code, errormsg, subcode);
                err.setTraceId(traceId);

                // The challenge path returns early and is posted to the main thread, where the
                // verification screens are started; without a VerficationNotifier the same
                // response is reported as a plain failure.
                if (!TextUtils.isEmpty(subcode) && "sdk.secure.challenge".equals(subcode)
                        && verficationNotifier != null) {
                    final String data = jObject.optString("data");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showVerificationUI(data, err);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }

                doFailed(err);
                return;
            }
            // Missing data gives "", which is left as a string; any other value is parsed and
            // written back over the same key, replacing the text.
            String data = jObject.optString("data");
            LogUtil.i(TAG, " data => " + data);
            if (!TextUtils.isEmpty(data)) {
                if (SdkConfig.isNetMedApi(msgTag.getMethod())) {
                    data = AESUtil.decrypt(Base64.decode(data, Base64.NO_WRAP), AESUtil.getAesKey(),
                            null);
                }
                // The coupon, bill and avatar list methods carry a JSON array; all other methods
                // must hold a JSON object, or parsing throws and the outer catch reports an
                // unknown error.
                if (msgTag.getMethod().equals(UrlConsts.coupon_list.getMethod())
                        || msgTag.getMethod().equals(UrlConsts.bill_list.getMethod())
                        || msgTag.getMethod().equals(UrlConsts.avatar_list.getMethod())) {
                    JSONArray array = new JSONArray(data);
                    jObject.put("data", array);
                } else {
                    JSONObject dt = new JSONObject(data);
                    jObject.put("data", dt);
                }
            }
            // Exceptions thrown by doSuccessData are only printed and are not turned into
            // onFailed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        doSuccessData(jObject);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
            doFailed(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION));
        }
    }

    /**
     * 重新实现的失败接口回调
     *
     * @param code 错误信息
     */
    public void doFailed(final ErrorInfo code) {
        // Always posted, even when called on the main thread, so onFailed runs on a later loop
        // pass rather than inside the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailed(code);
            }
        });
    }

    /**
     * 处理成功回调
     *
     * @param jObject jSON数据
     */
    public abstract void doSuccessData(JSONObject jObject);

    @Override
    public abstract void onFailed(ErrorInfo err);

}

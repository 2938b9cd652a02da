/*
 * Drives a button that sends a verification SMS. On click it reads a phone number, validates it,
 * gets a ticket through Extend channel calls, and asks the "commom" module to send the SMS through
 * a wrapping Notifier. A successful send, and some blocked-number failures, start a 60-second
 * cooldown through setCdTime. During it a Timer posts to the main-looper handler every 100 ms, and
 * the handler recomputes the remaining seconds from cdEndTime. While cdTime is above zero
 * sendSmsCode returns at once, and onActivityResult retries the send after a RequestCode.SLIDE
 * result.
 */
package com.gallerel.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.common.RequestCode;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.UIUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码发送工具类
 * <p>
 */
public class SmsUtil implements View.OnClickListener {
    /**
     * Cooldown length in seconds after a send; setCdTime turns it into a cdEndTime 60,000 ms
     * ahead.
     */
    public static final int SMSCDMAX = 60;

    public final TextView sendButton;
    public final int smsType;
    public final String sendButtonTextRes;
    public final TextView mobileView;
    public final Notifier notifier;
    /**
     * Seconds left in the cooldown; any value above zero blocks sendSmsCode and keeps the button
     * disabled. The handler recomputes it from cdEndTime on every tick.
     */
    public int cdTime = 0;
    /**
     * Timer of the running cooldown, or null; stopTimer cancels and clears it before a new one is
     * created, so at most one is kept.
     */
    public Timer timer;

    public boolean loadingEnabled = true;//发送短信loading开关
    public final EditText mobileInput;

    public final Activity activity;

    public boolean enabled = true;//是否启用该工具类

    public String excludeMobile = "";//排除的手机号

    /**
     * When non-empty, sendSmsCode uses this in place of whatever the input field or view holds.
     */
    public String presetMobile = "";//需要用指定的手机号

    /**
     * Number chosen by the last sendSmsCode call; the send callbacks and getMobile read it.
     */
    public String mobile = "";//当前使用的手机号

    /**
     * Both colors go through Color.parseColor on every button update, so they must be strings it
     * accepts, such as #RRGGBB or #AARRGGBB.
     */
    public String enabledTextColor = "#EE2B47";
    public String disabledTextColor = "#ffA6A6A6";

    //是否需要背景样式
    public boolean sendButtonBgEnabled = true;

    /**
     * Wall-clock millisecond time at which the cooldown ends; the handler derives cdTime from it
     * instead of counting ticks, so late ticks do not stretch the countdown.
     */
    public long cdEndTime = 0;

    /**
     * 验证码发送工具类构造器
     *
     * @param activity          上下文
     * @param mobileView        手机号展示框
     * @param sendButton        发送按钮
     * @param smsType           短信类型
     * @param sendButtonTextRes 发送按钮文本Res
     * @param notifier          短信发送结果通知
     * @param enabled           是否启用该工具类
     */
    public SmsUtil(Activity activity, TextView mobileView, TextView sendButton, int smsType,
                   String sendButtonTextRes, Notifier notifier, boolean enabled) {
        this(activity, mobileView, null, sendButton, smsType, sendButtonTextRes, notifier, enabled);
    }

    /**
     * 验证码发送工具类构造器
     *
     * @param activity          上下文
     * @param mobileView        手机号展示框
     * @param mobileInput       手机号输入框
     * @param sendButton        发送按钮
     * @param smsType           短信类型
     * @param sendButtonTextRes 发送按钮文本Res
     * @param notifier          短信发送结果通知
     * @param enabled           是否启用该工具类
     */
    public SmsUtil(Activity activity, TextView mobileView, EditText mobileInput, TextView sendButton, int smsType,
                   String sendButtonTextRes, Notifier notifier, boolean enabled) {
        this.mobileInput = mobileInput;
        this.mobileView = mobileView;
        this.sendButton = sendButton;
        this.smsType = smsType;
        this.sendButtonTextRes = sendButtonTextRes;
        // Clicks go to onClick, which sends with the whitelist lookup enabled.
        sendButton.setOnClickListener(this);
        this.enabled = enabled;
        this.activity = activity;
        this.notifier = notifier;
    }

    /**
     * 设置发送按钮颜色
     *
     * @param enabledTextColor  可用文本颜色
     * @param disabledTextColor 不可用文本颜色
     */
    public void setSendButtonColor(String enabledTextColor, String disabledTextColor) {
        this.enabledTextColor = enabledTextColor;
        this.disabledTextColor = disabledTextColor;
    }

    /**
     * 停止定时器
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 设置秒数
     *
     * @param seconds 秒数
     */
    public void setCdTime(int seconds, boolean fromTimer) {
        // When disabled, neither the button nor the timer is touched.
        if (!enabled) return;
        // The view changes run on the UI thread of the activity held by UXImpl, whichever thread
        // calls this.
        UXImpl.getInstance().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                cdTime = seconds;
                if (cdTime > 0) {
                    // A positive count shows a label such as "45s" in the disabled color and
                    // blocks clicks.
                    sendButton.setText(cdTime + "s");
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(Color.parseColor(disabledTextColor));
                } else {
                    // Zero or less restores the label from sendButtonTextRes in the enabled color
                    // and accepts clicks again.
                    String text = ResUtil.getString(sendButtonTextRes);
                    sendButton.setTextColor(Color.parseColor(enabledTextColor));
                    sendButton.setEnabled(true);
                    if (sendButtonBgEnabled) {
                        sendButton.setText(text);
                    } else {
                        sendButton.setText(text);
                    }
                }
            }
        });
        // Only an outside call starts a timer; handler ticks pass fromTimer=true, so they only
        // refresh the label.
        if (!fromTimer) {
            // Any earlier countdown is cancelled first, so a call with 0 simply ends the cooldown.
            stopTimer();
            if (cdTime > 0 && timer == null) {
                // Example: cdTime 60 sets the end time 60,000 ms from now.
                cdEndTime = System.currentTimeMillis() + cdTime * 1000;
                timer = new Timer();
                // Fires every 100 ms after a first delay of 100 ms; the Timer thread only posts
                // message 1, so the label work happens on the main looper.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }, 100, 100);
            }
        }
    }

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Remaining seconds are rounded up: 59,950 ms left gives t = 59.95 and cdTime 60,
                // so the label reads 60s until a full second has passed.
                double t = (cdEndTime - System.currentTimeMillis()) / 1000.D;
                cdTime = (int) Math.ceil(t);
                LogUtil.i("SmsUtil", "smsCd: " + cdTime);
                // ceil gives 0 for up to one second past the end, which already re-enables the
                // button; the timer is cancelled only once the value turns negative.
                if (cdTime < 0) {
                    stopTimer();
                }
                // fromTimer=true keeps this refresh from restarting the timer.
                setCdTime(cdTime, true);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 是否开启发送短信时的loading
     *
     * @param loadingEnabled 是否开启loading
     */
    public void enableLoading(boolean loadingEnabled) {
        this.loadingEnabled = loadingEnabled;
    }

    /**
     * 是否开启按钮背景色
     *
     * @param sendButtonBgEnabled 是否开启按钮背景色
     */
    public void enableSendButtonBg(boolean sendButtonBgEnabled) {
        this.sendButtonBgEnabled = sendButtonBgEnabled;
    }

    /**
     * 获取输入的手机号
     *
     * @return 手机号
     */
    public String getMobile() {
        return mobile;
    }

    /**
     * 发送短信
     */
    public void sendSmsCode() {
        // Whitelist lookup on, not counted as a click; onActivityResult uses this path.
        sendSmsCode(true, false);
    }

    /**
     * 发送短信
     *
     * @param enableSmsDto 是否使用号码白名单
     * @param isClick      是否由按钮点击触发
     */
    public void sendSmsCode(boolean enableSmsDto, boolean isClick) {
        // Ignored while a cooldown is running.
        if (cdTime > 0) return;
        if (mobileInput == null && mobileView == null) return;
        String mobile = "";
        // The input field wins over the display view when both exist; surrounding spaces are
        // trimmed.
        if (mobileInput != null) {
            mobile = mobileInput.getText().toString().trim();
        } else if (mobileView != null) {
            mobile = mobileView.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(presetMobile)) {
            this.mobile = presetMobile;
        } else {
            this.mobile = mobile;
        }

        // isPhoneLegal returns a non-empty message for a rejected number. The message is shown as
        // a warning and, when nodeId is set, reported as a failure.
        String errMsg = UxUtil.isPhoneLegal(this.mobile);
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtil.show(errMsg, ToastUtil.TYPE_WARN);
            if (!TextUtils.isEmpty(nodeId)) {
                Extend.getInstance().callFunction("commom", "reportCollection4FailEx", nodeId, errMsg);
            }
            return;
        }

        // A number equal to excludeMobile is refused with the old-and-new-same warning.
        if (!TextUtils.isEmpty(excludeMobile) && this.mobile.equals(excludeMobile)) {
            ToastUtil.show(ResUtil.getString("gallerel_bind_mobile_old_new_same"), ToastUtil.TYPE_WARN);
            return;
        }
        String smsDtoKey = "";
        String ticket = "";
        // Only SMS type 2 with enableSmsDto asks the channel for a whitelist key; if that throws,
        // the trace is printed and the key stays empty.
        if (enableSmsDto && smsType == 2) {//使用号码白名单
            try {
                smsDtoKey = (String) Extend.getInstance().callFunction("channel", "getSmsDtoKey", this.mobile);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // A whitelist key is sent in place of a ticket. Otherwise getTicket is asked, and an empty
        // ticket stops the send and calls showSliderGenerate. If getTicket throws, the error is
        // logged and the send goes on with an empty ticket.
        if (!TextUtils.isEmpty(smsDtoKey)) {
            ticket = smsDtoKey;
        } else {
            try {
                ticket = (String) Extend.getInstance().callFunction("channel", "getTicket", this.mobile, 2);
                if (TextUtils.isEmpty(ticket)) {
                    LogUtil.i("SmsUtil", "没有ticket");
                    //自动验证滑块授权
                    UxUtil.showSliderGenerate(activity, this.mobile, 2);
                    return;
                }
            } catch (Throwable throwable) {
                LogUtil.errorDB("SmsUtil", throwable);
            }
        }
        try {
            // checkSendModelEnabled gates the send; when it refuses, the only effect is a "点击频繁"
            // failure report for nodeId.
            if (UxUtil.checkSendModelEnabled("sendSms")) {
                // Copied into an effectively final local so the anonymous Notifier can tell which
                // path was used.
                String finalSmsDtoKey = smsDtoKey;
                Notifier notifierInner = new Notifier() {
                    @Override
                    public void onSuccess(String data) {
                        UIUtil.removeLoading();
                        // Success starts the 60 s cooldown and clears the send marker that was set
                        // just before the request.
                        setCdTime(SMSCDMAX, false);
                        UxUtil.clearSendModelTime("sendSms");
                        // An ordinary ticket is consumed after use; a whitelist send records the
                        // number through addRecord instead.
                        if (TextUtils.isEmpty(finalSmsDtoKey)) {//不是号码白名单
                            Extend.getInstance().callFunction("channel", "consumeTicket", 2);
                        } else {
                            Extend.getInstance().callFunction("channel", "addRecord", SmsUtil.this.mobile);
                        }
                        if (!TextUtils.isEmpty(nodeId)) {
                            Extend.getInstance().callFunction("commom", "reportCollection4Succ", nodeId);
                        }
                        notifier.onSuccess("");
                    }

                    @Override
                    public void onFailed(ErrorInfo error) {
                        UIUtil.removeLoading();
                        // The marker is cleared on failure too, so it does not hold back the next
                        // send.
                        UxUtil.clearSendModelTime("sendSms");

                        String subCode = error.getSubCode();
                        LogUtil.i("SmsUtil", "DDD==" + nodeId + " cpable= " + enableSmsDto + " isClick= " + isClick);
                        String errMsg = error.errMsg;
                        if (!TextUtils.isEmpty(nodeId)) {
                            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", nodeId, errMsg);
                        }
                        if (!TextUtils.isEmpty(subCode)) {
                            // Ticket errors end this attempt and run showSliderGenerate again for
                            // the same number.
                            if ("com.ticket.error".equals(subCode) || "com.ticket.auth.fail".equals(subCode) || "com.ticket.counttimes.authfail".equals(subCode)) {
                                //自动验证滑块授权
                                UxUtil.showSliderGenerate(activity, SmsUtil.this.mobile, 2);
                                return;
                            } else if ("sdk.sms.smsSecretSwitchClose".equals(subCode)) {
                                Extend.getInstance().callFunction("channel", "cipherInvalid", SmsUtil.this.mobile);
                                //自动验证滑块授权
                                UxUtil.showSliderGenerate(activity, SmsUtil.this.mobile, 2);
                                return;
                            } else if ("sdk.blackip".equals(subCode) || "sdk.blackdevice".equals(subCode) || "sdk.sms.mobileNotExist".equals(subCode)
                                    || "sdk.sms.blackMobile".equals(subCode)) {
                                setCdTime(SMSCDMAX, false);
                                notifier.onSuccess("");
                                return;
                            } else if ("sdk.sms.regenSlideToken".equals(subCode)) {
                                Extend.getInstance().callFunction("channel", "cipherInvalid", SmsUtil.this.mobile);
                                sendSmsCode(false, false);
                                return;
                            }
                        }
                        // Any other failure goes to ShowTokenInvalid, and the button is enabled
                        // again.
                        Extend.getInstance().callFunction("commom", "ShowTokenInvalid", activity, error, true);
                        sendButton.setEnabled(true);
                    }
                };
                //标识安全短信开始
                UxUtil.setSendModelTime("sendSms");
                if (loadingEnabled) {
                    UIUtil.showLoading(activity);
                }
                Extend.getInstance().callFunction("commom", "sendSms", this.mobile, smsType, ticket, notifierInner);
            } else {
                if (!TextUtils.isEmpty(nodeId)) {
                    Extend.getInstance().callFunction("commom", "reportCollection4FailEx", nodeId, "点击频繁");
                }
            }
        } catch (Throwable throwable) {
            LogUtil.errorDB("SmsUtil", throwable);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks use the whitelist path; isClick only appears in the failure log.
        sendSmsCode(true, true);
    }

    /**
     * 设置排除的手机号
     *
     * @param excludeMobile 排除的手机号
     */
    public void setExcludeMobile(String excludeMobile) {
        this.excludeMobile = excludeMobile;
    }

    /**
     * 设置预置的手机号
     *
     * @param mobile 预置的手机号
     */
    public void setMobile(String mobile) {
        // Stored as presetMobile, not mobile; mobile is only set by sendSmsCode.
        this.presetMobile = mobile;
    }

    /**
     * Optional id for collection reports; while it is empty, no reportCollection calls are made.
     */
    public String nodeId;

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Retries the send with the default path when the RequestCode.SLIDE screen returns RESULT_OK;
     * any other result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RequestCode.SLIDE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                sendSmsCode();
            }
        }
    }
}

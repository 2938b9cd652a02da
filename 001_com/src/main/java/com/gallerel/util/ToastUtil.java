/*
 * Shows custom-layout toasts from any thread. Each show method packs the text, icon type, trace id
 * and duration into a Bundle and posts message 2 to a main-looper handler with a 150 ms delay. The
 * handler builds one shared Toast from the gallerel_custom_toast layout on first use. It then
 * reuses that Toast, refreshing the text, icon and trace line for each message. The ErrorInfo
 * overload formats the error code into the text and decides whether a trace id is shown.
 */
package com.gallerel.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.open.GalleRelApplication;

/**
 * 吐司
 * <p>
 */
public class ToastUtil {
    /**
     * Single Toast reused by every message; it is created on first display with the application
     * context of UXImpl's activity.
     */
    public static volatile Toast toast;
    /**
     * Icon kinds read by the handler; 0 and any value other than 1, 2 and 3 show the error icon.
     */
    public static int TYPE_NONE = 3;//无图标
    public static int TYPE_ERROR = 0;//错误toast
    public static int TYPE_OK = 1;//正确toast
    public static int TYPE_WARN = 2;//警告toast

    /**
     * Despite the parameter name, this takes finished text; showRes resolves a resource name
     * first.
     */
    public static void show(String msgRes, int type) {
        LogUtil.d("ToastUtil", msgRes);
        Message message = new Message();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("msg", msgRes);
        bundle.putInt("showType", type);
        message.obj = bundle;
        handler.sendMessageDelayed(message, 150);
    }

    public static void showRes(String msgRes, int type) {
        show(ResUtil.getString(msgRes), type);
    }
    public static void showRes(String msgRes) {
        show(ResUtil.getString(msgRes));
    }
    /**
     * No showType is put in the bundle, so the handler falls back to TYPE_ERROR and shows the
     * error icon.
     */
    public static void show(String msg) {
        LogUtil.d("ToastUtil", msg);
        Message message = new Message();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        message.obj = bundle;
        handler.sendMessageDelayed(message, 150);
    }

    public static void show(ErrorInfo error, int type) {
        String subCode = error.getSubCode();
        String traceId = error.getTraceId();
        // The text reads "message [code]", or "message [code_channelCode]" when a channel code
        // exists; e.g. code 1001 with channel 7 gives "message [1001_7]".
        String msg = error.getErrMsg() + " [" + error.getCode() + "]";
        int time = 2500;
        if (!TextUtils.isEmpty(error.getChannelCode())) {
            msg = error.getErrMsg() + " [" + error.getCode() + "_" + error.getChannelCode() + "]";
        }
        // Code 99999 shows the bare message and hides the trace line.
        if ("99999".equals(error.getCode())) {//不展示traceId
            msg = error.getErrMsg();
            traceId = "";
        }
        if (!TextUtils.isEmpty(subCode)) {
            // An account-cancelling error becomes a plain warning with no trace and a showTime of
            // 1.
            if ("sdk.user.cancelling".equals(subCode)) {
                type = ToastUtil.TYPE_WARN;
                msg = error.getErrMsg();
                traceId = "";
                time = 1;
            }
        }
        LogUtil.d("ToastUtil", msg);
        Message message = new Message();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        if (!TextUtils.isEmpty(traceId)) {
            // The key spelling "trceId" must match the handler's lookup.
            bundle.putString("trceId", traceId);
        } else {
            bundle.putString("trceId", "");
        }
        bundle.putInt("showType", type);
        bundle.putInt("showTime", time);
        message.obj = bundle;
        handler.sendMessageDelayed(message, 150);
    }

    public static void show(ErrorInfo error) {
        show(error, TYPE_ERROR);
    }

    public static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                try {
                    Bundle bundle = (Bundle) msg.obj;
                    String msgRes = bundle.getString("msg", "");
                    String traceId = bundle.getString("trceId", "");
                    // Defaults apply when a show overload left keys out: the error icon and a
                    // showTime of 2500.
                    int showType = bundle.getInt("showType", TYPE_ERROR);
                    int showTime = bundle.getInt("showTime", 2500);
                    GalleRelApplication application = UXImpl.getInstance().getApplication();
                    // The view and gravity are set only once; later messages change only the
                    // duration, text, icon and trace line.
                    if (toast == null) {
                        toast = new Toast(UXImpl.getInstance().getActivity().getApplicationContext());
                        LayoutInflater inflater = (LayoutInflater) application.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(ResUtil.getLayout("gallerel_custom_toast"), null);
                        toast.setView(view);
                        toast.setDuration(showTime);
                        toast.setGravity(Gravity.CENTER , 0, 0);
                    }
                    toast.setDuration(showTime);
                    LogUtil.i("ToastUtil", "show text-> " + msgRes);
                    TextView textView = toast.getView().findViewById(ResUtil.getId("gallerel_tips"));
                    textView.setText(msgRes);
                    TextView textViewTraceId = toast.getView().findViewById(ResUtil.getId("gallerel_tips_trace"));
                    if (showType == TYPE_WARN) {
                        Drawable warn = application.getDrawable(ResUtil.getDrawable("gallerel_toast_warn"));
                        //必须加此行，否则图片不显示
                        warn.setBounds(0, 0, warn.getIntrinsicWidth(), warn.getIntrinsicHeight());
                        textView.setCompoundDrawables(warn, null, null, null);
                    } else if (showType == TYPE_OK) {
                        Drawable error = application.getDrawable(ResUtil.getDrawable("gallerel_toast_ok"));
                        error.setBounds(0, 0, error.getIntrinsicWidth(), error.getIntrinsicHeight());
                        textView.setCompoundDrawables(error, null, null, null);
                    } else if (showType == TYPE_NONE) {
                        textView.setCompoundDrawables(null, null, null, null);
                    } else {
                        Drawable dr = application.getDrawable(ResUtil.getDrawable("gallerel_toast_error"));
                        //必须加此行，否则图片不显示
                        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                        textView.setCompoundDrawables(dr, null, null, null);
                    }
                    // An empty trace id hides the trace line, so the reused toast does not keep
                    // the previous one.
                    if (TextUtils.isEmpty(traceId)) {
                        textViewTraceId.setVisibility(View.GONE);
                    } else {
                        textViewTraceId.setVisibility(View.VISIBLE);
                        textViewTraceId.setText(traceId);
                    }
                    toast.show();
                } catch (Throwable e) {
                    LogUtil.errorDB("ToastUtil", e);
                }
            }
        }
    };
}

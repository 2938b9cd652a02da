/*
 * Shows short or long toasts that use a custom centered layout and render the message as HTML.
 * showToast and showLongToast check the current thread. Off the main thread they repost the work
 * through HandlerUtils.runOnMainThread, so calls from any thread end in displayToast on the main
 * thread.
 */
package com.m3839.sdk.common.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.m3839.sdk.common.CommonMananger;
import com.gallerel.lib.hykb.R;

public class ToastUtil {

    /**
     * Long-duration counterpart of showToast(Context, String); the posted Runnable captures the
     * context and message.
     */
    public static void showLongToast(final Context context, final String message) {
        if (!HandlerUtils.isMainThread()) {
            HandlerUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    displayToast(context,message, Toast.LENGTH_LONG);
                }
            });
        } else {
            displayToast(context,message, Toast.LENGTH_LONG);
        }
    }

    /**
     * Must run on the main thread, which the public show methods ensure. Null or empty text shows
     * nothing. The text goes through Html.fromHtml, so "<b>Hi</b>" appears bold and a literal "<"
     * in plain text may be read as markup.
     */
    public static void displayToast(Context context, String text, int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        View view = View.inflate(context, R.layout.hykb_common_toast, null);
        TextView txt = (TextView) view.findViewById(R.id.toast_txt);
        txt.setText(Html.fromHtml(text));
        toast.setView(view);
        toast.show();
    }

    /**
     * Uses the shared context; when none is available the call is dropped.
     */
    public static void showToast(String message) {
        Context context = CommonMananger.getInstance().getContext();
        if (context == null) {
            return;
        }
        showToast(context, message);
    }

    public static void showToast(final Context context, final String message) {
        if (!HandlerUtils.isMainThread()) {
            HandlerUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    displayToast(context, message, Toast.LENGTH_SHORT);
                }
            });
        } else {
            displayToast(context, message, Toast.LENGTH_SHORT);
        }
    }
}

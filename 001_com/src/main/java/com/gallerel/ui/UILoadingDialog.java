/*
 * Keeps one shared loading dialog that the user cannot cancel and that closes itself after a
 * timeout. getInstance builds it for the first activity that asks and returns that same dialog
 * until dismiss or onDestroy clears the static field. show starts a Timer whose task calls
 * onDestroy on the timer's own thread. Dismissing cancels and drops the timer, so the next request
 * gets a freshly built dialog.
 */
package com.gallerel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

public class UILoadingDialog extends Dialog {
    /**
     * The shared dialog; null means the next getInstance(Activity) call builds a new one.
     */
    public static UILoadingDialog instance;
    public Activity activity;

    public Window window = null;
    /**
     * Holds the timeout task; dismiss cancels it and sets it to null.
     */
    public Timer timer = new Timer();

    public UILoadingDialog(Context context){
        super(context);
        Handler handler = new Handler(Looper.myLooper());
    }

    /**
     * The activity argument matters only when a new dialog is built; otherwise the existing
     * dialog, tied to its original activity, is returned.
     */
    public static UILoadingDialog getInstance(Activity activity) {
        if (instance == null) {
            synchronized (UILoadingDialog.class){
                if (instance == null) {
                    instance = new UILoadingDialog(activity);
                    instance.activity = activity;
                }
            }
        }
        return instance;
    }

    public static UILoadingDialog getInstance(){
        return instance;
    }

    /**
     * Dismisses only while the owning activity is not finishing, otherwise cancels the timeout so it
     * cannot end a later dialog, and always drops the instance so the next request builds a new dialog.
     */
    public static void onDestroy()
    {
        if (UILoadingDialog.getInstance() != null) {
            if (UILoadingDialog.getInstance().activity != null && !UILoadingDialog.getInstance().activity.isFinishing()) {
                UILoadingDialog.getInstance().dismiss();
            } else {
                UILoadingDialog.getInstance().timer.cancel();
            }
        }
        instance = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        timer.cancel();
        timer = null;
        UILoadingDialog.instance = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor an outside touch closes it; only the timeout, dismiss or
        // onDestroy do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        window = getWindow();
        window.setContentView(ResUtil.getLayout("gallerel_loading_view"));
        // A transparent window background, so only the layout's own content shows.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        TextView tips = findViewById(ResUtil.getId("gallerel_tips"));

        if (this.window != null) {
            WindowManager.LayoutParams layoutParams = this.window.getAttributes();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // On Android 9 and later, the window may extend into the short-edge display cutout.
            if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(layoutParams);

        }

        UIUtil.fullScreenImmersive(getWindow().getDecorView());

    }

    /**
     * timeout is in milliseconds; the task runs once on the Timer thread and tears down the shared
     * dialog.
     */
    public void show(String tipStr, int timeout) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.i("UILoadingDialog","dismiss");
                UILoadingDialog.onDestroy();
            }
        }, timeout);
        super.show();
    }

    // always fails with a NullPointerException
    public static void throwNull() {
        throw null;
    }
}

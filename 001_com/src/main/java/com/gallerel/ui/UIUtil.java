/*
 * Static helpers for screens: immersive full-screen flags, a loading dialog that showLoading
 * clears before showing a new one, per-activity teardown of that dialog, and WebView clean-up.
 * Loading calls go through the UXImpl activity's runOnUiThread, which keeps removal and display on
 * the main thread in call order.
 */
package com.gallerel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.gallerel.core.UXImpl;
import com.gallerel.util.LogUtil;

public class UIUtil {

    public static void fullScreenImmersive(View view) {
        // Hides the status and navigation bars and lays content out beneath them; the sticky flag
        // lets a swipe show the bars only briefly.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        view.setSystemUiVisibility(uiOptions);
    }

    public static void showLoading(final Activity activity) {
        // Uses a default timeout of 30000 ms with an empty tip.
        showLoading(activity, 30000, "");
    }

    public static void showLoading(final Activity activity, final int timeout, final String tipStr) {
        // Clearing first means a second request replaces any dialog left from an earlier one
        // instead of reusing it.
        UIUtil.removeLoading();
         final Activity galleRelActivity = UXImpl.getInstance().getActivity();
        galleRelActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Uses the given activity unless it is finishing, in which case the UXImpl
                // activity hosts the dialog.
                if (!activity.isFinishing()) {
                    LogUtil.i("UIUtil", "activity normal->" + activity.getLocalClassName());
                    UILoadingDialog.getInstance(activity).show(tipStr, timeout);
                } else {
                    LogUtil.i("UIUtil", "activity isFinishing  use main activity");
                    UILoadingDialog.getInstance(galleRelActivity).show(tipStr, timeout);
                }
            }
        });
    }

    public static void showLoading() {
        showLoading(UXImpl.getInstance().getApplication().currentActivity(), 30000, "");
    }

     public static void removeLoading() {
        // Switches to the main thread through the UXImpl activity before dropping the shared
        // dialog.
        UXImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                UILoadingDialog.onDestroy();
            }
        });
    }

    public static void onDestroy(Context context) {
        LogUtil.i("UIUtil", "onDestroy: " + context);
        if (UILoadingDialog.getInstance() != null) {
            LogUtil.i("UIUtil", "uxLoadingView: " + UILoadingDialog.getInstance().getContext());
            // Removes the dialog only when it belongs to the activity being destroyed, so closing
            // one screen leaves another screen's dialog alone.
            if (UILoadingDialog.getInstance().activity == context) {
                UIUtil.removeLoading();
            }
        }
    }

     public static void onDestroyWebView(WebView web) {
        // Null is ignored; otherwise the view is stopped, detached from its parent and stripped of
        // its listeners and content, and it is destroyed last.
        if (web != null) {
            web.stopLoading();
            if (web.getParent() instanceof ViewGroup) {
                ((ViewGroup) web.getParent()).removeView(web);
            }
            web.setWebChromeClient(null);
            web.setWebViewClient(null);
            web.setDownloadListener(null);
            // Loads an empty page so the old content is gone before the history is cleared.
            web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            web.clearHistory();
            web.clearCache(false);
            web.clearFormData();
            web.removeAllViews();
            try {
                web.destroy();
            } catch (Throwable e) {
                LogUtil.e("UIUtil", "destroy webview error: " + e.getMessage());
            }
        }
    }

     public static void openFullScreenMode(Activity activity) {
        // Does nothing below Android 9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
            int uiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            // Existing flags are kept and the full-screen ones are ORed in; a non-zero current
            // value also makes the activity visible first.
            if (uiVisibility != 0) {
                activity.setVisible(true);
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(uiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}

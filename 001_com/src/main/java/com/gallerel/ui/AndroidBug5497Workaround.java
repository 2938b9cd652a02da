/*
 * Shrinks an activity's content view to the window's visible height while the soft keyboard is
 * open, and restores the first measured height when it closes. assistActivity hooks a global
 * layout listener onto the first child of android.R.id.content. On each layout pass the listener
 * runs adjustContentForKeyboard, which reads the instance fields set there and stores the latest
 * keyboard height in a static field. removeOnGlobalLayoutListener undoes the hook. addLis
 * separately injects script that scrolls a focused web input into view.
 */
package com.gallerel.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.gallerel.common.MsgController;
import com.gallerel.util.LogUtil;

public class AndroidBug5497Workaround {

    /* 内容View原始高度 */
    public int originalContentHeight;

    /* 上次View可见区域高度 */
    public int previousVisibleHeight;

    //键盘弹出高度
    public static int keyboardHeight = 0;

    /* view树形结构的监听事件.*/
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /* 需要调整的界面的视图 */
    public View contentView;

    /* 需要调整的界面视图的(LayoutParams = 宽,高) */
    public FrameLayout.LayoutParams contentLayoutParams;

    public void removeOnGlobalLayoutListener() {
        if (contentView != null && layoutListener != null) {
            ViewTreeObserver observer = contentView.getViewTreeObserver();
            // Removing a listener from an observer that is no longer alive throws
            // IllegalStateException, hence the check. The references are cleared either way.
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(layoutListener);
            }
        }
        layoutListener = null;
        contentView = null;
    }

    public void assistActivity(Activity activity) {
        if (activity == null) return;
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null) return;

        // 获取内容View,绘制到用户可见的窗口区域
        contentView = content.getChildAt(0);
        if (contentView == null) return;

        //获取contentView的布局参数
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

        //布局监听
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // 标记是否为首次布局
            private boolean firstLayout = true;
            @Override
            public void onGlobalLayout() {
                // 只在首次布局时捕获原始内容高度
                if (firstLayout) {
                    // Captured before any adjustment has been made; this is the height restored
                    // when the keyboard closes.
                    originalContentHeight = contentView.getHeight();
                    firstLayout = false;
                }
                adjustContentForKeyboard(AndroidBug5497Workaround.this);
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 重新调整布局
     */
    public static void adjustContentForKeyboard(AndroidBug5497Workaround workaround) {
        Rect frame = new Rect();
        workaround.contentView.getWindowVisibleDisplayFrame(frame);
        int currentVisibleHeight = frame.bottom - frame.top;
        LogUtil.i("AndroidBug5497Workaround","计算: [当前可见高=" + currentVisibleHeight + ", 上次高度=" + workaround.previousVisibleHeight + "]");

        // previousVisibleHeight starts at 0, so the first call always recomputes. Later calls act
        // only when the visible height has changed.
        if (currentVisibleHeight != workaround.previousVisibleHeight) {
            // 屏幕高度
            int screenHeight = workaround.contentView.getRootView().getHeight();

            // 输入法窗口高度
            keyboardHeight = screenHeight - currentVisibleHeight;

            LogUtil.i("AndroidBug5497Workaround","结果: [屏幕高=" + screenHeight + ", 键盘高(差值)=" + keyboardHeight + "]");

            // Example: a root height of 2400 px and a visible height of 1500 px give
            // keyboardHeight 900, above 200, so the height becomes 2400 − 900 = 1500. With a
            // visible height of 2300, the difference of 100 restores originalContentHeight
            // instead.
            if (keyboardHeight > 200) {
                // 输入法打开了或您更改了输入法。
                workaround.contentLayoutParams.height = screenHeight - keyboardHeight;
                MsgController.sendMsg(MsgController.MSG_UPDATE_WEBVIEW);
            } else {
                // 输入法收起来了。
                workaround.contentLayoutParams.height = workaround.originalContentHeight;
            }

            workaround.contentView.requestLayout();
            workaround.previousVisibleHeight = currentVisibleHeight;
        }
    }

    public static int getLastKeyboardHeight() {
        return keyboardHeight;
    }

    //注入JS监听器
    public void addLis(WebView webView) {
        if(webView == null) return;
      // The leading javascript: is parsed as a statement label. The listener is added only where
      // visualViewport exists, and 100 ms after each resize it scrolls a focused INPUT or TEXTAREA
      // to the top of the view.
      final String jsCode = "javascript:if (window.visualViewport) {" +
              "    window.visualViewport.addEventListener('resize', function() {" +
              "        setTimeout(() => {" +
              "            const activeElement = document.activeElement;" +
              "            if (activeElement && (activeElement.tagName === 'INPUT' || activeElement.tagName === 'TEXTAREA')) {" +
              "                activeElement.scrollIntoView({ behavior: 'smooth', block: 'start' });" +
              "            }" +
              "        }, 100);" +
              "    });" +
              "}";
        webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
          @Override
          public void onReceiveValue(String value) {
              Log.d("JS注入", "visualViewport监听器注入完成");
          }
      });
    }


}

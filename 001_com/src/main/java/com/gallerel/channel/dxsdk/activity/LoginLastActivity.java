/*
 * Automatic login screen for the last-used account: it shows that account and a countdown, then
 * logs in with LoginWay.LAST unless the switch button is tapped first. onCreate decides from the
 * init config whether the screen is visible, and that sets the countdown length. initView fills
 * the views and starts loginTimeRunnable on a main-looper handler, and the runnable re-posts
 * itself each second until the count reaches zero. The isDoing flag, shared by the runnable and
 * doSwitch, lets only one of login or switch start. A failed login restarts the general login
 * flow.
 */
package com.gallerel.channel.dxsdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.channel.dxsdk.entify.LoginWay;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.entify.LoginSwitchAdapter;
import com.gallerel.channel.dxsdk.ui.MyGifView;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.entity.UInitConfig;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;

import org.json.JSONObject;

public class LoginLastActivity extends LoginBaseActivity {

    /**
     * Bound to the main looper so the countdown runs on the UI thread and can update the views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean isShow = true; // 界面是否需要显示

    /**
     * Seconds left before the automatic login; onCreate sets it to 3 when the screen is shown and
     * 1 when it is hidden.
     */
    private int loginTime = 3;

    // 等待自动登录界面
    private LinearLayout showView;

    TextView gallerel_switchbutton;
    TextView gallerel_login_now;
    TextView gallerel_account;

    /**
     * Id of the account to show, from the "uid" intent extra; -1 when absent.
     */
    private long uid = -1;

    /**
     * Set once either the automatic login or a switch has started; any later attempt of either
     * kind is ignored.
     */
    private boolean isDoing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 设置原始界面是否要展示，为true是展示

        isShow = false;
        try {
            UInitConfig configV2 = (UInitConfig) Extend.getInstance()
                    .callFunction("data", "getInitConfig");
            isShow = configV2.isAbleShowCountDown();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        isLoginNeedHide = !isShow;
        loginTime = isShow ? 3 : 1;
        LogUtil.i(TAG, "loginTime:" + loginTime);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        // Back is disabled on this screen.
        isCanBack = false;
        setContentView(ResUtil.getLayout("gallerel_login_last"));
        // When hidden, the whole content root is set GONE, and isLoginNeedHide is cleared again
        // after onCreate had set it to true.
        if (!isShow) {
            isLoginNeedHide = false;
            findViewById(android.R.id.content).setVisibility(View.GONE);
        }
        showView = (LinearLayout) findViewById(ResUtil.getId("gallerel_layout"));

        gallerel_switchbutton = (TextView) findViewById(ResUtil
                .getId("gallerel_switchbutton"));
        gallerel_login_now = (TextView) findViewById(ResUtil
                .getId("gallerel_login_now"));

        gallerel_account = (TextView) findViewById(ResUtil.getId("gallerel_account"));

        // 初始化加载view
        MyGifView gallerel_gif = (MyGifView) findViewById(ResUtil.getId("gallerel_flag"));
        gallerel_gif.showGif("gallerel_login_wait");

        uid = getIntent().getLongExtra("uid", -1);
        try {
            // Looks up the stored user for the uid. An empty result or any failure leaves the
            // account text as the layout sets it, and errors are only logged.
            String u = (String) Extend.getInstance().callFunction("account",
                    "getUserStr", uid);
            if (!TextUtils.isEmpty(u)) {
                JSONObject user = new JSONObject(u);
                String ac = LoginSwitchAdapter.getLoginValue(user);
                String tip = String.format(
                        ResUtil.getString("gallerel_login_last_account"), ac);
                gallerel_account.setText(tip);
            }

        } catch (Throwable e) {
            LogUtil.errorDB("LoginSwitchAdapter", e);
        }
        // The initial text shows the full count before the first tick.
        String tip = ResUtil.getString("gallerel_login_last_doing")
                + String.format(ResUtil.getString("gallerel_login_last_doingtime"),
                loginTime);
        gallerel_login_now.setText(tip);
        // When shown, the text starts at 3 and ticks after 1 s to 2, then 1, then 0, where login
        // starts, about 3 s in all. When hidden, the runnable runs at once, drops 1 to 0 and logs
        // in immediately.
        long de = isShow ? 1000 : 0;
        handler.postDelayed(loginTimeRunnable, de);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isShow) {
            findViewById(android.R.id.content).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getId("gallerel_switchbutton")) {
            doSwitch();
        }

    }

    // 调用切换账号
    private void doSwitch() {
        if (isDoing) {
            return;
        }

        // Stops the countdown so the automatic login cannot start after the switch.
        handler.removeCallbacks(loginTimeRunnable);

        isDoing = true;
        DxSdk.getInstance().finishAllBaseActivity();
        DxSdk.getInstance().showSwitchAccount();
    }


    @Override
    protected void saveBackData() {
        // do nothing
    }


    // 自动开始登录
    Runnable loginTimeRunnable = new Runnable() {

        @Override
        public void run() {
            // Decrements before updating the text, so each tick shows the new remaining count.
            loginTime--;
            String tip = ResUtil.getString("gallerel_login_last_doing")
                    + String.format(
                    ResUtil.getString("gallerel_login_last_doingtime"),
                    loginTime);
            gallerel_login_now.setText(tip);

            if (loginTime == 0) {
                // 开始登录
                if (!isDoing) {
                    isDoing = true;
                    // 可以直接登录
                    gallerel_switchbutton.setVisibility(View.GONE);
                    DxSdk.getInstance().doLogin(
                            LoginWay.LAST, null,
                            new Notifier() {

                                @Override
                                public void onSuccess(String object) {

                                }

                                @Override
                                public void onFailed(ErrorInfo info) {
                                    // On failure, quick caching is turned off, the login screens
                                    // are closed and the general login flow is restarted before
                                    // the error is shown.
                                    DxSdk.getInstance()
                                            .setEnableQuickCache(false);
                                    DxSdk.getInstance()
                                            .finishAllBaseActivity();
                                    DxSdk.getInstance().login();
                                    ToastUtil.show(info);

                                }


                            });
                }

            } else {
                // Re-posts itself while time remains; the removal in doSwitch or onDestroy ends
                // the chain.
                handler.postDelayed(loginTimeRunnable, 1000);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed before the handler reference is dropped.
        handler.removeCallbacks(loginTimeRunnable);
        handler = null;
    }

}

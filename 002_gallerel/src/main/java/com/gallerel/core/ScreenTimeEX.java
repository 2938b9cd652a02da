/*
 * Polls the user-online endpoint on the main-thread Handler about every 61 seconds, but only while
 * the app is in the foreground and a sub-account is logged in. check() starts or restarts the loop
 * and unSchedule() stops it. Each poll posts the current read-order list. On success, action 1
 * revokes both tokens, clears the login state and shows the offline dialog. Any other reply
 * updates the work orders and deletes the reported read orders. A failed request is shown as an
 * invalid-token notice on the best available activity.
 */
package com.gallerel.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.gallerel.common.ArgumentsUtil;
import com.gallerel.common.UrlConsts;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.net.HttpHelper;
import com.gallerel.net.HttpNotifier;
import com.gallerel.util.LogUtil;

import java.util.List;

import org.json.JSONObject;

public class ScreenTimeEX {
    private static String TAG="ScreenTimeEX";
    private static Handler handler=new Handler(Looper.getMainLooper());
    private static Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // Reposting before the check keeps the 61-second cadence even when checkTime returns
            // early, so only unSchedule breaks the chain.
            handler.postDelayed(runnable,61 * 1000);
            checkTime();
        }
    };

    public static void check(){
        schedule();
    }
    private static void checkTime() {
        // A skipped tick still has its next run posted, so polling resumes by itself once the app
        // is back in the foreground.
        if(UXImpl.getInstance().getApplication().isBackgrount){
            return;
        }
        if (!AccountMgr.getInstance().isLoginSub()) {
            return;
        }
        LogUtil.i(TAG,"check online");
        try {
            String url = UrlConsts.getUserUrl();
            // The list is captured once, so the success handler deletes exactly the orders that
            // were sent.
            List<String> os = ReadWordsMgr.getInstance().getReadOrders();
            String info = ArgumentsUtil.getInspect(os);

            HttpHelper.post(url, info, new HttpNotifier(UrlConsts.user_online_inspect) {
                @Override
                public void doSuccessData(JSONObject msg) {
                    LogUtil.i(TAG,"user_online_inspect= "+msg.toString());
                    try {
                      JSONObject data = msg.optJSONObject("data");
                      if (data!=null){
                          //action =1 前端退出， sdk清空用户信息
                          if (data.optInt("action",0)==1){
                              UXControlEx.getInstance().revocationToken(1);
                              UXControlEx.getInstance().revocationToken(2);
                              AccountMgr.getInstance().setLoginUser(null);
                              AccountMgr.getInstance().setAccessTokenSub("", "");
                              UXControlEx.getInstance().showOfflineDialog();
                          }else {
                              ReadWordsMgr.getInstance().updateWorkOrders(data.optJSONArray("workOrders"));
                              // Orders read while the request was in flight are not in os, so they
                              // stay for the next poll.
                              ReadWordsMgr.getInstance().deleateReadOrders(os);
                          }

                      }

                    } catch (Throwable e) {
                        LogUtil.errorDB(TAG,e);
                    }

                }

                @Override
                public void onFailed(ErrorInfo err) {
                    // Falls back to the SDK's own activity when the current one is null or
                    // finishing, so the notice has a host.
                    Activity activity = UXImpl.getInstance().getApplication().currentActivity();
                    if (activity == null || activity.isFinishing()) {
                        activity = UXImpl.getInstance().getActivity();
                    }
                    UXControlEx.getInstance().ShowTokenInvalid(activity,err,false);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public static void unSchedule(){
        handler.removeCallbacks(runnable);
    }
    private static void schedule(){
        // Removing first keeps repeated check() calls from starting parallel loops; delay 0 runs
        // the first poll on the next main-looper pass.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,0);
    }
}

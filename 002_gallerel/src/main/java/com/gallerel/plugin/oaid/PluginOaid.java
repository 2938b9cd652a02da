/*
 * Plugin whose getOaid answers with the device OAID and caches the first successful result in
 * myOaid, so later calls reply at once. getOaidex wraps the caller's UXNotifier in a Notifier that
 * turns empty-looking identifiers into "" and passes on only the message text of an ErrorInfo.
 * downloadCert separately fetches the certificate into the same files-directory path that
 * OaidHelper reads. It does so at most once per calendar day, tracked by a date stored under
 * app_open_date_oaid.
 */
package com.gallerel.plugin.oaid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.gallerel.common.SdkConfig;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.http.IZSUpdateListener;
import com.gallerel.http.MyHttpClient;
import com.gallerel.notifier.Notifier;
import com.gallerel.notifier.UXNotifier;
import com.gallerel.plugin.BasePlugin;
import com.gallerel.util.LogUtil;
import com.gallerel.util.SPUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 获取OAID
 */
public class PluginOaid extends BasePlugin {

    /**
     * Holds "" after a failure or an all-zero value; it is meaningful only once hasGetSucc is
     * true.
     */
    private String myOaid = null;
    private boolean hasGetSucc = false;
    /**
     * One helper per plugin, so its certificate flags and stored notifier carry over between
     * getOaid calls.
     */
    private OaidHelper oh = new OaidHelper();

    public PluginOaid (String modelType){
        super(modelType);
    }

    @Override
    public void initApplicationEX(android.app.Application app) {

    }

    /**
     * 下载证书，每天最多一次
     */
    public void downloadCert(){
        LogUtil.d(TAG,"downloadCert start");
        final Context cxt = UXImpl.getInstance().getApplication();
        String url= SdkConfig.getOaidUrl();
        LogUtil.d(TAG,"pem url : " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Returns "" when no download date has been saved yet, which never matches today's date.
        String st = SPUtil.getInstance(cxt).getString("app_open_date_oaid","");
        SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        String todayTime = df.format(new Date());// new Date()为获取当前系统时间

        if(!TextUtils.isEmpty(st) && todayTime.equals(st)){
            //今日下载过就不管了
            LogUtil.i(TAG,"今日已下载过了: " + st);
            return;
        }

        String certName = cxt.getPackageName() + ".cert.pem";
        String downFileName = cxt.getFilesDir().getPath() + File.separatorChar + certName;
        // The date is saved before the download starts, and onUpdateFailed clears it. Only a
        // failed download therefore allows another try on the same day.
        SPUtil.getInstance(cxt).put("app_open_date_oaid",todayTime);

        MyHttpClient.downLoad(url, downFileName, new IZSUpdateListener() {
            @Override
            public void onStartUpdating(int totalSize) {

            }

            @Override
            public void onUpdateCompleted() {
                 LogUtil.i(TAG,"onUpdateCompleted oaid pem");
            }

            @Override
            public void onUpdateProgress(int progress) {

            }

            @Override
            public void onUpdateFailed(int code) {
                LogUtil.errorDB(TAG, "PEM down load fail:" + code);
                SPUtil.getInstance(cxt).put("app_open_date_oaid","");
            }
        });

    }


    @Override
    public boolean checkData (Application app,JSONObject data){

        return true;

    }

    // 关于OAID
    private void getOaidex(final UXNotifier snotifier){
        // Without the application there is no Context for the helper, so the request fails at
        // once.
        if(UXImpl.getInstance().getApplication() == null){
             if(snotifier != null){
                 snotifier.onFailed("未初始化");
             }
             return;
        }

        Notifier notifier = new Notifier(){
            @Override
            public void onSuccess(String code) {
                LogUtil.i(TAG,"获取oaid成功："+code);
                // A null code, or one made only of '-' and '0' such as "00-00", becomes "" and is
                // still cached as a success.
                if(code == null || TextUtils.isEmpty(code.replaceAll("-","").replaceAll("0",""))){
                    // 全0串视为没有拿到值
                    myOaid = "";
                }else{
                    myOaid = code;
                }
                hasGetSucc = true;
                if(snotifier != null){
                    snotifier.onSuccess((myOaid));
                }

            }
            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG,"获取oaid失败："+code.toString());
                // hasGetSucc stays false, so the next getOaid call asks the helper again.
                myOaid = "";
                if(snotifier != null){
                    snotifier.onFailed((code.getErrMsg()));
                }
            }
        };

        oh.getDeviceIds(UXImpl.getInstance().getApplication(),notifier);
    }



    @Override
    public void initActivity(Activity paramActivity){
        this.mActivity =paramActivity;
    }


    public void getOaid(final UXNotifier notifier) {
        // Once any success is cached, even an empty value, the helper is not called again by this
        // plugin instance.
        if (hasGetSucc) {
            notifier.onSuccess((myOaid));
            return;
        }
        getOaidex( notifier);
    }
}

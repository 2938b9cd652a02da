/*
 * Obtains the device OAID through MdidSdkHelper after making sure a certificate is loaded. It
 * tries the app's assets first, then a file in the app's files directory, and finally downloads
 * that file from SdkConfig's URL and retries. getDeviceIds stores the caller's Notifier in
 * appIdsUpdater, and the download callbacks and the onSupport listener later read it. A result can
 * therefore arrive during the call, or after an asynchronous download or SDK lookup. Failures go
 * to onFailed as an ErrorInfo, and the identifier goes to onSuccess from onSupport.
 */
package com.gallerel.plugin.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.gallerel.common.ErrorCode;
import com.gallerel.common.SdkConfig;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.http.IZSUpdateListener;
import com.gallerel.http.MyHttpClient;
import com.gallerel.notifier.Notifier;
import com.gallerel.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * oaid
 */

public class OaidHelper implements IIdentifierListener {
    public static final String TAG = "OaidHelper";
    public static final int HELPER_VERSION_CODE = 20220815;

    /**
     * Passed to InitSdk as its logging flag; nothing in this class changes it.
     */
    private boolean isSDKLogOn = true;
    /**
     * Set at the start of each getDeviceIds call and read in onSupport to log how long the lookup
     * took.
     */
    private long startTime = 0;

    /**
     * Once true, later getDeviceIds calls skip all certificate loading. It stays false after a
     * failed attempt, so the next call tries assets, the file and the download again.
     */
    private boolean isCertInit = false;

    /**
     * 下载证书；已下载过或没有下载地址时返回true，开始下载时返回false
     */
    private boolean downloadCert(final Context cxt,String downFileName) {
        // Stops a second download once one has completed. A failed download leaves hasDowLoad
        // false, so a later call downloads again.
        if(hasDowLoad){
            return true;
        }
        String url= SdkConfig.getOaidUrl();
        LogUtil.d(TAG,"pem url : " + url);
        if (TextUtils.isEmpty(url)) {
            // Returning true lets getDeviceIds go on and report the missing certificate itself.
            return true;
        }
        MyHttpClient.downLoad(url, downFileName, new IZSUpdateListener() {
            @Override
            public void onStartUpdating(int totalSize) {

            }

            @Override
            public void onUpdateCompleted() {
               // After the file is saved, getDeviceIds reruns with the stored notifier and the
               // sandbox read now finds the file. If InitCert still fails, downloadCert returns
               // true at once and the caller reports failure instead of downloading again.
               hasDowLoad = true;
                if (appIdsUpdater != null) {
                    getDeviceIds(cxt, appIdsUpdater);
                }
            }

            @Override
            public void onUpdateProgress(int progress) {

            }

            @Override
            public void onUpdateFailed(int code) {
                LogUtil.errorDB(TAG, "PEM down load fail:" + code);

                if (appIdsUpdater != null) {
                    appIdsUpdater.onFailed(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION, ""+code,"证书未初始化或证书无效", "oaid"));
                }

            }
        });
        // False tells getDeviceIds to stop; the callbacks above finish the request.
        return false;

    }

    public void getDeviceIds(final Context cxt, final Notifier appIdsUpdater ) {
        startTime = System.currentTimeMillis();

        int errCode = 0;

        // Kept in a field because the download callbacks and onSupport report to it later. Each
        // call replaces the previous notifier, so a pending result goes to the latest caller.
        this.appIdsUpdater = appIdsUpdater;

        String certName = cxt.getPackageName() + ".cert.pem";
        String downFileName = cxt.getFilesDir().getPath() + File.separatorChar + certName;
        // Certificate sources are tried in order: assets, then the downloaded file in
        // getFilesDir(), then a fresh download.
        if(!isCertInit) {
            // 1.assets/< appPackageName>.cert.pem;
            try {
                // Error rather than Exception is caught, so a linkage or native-load failure from
                // the SDK is only logged. isCertInit then stays false and the next source is
                // tried.
                isCertInit = MdidSdkHelper.InitCert(cxt, loadPemFromAssetFile(cxt, certName));
            }catch(java.lang.Error e){
                LogUtil.w(TAG,e.getMessage());
            }
            if (!isCertInit) {
                LogUtil.e(TAG, "assets cert init failed,please loadPemFromSanBox");
                try {
                    // 2.沙盒中的< appPackageName>.cert.pem
                    isCertInit = MdidSdkHelper.InitCert(cxt, loadPemFromSanBox(cxt, downFileName));
                }catch(java.lang.Error e){
                    LogUtil.w(TAG,e.getMessage());
                }
                LogUtil.e(TAG, "sanbox init result: " + isCertInit);
                if (!isCertInit) {
                   boolean jixu = downloadCert(cxt, downFileName);
                   if(!jixu){
                       // The download callback either calls getDeviceIds again when the file
                       // arrives or reports failure, so nothing more is done now.
                       return;
                   }

                }
            }
        }
        LogUtil.e(TAG, "sanbox init result22: " + isCertInit);
        // Reached without a certificate when the URL is empty, or when a download already happened
        // and InitCert still failed.
        if(!isCertInit){
            appIdsUpdater.onFailed(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION, "-1","证书未初始化或证书无效~", "oaid"));
            return;
        }

        try {
            // The timeout is set before InitSdk. The returned code then decides whether the result
            // is already known or still pending.
            MdidSdkHelper.setGlobalTimeout(2000L);
            errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, this);
        }catch(java.lang.Error e){
            LogUtil.w(TAG,e.getMessage());
        }
        if(appIdsUpdater == null){
            LogUtil.e(TAG, "getDeviceIds callbackListener is null");
            return;
        }

        new IdSupplierImpl();

        // Each code is matched to the meaning given in its branch's log text. Only failure codes
        // call onFailed; 1008610 and 1008614 leave delivery of the identifier to onSupport.
        if (errCode == 1008616) {
            LogUtil.e(TAG, "cert not init or check not pass 证书未初始化或证书无效");
            appIdsUpdater.onFailed(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION, ""+errCode,"证书未初始化或证书无效", "oaid"));

        }
        else if (errCode == 1008612) {
            LogUtil.e(TAG, "device not supported  不支持的设备");
            appIdsUpdater.onFailed(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION, ""+errCode,"不支持的设备", "oaid"));
        }
        else if (errCode == 1008613) {
            LogUtil.e(TAG, "failed to load config file  加载配置文件出错");
            appIdsUpdater.onFailed(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION, ""+errCode,"加载配置文件出错", "oaid"));
        }
        else if (errCode == 1008611) {
            LogUtil.e(TAG, "manufacturer not supported 不支持的设备厂商");
            appIdsUpdater.onFailed(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION, ""+errCode,"不支持的设备厂商", "oaid"));
        }
        else if (errCode == 1008614) {
            LogUtil.i(TAG, "result delay (async)");
        }
        else if (errCode == 1008610) {
            // 获取接口是同步的
            LogUtil.i(TAG, "result ok (sync)");
        }
        else if(errCode == 1008615){
            LogUtil.e(TAG, "sdk call error sdk调用出错");
            appIdsUpdater.onFailed(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION, ""+errCode, "sdk调用出错", "oaid"));
        }
        else{
            // Unknown codes are only logged, so the notifier hears nothing unless onSupport is
            // called later.
            LogUtil.w(TAG,"getDeviceIds: unknown code: " + errCode);
        }

    }

    private boolean hasDowLoad =false;

    /**
     * Listener callback registered through InitSdk; it may run during InitSdk or later. It returns
     * silently if the supplier or the notifier is missing.
     */
    public void onSupport(IdSupplier _supplier) {
            if (_supplier == null) {
                LogUtil.e(TAG,"onSupport: supplier is null");
                return;
            }
            if(appIdsUpdater == null){
                LogUtil.w(TAG,"onSupport: callbackListener is null");
                return;
            }

            String oaid = null;
            boolean isSupported = _supplier.isSupported();
            boolean isLimited = _supplier.isLimited();
            oaid = _supplier.getOAID();
            long endt = System.currentTimeMillis();
            long ens = endt - startTime;
            LogUtil.e(TAG, "costtime " + ens);
            String idsText = "support: " + ((isSupported == true) ? "true" : "false") + "\n" +
                    "limit: " + ((isLimited == true) ? "true" : "false") + "\n" +
                    "OAID: " + oaid + "\n";
            LogUtil.i(TAG,"onSupport: ids: \n" + idsText);

            // The OAID is passed on as returned, even when null or when the supplier reports it
            // limited or unsupported; the caller decides what counts as empty.
            appIdsUpdater.onSuccess(oaid);

        }


    private Notifier appIdsUpdater;

    /**
     * Reads the asset as text line by line and ends each line with '\n'. On an IOException, such
     * as a missing asset, it logs and returns "".
     */
    public static String loadPemFromAssetFile(Context context, String assetFileName) {
        try (InputStream is = context.getAssets().open(assetFileName);
             BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return  builder.toString();

        } catch (IOException e) {
            LogUtil.errorDB(TAG, "loadPemFromAssetFile failed", e);
        }
        return "";
    }
    /**
     * 从沙盒文件读取< appPackageName>.cert.pem，文件不存在或读取失败时返回空串
     */
    public static String loadPemFromSanBox(Context context, String FileName) {
        try {
            File df = new File(FileName);//设置要读取的文件名
            // An absent file is the usual case before the first download, so "" is returned
            // without raising an exception.
            if(!df.exists()){
                LogUtil.e(TAG, FileName + " not exists");
                return "";
            }

            try (InputStream is = new FileInputStream(df);
                 BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    builder.append(line);
                    builder.append('\n');
                }
                return builder.toString();
            }
        } catch (IOException e) {
            LogUtil.errorDB(TAG, "loadPemFromSanBox failed", e);
        }
        return "";
    }
}

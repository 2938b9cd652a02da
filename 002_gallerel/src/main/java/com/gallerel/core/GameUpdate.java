/*
 * Decides from a server update payload whether the installed app must update. If it must, it shows
 * a force-update dialog whose button downloads a package, opens a web page or opens an app store
 * page, depending on the payload type. The payload sits in a static field: showGameUpdateDialog
 * stores it, isNeedUpdateGame validates it, and the button handler reads it again. The class also
 * shows a configuration-failure dialog that offers exit or a retry of the SDK config request, and
 * helpers that open a market details page. Dialogs and intents use activities taken from UXImpl,
 * which must already hold them.
 */
package com.gallerel.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.gallerel.common.ErrorCode;
import com.gallerel.common.SdkConfig;
import com.gallerel.download.AppDownloadUtils;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.GalleRelApplication;
import com.gallerel.ui.CustomDialog;
import com.gallerel.ui.UIUtil;
import com.gallerel.ui.UxBaseActivity;
import com.gallerel.util.DeviceUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import org.json.JSONObject;

public class GameUpdate {


    /**
     * Static so the confirm listener can dismiss the dialog it belongs to; each call to
     * showGameUpdateDialog replaces it.
     */
    private static CustomDialog updateDialog;
    /**
     * Last payload passed to showGameUpdateDialog, shared by the validation and the click handler.
     */
    private static JSONObject updateData;


    /**
     * Returns true only when the server versionCode is above the installed one and the fields that
     * the type needs are present. For example, server 12 against installed 12 returns false, while
     * 13 with type 3 also needs packageName, redirectAppStore and redirectBroswer all non-empty.
     * Any type other than 1, 2 or 3 returns false.
     */
    private static boolean isNeedUpdateGame() {
        if (updateData == null) {
            LogUtil.w("GameUpdate", " updateData is null");
            return false;
        }
        final JSONObject temp = updateData;
        final int type = temp.optInt("type");
        final String resUrl = temp.optString("resUrl");
        final String resMetaMd5Key = temp.optString("resMetaMd5Key");
        final long versionCode = temp.optLong("versionCode");

        long curversionCode = DeviceUtil.getAppVersionCode();

        if (versionCode <= curversionCode) {
            LogUtil.w("GameUpdate", " local version bigger than server");
            return false;
        }

        //type 1: 下载安装包  type 2: 网页 type 3:应用商店
        if (type == 1) {
            if (TextUtils.isEmpty(resUrl)) {
                LogUtil.w("GameUpdate", "resUrl is empty....");
                return false;
            }
        } else if (type == 2) {
            if (TextUtils.isEmpty(resUrl)) {
                LogUtil.errorDB("GameUpdate", "resUrl is empty....");
                return false;
            }
        } else if (type == 3) {
            final JSONObject appStore = temp.optJSONObject("appStore");
            if (appStore == null) {
                LogUtil.errorDB("GameUpdate", "appStore is null....");
                return false;
            }

            String packageName = appStore.optString("packageName");
            String redirectAppStore = appStore.optString("redirectAppStore");
            String redirectBroswer = appStore.optString("redirectBroswer");
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(redirectAppStore) || TextUtils.isEmpty(redirectBroswer)) {
                LogUtil.errorDB("GameUpdate", "packageName  or redirectAppStore redirectBroswer is empty");
                return false;
            }
        } else {
            LogUtil.errorDB("GameUpdate", "unknown type");
            return false;
        }
        return true;

    }

    /**
     * Returns false when there is no payload or no update is needed, and true once the dialog is
     * shown. setClickDismiss(false) and setCanBack(false) keep the single-button dialog on screen,
     * so for types 2 and 3 it stays up after the browser or store opens.
     */
    public static boolean showGameUpdateDialog(final JSONObject data) {
        updateData = data;
        if (updateData == null) { //没有升级信息 返回false
            return false;
        }

        final boolean isNeedUpdate = isNeedUpdateGame();
        LogUtil.i("GameUpdate", "isNeedUpdateGame " + isNeedUpdate);
        if (!isNeedUpdate)
            return false;
        final int type = updateData.optInt("type");
        final String resUrl = updateData.optString("resUrl");
        final String resMetaMd5Key = updateData.optString("resMetaMd5Key");
        final long versionCode = updateData.optLong("versionCode");

        // Prefers the application's current activity and falls back to the SDK activity when the
        // current one is finishing, so the dialog is not built on an activity that is closing.
        Activity passActivity = UXImpl.getInstance().getApplication().currentActivity();

        if (passActivity.isFinishing()) {
            passActivity = UXImpl.getInstance().getActivity();
        }

        final Activity mContext = passActivity;
        AppDownloadUtils.getInstance().deleteFile(DeviceUtil.getAppVersionCode());


        updateDialog = new CustomDialog.Builder(mContext)
                .setContent(ResUtil.getString(mContext, "gallerel_dialog_force_update_text"))
                .setListenerConfirm(new CustomDialog.onClickButton() {
                    @Override
                    public void onClick(View view) {
                        //type 1: 下载安装包  type 2: 网页 type 3:应用商店
                        if (type == 1) {
                            // Type 1 hands the URL, target version and checksum key to the
                            // downloader and closes the dialog; types 2 and 3 leave it open.
                            AppDownloadUtils.getInstance().setDownUrl(resUrl, versionCode, resMetaMd5Key).start(mContext);
                            updateDialog.dismiss();
                        } else if (type == 2) {
                            try {
                                Uri uri = Uri.parse(resUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                UXImpl.getInstance().getActivity().startActivity(intent);
                            } catch (Throwable e) {
                                LogUtil.errorDB("GameUpdate", e);
                            }
                        } else if (type == 3) {

                            // appStore is read again from the stored payload, and isNeedUpdateGame
                            // has already checked that it and its three fields are present.
                            final JSONObject appStore = updateData.optJSONObject("appStore");

                            String packageName = appStore.optString("packageName");
                            String redirectAppStore = appStore.optString("redirectAppStore");
                            String redirectBroswer = appStore.optString("redirectBroswer");
                            goMarket(packageName, redirectAppStore, redirectBroswer);

                        } else {
                            updateDialog.dismiss();
                        }
                    }
                })
                .setClickDismiss(false)
                .setSigleBtn(true)
                .setCanBack(false)
                .setTextConfirm(ResUtil.getString(mContext, "gallerel_dialog_force_update_btntext"))
                .build();

        updateDialog.show();

        return true;

    }

    /**
     * Closes every SDK base activity, then shows a failure dialog on the UI thread. Confirm exits
     * the application. Cancel shows a loading indicator, repeats SdkConfig.requestSdkConfig and
     * passes its result on to mynotifier, which may be null.
     */
    public static void showConfigFailMsg(final Notifier mynotifier, final ErrorInfo code) {
        LogUtil.i("GameUpdate", "showConfigFailMsg");

        final Activity mContext = UXImpl.getInstance().getActivity();
        if (mContext == null)
            return;
        UxBaseActivity.finishAllBaseActivity();
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String failMsg = ResUtil.getString(mContext, "gallerel_dialog_get_config_fail");
                // The server's error message is shown unless the device has no network, in which
                // case a network-check text replaces it.
                String msgContent = code.errMsg;
                boolean singe = false;

                if (!DeviceUtil.isNetworkAvailable()) {
                    msgContent = ResUtil.getString(mContext, "gallerel_net_check_fail");
                    singe = false;
                }
                if (code.code.equals(ErrorCode.NETWORK_REQUEST_FAIL.getCode())) {
                    singe = false;
                }


                CustomDialog dialog = new CustomDialog.Builder(mContext)
                        .setContent(msgContent)
                        .setListenerConfirm(new CustomDialog.onClickButton() {
                            @Override
                            public void onClick(View v) {
                                GalleRelApplication application = UXImpl.getInstance().getApplication();
                                application.appExit();
                            }
                        }).setListenerCancle(new CustomDialog.onClickButton() {
                            @Override
                            public void onClick(View v) {
                                // This wrapper removes the loading indicator on either outcome
                                // before it passes the result on.
                                Notifier notifier = new Notifier() {
                                    @Override
                                    public void onSuccess(String value) {
                                        UIUtil.removeLoading();
                                        if (mynotifier != null)
                                            mynotifier.onSuccess(value);
                                    }

                                    @Override
                                    public void onFailed(ErrorInfo code) {
                                        UIUtil.removeLoading();
                                        if (mynotifier != null)
                                            mynotifier.onFailed(code);
                                    }
                                };
                                Activity activity = UXImpl.getInstance().getApplication().currentActivity();
                                UIUtil.showLoading(activity);
                                SdkConfig.requestSdkConfig(notifier);
                                return;
                            }
                        }).setClickDismiss(true)
                        .setCanBack(false)
                        .setConfirmButtonGray(true)
                        .setSigleBtn(singe)
                        .setTextConfirm(ResUtil.getString("gallerel_dialog_get_config_exit"))
                        .setTextCancel(ResUtil.getString("gallerel_dialog_get_config_again"))
                        .build();
                dialog.show();
            }
        });
    }

    /**
     * Opens redirectAppStore when the given market package is installed and redirectBroswer
     * otherwise; a failure to start the view intent is logged, not thrown.
     */
    private static void goMarket(String markeyPkg, String redirectAppStore, String redirectBroswer) {

        LogUtil.i("GameUpdate", redirectAppStore);
        Activity mContext = UXImpl.getInstance().getActivity();
        String url = redirectBroswer;
        if (DeviceUtil.isAvilible(markeyPkg)) {
            url = redirectAppStore;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        } catch (Throwable e) {
            LogUtil.errorDB("GameUpdate", e);
        }
    }

    /**
     * Opens this app's details page in a fixed market package when that package is installed;
     * otherwise it tries a plain view intent for url.
     */
    public static void appUpdate() {
        Activity mContext = UXImpl.getInstance().getActivity();
        String appPkg = mContext.getPackageName();
        String marketPkg = "";
        String url = "";
        marketPkg = "com.xiaomi.market";
        if (DeviceUtil.isAvilible(marketPkg)) {
            launchAppDetail(mContext, appPkg, marketPkg);
        } else {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            } catch (Throwable e) {
                LogUtil.errorDB("GameUpdate", e);
            }
        }
    }

    public static void launchAppDetail(Context mContext, String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Throwable e) {
            LogUtil.errorDB("GameUpdate", e);
        }
    }
}

/*
 * Shows a migration screen with an inheritance code fetched through the "requestInheritcode"
 * extension call. A new-package download button appears only when "getUrlGcmdp" returns a
 * non-empty URL. onCreate sets the background height, button visibility and description text
 * according to that URL, then shows a loading overlay until the Notifier answers, and onSuccess
 * writes the code into its view. Clicks open KFActivity, save a screenshot of the window to the
 * gallery and copy the code, close the screen while reporting isLogin, or start the download. On
 * API 23 through 29, saving first asks for storage permission, and onRequestPermissionsResult
 * performs the save.
 */
package com.gallerel.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.gallerel.download.AppDownloadUtils;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ScreenUtils;
import com.gallerel.util.ToastUtil;

public class MigrateAActivity extends UxBaseActivity implements View.OnClickListener {
    /**
     * Stays "" unless the config call returns text. An empty value hides the download button and
     * switches the description.
     */
    public String downloadUrl = "";

    /**
     * Holds "" until onSuccess fills it, so a save click before that answer copies an empty
     * string.
     */
    public String inheritanceCode = "";
    /**
     * Taken from the "isLogin" extra (default true) and reported when the screen is closed.
     */
    public boolean isLogin = true;
    public Button downloadButton;
    public TextView inheritanceCodeView;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ResUtil.getId("gallerel_service") == id) {
            Intent intent = new Intent(this, KFActivity.class);
            startActivity(intent);
        } else if (ResUtil.getId("gallerel_save") == id) {
            //保存图片并复制进剪切板

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 through 29, storage permissions are requested with code 911 and the
                // save happens in onRequestPermissionsResult. From API 30 on, and below API 23,
                // the screenshot is saved at once.
                if (Build.VERSION.SDK_INT < 30) {
                    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    //申请权限
                    ActivityCompat.requestPermissions(this, permissions, 911);
                } else {
                    ScreenUtils.saveToGallery(MigrateAActivity.this, getWindow().getDecorView().getRootView());
                }
            } else {
                ScreenUtils.saveToGallery(MigrateAActivity.this, getWindow().getDecorView().getRootView());
            }

            // Runs right away in every branch, so the code is copied even while the permission
            // dialog is still open.
            ScreenUtils.copyToClipboard(MigrateAActivity.this, inheritanceCode);
        } else if (ResUtil.getId("gallerel_close") == id) {
            // The screen finishes first, then finishMigrateAnnouncementView is called with
            // isLogin.
            finish();
            Extend.getInstance().callFunction("commom", "finishMigrateAnnouncementView", isLogin);
        } else if (ResUtil.getId("gallerel_download_newpackage") == id) {
            //下载新包
            AppDownloadUtils.getInstance("migrate").setDownUrl(downloadUrl, 9999999L, "", 1).start(MigrateAActivity.this);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCanBack = false;
        isLogin = getIntent().getBooleanExtra("isLogin", true);
        setContentView(ResUtil.getLayout("gallerel_migrate_layout"));
        TitleLayoutView titleLayoutView = findViewById(ResUtil.getId("gallerel_title_layput"));
        titleLayoutView.setStatus(false, false, false, true, ResUtil.getString("gallerel_migrate_title"));
        try {
            // If the cast or the call throws, downloadUrl stays "" and the no-download layout is
            // used.
            downloadUrl = (String) Extend.getInstance().callFunction("sdkconfig", "getUrlGcmdp");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(downloadUrl)) {
            // When there is no download URL, the background box is resized to the
            // "gallerel_bg_height_migrate2" dimension.
            float h = ResUtil.getDimension("gallerel_bg_height_migrate2");
            LinearLayout layoutBG = findViewById(ResUtil.getId("gallerel_bgbox"));
            ViewGroup.LayoutParams layoutParams = layoutBG.getLayoutParams();
            layoutParams.height = (int) h;
            layoutBG.setLayoutParams(layoutParams);
        }
        downloadButton = findViewById(ResUtil.getId("gallerel_download_newpackage"));
        if (TextUtils.isEmpty(downloadUrl)) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }
        inheritanceCodeView = findViewById(ResUtil.getId("gallerel_inheritance_code"));
        // inheritanceCode is still "" at this point; the real code is written in onSuccess.
        inheritanceCodeView.setText(inheritanceCode);

        TextView descTView = findViewById(ResUtil.getId("gallerel_desc"));

        descTView.setMovementMethod(LinkMovementMethod.getInstance());

        String desc = ResUtil.getString("gallerel_migrate_desc1");
        String desc2 = ResUtil.getString("gallerel_migrate_desc2");
        String desc3 = ResUtil.getString("gallerel_migrate_desc3");

        // With no download URL, the desc2 text replaces desc1.
        if (TextUtils.isEmpty(downloadUrl)) {

            desc = desc2;
        }

        SpannableString spannable = new SpannableString(desc);

        // desc3 must occur inside the chosen text, because an index of -1 makes setSpan throw.
        // Example: with desc "Tap here now" and desc3 "here", index is 4 and characters 4 to 8 are
        // colored #EE2B47.
        int index = desc.indexOf(desc3);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#EE2B47")), index, index + desc3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        descTView.setText(spannable);
        // Line spacing is set to 1.5 times only in landscape without a download URL.
        if (isLandscape(this) && TextUtils.isEmpty(downloadUrl)) {
            descTView.setLineSpacing(0, (float) 1.5);
        }
        // The overlay stays up until either Notifier callback calls removeLoading.
        UIUtil.showLoading(this);

        Extend.getInstance().callFunction("commom", "requestInheritcode", new Notifier() {
            @Override
            public void onFailed(ErrorInfo error) {
                UIUtil.removeLoading();
                // The failure goes to "ShowTokenInvalid" together with this activity, the error
                // and true.
                Extend.getInstance().callFunction("commom", "ShowTokenInvalid", MigrateAActivity.this, error, true);

            }

            @Override
            public void onSuccess(String sdkToken) {
                LogUtil.i(TAG, "继承码：" + sdkToken);
                UIUtil.removeLoading();
                inheritanceCode = sdkToken;
                // Guards the write into the code view, then shows the new code.
                if (inheritanceCodeView != null) {
                    inheritanceCodeView.setText(inheritanceCode);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 911 matches the request made in onClick.
        if (requestCode == 911) {
            boolean f = true;
            // f becomes false if any permission is denied. Empty grantResults leave f true, so the
            // save still runs.
            for (int i = 0; i < grantResults.length; i++) {
                LogUtil.i(TAG, "grantResults--- i  " + i + " : " + grantResults[i]);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    f = false;
                }
            }
            if (f) {
                //同意了 做对应的事情
                ScreenUtils.saveToGallery(MigrateAActivity.this, getWindow().getDecorView().getRootView());
            } else {
                // The screenshot is not saved and a warning toast is shown instead.
                ToastUtil.show("权限获取失败", ToastUtil.TYPE_WARN);
            }

        }
    }

    public boolean isLandscape(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // 2 is Configuration.ORIENTATION_LANDSCAPE, so any other orientation returns false.
        if (orientation == 2) {
            return true;
        } else {
            return false;
        }
    }


}

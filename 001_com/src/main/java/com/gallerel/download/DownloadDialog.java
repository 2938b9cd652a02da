/*
 * Modal download progress dialog whose theme, layout and child views are all looked up by resource
 * name at runtime through getIdentifier in the context's package, not through generated R fields.
 */
package com.gallerel.download;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerel.ui.UIUtil;

public class DownloadDialog extends AlertDialog {


    /**
     * Both views stay null until onCreate runs, which happens on the first show(); the getters
     * below return whatever these fields hold at that moment.
     */
    public ProgressBar progressBar;
    public TextView tvPercentage;

    public DownloadDialog(Context context) {
        super(context, context.getResources().getIdentifier("gallerel_download_tools_dialog", "style",
                context.getPackageName()));
    }

    public ProgressBar getmProgressBar() {
        return progressBar;
    }

    public TextView getmTvPercentage() {
        return tvPercentage;
    }

    public TextView getmTvSize() {
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContext().getResources().getIdentifier("gallerel_dialog_download", "layout",
                getContext().getPackageName()));
        // Neither the back button nor an outside tap can dismiss it, so the download code must
        // call dismiss itself.
        setCancelable(false);

        Context context = getContext();
        progressBar = this.findViewById(context.getResources().getIdentifier("gallerel_progressBar", "id",
                context.getPackageName()));
        tvPercentage = this.findViewById(context.getResources().getIdentifier("gallerel_tv_percentage", "id",
                context.getPackageName()));
        UIUtil.fullScreenImmersive(getWindow().getDecorView());
    }
}

/*
 * A RelativeLayout header for user-center screens. It inflates the gallerel_center_title layout
 * into itself and keeps its title text view and back-arrow image. It offers setters for the title
 * text, the back arrow's click listener and the back arrow's visibility.
 */
package com.gallerel.channel.dxsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerel.core.UXImpl;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

/**
 * 中控台标题栏UI
 */
public class UserCenterTitleView extends RelativeLayout {

    private TextView gallerel_logo;
    private ImageView gallerel_back;

    private Context ctx;
    private String titleText = "";

    public UserCenterTitleView(Context ctx) {
        this(ctx, null);
    }

    public UserCenterTitleView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both end here, so all setup happens in this
     * constructor.
     */
    public UserCenterTitleView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);

        this.ctx = ctx;

        DisplayMetrics dm = new DisplayMetrics();

        // Requires UXImpl to hold an activity when the view is built, because construction reads
        // that activity's default display.
        UXImpl.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        initView();
    }

    /**
     * 初始化view 控件等
     */
    private void initView() {

        // Inflating with this view as the root makes the layout's children this view's own, so the
        // findViewById calls below search only inside this header.
        View.inflate(ctx, ResUtil.getLayout("gallerel_center_title"), this);

        gallerel_logo = (TextView) this.findViewById(ResUtil.getId("gallerel_logo"));
        gallerel_back = (ImageView) this.findViewById(ResUtil.getId("gallerel_back"));
    }

    /**
     * Logs every title it is given before setting it on the logo text view.
     */
    public void setTitle(String title) {
        LogUtil.i("UserCenterTitleView", title);
        gallerel_logo.setText(title);
    }

    public void setBackClickListener(OnClickListener lis) {
        gallerel_back.setOnClickListener(lis);
    }

    public void setBackVisibility(int visibility) {
        gallerel_back.setVisibility(visibility);
    }
}

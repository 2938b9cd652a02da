/*
 * Acts as the drop target shown while the floating button is dragged: it inflates
 * gallerel_float_remove and exposes its icon and background. FloatingPopView compares the icon's
 * on-screen bounds with its own to detect a drop, and it calls setStatus on every move to switch
 * between the highlighted and the normal look.
 */
package com.gallerel.channel.dxsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerel.core.UXImpl;
import com.gallerel.util.ResUtil;

public class FloatPopRemoveView extends LinearLayout {
    private ImageView removeIcon;
    private TextView titleText;
    private RelativeLayout bg;

    public RelativeLayout getBg() {
        return bg;
    }

    /**
     * The overlap test in FloatingPopView uses this icon's screen location and measured size.
     */
    public ImageView getRemoveIcon() {
        return removeIcon;
    }

    private Context ctx;

    public FloatPopRemoveView(Context context) {
        this(context, null);
    }

    public FloatPopRemoveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatPopRemoveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.ctx = context;
        DisplayMetrics dm = new DisplayMetrics();
        UXImpl.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        initView();
    }


    private void initView(){
        View.inflate(ctx, ResUtil.getLayout("gallerel_float_remove"),this);

        removeIcon = (ImageView) findViewById(ResUtil.getId("gallerel_float_remove_img"));
        titleText = (TextView) findViewById(ResUtil.getId("gallerel_float_remove_text"));
        bg = (RelativeLayout) findViewById(ResUtil.getId("gallerel_float_bg"));
    }

    /**
     * True means the dragged button overlaps the icon, giving the selected close drawable and red
     * text; false restores the normal drawable and light text.
     */
    public void setStatus(boolean status){
        if(status){
            removeIcon.setImageResource(ResUtil.getDrawable("gallerel_float_close_select"));
            titleText.setTextColor(Color.parseColor("#EE2B47"));
        }else{
            removeIcon.setImageResource(ResUtil.getDrawable("gallerel_float_close_normal"));
            titleText.setTextColor(Color.parseColor("#F6F6F6"));
        }
    }
}

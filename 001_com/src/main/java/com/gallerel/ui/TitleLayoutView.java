/*
 * A title bar view that inflates its own layout and exposes switches for the back, close and kf
 * buttons. It also shows a logo either as an image or as text. setStatus applies all five settings
 * at once. The title text goes into the same text view that serves as the text logo.
 */
package com.gallerel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerel.util.ResUtil;

public class TitleLayoutView extends RelativeLayout {
    /**
     * The title is written into logoText, so it is visible only when showLogo is false.
     */
    public void setStatus(boolean showBack, boolean showLogo, boolean showKf, boolean showClose, String title) {
        this.setBackStatus(showBack);
        this.setLogoStatus(showLogo);
        this.setCloseStatus(showClose);
        this.setKfStatus(showKf);
        this.setTitleText(title);
    }

    /**
     * Both shorter constructors chain to the three-argument one, which does all the setup.
     */
    public TitleLayoutView(Context context) {
        this(context,null );
    }

    public TitleLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs,0 );
    }

    public TitleLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this view must come first, because the final fields below are looked up
        // among the inflated children.
        inflate(context, ResUtil.getLayout("gallerel_title_layout"),
                this);

        logoImage = findViewById(ResUtil.getId("gallerel_logo_img"));
        logoText = findViewById(ResUtil.getId("gallerel_logo"));

        kfButton = findViewById(ResUtil.getId("gallerel_kf"));
        closeButton = findViewById(ResUtil.getId("gallerel_close"));
        backButton = findViewById(ResUtil.getId("gallerel_back"));
    }

    public final ImageView logoImage;

    public final TextView logoText;


    public final ImageView kfButton;

    public final ImageView closeButton;

    public final ImageView backButton;


    public void setBackStatus(boolean show){
        backButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Exactly one of the two logo views is visible: true shows the image and false shows the text.
     */
    public void setLogoStatus(boolean isImage){
        logoImage.setVisibility(isImage ? View.VISIBLE : View.GONE);
        logoText.setVisibility(isImage ? View.GONE : View.VISIBLE);
    }

    public void setCloseStatus(boolean show){
        closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    public void setKfStatus(boolean show){
        kfButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    public void setTitleText(String show){
        logoText.setText(show);
    }


}

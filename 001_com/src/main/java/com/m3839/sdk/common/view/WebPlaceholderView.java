/*
 * A FrameLayout that inflates the hykb_common_web_placeholder layout into itself and exposes
 * setters for a title, a content text and two buttons. The four TextViews are looked up once,
 * after inflation. Each setter is skipped when its view was not found, so a layout lacking one of
 * the ids turns that setter into a no-op instead of a crash.
 */
package com.m3839.sdk.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallerel.lib.hykb.R;

public class WebPlaceholderView extends FrameLayout {
    private TextView titleTxt;
    private TextView contentTxt;
    private TextView cancelTxt;
    private TextView confirmTxt;

    /**
     * Both shorter constructors chain to the three-argument one, so inflation and lookup happen
     * once per instance.
     */
    public WebPlaceholderView(Context context) {
        this(context, null);
    }

    public WebPlaceholderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebPlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated views as children of this frame.
        inflate(context, R.layout.hykb_common_web_placeholder, this);
        initWidget();
    }

    private void initWidget() {
        titleTxt = (TextView) findViewById(R.id.title_txt);
        contentTxt = (TextView) findViewById(R.id.content_txt);
        cancelTxt = (TextView) findViewById(R.id.cancel_txt);
        confirmTxt = (TextView) findViewById(R.id.confirm_txt);
    }

    /**
     * Each call replaces any listener set earlier on the cancel view; setConfirmListener does the
     * same for the confirm view.
     */
    public void setCancelListener(OnClickListener listener) {
        if (cancelTxt != null) {
            cancelTxt.setOnClickListener(listener);
        }
    }

    public void setCancelText(String text) {
        if (cancelTxt != null) {
            cancelTxt.setText(text);
        }
    }

    public void setConfirmListener(OnClickListener listener) {
        if (confirmTxt != null) {
            confirmTxt.setOnClickListener(listener);
        }
    }

    public void setConfirmText(String text) {
        if (confirmTxt != null) {
            confirmTxt.setText(text);
        }
    }

    public void setContent(String text) {
        if (contentTxt != null) {
            contentTxt.setText(text);
        }
    }

    public void setTitle(String text) {
        if (titleTxt != null) {
            titleTxt.setText(text);
        }
    }
}

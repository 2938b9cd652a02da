package com.gallerel.channel.dxsdk.ui;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gallerel.util.ResUtil;

/**
 * Shows a drawable looked up by name and starts it when it is animated (an animated GIF or an
 * animation list).
 */
public class MyGifView extends ImageView {

    public MyGifView(Context context) {
        this(context, null);
    }

    public MyGifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showGif(String drawableName) {
        int id = ResUtil.getIdentifier(getContext(), drawableName, "drawable");
        if (id == 0) {
            return;
        }
        setImageResource(id);
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}

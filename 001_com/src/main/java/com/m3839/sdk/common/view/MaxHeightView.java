/*
 * A ScrollView that caps its own height. The cap comes from the hykb_max_height attribute and
 * falls back to 180dp when the attribute is missing or not positive. onMeasure lowers any incoming
 * height above the cap before ScrollView measures.
 */
package com.m3839.sdk.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.m3839.sdk.common.util.ScreenUtils;
import com.gallerel.lib.hykb.R;

public class MaxHeightView extends ScrollView {

    /**
     * Zero stands for "no height set" and triggers the 180dp fallback in init.
     */
    private static final float DEFAULT_MAX_HEIGHT = 0f;
    private static final float DEFAULT_MAX_RATIO = 0.6f;

    private float mMaxRatio = DEFAULT_MAX_RATIO;
    private float mMaxHeight = DEFAULT_MAX_HEIGHT;

    public MaxHeightView(Context context) {
        super(context);
        init(context, null);
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The TypedArray is recycled right after the single read below, as the platform
            // requires.
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    R.styleable.HykbMaxHeightView,
                    0, 0);

            mMaxHeight = ta.getDimensionPixelSize(R.styleable.HykbMaxHeightView_hykb_max_height,
                    (int) DEFAULT_MAX_HEIGHT);
            ta.recycle();
        }

        // Reached both for views created in code (attrs null) and for layouts without the
        // attribute; at density 3.0, 180dp becomes 540px.
        if (mMaxHeight <= 0) {
            mMaxHeight = ScreenUtils.dip2px(context, 180);
        }
    }

    /**
     * In every mode, a size above the cap is replaced by the cap and the mode is kept. AT_MOST
     * 1000px with a 540px cap becomes AT_MOST 540px, while EXACTLY 400px stays EXACTLY 400px. A
     * size of zero, common with UNSPECIFIED, is never raised.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY && !(height <= mMaxHeight)) {
            height = (int) mMaxHeight;
        }
        if (mode == MeasureSpec.UNSPECIFIED && !(height <= mMaxHeight)) {
            height = (int) mMaxHeight;
        }
        if (mode == MeasureSpec.AT_MOST && !(height <= mMaxHeight)) {
            height = (int) mMaxHeight;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, mode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * A SeekBar that only starts a drag when the first touch lands on the thumb. A press elsewhere on
 * the track is refused, so the progress cannot jump to where the user tapped. Setting a thumb
 * drawable also resets the thumb offset to zero. A listener of the nested interface can be stored
 * through setNoClickSeekBarChangeListener.
 */
package com.gallerel.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {

    @Override
    public void setThumb(Drawable drawable) {
        super.setThumb(drawable);
        // Offset 0 keeps the thumb inside the padded track rather than letting it overhang the
        // ends. The hit test in onTouchEvent then lines up with the padding.
        setThumbOffset(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int i = event.getAction();
        // Only the press is filtered. Move and up events go to super, because once a down is
        // refused Android sends the rest of that gesture elsewhere.
        if(i == MotionEvent.ACTION_DOWN){
            Rect rect = getThumb().getBounds();

            float x = event.getX();
            float y = event.getY();

            // Thumb bounds are relative to the padded content area, so padding is added to get
            // view coordinates. For example, with bounds left 40, width 30, paddingLeft 16 and
            // offset 0, x is accepted from 56 to 86.
            int top = rect.left - getThumbOffset();
            int left = (int) ((top + getPaddingLeft()));
            int right = left + rect.width();
            if(x >=left && x <=right && y >=rect.top + getPaddingTop() && y <= rect.bottom + getPaddingTop()){
                return super.onTouchEvent(event);
            }else{
                // Returning false on the down event refuses the whole gesture, so the progress
                // stays put.
                return  false;
            }
        }
        return  super.onTouchEvent(event);
    }

    public interface OnNoClickSeekBarChangeListener{
        void onStartTrackingTouch(SeekBar seekBar);
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
        void onStopTrackingTouch(SeekBar seekBar);
    }

    public OnNoClickSeekBarChangeListener noClickListener;

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //自定义changeListener
    public void setNoClickSeekBarChangeListener(OnNoClickSeekBarChangeListener listener){
        noClickListener = listener;
    }

    static class ThrowingChangeListener implements SeekBar.OnSeekBarChangeListener {
        ThrowingChangeListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            throw null;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            throw null;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            throw null;
        }
    }
}

package com.gallerel.ui;

import android.widget.SeekBar;

/**
 * Every callback raises a NullPointerException through throw null, so any seek bar event sent here
 * propagates that exception.
 */
class MySeekBar$1 implements SeekBar.OnSeekBarChangeListener {
    MySeekBar$1() {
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

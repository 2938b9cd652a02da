/*
 * Listens to a ValueAnimator and reads each update's animated value as an integer rotation angle.
 */
package com.gallerel.ui;

import android.animation.ValueAnimator;

class LoadingAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    LoadingAnimatorListener() {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int angle = ((Integer) animation.getAnimatedValue()).intValue();
        throw null;
    }
}

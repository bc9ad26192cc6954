/*
 * Subtracts 150 from the fragment's retryCount each time an animation it listens to ends; start
 * and repeat do nothing.
 */
package com.fennolor.apps.sbconnect;

import android.view.animation.Animation;

class RetryCountAnimationListener implements Animation.AnimationListener {
    /**
     * This must be set before the animation ends, because onAnimationEnd uses it without a check.
     */
    RecentFragment fragment;

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.retryCount -= 150;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}

/*
 * Makes its view VISIBLE when an animation ends, but only if the preview cards have finished
 * loading.
 */
package com.fennolor.apps.sbconnect;

import android.view.View;
import android.view.animation.Animation;

class ShowAnimationListener implements Animation.AnimationListener {
    View view;

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null view, or cards that have not loaded, leaves the visibility as it was.
        if (view != null && SbxCardsManager.SbxProfilePreviewCards.loaded)
            view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}

/*
 * Hides its view with GONE when an animation ends, unless the preview cards have loaded in the
 * meantime.
 */
package com.fennolor.apps.sbconnect;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    View view;

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // If the view is left null, the end callback does nothing.
        if (view != null && (SbxCardsManager.SbxProfilePreviewCards.loaded
                == false))
            view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}

/*
 * A global-layout listener that, on each layout pass, hands its stored asset name, context, view,
 * gravity and scale type to CtUtilityGraphics.loadBackground. This way the background is sized
 * from the view's measured width and height rather than from zero.
 */
package com.fennolor.lib.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

final class BackgroundLoadListener implements ViewTreeObserver.OnGlobalLayoutListener {
    String assetName;
    Context context;
    View view;
    Integer gravity;
    ImageView.ScaleType scaleType;

    BackgroundLoadListener(String assetName, Context context, View view, Integer gravity, ImageView.ScaleType scaleType) {
        this.assetName = assetName;
        this.context = context;
        this.view = view;
        this.gravity = gravity;
        this.scaleType = scaleType;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        CtUtilityGraphics.loadBackground (assetName, context, view, gravity, scaleType);
    }
}

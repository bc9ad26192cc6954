/*
 * A global-layout listener that, on each layout pass, calls CtUtilityGraphics.setImageFromAssets
 * with its stored asset, context, image view and scale type. This way the cached bitmap is fitted
 * once the view has measured dimensions.
 */
package com.fennolor.lib.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

final class ImageLoadListener implements ViewTreeObserver.OnGlobalLayoutListener {
    String assetName;
    Context context;
    ImageView imageView;
    ImageView.ScaleType scaleType;

    ImageLoadListener(String assetName, Context context, ImageView imageView, ImageView.ScaleType scaleType) {
        this.assetName = assetName;
        this.context = context;
        this.imageView = imageView;
        this.scaleType = scaleType;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        CtUtilityGraphics.setImageFromAssets (assetName, context, imageView, scaleType);
    }
}

/*
 * A global-layout listener that sets an asset bitmap as a view's background, at a size fixed when
 * the listener is built. On each layout it fetches the bitmap through CtUtilityGraphics.getBitmap,
 * which uses the shared cache. It then scales the bitmap by the shared scaleFactor, wraps it in a
 * drawable with optional gravity and applies it through setViewBackground.
 */
package com.fennolor.lib.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

final class BackgroundScaleListener implements ViewTreeObserver.OnGlobalLayoutListener {
    String assetName;
    Context context;
    int width;
    int height;
    Integer gravity;
    View view;

    BackgroundScaleListener(String assetName, Context context, int width, int height, Integer gravity, View view) {
        this.assetName = assetName;
        this.context = context;
        this.width = width;
        this.height = height;
        this.gravity = gravity;
        this.view = view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Scales to the given size times scaleFactor, ignoring the aspect ratio; a missing asset
        // leaves an empty background.
        Bitmap selectedBitmap = CtUtilityGraphics.getBitmap(assetName, context);
        if (selectedBitmap != null) {
            // getBitmap has already run initCache if it was needed, so scaleFactor matches the
            // screen height here. For example, 1000 by 500 at 0.93 gives 930 by 465 after
            // truncation.
            selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, (int) (width* CtUtilityGraphics.scaleFactor), (int) (height* CtUtilityGraphics.scaleFactor), true);
        }
        BitmapDrawable bgDrawable = new BitmapDrawable(context.getResources(), selectedBitmap);
        //set gravity if specified
        if (gravity != null) {
            bgDrawable.setGravity(gravity);
        }
        CtUtilityGraphics.setViewBackground(view, bgDrawable);
    }
}

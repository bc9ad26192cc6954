/*
 * Interpolates each edge of a Rect linearly between a start and end Rect for property animation,
 * writing every result into one reused Rect.
 */
package com.fennolor.apps.sbconnect.widget.tvrecyclerview;

import android.animation.TypeEvaluator;
import android.graphics.Rect;
import android.support.annotation.NonNull;

class RectEvaluator implements TypeEvaluator<Rect> {

    /**
     * Reused on every call, so each result overwrites the Rect returned before; callers must copy
     * it to keep it.
     */
    private final Rect mCacheRect = new Rect();

    @Override
    @NonNull
    public Rect evaluate(float fraction, @NonNull Rect startValue,
                         @NonNull Rect endValue) {

        final int l = startValue.left +
                (int)((endValue.left - startValue.left) * fraction);

        final int t = startValue.top +
                (int)((endValue.top - startValue.top) * fraction);

        final int r = startValue.right +
                (int)((endValue.right - startValue.right) * fraction);

        final int b = startValue.bottom +
                (int)((endValue.bottom - startValue.bottom) * fraction);

        mCacheRect.set(l, t, r, b);
        return mCacheRect;
    }
}

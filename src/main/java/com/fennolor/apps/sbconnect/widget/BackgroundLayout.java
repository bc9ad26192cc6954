/*
 * A FrameLayout for a background layer that can be positioned in pixels, in dip, or in percentages
 * of its own size or of the screen size. All position setters and getters work through the view's
 * translation and pivot properties. Screen width and height are cached in mScreenWidth and
 * mScreenHeight by updateOrientation, which runs in the constructor and on every configuration
 * change. When dynamic mode is on, onConfigurationChanged, onLayout and onSizeChanged each resize
 * the view to 1.3 times its parent's width and the parent's full height, anchored at the top left.
 */
package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.fennolor.apps.sbconnect.Log;

/**
 *
 * This layout controls the functionality of the background layer.
 *
 */
public class BackgroundLayout extends FrameLayout {
    private static final String TAG = "SBConnect.BackgroundLayout";

    /**
     * Off by default, so the parent-based resizing in the layout callbacks does nothing until
     * setDynamicBackground(true) is called.
     */
    private           boolean mIsDynamicBackground = false;
    /**
     * Starts at -1 so the first updateOrientation never matches the current orientation.
     * Afterwards it holds ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    protected         int     mOrientation         = -1;

    protected static final int ORIENTATION_PORTRAIT  = 1;
    protected static final int ORIENTATION_LANDSCAPE = 2;

    public BackgroundLayout(Context context) {
        this(context, null);
    }

    public BackgroundLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Get the orientation.
        updateOrientation();
    }

    /**
     * Turns the pixel translation into dip by dividing by display density. For example, a
     * translation of 60 px at density 3 gives 20.
     */
    public float getDipX() {
        float pixel = getTranslationX();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dip   = pixel/metrics.density;
        return dip;
    }

    public float getDipY() {
        float pixel = getTranslationY();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dip   = pixel/metrics.density;
        return dip;
    }

    /**
     * Returns the translation as a percentage of the view's own width, falling back to 1280 before
     * layout gives a width. For example, a translation of 320 with a width of 1280 gives 25.
     */
    public float getPercentageX() {
        float pixel = getTranslationX();
        int width = getWidth();
        if (width <= 0) width = 1280;
        return pixel / width * 100;
    }

    public float getPercentageY() {
        float pixel = getTranslationY();
        int height = getHeight();
        if (height <= 0) height = 720;
        return pixel / height * 100;
    }

    /**
     * Uses the same width fallback as getPercentageX, but expresses the pivot rather than the
     * translation.
     */
    public float getPivotPercentageX() {
        float pixel = getPivotX();
        int width = getWidth();
        if (width <= 0) width = 1280;
        return pixel / width * 100;
    }

    public float getPivotPercentageY() {
        float pixel = getPivotY();
        int height = getHeight();
        if (height <= 0) height = 720;
        return pixel / height * 100;
    }

    public int mScreenHeight;
    /**
     * Prefers configuration.screenHeightDp converted to pixels and rounded to nearest by adding
     * 0.5 before truncation, for example 360 dp at density 3 gives 1080. It uses heightPixels only
     * when those dp values are unavailable. The computed width is discarded.
     */
    public int getScreenHeight() {
        Configuration configuration = getResources().getConfiguration();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int sw = displayMetrics.widthPixels;
        int sh = displayMetrics.heightPixels;
        if ( Build.VERSION.SDK_INT >= 13
                && configuration.screenWidthDp > 0
                && configuration.screenHeightDp > 0) {
            sw = (int)(0.5f + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    configuration.screenWidthDp,
                    displayMetrics));
            sh = (int)(0.5f + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    configuration.screenHeightDp,
                    displayMetrics));
        }
        return sh;
    }

    /**
     * Divides by the cached screen width, and calls getScreenWidth only when the cache is not
     * positive.
     */
    public float getScreenPercentageX() {
        float pixel = getTranslationX();
        int width = mScreenWidth;
        if (width <= 0) width = getScreenWidth();
        return pixel / width * 100;
    }

    public float getScreenPercentageY() {
        float pixel = getTranslationY();
        int height = mScreenHeight;
        if (height <= 0) height = getScreenHeight();
        return pixel / height * 100;
    }

    public int mScreenWidth;
    /**
     * Mirrors getScreenHeight but returns the width.
     */
    public int getScreenWidth() {
        Configuration configuration = getResources().getConfiguration();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int sw = displayMetrics.widthPixels;
        int sh = displayMetrics.heightPixels;
        if ( Build.VERSION.SDK_INT >= 13
                && configuration.screenWidthDp > 0
                && configuration.screenHeightDp > 0) {
            sw = (int)(0.5f + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    configuration.screenWidthDp,
                    displayMetrics));
            sh = (int)(0.5f + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    configuration.screenHeightDp,
                    displayMetrics));
        }
        return sw;
    }

    /**
     * Refreshes the cached screen size before the resize so that the screen-percentage methods use
     * the new dimensions.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);

        updateOrientation();

        if (mIsDynamicBackground) {
            try {
                View parent = (View)getParent();
                if (parent != null && parent instanceof View) {
                    int parentWidth = parent.getWidth();
                    if (parentWidth > 0) {
                        int parentHeight = parent.getHeight();
                        Log.d(TAG, "[onConfigurationChanged] parentWidth "+parentWidth);
                        // Uses truncating integer conversion: a parent width of 1000 gives a new
                        // width of 1300, and a parent width of 1001 gives 1301.
                        int newWidth = (int)( parentWidth * 1.3f);
                        // Skipping the update when the size already matches keeps setLayoutParams,
                        // which requests a new layout, from re-triggering onLayout without end.
                        if (getWidth() != newWidth || getHeight() != parentHeight) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, parentHeight);
                            if (params != null) {
                                params.gravity = Gravity.TOP|Gravity.LEFT;
                                this.setLayoutParams(params);
                                Log.d(TAG, "[onConfigurationChanged] newWidth "+newWidth);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Repeats the dynamic resize after each layout pass, so the size follows the parent even
     * without a configuration change. Any exception, including a parent that is not a View, is
     * caught and printed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mIsDynamicBackground) {
            try {
                View parent = (View)getParent();
                if (parent != null && parent instanceof View) {
                    int parentWidth = parent.getWidth();
                    if (parentWidth > 0) {
                        int parentHeight = parent.getHeight();
                        Log.d(TAG, "[onLayout] parentWidth "+parentWidth);
                        int newWidth = (int)( parentWidth * 1.3f);
                        if (getWidth() != newWidth || getHeight() != parentHeight) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, parentHeight);
                            if (params != null) {
                                params.gravity = Gravity.TOP|Gravity.LEFT;
                                this.setLayoutParams(params);
                                Log.d(TAG, "[onLayout] newWidth "+newWidth);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A third entry point for the same resize, for size changes that happen outside a
     * configuration change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mIsDynamicBackground) {
            try {
                View parent = (View)getParent();
                if (parent != null && parent instanceof View) {
                    int parentWidth = parent.getWidth();
                    if (parentWidth > 0) {
                        int parentHeight = parent.getHeight();
                        Log.d(TAG, "[onSizeChanged] parentWidth "+parentWidth);
                        int newWidth = (int)( parentWidth * 1.3f);
                        if (getWidth() != newWidth || getHeight() != parentHeight) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, parentHeight);
                            if (params != null) {
                                params.gravity = Gravity.TOP|Gravity.LEFT;
                                this.setLayoutParams(params);
                                Log.d(TAG, "[onSizeChanged] newWidth "+newWidth);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Takes a distance in dip and stores it as a pixel translation. For example, 10 at density 2
     * gives 20 px.
     */
    public void setDipX(float x) {
        float pixel = x;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        float dip = pixel * density;
        setTranslationX(dip);
    }

    public void setDipY(float y) {
        float pixel = y;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        float dip = pixel * density;
        setTranslationY(dip);
    }

    /**
     * Only sets the flag. The new size is applied at the next configuration change, layout or size
     * change.
     */
    public void setDynamicBackground(boolean isDynamic) {
        mIsDynamicBackground = isDynamic;
    }

    /**
     * Inverse of getPercentageX with the same 1280 fallback. For example, 25 percent of a width of
     * 1280 sets a translation of 320.
     */
    public void setPercentageX(float percent) {
        float fraction = 0.0f;
        int width = getWidth();
        if (width <= 0) width = 1280;
        fraction = width * percent / 100f;
        setTranslationX(fraction);
    }

    public void setPercentageY(float percent) {
        float fraction = 0.0f;
        int height = getHeight();
        if (height <= 0) height = 720;
        fraction = height * percent / 100f;
        setTranslationY(fraction);
    }

    public void setPivotPercentageX(float percent) {
        float fraction = 0.0f;
        int width = getWidth();
        if (width <= 0) width = 1280;
        fraction = width * percent / 100f;
        setPivotX(fraction);
    }

    public void setPivotPercentageY(float percent) {
        float fraction = 0.0f;
        int height = getHeight();
        if (height <= 0) height = 720;
        fraction = height * percent / 100f;
        setPivotY(fraction);
    }

    /**
     * Uses the cached screen width, so the result depends on updateOrientation having run.
     */
    public void setScreenPercentageX(float percent) {
        float fraction = 0.0f;
        int width = mScreenWidth;
        if (width <= 0) width = getScreenWidth();
        fraction = width * percent / 100f;
        setTranslationX(fraction);
    }

    public void setScreenPercentageY(float percent) {
        float fraction = 0.0f;
        int height = mScreenHeight;
        if (height <= 0) height = getScreenHeight();
        fraction = height * percent / 100f;
        setTranslationY(fraction);
    }

    /**
     * Sets the orientation and the cached screen size. It first takes the raw display pixels, then
     * overrides them with the dp-based configuration size converted to pixels when API 13+ reports
     * positive dp values.
     */
    protected void updateOrientation() {

        Configuration configuration = getResources().getConfiguration();
        // Only logs. Processing continues, so the cache is refreshed even when the orientation is
        // the same.
        if (mOrientation == configuration.orientation) {
            Log.d(TAG, "[updateOrientation] unchanged.");
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int sw = displayMetrics.widthPixels;
        int sh = displayMetrics.heightPixels;

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "[updateOrientation] LANDSCAPE.");
            mOrientation = ORIENTATION_LANDSCAPE;

            mScreenWidth = sw;
            mScreenHeight = sh;
        }
        else {
            Log.i(TAG, "[updateOrientation] PORTRAIT.");
            mOrientation = ORIENTATION_PORTRAIT;

            mScreenWidth = sw;
            mScreenHeight = sh;
        }
        // The same conversion as getScreenWidth and getScreenHeight, so the cached values match
        // what those methods return.
        if ( Build.VERSION.SDK_INT >= 13
                && configuration.screenWidthDp > 0
                && configuration.screenHeightDp > 0) {
            sw = (int)(0.5f + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    configuration.screenWidthDp,
                    displayMetrics));
            sh = (int)(0.5f + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    configuration.screenHeightDp,
                    displayMetrics));
            mScreenWidth = sw;
            mScreenHeight = sh;
            Log.d(TAG, "[updateOrientation] sw"+configuration.smallestScreenWidthDp+" "+configuration.screenWidthDp+"x"+configuration.screenHeightDp);
        }
    }

}

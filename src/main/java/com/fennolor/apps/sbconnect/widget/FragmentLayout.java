/*
 * Extends FrameLayout with helpers that read and write the view's translation and pivot as
 * density-independent pixels, as percentages of the view's own size, or as percentages of the
 * screen size, plus switches that block touch. The constructor and onConfigurationChanged both run
 * updateOrientation, which caches the screen size in pixels in mScreenWidth and mScreenHeight. The
 * screen-percentage methods read that cache and recompute from resources only when it is zero or
 * less. The view-percentage methods use getWidth and getHeight, which are 0 before layout, so they
 * fall back to 1280 by 720.
 */
package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.fennolor.apps.sbconnect.Log;

public class FragmentLayout extends FrameLayout {
	private static final String TAG = "SBConnect.FragmentLayout";
	
	/**
	 * Codes stored in mOrientation by updateOrientation.
	 */
	protected static final int ORIENTATION_PORTRAIT = 0x01;
	protected static final int ORIENTATION_LANDSCAPE = 0x02;
	
	/**
	 * Screen size in pixels, cached by updateOrientation. It is public, so callers may overwrite
	 * it; a value of zero or less makes the screen-percentage methods compute the size again.
	 */
	public int mScreenWidth;
	public int mScreenHeight;
	
	/**
	 * Stays -1 until the constructor's updateOrientation call stores one of the two orientation
	 * codes.
	 */
	protected int mOrientation = -1;
	/**
	 * When false, onInterceptTouchEvent and onTouchEvent both return true without calling the
	 * superclass, so this layout swallows each event and children get none.
	 */
	protected boolean mIsTouchEnabled = true;
	/**
	 * When false, each intercept pass asks the parent not to intercept, so the parent cannot take
	 * over a gesture that starts here.
	 */
	protected boolean mIsParentInterceptTouchEnabled = true;
	
	public FragmentLayout (Context context) {
		this(context, null);
	}
	
	public FragmentLayout (Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public FragmentLayout (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Runs after super so getResources() is usable, and fills the screen-size cache before any
		// percentage call.
		updateOrientation();
	}
	
	public float getDipX() {
		// Translation is in pixels, so dividing by density gives dp; for example, 150 px at
		// density 3.0 is 50 dp.
		return ((float) getTranslationX()) / ((float) getResources().getDisplayMetrics().density);
	}
	
	public float getDipY() {
		return ((float) getTranslationY()) / ((float) getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Translation as a percentage of this view's own width. Before layout getWidth() is 0, so 1280
	 * is used; for example, 128 px then gives 10.
	 */
	public float getPercentageX() {
		int screenWidth = getWidth();
		if (screenWidth <= 0) {
			screenWidth = 1280;
		}
		return ((float) getTranslationX()) / ((float) screenWidth) * 100;
	}
	
	public float getPercentageY() {
		int screenHeight = getHeight();
		if (screenHeight <= 0) {
			screenHeight = 720;
		}
		return ((float) getTranslationY()) / ((float) screenHeight) * 100;
	}
	
	/**
	 * Pivot X as a percentage of the width, with the same 1280 fallback.
	 */
	public float getPivotPercentageX() {
		int screenWidth = getWidth();
		if (screenWidth <= 0) {
			screenWidth = 1280;
		}
		return ((float) getPivotX()) / ((float) screenWidth) * 100;
	}
	
	public float getPivotPercentageY() {
		int screenHeight = getHeight();
		if (screenHeight <= 0) {
			screenHeight = 720;
		}
		return ((float) getPivotY()) / ((float) screenHeight) * 100;
	}
	
    /**
     * Recomputed on each call from the display metrics height. On API 13+ with both dp sizes
     * positive, it is replaced by screenHeightDp converted to pixels; adding 0.5 before the int
     * cast rounds, so 640 dp at density 2.625 gives 1680.
     */
    public int getScreenHeight () {
        Configuration configuration = getResources().getConfiguration();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2 
        &&  configuration.screenWidthDp >0 && configuration.screenHeightDp>0){
            width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,configuration.screenWidthDp,displayMetrics)+0.5f);
            height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,configuration.screenHeightDp,displayMetrics)+0.5f);
        }
        
        return height;
    }
    
	/**
	 * Scales against the screen width rather than the view width; for example, 540 px on a cached
	 * 1080 px width gives 50.
	 */
	public float getScreenPercentageX () {
		int screenWidth = mScreenWidth;
		if (screenWidth <= 0) { 
			screenWidth = getScreenWidth(); 
		}
		return ((float) getTranslationX()) / ((float) screenWidth) * 100;
	}
	
	public float getScreenPercentageY () {
		int screenHeight = mScreenHeight;
		if (screenHeight <= 0) { 
			screenHeight = getScreenHeight(); 
		}
		return ((float) getTranslationY()) / ((float) screenHeight) * 100;
	}
	
	/**
	 * Same derivation as getScreenHeight, but returns the width, built from screenWidthDp on API
	 * 13+.
	 */
	public int getScreenWidth () {
        Configuration configuration = getResources().getConfiguration();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2 
        &&  configuration.screenWidthDp >0 && configuration.screenHeightDp>0){
            width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,configuration.screenWidthDp,displayMetrics)+0.5f);
            height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,configuration.screenHeightDp,displayMetrics)+0.5f);
        }

        return width;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.a(TAG, "[onConfigurationChanged]");
		
		// Superclass first, then the cached screen size is refreshed so the screen-percentage
		// methods use the new dimensions after rotation.
		super.onConfigurationChanged(newConfig);
		updateOrientation();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (!mIsParentInterceptTouchEnabled) {
			// Sent again on each pass because ViewGroup clears the disallow request when a new
			// gesture starts.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		
		// Defaults to true, so with touch disabled every event is claimed here and kept from
		// children.
		boolean result = true;
		if (mIsTouchEnabled) {
			result = super.onInterceptTouchEvent(event);
		}
		
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning true while disabled consumes the event without any superclass handling.
		boolean result = true;
		if (mIsTouchEnabled) {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	public void setDipX(float dipX) {
		// Inverse of getDipX; for example, 20 dp at density 2.0 sets 40 px.
		setTranslationX(((float) dipX) * ((float) getResources().getDisplayMetrics().density));
	}
	
	public void setDipY(float dipY) {
		setTranslationY(((float) dipY) * ((float) getResources().getDisplayMetrics().density));
	}
	
	public void setParentInterceptTouchEnabled(boolean isTouchEnabled) {
		mIsParentInterceptTouchEnabled = isTouchEnabled;
	}
	
	/**
	 * Uses the width at call time. Called before layout, 50 sets 640 px from the 1280 fallback,
	 * and that value is not rescaled once the real width is known.
	 */
	public void setPercentageX(float percentage) {
		int screenWidth = getWidth();
		if (screenWidth <= 0) {
			screenWidth = 1280;
		}
		setTranslationX(screenWidth * percentage / 100);
	}
	
	public void setPercentageY(float percentage) {
		int screenHeight = getHeight();
		if (screenHeight <= 0) {
			screenHeight = 720;
		}
		setTranslationY(screenHeight * percentage / 100);
	}
	
	/**
	 * Places the pivot at a fraction of the width, with the same 1280 fallback as setPercentageX.
	 */
	public void setPivotPercentageX(float percentage) {
		int screenWidth = getWidth();
		if (screenWidth <= 0) {
			screenWidth = 1280;
		}
		setPivotX(screenWidth * percentage / 100);
	}
	
	public void setPivotPercentageY(float percentage) {
		int screenHeight = getHeight();
		if (screenHeight <= 0) {
			screenHeight = 720;
		}
		setPivotY(screenHeight * percentage / 100);
	}
	
	/**
	 * For example, 25 on a cached 1080 px width sets a translation of 270 px.
	 */
	public void setScreenPercentageX (float percentage) {
		int screenWidth = mScreenWidth;
		if (screenWidth <= 0) { 
			screenWidth = getScreenWidth(); 
		}
		setTranslationX(screenWidth * percentage / 100);
	}
	
	public void setScreenPercentageY (float percentage) {
		int screenHeight = mScreenHeight;
		if (screenHeight <= 0) { 
			screenHeight = getScreenHeight(); 
		}
		setTranslationY(screenHeight * percentage / 100);
	}
	
	public void setTouchEnabled(boolean isTouchEnabled) {
		mIsTouchEnabled = isTouchEnabled;
	}
	
	/**
	 * Stores the orientation code and the raw display-metrics size. On API 13+ with positive dp
	 * sizes, these are replaced by the dp sizes converted to pixels, matching getScreenWidth and
	 * getScreenHeight.
	 */
	protected void updateOrientation() {
		Configuration configuration = getResources().getConfiguration();
		
		// Execution continues past this check, so the cache is refreshed whether or not the
		// orientation changed.
		if (mOrientation == configuration.orientation) {
			Log.b(TAG, "[updateOrientation] unchanged.");
		}
		
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        
		// Any orientation other than landscape, including undefined, takes the portrait branch.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.a(TAG, "[updateOrientation] LANDSCAPE.");
			
			mOrientation = ORIENTATION_LANDSCAPE;
			
			mScreenWidth = width;
			mScreenHeight = height;
			
	    } else {
	    	Log.a(TAG, "[updateOrientation] PORTRAIT.");
	    	
	    	mOrientation = ORIENTATION_PORTRAIT;
	    	
			mScreenWidth = width;
			mScreenHeight = height;
	    }
		
		// Prefer the configuration's dp size, converted to pixels, when it is available
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2 
				&&  configuration.screenWidthDp >0 && configuration.screenHeightDp>0){
	            mScreenWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,configuration.screenWidthDp,displayMetrics)+0.5f);
	            mScreenHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,configuration.screenHeightDp,displayMetrics)+0.5f);
	        
	        	Log.b(TAG, "[updateOrientation] sw" + configuration.smallestScreenWidthDp + " " + configuration.screenWidthDp + "x" + configuration.screenHeightDp);
		}
	}
}

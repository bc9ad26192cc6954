/*
 * Makes a GridView overscroll vertically with an invisible edge glow, a damped drag and a spring
 * back after release. Each constructor calls initOverscrollGridView. It converts the dp limits to
 * pixels, blanks the glow, writes the limits into private AbsListView fields by reflection, and
 * then turns on OVER_SCROLL_ALWAYS. A reflection error clears the static ENABLE_OVERSCROLL flag,
 * which skips the remaining setup steps and makes overScrollBy hand its arguments to the
 * superclass unchanged. Because the flag is static and is not set back to true here, one failure
 * also affects later instances of this class.
 */
package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.GridView;

import com.fennolor.apps.sbconnect.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @Description : Enhanced GridView. Support to modify gridview's overscroll distance and rubber-band distance.
 */
public class OverscrollGridView extends GridView {
	
	private final static String TAG = "SBConnect.OverscrollGridView";
	
	/**
	 * Static, so all instances share it; the first reflection error sets it to false and nothing
	 * in this class sets it back to true.
	 */
	protected static boolean ENABLE_OVERSCROLL = true;
	/**
	 * Limits in dp, converted to pixels for each instance: 200 dp is the largest touch over-drag
	 * and 50 dp the largest fling overshoot.
	 */
	protected static int MAX_OVERSCROLL_DISTANCE = 200;
	protected static int MAX_OVERFLING_DISTANCE = 50;
	
	/**
	 * Pixel forms of the two dp limits for this view's display density, filled once in
	 * initOverscrollGridView.
	 */
	protected int mMaxOverscrollDistance;
	protected int mMaxOverflingDistance;

	public OverscrollGridView(Context context) {
		super(context);
		initOverscrollGridView();
	}
	
	public OverscrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOverscrollGridView();
	}
	
	public OverscrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOverscrollGridView();
	}
	
	/**
	 * Writes the pixel limits into AbsListView's private mOverscrollDistance and
	 * mOverflingDistance. If the second lookup fails, the first field has already been written
	 * when the catch disables overscroll.
	 */
	protected void addOverscroll() {
		try {
			// From OverscrollGridView, two superclass steps lead to GridView and then to
			// AbsListView, where these fields are looked up.
			Class<?> absListViewClass = getClass().getSuperclass().getSuperclass();
			
			// add overscroll
			Field mField = absListViewClass.getDeclaredField("mOverscrollDistance");
			mField.setAccessible(true);
			mField.set(this, mMaxOverscrollDistance);
			
			mField = absListViewClass.getDeclaredField("mOverflingDistance");
			mField.setAccessible(true);
			mField.set(this, mMaxOverflingDistance);
		} catch (Throwable e) {
			ENABLE_OVERSCROLL = false;
			Log.e(TAG, "[addOverscroll] exception.");
		}
	}
	
	/**
	 * Called only after super(...), so resources and the superclass fields exist.
	 */
	protected void initOverscrollGridView() {
		// convert dp to pixel
		mMaxOverscrollDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_OVERSCROLL_DISTANCE, getResources().getDisplayMetrics());
		mMaxOverflingDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_OVERFLING_DISTANCE, getResources().getDisplayMetrics());
		
		// Each step checks the flag again, so a failure in removeEdgeEffect skips addOverscroll
		// and the mode change.
		if (ENABLE_OVERSCROLL) removeEdgeEffect();
		if (ENABLE_OVERSCROLL) addOverscroll();
		if (ENABLE_OVERSCROLL) setOverScrollMode(OVER_SCROLL_ALWAYS);
	}
	
	/**
	 * From API 21 the glow objects are tinted and their paint is made to draw nothing; from API 11
	 * to 20 their drawables are replaced; below API 11 nothing happens. A null glow object is
	 * skipped, and any error disables overscroll.
	 */
	protected void removeEdgeEffect() {
		// hide the top and bottom edge glow through reflection
		try {
			if (Build.VERSION.SDK_INT >= 21) {
				Class<?> absListViewClass = getClass().getSuperclass().getSuperclass();
				Field mField = absListViewClass.getDeclaredField("mEdgeGlowTop");
				mField.setAccessible(true);
				Object mEdgeGlowTop = mField.get(this);
				Class<?> edgeEffectClass;
				Paint mPaint;
				Object tmpPaint;
				
				// mEdgeGlowTop
				if (null != mEdgeGlowTop) {
					edgeEffectClass = mEdgeGlowTop.getClass();
					
					// setColor(0)
					Method mMethod = edgeEffectClass.getMethod("setColor", new Class[] {int.class});
					// getMethod finds the public setColor of the glow object's runtime class;
					// colour 0 is fully transparent.
					mMethod.invoke(mEdgeGlowTop, 0); // calling EdgeEffect.setColor()
					
					// mPaint
					mField = edgeEffectClass.getDeclaredField("mPaint");
					mField.setAccessible(true);
					tmpPaint = mField.get(mEdgeGlowTop);
					// instanceof is also false for null, so the paint is changed only when the
					// field really holds a Paint.
					if (null != tmpPaint && tmpPaint instanceof Paint) {
						mPaint = (Paint) tmpPaint;
						mPaint.reset();
						mPaint.setColor(0);
						// After reset, DST blending keeps the pixels already drawn, so drawing
						// with this paint leaves the grid unchanged.
						mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
					}
				}
				
				// mEdgeGlowBottom
				mField = absListViewClass.getDeclaredField("mEdgeGlowBottom");
				mField.setAccessible(true);
				Object mEdgeGlowBottom = mField.get(this);
				
				if (null != mEdgeGlowBottom) {
					edgeEffectClass = mEdgeGlowBottom.getClass();
					
					// setColor(0)
					Method mMethod = edgeEffectClass.getMethod("setColor", new Class[] {int.class});
					mMethod.invoke(mEdgeGlowBottom, 0); // calling EdgeEffect.setColor()
					
					// mPaint
					mField = edgeEffectClass.getDeclaredField("mPaint");
					mField.setAccessible(true);
					tmpPaint = mField.get(mEdgeGlowBottom);
					if (null != tmpPaint && tmpPaint instanceof Paint) {
						mPaint = (Paint) tmpPaint;
						mPaint.reset();
						mPaint.setColor(0);
						mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
					}
				}
			} else if (Build.VERSION.SDK_INT >= 11) {
				Class<?> absListViewClass = getClass().getSuperclass().getSuperclass();
				Field mField = absListViewClass.getDeclaredField("mEdgeGlowTop");
				mField.setAccessible(true);
				Object mEdgeGlowTop = mField.get(this);
				
				if (null != mEdgeGlowTop) {
					Class<?> edgeGlowClass = mEdgeGlowTop.getClass();
					
					// mEdge
					mField = edgeGlowClass.getDeclaredField("mEdge");
					mField.setAccessible(true);
					// ColorDrawable(0) is fully transparent, so both the edge line and the glow
					// draw nothing.
					mField.set(mEdgeGlowTop, new ColorDrawable(0));
					
					// mGlow
					mField = edgeGlowClass.getDeclaredField("mGlow");
					mField.setAccessible(true);
					mField.set(mEdgeGlowTop, new ColorDrawable(0));
					
					// Stores the same object back in the field it was read from.
					mField = absListViewClass.getDeclaredField("mEdgeGlowTop");
					mField.setAccessible(true);
					mField.set(this, mEdgeGlowTop);
				}
				
				mField = absListViewClass.getDeclaredField("mEdgeGlowBottom");
				mField.setAccessible(true);
				Object mEdgeGlowBottom = mField.get(this);
				
				if (null != mEdgeGlowBottom) {
					Class<?> edgeGlowClass = mEdgeGlowBottom.getClass();
					
					// mEdge
					mField = edgeGlowClass.getDeclaredField("mEdge");
					mField.setAccessible(true);
					mField.set(mEdgeGlowBottom, new ColorDrawable(0));
					
					// mGlow
					mField = edgeGlowClass.getDeclaredField("mGlow");
					mField.setAccessible(true);
					mField.set(mEdgeGlowBottom, new ColorDrawable(0));
					
					mField = absListViewClass.getDeclaredField("mEdgeGlowBottom");
					mField.setAccessible(true);
					mField.set(this, mEdgeGlowBottom);
				}
			}
		} catch (Throwable e) {
			ENABLE_OVERSCROLL = false;
			Log.e(TAG, "[removeEdgeEffect] exception.");
		}
	}

	/**
	 * Passes straight through to the superclass.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	/**
	 * Only the vertical arguments change; horizontal values always pass through.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		boolean bScrolled = false;
		
		if (ENABLE_OVERSCROLL) {
			// With a finger down, each drag is cut to a quarter: 40 px moves 10 px, and integer
			// division turns drags under 4 px into 0. The vertical limit becomes
			// mMaxOverscrollDistance instead of the caller's value.
			if (isTouchEvent) {
				// rubber band
				bScrolled = super.overScrollBy(deltaX, deltaY/4, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxOverscrollDistance, isTouchEvent);
			}
			else {
				// springs
				int iTmpDist = ((Math.abs(scrollY) * 3) / 4);
				
				// Without touch, the limit is three quarters of the current offset, so the
				// platform clamp pulls the view back toward its edge. At scrollY -100 the limit is
				// 75, then 56 from -75, unless the delta already moves it closer. At offsets of 0
				// or ±1 the product rounds to 0, and the caller's limit is used instead.
				bScrolled = (iTmpDist > 0)
					? super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, iTmpDist, isTouchEvent)
					: super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			}
		}
		else {
			// With overscroll disabled, every argument reaches the superclass as given.
			bScrolled = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		}
				
		return bScrolled;
	}
}

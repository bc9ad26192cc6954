/*
 * ViewPager for nesting inside another scrolling parent: while child mode is on, which is the
 * default, it keeps its parent from taking over its swipes.
 */
package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerChild extends ViewPager  {
	private boolean mIsChildMode = true;

	public ViewPagerChild(Context context) {
		super(context);
	}

	public ViewPagerChild(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// This runs on every intercept check, so the parent cannot take a drag away mid-gesture;
		// after setChildMode(false) the pager shares touches with its parent as a plain ViewPager
		// does.
		if (mIsChildMode)
			getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(event);
	}

	public void setChildMode(boolean mode) {
		this.mIsChildMode = mode;
	}
}

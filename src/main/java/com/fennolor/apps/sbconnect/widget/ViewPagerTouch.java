/*
 * ViewPager whose swiping can be switched off at run time with setTouchEnabled, and is on by
 * default.
 */
package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerTouch extends ViewPager {
	private boolean mIsTouchEnabled = true;

	public ViewPagerTouch(Context context) {
		super(context);
	}

	public ViewPagerTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When disabled, returning true intercepts every event, so child views inside the pages
		// stop getting touches too.
		return mIsTouchEnabled ? super.onInterceptTouchEvent(event) : true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true while disabled consumes the events without passing them to ViewPager, so
		// no drag or page change happens.
		return mIsTouchEnabled ? super.onTouchEvent(event) : true;
	}

	public void setTouchEnabled(boolean isTouchEnabled) {
		mIsTouchEnabled = isTouchEnabled;
	}
}

package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

/**
 * OverScroller whose scroll slows down towards its end; startScroll takes the strength of that
 * slow-down (1 = plain ease-out, higher ends more gently).
 */
public class PhotoOverScroller {
	private final Context mContext;
	private OverScroller mScroller;

	public PhotoOverScroller(Context context) {
		mContext = context;
		// A default scroller, so the getters work before the first startScroll.
		mScroller = new OverScroller(context);
	}

	public void startScroll(int startX, int startY, int dx, int dy, int duration, int deceleration) {
		// Rebuilt on every start because an OverScroller's interpolator is fixed when it is made.
		mScroller = new OverScroller(mContext, new DecelerateInterpolator(deceleration));
		mScroller.startScroll(startX, startY, dx, dy, duration);
	}

	public boolean computeScrollOffset() {
		return mScroller.computeScrollOffset();
	}

	public float getCurrX() {
		// Only X is exposed, widened to float.
		return mScroller.getCurrX();
	}
}

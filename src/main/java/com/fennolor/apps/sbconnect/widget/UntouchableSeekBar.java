/*
 * SeekBar that shows progress but ignores the user's touches, so its value can change only from
 * code.
 */
package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class UntouchableSeekBar extends SeekBar {
	
	public UntouchableSeekBar(Context context) {
		super(context);
	}
	
	public UntouchableSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UntouchableSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false without calling super leaves the press unconsumed, so the thumb never
		// moves and the event goes back to parent views.
		return false;
	}
}

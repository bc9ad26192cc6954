package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/*=============================================================================
 *
 * ClickableFrameLayout.java
 *
 * Handles touch of a FrameLayout containing its own subviews.
 * The subviews will not handle any click until this view's clickability is set.
 *
 * <p><b>XML Properties</b></p>
 * <pre>
 * clickable: This property is "false" by default but then set to true to
 * {@link #setClickable(boolean)}.
 * </pre>
 *
 * =============================================================================
 */
public class ClickableFrameLayout extends FrameLayout {
	private boolean mIsClickEnabled = false;
	public ClickableFrameLayout(Context context) {
		super(context);
	}
	public ClickableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * While clickable, every touch is intercepted so this layout receives the click and its
     * children never do; otherwise FrameLayout dispatches to children as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsClickEnabled) {
        	return true;
        }
        else {
            return super.onInterceptTouchEvent(ev);
        }
    }
    
   /**
    * Overrides setClickable so interception follows the clickable flag; a clickable value set only
    * through XML does not change mIsClickEnabled.
    */
   public void setClickable(boolean clickable) {
       super.setClickable(clickable);
       mIsClickEnabled = clickable;
   }
}

package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/*=============================================================================
 *
 * ClickableLinearLayout.java
 *
 * Handles touch of a LinearLayout containing its own subviews.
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
public class ClickableLinearLayout extends LinearLayout {
	private boolean mIsClickEnabled = false;
    public ClickableLinearLayout(Context context) {
        super(context);
    }
    public ClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While clickable, every touch is intercepted so this layout takes the click instead of its
     * children; otherwise LinearLayout dispatches normally.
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
    * Interception follows this setter only, so clickable set only through XML leaves children
    * still receiving touches.
    */
   public void setClickable(boolean clickable) {
       super.setClickable(clickable);
       mIsClickEnabled = clickable;
   }
}

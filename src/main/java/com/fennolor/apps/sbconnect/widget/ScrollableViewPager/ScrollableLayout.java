/*
 * Scrolls itself vertically between 0 and the first child's height, so that child leaves the top
 * before the children below it move. onLayout sets that limit and shifts the other children under
 * the header. dispatchTouchEvent decides per gesture whether a vertical drag moves this layout or
 * stays with the children, and a drag that ends fast starts a Scroller fling. computeScroll steps
 * that fling, and once the header is fully gone it stops the fling and passes the rest on. Every
 * scroll change is broadcast to the listeners together with the current limit.
 */
package com.fennolor.apps.sbconnect.widget.ScrollableViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Layout whose first child is a header that scrolls away before the content does. The other
 * children are laid out below the header, as tall as this layout, so once the header is scrolled
 * away (scrollY at the header height) they fill it. A vertical drag moves this layout while the
 * header is shown, and brings the header back only when the content (CanScrollVerticallyDelegate)
 * is at its top; what a fling has left after the header is gone goes to the OnFlingOverListener.
 */
public class ScrollableLayout extends FrameLayout {

    private final ArrayList<OnScrollChangedListener> mScrollChangedListeners = new ArrayList<>();
    private CanScrollVerticallyDelegate mCanScrollVerticallyDelegate;
    private OnFlingOverListener mOnFlingOverListener;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;

    /**
     * Header height, refreshed on every layout; scrollY is kept between 0 and this value.
     */
    private int mMaxScrollY;
    private float mDownX;
    /**
     * Y of the last event whose distance has been used up, either by this layout or by the
     * content.
     */
    private float mLastY;
    private boolean mDragging;

    public ScrollableLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        mScrollChangedListeners.add(listener);
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        mCanScrollVerticallyDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        mOnFlingOverListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mMaxScrollY = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        for (int i = 1; i < getChildCount(); i++) {
            // super.onLayout has just placed every child at the top again, so this shift does not
            // add up over repeated layouts.
            getChildAt(i).offsetTopAndBottom(mMaxScrollY);
        }
        // Keeps the scroll inside the new limit when the header has shrunk.
        if (getScrollY() > mMaxScrollY) {
            scrollTo(0, mMaxScrollY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollChangedListener listener : mScrollChangedListeners) {
            listener.onScrollChanged(t, oldt, mMaxScrollY);
        }
    }

    private boolean canScrollSelf(float dy) {
        // A positive dy is the finger moving up; the layout takes it while part of the header
        // still shows.
        if (dy > 0) {
            return getScrollY() < mMaxScrollY;
        }
        // Scrolling back, or a dy of 0, is taken only while the header is partly hidden and the
        // content, if a delegate is set, cannot scroll up any further.
        return getScrollY() > 0 && (mCanScrollVerticallyDelegate == null || !mCanScrollVerticallyDelegate.canScrollVertically(-1));
    }

    private void scrollToClamped(int y) {
        scrollTo(0, Math.max(0, Math.min(mMaxScrollY, y)));
    }

    /**
     * Watches every touch here rather than in onInterceptTouchEvent, because the pager inside
     * asks its parents not to intercept.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling.
                mScroller.abortAnimation();
                mDragging = false;
                mDownX = ev.getX();
                mLastY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE: {
                float dy = mLastY - ev.getY();
                if (!mDragging && !canScrollSelf(dy)) {
                    // This distance goes to the content, so a later drag starts from here.
                    mLastY = ev.getY();
                }
                // A drag starts past the touch slop, when the move is more vertical than
                // horizontal against the down point and goes in a direction the layout can scroll;
                // with slop 16, moving 20 px up and 5 px sideways starts one.
                if (!mDragging && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX) && canScrollSelf(dy)) {
                    mDragging = true;
                    // The content loses this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // The children get the cancel so the content ends its own handling of the
                    // gesture.
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    // Returning true keeps each move from the children while dragging.
                    scrollToClamped((int) (getScrollY() + dy));
                    mLastY = ev.getY();
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    // Velocity is in px per second; it is negated because a finger moving up has a
                    // negative y velocity but raises scrollY.
                    int velocityY = (int) -mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinFlingVelocity) {
                        // The bounds lie far beyond 0 and the header height so the Scroller never
                        // stops the fling itself; computeScroll checks both ends.
                        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                        // Schedules computeScroll for the next frame.
                        postInvalidateOnAnimation();
                    }
                    mDragging = false;
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    // The up or cancel ends here; the children already had their cancel.
                    return true;
                }
                // Without a drag, the event goes on to the children; the tracker is released
                // either way.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (!mScroller.computeScrollOffset()) {
            return;
        }
        int y = mScroller.getCurrY();
        int finalY = mScroller.getFinalY();
        // The header is gone but the fling would go further: a limit of 300, a final value of 900
        // and a duration of 1000 ms with 400 ms passed give onFlingOver(600, 600).
        if (y >= mMaxScrollY && finalY > mMaxScrollY) {
            long duration = mScroller.getDuration() - mScroller.timePassed();
            mScroller.abortAnimation();
            scrollToClamped(y);
            if (mOnFlingOverListener != null) {
                mOnFlingOverListener.onFlingOver(finalY - mMaxScrollY, duration);
            }
        } else if (y <= 0 && finalY < 0) {
            mScroller.abortAnimation();
            scrollToClamped(y);
        } else {
            scrollToClamped(y);
            // Keeps the fling running on the next frame.
            postInvalidateOnAnimation();
        }
    }
}

/*
 * Extends the support GridLayoutManager with four features: a span count derived from item size,
 * scrolling that keeps the target item at a set fraction of the viewport, wrap-around focus at the
 * ends of the list, and two arrow views shown or hidden depending on whether more items lie before
 * or after the laid-out children. The Builder gathers options and applies them to a fresh
 * instance. Focus wrap works in steps: onFocusSearchFailed records a FIRST or LAST marker and
 * posts a scroll, then the next onLayoutChildren focuses the marked child and clears the marker.
 * Arrow visibility is refreshed after every layout and on every child focus request.
 */
package com.fennolor.apps.sbconnect.widget.tvrecyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

public class TvGridLayoutManager extends GridLayoutManager {

    /**
     * Span count, orientation and reverse order go to the constructor; everything else is applied
     * to the new instance afterwards by configure.
     */
    public static final class Builder {
        @NonNull
        private final Context mCtx;

        @Nullable
        private View mArrowTowardBegin;
        @Nullable
        private View mArrowTowardEnd;

        private float mOffsetFraction = 0f;
        /**
         * Set only by offsetFraction, so an explicit fraction of 0 is still applied, while never
         * calling it leaves offset mode off.
         */
        private boolean mOffsetEnabled = false;
        private boolean mCircular = false;
        private int mSpanCount = AUTO_FIT;
        private int mOrientation = RecyclerView.VERTICAL;
        private boolean mReverseOrder = false;
        /**
         * Zero or less means auto-fit measures adapter item 0 to find the span size.
         */
        private int mSpanSize = 0;

        public Builder(@NonNull Context ctx) {
            mCtx = ctx;
        }

        /**
         * Arrows are set even when null; that wraps null in a WeakReference, and the arrow
         * updaters then find no view and do nothing.
         */
        @NonNull
        private TvGridLayoutManager configure(@NonNull TvGridLayoutManager mgr) {

            mgr.setCircular(mCircular);

            if(mOffsetEnabled)
                mgr.setOffset(mOffsetFraction);

            mgr.setArrowTowardBegin(mArrowTowardBegin);
            mgr.setArrowTowardEnd(mArrowTowardEnd);
            mgr.setSpanSizePx(mSpanSize);

            return mgr;
        }

        @NonNull
        public TvGridLayoutManager build() {
            return configure(new TvGridLayoutManager(mCtx,
                    mSpanCount, mOrientation, mReverseOrder));
        }

        @NonNull
        public Builder circular(boolean circular) {
            mCircular = circular;
            return this;
        }

        @NonNull
        public Builder navigationArrows(@Nullable View arrowTowardBegin,
                                        @Nullable View arrowTowardEnd) {
            mArrowTowardBegin = arrowTowardBegin;
            mArrowTowardEnd = arrowTowardEnd;
            return this;
        }

        @NonNull
        public Builder offsetFraction(
                @FloatRange(from = 0.0, to = 1.0) float offset) {
            mOffsetFraction = offset;
            mOffsetEnabled = true;
            return this;
        }

        @NonNull
        public Builder orientation(int orientation) {
            mOrientation = orientation;
            return this;
        }

        @NonNull
        public Builder reverseOrder(boolean reverseOrder) {
            mReverseOrder = reverseOrder;
            return this;
        }

        @NonNull
        public Builder spanCount(int spanCount) {
            if(spanCount < 1 && spanCount != AUTO_FIT)
                throw new IllegalArgumentException(
                        "Span count must be > 0 or AUTO_FIT");
            mSpanCount = spanCount;
            return this;
        }

        @NonNull
        public Builder spanSizePx(int size) {
            mSpanSize = size;
            return this;
        }

        @NonNull
        public Builder spanSizeRes(@DimenRes int size) {
            return spanSizePx(mCtx.getResources()
                    .getDimensionPixelSize(size));
        }

    }

    /**
     * Markers for mPendingChildPositionToFocus: FIRST and LAST pick the first or last laid-out
     * child, DO_NOT_FOCUS means nothing is pending, and any value of 0 or more is used directly as
     * a child index.
     */
    private static final int FIRST = -2;
    private static final int LAST = -3;
    private static final int DO_NOT_FOCUS = -1;

    /**
     * Sizes the grid from the span size; the parent is given 1 span until the real count is
     * resolved.
     */
    public static final int AUTO_FIT = 0;

    /**
     * Fraction of the padded viewport extent at which requestChildRectangleOnScreen and
     * scrollToPosition place the target item.
     */
    private float mOffsetFraction = 0f;
    private boolean mOffsetEnabled = false;
    private boolean mCircular = false;
    // No initializer: the super constructor already sets this via setSpanCount().
    private int mSpanCount;
    /**
     * Pixel width of one span in vertical orientation, or its height in horizontal orientation.
     */
    private int mSpanSize;
    private final FocusArchivist mFocusArchivist = new FocusArchivist();
    /**
     * Set by a focus wrap or by scrollToPosition, then consumed and reset to DO_NOT_FOCUS in
     * onLayoutChildren.
     */
    private int mPendingChildPositionToFocus = DO_NOT_FOCUS;

    /**
     * Held weakly, so the manager does not keep the arrow views alive; once a view is collected,
     * updates skip it.
     */
    @Nullable
    private WeakReference<View> mArrowTowardBegin;
    @Nullable
    private WeakReference<View> mArrowTowardEnd;

    public TvGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public TvGridLayoutManager(Context context, int spanCount,
                               int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public TvGridLayoutManager(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Measures adapter item 0 with decorations and margins when no span size is set, keeps that
     * size in mSpanSize, then divides the cross-axis size by it. For example, a width of 1000 px
     * with 300 px spans gives 3, and a width of 200 px gives max(1, 0) = 1. Callers must ensure
     * the adapter has at least one item.
     */
    private void resolveAutoFit(@NonNull RecyclerView.Recycler recycler) {
        final int orientation = getOrientation();
        if(mSpanSize <= 0) {
            final View v = recycler.getViewForPosition(0);
            measureChildWithMargins(v, 0, 0);
            mSpanSize = (orientation == RecyclerView.VERTICAL) ?
                    getDecoratedMeasuredWidth(v) :
                    getDecoratedMeasuredHeight(v);
        }
        if(mSpanSize > 0)
            setSpanCount(Math.max(1, (orientation == RecyclerView.VERTICAL) ?
                    (getWidth()/mSpanSize) :
                    (getHeight()/mSpanSize)));
    }

    /**
     * Hides the arrow when adapter item 0 is the first child and its top and left are at or inside
     * the padding, so nothing lies before it. Otherwise the arrow is shown; with no children it is
     * hidden.
     */
    private void updateArrowTowardBeginVisibility() {
        if(mArrowTowardBegin == null)
            return;

        final View v = mArrowTowardBegin.get();
        if(v == null)
            return;

        if(getChildCount() == 0) {
            v.setVisibility(View.INVISIBLE);
            return;
        }

        final View c = getChildAt(0);
        final int top = c.getTop();
        final int left = c.getLeft();
        final int paddingTop = getPaddingTop();
        final int paddingLeft = getPaddingLeft();

        if(getPosition(c) == 0
                && top >= paddingTop
                && left >= paddingLeft)
            v.setVisibility(View.INVISIBLE);

        else
            v.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors the begin check. The last child must be the last adapter item, with its bottom and
     * right edges within the padded content bounds.
     */
    private void updateArrowTowardEndVisibility() {
        if(mArrowTowardEnd == null)
            return;

        final View v = mArrowTowardEnd.get();
        if(v == null)
            return;

        if(getChildCount() == 0) {
            v.setVisibility(View.INVISIBLE);
            return;
        }

        final View c = getChildAt(getChildCount() - 1);
        final int bottom = c.getBottom();
        final int right = c.getRight();
        // These are content edge coordinates rather than padding sizes: the limits that the last
        // child's edges are compared against.
        final int paddingBottom = getHeight() - getPaddingBottom();
        final int paddingRight = getWidth() - getPaddingRight();

        if(getPosition(c) == getItemCount() - 1
                && bottom <= paddingBottom
                && right <= paddingRight)
            v.setVisibility(View.INVISIBLE);

        else
            v.setVisibility(View.VISIBLE);
    }

    /**
     * Only turns the mode off; the stored fraction is kept and is still returned by
     * getOffsetFraction.
     */
    public void disableOffset() {
        mOffsetEnabled = false;
    }

    @Nullable
    public View getArrowTowardBegin() {
        return (mArrowTowardBegin == null) ? null : mArrowTowardBegin.get();
    }

    @Nullable
    public View getArrowTowardEnd() {
        return (mArrowTowardEnd == null) ? null : mArrowTowardEnd.get();
    }

    public FocusArchivist getFocusArchivist() {
        return mFocusArchivist;
    }

    public float getOffsetFraction() {
        return mOffsetFraction;
    }

    public boolean isCircular() {
        return mCircular;
    }

    public boolean isOffsetEnabled() {
        return mOffsetEnabled;
    }

    /**
     * Wraps only when the parent finds no view and circular mode is on. Moving forward along the
     * scroll axis past the end jumps to item 0 with marker FIRST. Moving backward past the start
     * jumps to the last item with marker LAST. Cross-axis directions return null and schedule
     * nothing.
     */
    @Override
    public View onFocusSearchFailed(@NonNull final View focused, int direction,
                                    RecyclerView.Recycler recycler, RecyclerView.State state) {

        View view = super.onFocusSearchFailed(focused, direction,
                recycler, state);

        if(view == null && mCircular) {
            final int adapterPositionToJump;

            if((direction == View.FOCUS_DOWN && getOrientation() == VERTICAL)
                    || (direction == View.FOCUS_RIGHT && getOrientation() == HORIZONTAL)) {
                adapterPositionToJump = 0;
                mPendingChildPositionToFocus = FIRST;
            }
            else if((direction == View.FOCUS_UP && getOrientation() == VERTICAL)
                    || (direction == View.FOCUS_LEFT && getOrientation() == HORIZONTAL)) {
                adapterPositionToJump = getItemCount() - 1;
                mPendingChildPositionToFocus = LAST;
            }
            else
                return null;

            // Jump to the other end after the current focus search returns.
            focused.post(new Runnable() {
                @Override
                public void run() {
                    // Runs through this class's override, which applies the offset; the FIRST or
                    // LAST marker is already pending, so the override does not replace it with the
                    // adapter position.
                    scrollToPosition(adapterPositionToJump);
                }
            });
        }

        // Returns the parent's result. When wrapping, that is null, so the focus search itself
        // fails. The wrap happens later through the posted scroll and the pending focus marker.
        return view;
    }

    /**
     * After the parent lays out the children, focuses the pending child once and then refreshes
     * both arrows. The marker is cleared even when its index is out of range.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        if(mPendingChildPositionToFocus != DO_NOT_FOCUS) {
            final int position;
            switch(mPendingChildPositionToFocus) {
                case LAST:
                    // This is the last child currently laid out, not necessarily the last adapter
                    // item.
                    position = getChildCount() - 1;
                    break;

                case FIRST:
                    position = 0;
                    break;

                default:
                    position = mPendingChildPositionToFocus;
                    break;
            }

            // An index outside the laid-out children, such as an adapter position beyond them, is
            // dropped without focusing anything.
            if(position >= 0 && position < getChildCount())
                getChildAt(position).requestFocus();

            mPendingChildPositionToFocus = DO_NOT_FOCUS;
        }

        updateArrowTowardBeginVisibility();
        updateArrowTowardEndVisibility();
    }

    /**
     * When the cross-axis spec is AT_MOST, the spec is shrunk to spanCount times the first item's
     * size if that fits. For example, 3 spans of 200 px under an AT_MOST spec of 800 becomes 600.
     * Auto-fit is resolved only after the parent has measured.
     */
    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        final int orientation = getOrientation();

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);

        final boolean rvSizeBasedOnItems =
                (orientation == RecyclerView.VERTICAL) ?
                    widthMode == View.MeasureSpec.AT_MOST :
                    heightMode == View.MeasureSpec.AT_MOST;

        if(rvSizeBasedOnItems && getItemCount() > 0) {
            final int spanCount = getSpanCount();
            final View v = recycler.getViewForPosition(0);
            measureChildWithMargins(v, 0, 0);

            if(orientation == RecyclerView.VERTICAL) {
                final int maxWidth = View.MeasureSpec.getSize(widthSpec);
                // Uses the raw measured size, without decorations or margins, unlike
                // resolveAutoFit.
                final int minWidth = spanCount * v.getMeasuredWidth();

                // If the spans would exceed the limit, the original spec passes through unchanged.
                if(minWidth <= maxWidth)
                    widthSpec = View.MeasureSpec.makeMeasureSpec(minWidth, widthMode);

            }
            else {
                final int maxHeight = View.MeasureSpec.getSize(heightSpec);
                final int minHeight = spanCount * v.getMeasuredHeight();

                if(minHeight <= maxHeight)
                    heightSpec = View.MeasureSpec.makeMeasureSpec(minHeight, heightMode);

            }
        }

        super.onMeasure(recycler, state, widthSpec, heightSpec);

        // The parent may hold 1 span while mSpanCount still records AUTO_FIT, so this checks the
        // field rather than getSpanCount.
        if(getItemCount() > 0 && mSpanCount == AUTO_FIT)
            resolveAutoFit(recycler);
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state,
                                       View child, View focused) {

        // Arrows are updated before the parent handles the request, so they reflect the layout as
        // it is at the moment of the request.
        updateArrowTowardBeginVisibility();
        updateArrowTowardEndVisibility();

        return super.onRequestChildFocus(parent, state, child, focused);
    }

    /**
     * With offset enabled, scrolls so the requested rect sits in a band of its own size centred on
     * the line at mOffsetFraction of the padded extent. Returns true only when it actually
     * scrolled.
     */
    @Override
    public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent,
                                                 @NonNull View child,
                                                 @NonNull Rect rect,
                                                 boolean immediate) {

        if(!mOffsetEnabled)
            return super.requestChildRectangleOnScreen(parent,
                    child, rect, immediate);

        final int start = getPaddingLeft();
        final int top = getPaddingTop();

        final int parentWidth = getWidth() - getPaddingRight();
        final int parentHeight = getHeight() - getPaddingBottom();

        final int childLeft = child.getLeft() + rect.left;
        final int childTop = child.getTop() + rect.top;
        final int childRight = childLeft + rect.width();
        final int childBottom = childTop + rect.height();

        // For example, width 1000, no padding and fraction 0.5 give offsetX 500. A child at
        // 100..300 has leftDiff -300, and scrolling by -300 moves it to 400..600. A child at
        // 700..900 gets dx min(700, 300) = 300, which also lands it at 400..600.
        final int offsetX = (int)((parentWidth + start)*mOffsetFraction);
        final int halfChildWidth = (int)Math.ceil((childRight - childLeft) * 0.5);
        final int offsetY = (int)((parentHeight + top)*mOffsetFraction);
        final int halfChildHeight = (int)Math.ceil((childBottom - childTop) * 0.5);

        final int dx, dy;
        final int leftDiff = Math.min(0, childLeft - (offsetX - halfChildWidth));
        final int topDiff = Math.min(0, childTop - (offsetY - halfChildHeight));
        final int rightDiff = Math.max(0, childRight - (offsetX + halfChildWidth));
        final int bottomDiff = Math.max(0, childBottom - (offsetY + halfChildHeight));

        if(getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // In RTL, a child right of the band scrolls by rightDiff. Otherwise the negative
            // scroll is limited to childRight - parentWidth, which stops the child's right edge at
            // the right padding edge.
            dx = (rightDiff == 0) ? Math.max(leftDiff, childRight - parentWidth) : rightDiff;
        }
        else {
            // In LTR, a child left of the band scrolls by leftDiff. Otherwise the scroll is capped
            // at childLeft - start, so the child's left edge never passes the left padding.
            dx = (leftDiff != 0) ? leftDiff : Math.min(childLeft - start, rightDiff);
        }
        // The vertical axis uses the same rule as LTR, with the top padding as the limit.
        dy = (topDiff != 0) ? topDiff : Math.min(childTop - top, bottomDiff);

        // If neither axis needs to move, nothing scrolls and false is returned.
        final boolean success = dx != 0 || dy != 0;
        if(success) {

            if(immediate)
                parent.scrollBy(dx, dy);

            else
                parent.smoothScrollBy(dx, dy);

        }
        return success;
    }

    /**
     * With offset enabled, places the item at an offset of the fraction times the height
     * (vertical) or width (horizontal). For example, a height of 1080 with 0.5 gives 540 px.
     */
    @Override
    public void scrollToPosition(int position) {
        if(mOffsetEnabled)
            scrollToPositionWithOffset(position, (int) ((getOrientation()
                    == VERTICAL) ? getHeight()*mOffsetFraction
                        : getWidth()*mOffsetFraction));
        else
            super.scrollToPosition(position);

        // Records the adapter position as the focus target, but only while the view holds focus
        // and no FIRST or LAST marker is pending; onLayoutChildren uses it as a child index.
        if(hasFocus() && mPendingChildPositionToFocus == DO_NOT_FOCUS)
            mPendingChildPositionToFocus = position;
    }

    /**
     * Always wraps the argument, even null, so passing null effectively removes the arrow.
     */
    public void setArrowTowardBegin(View v) {
        mArrowTowardBegin = new WeakReference<>(v);
    }

    public void setArrowTowardEnd(View v) {
        mArrowTowardEnd = new WeakReference<>(v);
    }

    public void setCircular(boolean circular) {
        mCircular = circular;
    }

    /**
     * Turns offset mode on; the range is only an annotation and the value is used as given.
     */
    public void setOffset(@FloatRange(from = 0.0, to = 1.0) float fraction) {
        mOffsetFraction = fraction;
        mOffsetEnabled = true;
    }

    /**
     * Also reached from the super constructor. AUTO_FIT is recorded here, while the parent gets 1
     * span until resolveAutoFit supplies a count.
     */
    @Override
    public void setSpanCount(int spanCount) {
        if(spanCount < 1 && spanCount != AUTO_FIT)
            throw new IllegalArgumentException("Span count must be > 0 " +
                    "or AUTO_FIT");

        mSpanCount = spanCount;
        super.setSpanCount((mSpanCount == AUTO_FIT) ? 1 : spanCount);
    }

    /**
     * A positive size makes resolveAutoFit skip measuring item 0; 0 or less lets it measure and
     * store a size.
     */
    public void setSpanSizePx(int size) {
        mSpanSize = size;
    }
}

package com.fennolor.apps.sbconnect.widget.ScrollableViewPager;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerUtils {

    private ViewPagerUtils() {
    }

    public static CurrentView currentView(ViewPager pager) {
        return new CurrentView(pager);
    }

    /**
     * Finds the page a ViewPager shows at the moment of each call: the page view under the
     * middle of the pager's visible area.
     */
    public static class CurrentView {

        private final ViewPager mPager;

        private CurrentView(ViewPager pager) {
            mPager = pager;
        }

        public View currentView() {
            // The middle of the visible area in the pager's scrolled coordinates, the same ones
            // child left and right use. The page covering it wins, so a page counts as current
            // once it is more than half in view.
            final int x = mPager.getScrollX() + mPager.getWidth() / 2;
            for (int i = 0; i < mPager.getChildCount(); i++) {
                final View child = mPager.getChildAt(i);
                // Decor views are laid out over the pager rather than as pages, so they are never
                // returned.
                if (((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) {
                    continue;
                }
                if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()) {
                    return child;
                }
            }
            // Null when no visible page covers the middle, e.g. before the first layout.
            return null;
        }
    }
}

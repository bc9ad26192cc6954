package com.fennolor.apps.sbconnect.widget.ScrollableViewPager;

/**
 * Takes over a fling that a ScrollableLayout could not finish: y is the distance left over after
 * the header was scrolled away, duration the time that was left for it.
 */
public interface OnFlingOverListener {
    /**
     * Called at most once per fling, after this layout has stopped at its max scroll.
     */
    void onFlingOver(int y, long duration);
}

package com.fennolor.apps.sbconnect.widget.ScrollableViewPager;

/**
 * Told by a ScrollableLayout each time its own scroll changes; maxY is the header height it can
 * scroll away.
 */
public interface OnScrollChangedListener {
    /**
     * y and oldY run from 0, header shown, to maxY, header hidden.
     */
    void onScrollChanged(int y, int oldY, int maxY);
}

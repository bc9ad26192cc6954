package com.fennolor.apps.sbconnect.widget.ScrollableViewPager;

/**
 * Tells a ScrollableLayout whether its scrolling content can still scroll in a direction
 * (negative: up), so the header comes back only once the content is at its top.
 */
public interface CanScrollVerticallyDelegate {
    /**
     * Returns true while the content can still move in that direction.
     */
    boolean canScrollVertically(int direction);
}

package com.fennolor.apps.sbconnect.widget.ItemTouchHelper;

/**
 * Adapter side of drag and swipe: told when a dragged item passes another and when an item is
 * swiped away.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Adapter positions, called once for each row the dragged item passes.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Called once the swipe is complete. The adapter removes the row at this position.
     */
    void onItemDismiss(int position);
}

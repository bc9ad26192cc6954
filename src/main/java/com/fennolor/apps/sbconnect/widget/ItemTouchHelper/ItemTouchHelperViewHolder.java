package com.fennolor.apps.sbconnect.widget.ItemTouchHelper;

/**
 * View holder side of drag and swipe: told when its item is picked up and when it is let go.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called from onSelectedChanged when a drag or swipe starts.
     */
    void onItemSelected();

    /**
     * Called from clearView once the interaction and its animation end.
     */
    void onItemClear();
}

package com.fennolor.apps.sbconnect.widget.ItemTouchHelper;

import android.support.v7.widget.RecyclerView;

/**
 * Asked to start dragging a row, e.g. when its drag handle is touched.
 */
public interface OnStartDragListener {

    /**
     * Lets a row hand its holder to an ItemTouchHelper.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}

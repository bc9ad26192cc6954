/*
 * Checks that SimpleItemTouchHelperCallback passes a drag move to its ItemTouchHelperAdapter only
 * when both rows share a view type. The test adapter marks row 0 as a header (type 0) and the rest
 * as items (type 1). It swaps labels in onItemMove, so the labels list shows whether the callback
 * reached it. The list is laid out at 100 by 200 so that all three rows have view holders for
 * onMove to compare.
 */
package com.fennolor.apps.sbconnect.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fennolor.apps.sbconnect.widget.ItemTouchHelper.ItemTouchHelperAdapter;
import com.fennolor.apps.sbconnect.widget.ItemTouchHelper.SimpleItemTouchHelperCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleItemTouchHelperCallbackTest {

    /** Row 0 is a header (view type 0), the others are items (view type 1). */
    private static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
        /**
         * The labels the adapter reorders; its size is the item count, starting at 3.
         */
        final List<String> labels = new ArrayList<>(Arrays.asList("header", "a", "b"));

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(100, 20));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Swaps the two positions, so a move to a neighbouring row is a plain swap.
            Collections.swap(labels, fromPosition, toPosition);
        }

        @Override
        public void onItemDismiss(int position) {
            // This test never dismisses a row; only moves are checked.
            labels.remove(position);
        }
    }

    @Test
    public void moveReachesAdapterOnlyBetweenRowsOfOneType() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        Adapter adapter = new Adapter();
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // Three 20-pixel rows fit in 200, so positions 0 to 2 all have holders after this layout.
        list.layout(0, 0, 100, 200);
        // The callback is called directly, without an ItemTouchHelper attached to the list.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        RecyclerView.ViewHolder header = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder a = list.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder b = list.findViewHolderForAdapterPosition(2);

        // b onto a: both rows are type 1, so onMove returns true and the adapter swaps positions 2
        // and 1.
        assertTrue(callback.onMove(list, b, a));
        assertEquals(Arrays.asList("header", "b", "a"), adapter.labels);

        // a onto the header: types 1 and 0 differ, so onMove returns false and the labels stay as
        // they were.
        assertFalse(callback.onMove(list, a, header));
        assertEquals(Arrays.asList("header", "b", "a"), adapter.labels);
    }
}

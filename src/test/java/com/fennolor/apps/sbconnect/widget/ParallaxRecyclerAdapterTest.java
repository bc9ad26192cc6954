/*
 * Checks that ParallaxRecyclerAdapter puts a header row at adapter position 0 ahead of its data,
 * so two data items give three rows. It also checks that a click on an item row reports the data
 * position, which is one less than the adapter position. The anonymous subclass binds each
 * TextView from getData() at the position it is given. The list is measured and laid out at 100 by
 * 300 so that every row gets a view holder.
 */
package com.fennolor.apps.sbconnect.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.ParallaxRecyclerview.ParallaxRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParallaxRecyclerAdapterTest {

    @Test
    public void headerComesFirstAndItemsKeepTheirDataPositions() {
        final RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        // A resizable ArrayList copy is passed rather than the fixed-size Arrays.asList view.
        ParallaxRecyclerAdapter<String> adapter = new ParallaxRecyclerAdapter<String>(new ArrayList<>(Arrays.asList("Home", "Folder"))) {
            // The position given here is the data position: adapter row 2 binds getData().get(1),
            // "Folder".
            @Override
            public void onBindViewHolderImpl(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter<String> adapter, int position) {
                ((TextView) holder.itemView).setText(adapter.getData().get(position));
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup parent, ParallaxRecyclerAdapter<String> adapter, int viewType) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(100, 20));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public int getItemCountImpl(ParallaxRecyclerAdapter<String> adapter) {
                // Counts data items only; the adapter adds the header row, so getItemCount gives 3
                // for two items.
                return adapter.getData().size();
            }
        };
        final int[] clicked = { -1 };
        adapter.setOnClickEvent(new ParallaxRecyclerAdapter.OnClickEvent() {
            @Override
            public void onClick(View view, int position) {
                clicked[0] = position;
            }
        });
        View header = new View(list.getContext());
        header.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
        // The header is handed over together with the list before setAdapter is called.
        adapter.setParallaxHeader(header, list);
        list.setAdapter(adapter);
        // 300 pixels hold the 50-pixel header and both 20-pixel rows, so positions 0 to 2 all have
        // holders after layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 300);

        assertEquals(3, adapter.getItemCount());
        // Row 0's item view wraps the header view as its first child.
        assertSame(header, ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0));
        View folder = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Folder", ((TextView) folder).getText().toString());

        folder.performClick();
        // Clicking adapter position 2 reports data position 1.
        assertEquals(1, clicked[0]);
    }
}

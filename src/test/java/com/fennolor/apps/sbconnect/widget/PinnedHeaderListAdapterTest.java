/*
 * Checks how PinnedHeaderListAdapter flattens partitions into list positions. Two partitions are
 * added, and each is fed a MatrixCursor of id and name. Headers come from newHeaderView and
 * bindHeaderView, and rows from newView and bindView with the cursor on that row. The test reads
 * counts, views and the position-to-partition mapping twice: once while the first partition's
 * cursor is empty, and again after it gets one row.
 */
package com.fennolor.apps.sbconnect.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.pinnedheaderlistview.PinnedHeaderListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedHeaderListAdapterTest {

    private static class Adapter extends PinnedHeaderListAdapter {
        Adapter(Context context) {
            super(context);
        }

        @Override
        protected View newHeaderView(Context context, int partition, Cursor cursor, ViewGroup parent) {
            return new TextView(context);
        }

        /**
         * The header text names its partition index, so the test can tell whose header sits at a
         * position.
         */
        @Override
        protected void bindHeaderView(View view, int partition, Cursor cursor) {
            ((TextView) view).setText("section " + partition);
        }

        @Override
        protected View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent) {
            return new TextView(context);
        }

        /**
         * Column 1 is DeviceName; column 0 is the _id column.
         */
        @Override
        protected void bindView(View view, int partition, Cursor cursor, int position) {
            ((TextView) view).setText(cursor.getString(1));
        }

        /**
         * The pinned header count and view are fixed values here; the test checks only list
         * positions, not pinned headers.
         */
        @Override
        public int getPinnedHeaderCount() {
            return 2;
        }

        @Override
        public View getPinnedHeaderView(int partition, View convertView, ViewGroup parent) {
            return null;
        }
    }

    /**
     * Builds an _id/DeviceName cursor with ids 0, 1, … in argument order; with no names the cursor
     * is empty.
     */
    private static Cursor cursor(String... names) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "DeviceName" });
        for (int i = 0; i < names.length; i++) {
            cursor.addRow(new Object[] { i, names[i] });
        }
        return cursor;
    }

    @Test
    public void partitionsShowHeadersAndRowsInOrder() {
        Adapter adapter = new Adapter(RuntimeEnvironment.getApplication());
        // Only the first flag differs: false for partition 0, which takes no positions while
        // empty, and true for partition 1.
        adapter.addPartition(false, true);
        adapter.addPartition(true, true);
        adapter.changeCursor(0, cursor());
        adapter.changeCursor(1, cursor("Add speaker", "Speaker A"));

        // The empty first partition hides its header; the second shows header + 2 rows.
        assertEquals(3, adapter.getCount());
        // Position 0 is partition 1's header, because empty partition 0 takes no positions.
        assertEquals("section 1", ((TextView) adapter.getView(0, null, null)).getText().toString());
        // Header positions are not enabled, unlike rows.
        assertFalse(adapter.isEnabled(0));
        assertEquals("Speaker A", ((TextView) adapter.getView(2, null, null)).getText().toString());
        // Position 1 is "Add speaker" at offset 0 and position 2 is "Speaker A" at offset 1 within
        // partition 1.
        assertEquals(1, adapter.getPartitionForPosition(2));
        assertEquals(1, adapter.getOffsetInPartition(2));

        adapter.changeCursor(0, cursor("Known"));
        // With one row, partition 0 now takes a header plus a row: 2 + 3 = 5 positions.
        assertEquals(5, adapter.getCount());
        // Position 0 is partition 0's header, so position 1 is its first row at offset 0.
        assertEquals(0, adapter.getPartitionForPosition(1));
        assertEquals(0, adapter.getOffsetInPartition(1));
        assertEquals("Known", ((TextView) adapter.getView(1, null, null)).getText().toString());
    }
}

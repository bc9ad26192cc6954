/*
 * Flattens an ordered list of partitions, each a cursor plus an optional header row, into one
 * position space for a ListView. A position is resolved by walking the partitions in order and
 * adding up their row counts, so each lookup reflects the cursors' current counts. getView turns a
 * position into a partition and an offset, moves that partition's cursor to the offset, and hands
 * it to the subclass hooks for either a header or a row. A partition must be added with
 * addPartition before changeCursor can address it by index.
 */
package com.fennolor.apps.sbconnect.widget.pinnedheaderlistview;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over several cursors, one per partition. Each partition shows an optional header
 * row followed by one row per cursor row. View type 0 is the header, the others come from
 * getItemViewType(int, int).
 */
public abstract class CompositeCursorAdapter extends BaseAdapter {

	private static class Partition {
		boolean showIfEmpty;
		boolean hasHeader;
		Cursor cursor;

		/** Rows this partition takes in the list, its header included. */
		int getCount() {
			// A null or closed cursor counts as no rows, so a closed cursor is never moved or
			// read.
			int count = (cursor != null && !cursor.isClosed()) ? cursor.getCount() : 0;
			// Examples: a header and 3 cursor rows give 4. A header and an empty cursor give 0
			// when showIfEmpty is false, so the partition takes no rows. With showIfEmpty true
			// they give 1, the header alone.
			if (hasHeader && (count != 0 || showIfEmpty)) {
				count++;
			}
			return count;
		}
	}

	private final Context mContext;
	private final ArrayList<Partition> mPartitions = new ArrayList<Partition>();

	public CompositeCursorAdapter(Context context) {
		mContext = context;
	}

	public void addPartition(boolean showIfEmpty, boolean hasHeader) {
		Partition partition = new Partition();
		partition.showIfEmpty = showIfEmpty;
		partition.hasHeader = hasHeader;
		mPartitions.add(partition);
		notifyDataSetChanged();
	}

	/** Replaces the partition's cursor, closing the old one. */
	public void changeCursor(int partition, Cursor cursor) {
		Cursor old = mPartitions.get(partition).cursor;
		// Passing the cursor already held does nothing. Otherwise the adapter takes over the new
		// cursor and closes the old one, so the caller must not use the old cursor again.
		if (old != cursor) {
			if (old != null) {
				old.close();
			}
			mPartitions.get(partition).cursor = cursor;
			notifyDataSetChanged();
		}
	}

	/** The partition that holds the list position, or -1. */
	public int getPartitionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < mPartitions.size(); i++) {
			int end = start + mPartitions.get(i).getCount();
			// Example: partitions of 4 and 2 rows give positions 0–3 to partition 0 and 4–5 to
			// partition 1. Position 6 matches neither and returns -1.
			if (position >= start && position < end) {
				return i;
			}
			start = end;
		}
		return -1;
	}

	/** The cursor row of the list position within its partition: -1 for a header or none. */
	public int getOffsetInPartition(int position) {
		int start = 0;
		for (Partition partition : mPartitions) {
			int end = start + partition.getCount();
			if (position >= start && position < end) {
				int offset = position - start;
				// The header takes the partition's first slot, so subtracting one maps it to -1.
				// Example: with partitions of 4 and 3 rows, both with headers, position 5 is
				// offset 1 in partition 1, which is cursor row 0.
				return partition.hasHeader ? offset - 1 : offset;
			}
			start = end;
		}
		return -1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Partition partition : mPartitions) {
			count += partition.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int partition = getPartitionForPosition(position);
		int offset = getOffsetInPartition(position);
		if (partition < 0 || offset < 0) {
			return null;
		}
		Cursor cursor = mPartitions.get(partition).cursor;
		// The partition's own cursor is moved and returned, not a copy, so its row changes with
		// the next getItem or getView call.
		cursor.moveToPosition(offset);
		return cursor;
	}

	@Override
	public long getItemId(int position) {
		Cursor cursor = (Cursor) getItem(position);
		if (cursor == null) {
			return 0;
		}
		int idColumn = cursor.getColumnIndex("_id");
		// Falls back to the list position when the cursor has no _id column. Headers and
		// out-of-range positions return 0 through the null check above.
		return idColumn >= 0 ? cursor.getLong(idColumn) : position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is the header and 1 the default row. A subclass returning higher types from
		// getItemViewType(int, int) must raise this count to match.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int offset = getOffsetInPartition(position);
		return offset < 0 ? 0 : getItemViewType(getPartitionForPosition(position), offset);
	}

	/** The view type of a row, 1 up to getViewTypeCount() - 1. */
	protected int getItemViewType(int partition, int position) {
		return 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers, and positions past the end, count as disabled; this is why areAllItemsEnabled
		// returns false.
		return getOffsetInPartition(position) >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int partition = getPartitionForPosition(position);
		int offset = getOffsetInPartition(position);
		Cursor cursor = mPartitions.get(partition).cursor;
		View view = convertView;
		if (offset < 0) {
			if (view == null) {
				// convertView is reused as given. ListView only passes back a view of the same
				// view type, which keeps header and row views apart.
				view = newHeaderView(mContext, partition, cursor, parent);
			}
			bindHeaderView(view, partition, cursor);
		} else {
			// The cursor is moved before both newView and bindView, so both see the row at the
			// offset.
			cursor.moveToPosition(offset);
			if (view == null) {
				view = newView(mContext, partition, cursor, offset, parent);
			}
			bindView(view, partition, cursor, offset);
		}
		return view;
	}

	protected abstract View newHeaderView(Context context, int partition, Cursor cursor, ViewGroup parent);

	protected abstract void bindHeaderView(View view, int partition, Cursor cursor);

	protected abstract View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent);

	protected abstract void bindView(View view, int partition, Cursor cursor, int position);
}

package com.fennolor.apps.sbconnect.widget.pinnedheaderlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Partitioned cursor adapter whose partition headers a PinnedHeaderListView can keep pinned at its
 * top while the partition's rows scroll under it.
 */
public abstract class PinnedHeaderListAdapter extends CompositeCursorAdapter {

	/**
	 * Off by default. Until it is enabled, getPinnedPartition gives -1.
	 */
	private boolean mPinnedPartitionHeadersEnabled = false;

	public PinnedHeaderListAdapter(Context context) {
		super(context);
	}

	public void setPinnedPartitionHeadersEnabled(boolean flag) {
		mPinnedPartitionHeadersEnabled = flag;
	}

	/** The partition whose header is pinned while the list shows the position first, or -1. */
	int getPinnedPartition(int firstVisiblePosition) {
		if (!mPinnedPartitionHeadersEnabled) {
			return -1;
		}
		int partition = getPartitionForPosition(firstVisiblePosition);
		// Only the first getPinnedHeaderCount() partitions can be pinned. A position outside every
		// partition also gives -1.
		return partition < getPinnedHeaderCount() ? partition : -1;
	}

	public abstract int getPinnedHeaderCount();

	public abstract View getPinnedHeaderView(int partition, View convertView, ViewGroup parent);
}

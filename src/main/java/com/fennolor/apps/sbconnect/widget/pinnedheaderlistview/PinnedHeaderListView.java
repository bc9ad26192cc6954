/*
 * Draws the adapter's pinned header on top of the list after the children are drawn. Each draw
 * asks the adapter which partition is pinned for the first visible position. The header view is
 * fetched, measured and laid out only when that partition changes; otherwise the cached view is
 * drawn again. setAdapter drops the cache so that a new adapter's header is fetched.
 */
package com.fennolor.apps.sbconnect.widget.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that, when its pinned header is enabled, draws the header of the partition shown at
 * its top over the rows, so the partition's title stays in sight while it scrolls.
 */
public class PinnedHeaderListView extends ListView {

	private boolean mPinnedHeaderEnabled = true;
	private View mHeaderView = null;
	private int mHeaderPartition = -1;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enablePinnedHeader(boolean enable) {
		mPinnedHeaderEnabled = enable;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mHeaderView = null;
		mHeaderPartition = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Nothing is drawn for a plain adapter, for an empty list, or while pinning is off.
		if (!mPinnedHeaderEnabled || !(getAdapter() instanceof PinnedHeaderListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedHeaderListAdapter adapter = (PinnedHeaderListAdapter) getAdapter();
		int partition = adapter.getPinnedPartition(getFirstVisiblePosition());
		if (partition < 0) {
			return;
		}
		if (partition != mHeaderPartition) {
			// The previous header view is passed as convertView, so the adapter can rebind it
			// instead of inflating a new one.
			mHeaderView = adapter.getPinnedHeaderView(partition, mHeaderView, this);
			mHeaderPartition = partition;
			// The width is the list's inside width between paddings. The height is unspecified, so
			// the header takes its natural height.
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mHeaderView.measure(widthSpec, heightSpec);
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		}
		canvas.save();
		// Moves the canvas to the padded top-left corner, so the header lies over the first
		// visible rows.
		canvas.translate(getPaddingLeft(), getPaddingTop());
		mHeaderView.draw(canvas);
		canvas.restore();
	}
}

/*
 * Puts an optional header view in a clipping wrapper at adapter position 0 and shifts every item
 * position by one for the subclass, whose *Impl methods and click callback see data positions.
 * setParallaxHeader wraps the header and adds a scroll listener to the RecyclerView. On each
 * scroll, translateHeader works out how far the header has left the top, moves it down by half
 * that distance and reports the fraction to OnParallaxScroll. The wrapper's dispatchDraw then
 * clips the moved header so it stays inside its own slot.
 */
package com.fennolor.apps.sbconnect.widget.ParallaxRecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * RecyclerView adapter with an optional parallax header at position 0: while the list scrolls,
 * the header moves at half the speed and is clipped to its own slot. Items are created, bound and
 * clicked through the *Impl methods and OnClickEvent with their data position (header left out).
 */
public abstract class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The share of the scrolled distance by which the header is pushed back down; 0.5 makes it
	 * move up at half the list's speed.
	 */
	private static final float SCROLL_MULTIPLIER = 0.5f;
	private static final int VIEW_TYPE_NORMAL = 1;
	private static final int VIEW_TYPE_HEADER = 2;

	public interface OnClickEvent {
		void onClick(View view, int position);
	}

	public interface OnParallaxScroll {
		/** percentage: how much of the header is scrolled away (0..1); offset: scroll in px. */
		void onParallaxScroll(float percentage, float offset, View parallax);
	}

	private List<T> mData;
	private ClipWrapper mHeader;
	private boolean mShouldClipView = true;
	private OnClickEvent mOnClickEvent;
	private OnParallaxScroll mOnParallaxScroll;

	public ParallaxRecyclerAdapter(List<T> data) {
		mData = data;
	}

	public abstract void onBindViewHolderImpl(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter<T> adapter, int position);

	public abstract RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup parent, ParallaxRecyclerAdapter<T> adapter, int viewType);

	public abstract int getItemCountImpl(ParallaxRecyclerAdapter<T> adapter);

	public List<T> getData() {
		return mData;
	}

	public void setData(List<T> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public void setOnClickEvent(OnClickEvent onClickEvent) {
		mOnClickEvent = onClickEvent;
	}

	public void setOnParallaxScroll(OnParallaxScroll onParallaxScroll) {
		mOnParallaxScroll = onParallaxScroll;
	}

	public void setShouldClipView(boolean shouldClipView) {
		mShouldClipView = shouldClipView;
	}

	public void setParallaxHeader(View header, final RecyclerView view) {
		mHeader = new ClipWrapper(header.getContext());
		mHeader.addView(header);
		mHeader.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
		view.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (mHeader != null) {
					translateHeader(recyclerView);
				}
			}
		});
		notifyDataSetChanged();
	}

	private void translateHeader(RecyclerView recyclerView) {
		float offset;
		float percentage;
		if (mHeader.getParent() == recyclerView) {
			// Once the header is scrolled up, its top is negative: a top of -100 with a height of
			// 400 gives offset 100, percentage 0.25 and a translation of 50.
			offset = -mHeader.getTop();
			// A header not yet measured (height 0) counts as fully gone instead of dividing by
			// zero.
			percentage = mHeader.getHeight() > 0 ? Math.min(1f, offset / mHeader.getHeight()) : 1f;
		} else {
			// A detached header has scrolled out of the list, so it counts as fully gone.
			offset = mHeader.getHeight();
			percentage = 1f;
		}
		mHeader.setTranslationY(offset * SCROLL_MULTIPLIER);
		mHeader.invalidate();
		if (mOnParallaxScroll != null) {
			mOnParallaxScroll.onParallaxScroll(percentage, offset, mHeader);
		}
	}

	private int headerCount() {
		return mHeader != null ? 1 : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_HEADER && mHeader != null) {
			// A view can have only one parent, so the wrapper leaves any earlier parent before a
			// new holder takes it.
			if (mHeader.getParent() instanceof ViewGroup) {
				((ViewGroup) mHeader.getParent()).removeView(mHeader);
			}
			return new RecyclerView.ViewHolder(mHeader) {
			};
		}
		// Only the subclass's holders get the click listener; the header gets none.
		final RecyclerView.ViewHolder holder = onCreateViewHolderImpl(parent, this, viewType);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time because it changes as items move; NO_POSITION
				// is skipped.
				int position = holder.getAdapterPosition();
				if (mOnClickEvent != null && position != RecyclerView.NO_POSITION) {
					// With a header, adapter position 3 reaches the listener as data position 2.
					mOnClickEvent.onClick(v, position - headerCount());
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// With a header, position 0 is the wrapper, which needs no binding.
		if (position >= headerCount()) {
			onBindViewHolderImpl(holder, this, position - headerCount());
		}
	}

	@Override
	public int getItemCount() {
		// The count comes from getItemCountImpl, not from the size of getData.
		return getItemCountImpl(this) + headerCount();
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 for every other position; unless a subclass overrides this method, that is the
		// viewType onCreateViewHolderImpl receives.
		return (position == 0 && mHeader != null) ? VIEW_TYPE_HEADER : VIEW_TYPE_NORMAL;
	}

	/** Holds the header; draws it only within its slot in the list when clipping is on. */
	private class ClipWrapper extends FrameLayout {
		ClipWrapper(Context context) {
			super(context);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			if (mShouldClipView) {
				canvas.save();
				// The clip bottom is the slot's bottom in the wrapper's translated coordinates:
				// with height 400 and translation 50 it clips at 350, which on screen lies 400
				// below the untranslated top.
				canvas.clipRect(0, 0, getWidth(), getHeight() - getTranslationY());
				super.dispatchDraw(canvas);
				canvas.restore();
			} else {
				super.dispatchDraw(canvas);
			}
		}
	}
}

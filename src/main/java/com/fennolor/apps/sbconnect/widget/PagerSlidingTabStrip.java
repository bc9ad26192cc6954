/*
 * Builds one tab view per page of a ViewPager's adapter inside a horizontal LinearLayout, and
 * keeps the tab of the current page marked selected. setViewPager registers an inner page listener
 * and calls notifyPageTabsChanged, which rebuilds the tabs and styles them. Each later page
 * selection restyles all tabs, scrolls the strip to the selected tab and then passes the event on
 * to the optional delegate listener. Tab clicks go the other way: they set the pager's current
 * item, which comes back as a page selection. Through the two provider interfaces, the adapter
 * decides per page whether a tab shows an icon or a title and which colour it gets.
 */
package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs over a ViewPager, one per page. A click on a tab shows its page; the tab of the
 * shown page is drawn selected (title colour or icon from the adapter's provider).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** Adapters whose tabs show icons. */
	public interface IconTabProvider {
		public int getPageIconResId(int position, boolean selected);

		/** True when the tab shows its icon, false when it shows the page title. */
		public boolean isPageIconOn(int position);
	}

	/** Adapters whose tab titles change colour with the selection. */
	public interface TextTabProvider {
		public int getPageTitleColor(int position, boolean selected);
	}

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;
	/**
	 * One listener instance, so it can be removed from a previous pager when another pager is set.
	 */
	private final PageListener mPageListener = new PageListener();
	/**
	 * Kept so that tabs built by later rebuilds get the same minimum width; 0 sets no minimum.
	 */
	private int mTabMinWidth = 0;

	public PagerSlidingTabStrip(Context context) {
		super(context);
		init(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Stretches the tab row to at least the strip's width, so weighted tabs share any spare
		// room; with more tabs than fit, the strip scrolls instead.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mTabsContainer);
	}

	public void setViewPager(ViewPager pager) {
		if (mPager != null) {
			// Detaches from the old pager so its page changes no longer restyle these tabs.
			mPager.removeOnPageChangeListener(mPageListener);
		}
		mPager = pager;
		pager.addOnPageChangeListener(mPageListener);
		notifyPageTabsChanged();
	}

	/** Receives the pager's page changes after the strip has handled them. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	public void setTabMinWidth(int width) {
		mTabMinWidth = width;
		// Existing tabs change at once; tabs made later take the stored value.
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			mTabsContainer.getChildAt(i).setMinimumWidth(width);
		}
	}

	/** Rebuilds the tabs from the pager's adapter: count, titles, colours and icons. */
	public void notifyPageTabsChanged() {
		// Old tabs are dropped first, so with no pager or no adapter the strip ends up empty.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager != null ? mPager.getAdapter() : null;
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab;
			// A page gets an icon tab only if the adapter is an IconTabProvider that turns the
			// icon on for it; every other page gets a text tab with its title.
			if (adapter instanceof IconTabProvider && ((IconTabProvider) adapter).isPageIconOn(i)) {
				tab = new ImageView(getContext());
				((ImageView) tab).setScaleType(ImageView.ScaleType.CENTER);
			} else {
				TextView text = new TextView(getContext());
				text.setText(adapter.getPageTitle(i));
				text.setGravity(Gravity.CENTER);
				text.setSingleLine();
				tab = text;
			}
			// Each click listener keeps its own copy of the page index.
			final int position = i;
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			tab.setMinimumWidth(mTabMinWidth);
			// Weight 1 with a wrap-content width shares the leftover width equally among the tabs
			// when together they are narrower than the strip.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		// The ImageView cast below holds because ImageView tabs are built only for IconTabProvider
		// adapters; icons and colours are asked for on every call, as they depend on the
		// selection.
		PagerAdapter adapter = mPager.getAdapter();
		int current = mPager.getCurrentItem();
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			View tab = mTabsContainer.getChildAt(i);
			boolean selected = (i == current);
			tab.setSelected(selected);
			if (tab instanceof ImageView) {
				((ImageView) tab).setImageResource(((IconTabProvider) adapter).getPageIconResId(i, selected));
			} else if (adapter instanceof TextTabProvider) {
				((TextView) tab).setTextColor(((TextTabProvider) adapter).getPageTitleColor(i, selected));
			}
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			updateTabStyles();
			View tab = mTabsContainer.getChildAt(position);
			if (tab != null) {
				// Scrolls so the selected tab's left edge sits at the strip's left, as far as the
				// scroll range allows.
				smoothScrollTo(tab.getLeft(), 0);
			}
			// The delegate hears of the selection only after the tabs are restyled and the strip
			// has started scrolling.
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}

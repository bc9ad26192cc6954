/*
 * Feeds a pager a tab count and per-position titles, both fixed at construction from the arguments
 * given.
 */
package com.fennolor.apps.sbconnect.widget;

import android.app.Fragment;
import android.app.FragmentManager;

import com.fennolor.apps.sbconnect.Log;

public class SmartViewPagerSlidingAdapter extends FragmentStatePagerAdapter {
    final String TAG = "SBConnect.SmartViewPagerSlidingAdapter";
    CharSequence Titles[];	// This will Store the Titles		
	int NumbOfTabs;			// Store the number of tabs		

	public SmartViewPagerSlidingAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb) {
		super(fm);
		this.Titles = mTitles;
		this.NumbOfTabs = mNumbOfTabsumb;
	}
	
	
    @Override
    public CharSequence getPageTitle(int position) {
    	
        // Position must be below the titles array length; with three titles and a count of four,
        // asking for position 3 throws ArrayIndexOutOfBoundsException.
        return this.Titles[position];
    }

    
	@Override
	public int getCount() {
		// The count comes from the constructor's tab-count argument, not from Titles.length, so
		// callers must keep the two in agreement.
		return NumbOfTabs;
	}


	@Override
	public Fragment getItem(int position) {
		return null;
	}

	public int getPageIconResId(int position, boolean isSelected) {
		Log.b(TAG, "[ViewPagerAdapter.getPageIconResId]");
		return 0;
	}		
}
